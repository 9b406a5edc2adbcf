/*
 * Hosts a video render view and an optional controller overlay inside a FrameLayout, and drives an
 * IBasePlayer created by PlayerFactory. Requests that arrive before the view is laid out or before
 * the player is prepared are recorded in fields: the seek target, pause and freeze flags, and
 * mute. They are applied later, when the one-shot global layout listener replays startPlay and
 * when onPrepared applies mute, seek and autoplay. Player callbacks are turned into PlayerEvent
 * codes for a single PlayerEventListener, which attachMediaControl sets to the controller. While
 * timing callbacks are enabled, a one-second Rx interval also reports the playback position.
 * release tears all of this down, and the next startPlay builds it again.
 */
package com.health.media.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.health.media.PlayerConfig
import com.health.media.PlayerConstants
import com.health.media.PlayerEvent
import com.health.media.core.BaseVideoController
import com.health.media.core.IMediaPlayerControl
import com.health.media.core.IMediaPlayerListener
import com.health.media.playercallback.PlayerEventListener
import com.health.media.playerview.IBasePlayerInit
import com.health.media.render.GLSurfaceRenderView
import com.health.media.render.IRenderView
import com.health.media.render.SurfaceRenderView
import com.health.media.render.TextureRenderView
import com.health.media.utils.PlayerLogUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class BaseVideoView : FrameLayout, IBasePlayerInit, IMediaPlayerControl {

    /**
     * Created by initSurface from playerConfig.renderType. It is null until the first initPlayer
     * and again after release.
     */
    private var iRenderView: IRenderView? = null

    /**
     * Every constructor assigns a default config, so this is always initialized. setPlayerConfig
     * must run before the first initPlayer for usePlayerType and renderType to matter, because
     * both are read only when the player is first created.
     */
    private lateinit var playerConfig: PlayerConfig

    /**
     * Created lazily by initPlayer and reused for later startPlay calls through reset. Most public
     * methods do nothing, or return a fallback, while this is null.
     */
    private var iBasePlayer: IBasePlayer? = null
    private var controlView: BaseVideoController? = null

    /**
     * Holds only one listener. attachMediaControl replaces it with the controller, and release
     * clears it.
     */
    private var playerEventListener: PlayerEventListener<Int, Any>? = null

    /*
      * 在播放器尚未准备好的时候,但又需要设置跳转的时间时,
      * 使用这个参数表示将要seek到的位置
      * */
    var seekTargetPosition: Long = 0

    /*
     * 在播放器尚未准备好的时候,需要暂停
     * */
    var isTryPause: Boolean = false

    /*
     * 暂停时播放器尚未准备好，切回前台的时候会自动播放一次
     * */
    var isFreeze: Boolean = false

    /*
     * surface 已销毁时不回调播放进度
     * */
    var isSurfaceDestroy: Boolean = false

    /*播放器创建前请求了静音，准备完成后再设置静音*/
    private var isNeedMute: Boolean = false

    /*
     * 使用这个参数记得播放器在activity生命周期改变前的播放状态，用于在activity生命周期改变后，恢复播放
     */
    var isPlayingOnPause: Boolean = false

    /**
     * Set by the first global layout. Until then, startPlay only stores its arguments and returns.
     */
    var isViewLayouted: Boolean = false

    var mVideoUri: Uri? = null

    var mHeader: Map<String, String>? = null

    /**
     * Holds the position timer. It is cleared before each new timer is added, so at most one
     * interval is subscribed at a time.
     */
    private var playScheduleSubscription: CompositeDisposable? = null

    /**
     * Duration captured in onPrepared. Once the player reports completion, getDuration and
     * getCurrentPosition both return it. initPlayer resets it to 0 so a previous video's length is
     * not reported.
     */
    private var durationTag: Long = 0L

    /*已经触发了播放，布局完成后会再次开始播放
    * */
    var isPlayerStarted: Boolean = false

    /**
     * The layout listener removes itself after its first call. If startPlay was requested earlier,
     * the listener replays it with the stored URI and seek target. The other two constructors
     * install the same hook.
     */
    constructor(context: Context) : super(context) {
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    isViewLayouted = true
                    if (isPlayerStarted) {
                        PlayerLogUtils.i("play_tag", "onGlobalLayout")
                        startPlay(mVideoUri, seekTargetPosition)
                    }
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
        playerConfig = PlayerConfig.Builder().build()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    isViewLayouted = true
                    if (isPlayerStarted) {
                        PlayerLogUtils.i("play_tag", "onGlobalLayout")
                        startPlay(mVideoUri, seekTargetPosition)
                    }
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
        playerConfig = PlayerConfig.Builder().build()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    isViewLayouted = true
                    if (isPlayerStarted) {
                        PlayerLogUtils.i("play_tag", "onGlobalLayout")
                        startPlay(mVideoUri, seekTargetPosition)
                    }
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        )
        playerConfig = PlayerConfig.Builder().build()
    }

    /**
     * Only called from initPlayer right after the player is created, so the render view receives a
     * non-null player to bind its surface to.
     */
    override fun initSurface() {
        setBackgroundColor(resources.getColor(android.R.color.background_dark))
        // Any render type other than the surface or GL surface falls back to TextureView.
        iRenderView = when (playerConfig.renderType) {
            PlayerConstants.RenderType.RENDER_TYPE_SURFACE -> SurfaceRenderView(context, iBasePlayer)
            PlayerConstants.RenderType.RENDER_TYPE_GLSURFACE -> GLSurfaceRenderView(context, iBasePlayer)
            PlayerConstants.RenderType.RENDER_TYPE_TEXTURE -> TextureRenderView(context, iBasePlayer)
            else -> TextureRenderView(context, iBasePlayer)
        }
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        // The render view fills the frame and stays centred. A controller added later is stacked
        // above it.
        addView(iRenderView!!.getRenderView(), layoutParams)
    }

    //设置播放参数
    fun setPlayerConfig(playerConfig: PlayerConfig) {
        this.playerConfig = playerConfig
    }

    /**
     * The first call builds the player, the render view and the listener. Later calls only reset
     * the existing player, so a single player and render view live until release. Both paths then
     * clear the prepared, completed and buffer state.
     */
    override fun initPlayer() {
        if (iBasePlayer == null) {
            iBasePlayer = PlayerFactory.createPlayer(playerConfig.usePlayerType, context)
            initSurface()
            initListener()
        } else {
            reset(false)
        }
        durationTag = 0L
        //是否循环播放
        iBasePlayer?.apply {
            iBasePlayer?.setLooping(playerConfig.isLooping)
            iBasePlayer?.isPrepared = false
            iBasePlayer?.isCompleted = false
            iBasePlayer?.mCurrentBufferPercentage = 0
        }
    }

    private fun initListener() { //player listener
        iBasePlayer?.addMediaPlayerListener(object : IMediaPlayerListener {
            override fun startPrepare(uri: Uri?) {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_START_PREPARED)
            }

            // The order matters. A deferred mute is applied first, then a pending seek. Autoplay
            // is skipped if pause() or onPause() ran before preparation. For example, pause()
            // during loading sets isTryPause, so start is skipped here and the flag is then
            // cleared.
            override fun onPrepared() {
                if (isNeedMute) {
                    setMute(true)
                }
                if (seekTargetPosition > 0) {
                    seekTo(seekTargetPosition)
                }
                if (playerConfig.isAutoPlay && !isTryPause && !isFreeze) {
                    start()
                }
                isTryPause = false
                // Reads this view's getDuration. isCompleted was cleared in initPlayer, so this
                // returns the player's own duration.
                durationTag = duration
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_PREPARED)
                setKeepScreenOn(true)
                // Starts the one-second position timer, which is a no-op unless isTimingCallBack
                // is set.
                sendPlayPosition()
            }

            override fun stopPlayer(isPlayComplete: Boolean) {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_STOP, isPlayComplete)
            }

            override fun onError(what: Int?, extra: Int?, msg: String?) {
                playerEventListener?.onPlayerEvent(
                    PlayerEvent.PLAYER_ON_ERROR,
                    "what = $what ; extra = $extra; msg = $msg"
                )
            }

            override fun onCompletion() {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_COMPLETION)
            }

            override fun onBufferingUpdate(percent: Int) {
                playerEventListener?.onPlayerEvent(
                    PlayerEvent.PLAYER_ON_BUFFERING_UPDATE,
                    percent
                )
            }

            override fun onFullScreenChange(isFullScreen: Boolean) {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_FULL_SCREEN_CHANGE)
            }

            override fun onInfo(what: Int, extra: Int) {
                PlayerLogUtils.d("onInfo what = $what ,extra = $extra")
                playerEventListener?.onPlayerEvent(
                    PlayerEvent.PLAYER_ON_INFO, arrayOf(what, extra)
                )
            }

            override fun updatePlayDuration(currentDuration: Long, videoDuration: Long) {
                playerEventListener?.onPlayerEvent(
                    PlayerEvent.PLAYER_UPDATE_PLAY_DURATION,
                    arrayOf(currentDuration, videoDuration)
                )
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {
                // The scale type is set before the size, so the new dimensions are laid out with
                // the current aspect ratio.
                iRenderView?.setScaleType(playerConfig.aspectRatio)
                iRenderView?.setVideoSize(width, height)
            }

            override fun onLoadProgress(progress: Int) {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_LOAD_PROGRESS, progress)
            }

            override fun onLoadStart() {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_ON_LOAD_START)
            }

            override fun onLoadEnd() {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_ON_LOAD_END)
            }

            override fun resetView() {
            }

            override fun onFirstFrameStart() {
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_FIRST_FRAME_START)
                setKeepScreenOn(true)
            }

        })
    }

    override fun isPlaying(): Boolean {
        iBasePlayer?.run {
            return isPlaying()
        }
        return true
    }

    /**
     * After completion this returns the duration captured at prepare. With no player it returns
     * durationTag, which is 0 after initPlayer, or the last captured value after release.
     */
    override fun getDuration(): Long {
        iBasePlayer?.run {
            return if (isCompleted) durationTag else iBasePlayer!!.getDuration()
        }
        return durationTag
    }

    /**
     * Before preparation only isTryPause is recorded, so onPrepared will not autoplay. No
     * PLAYER_PAUSE event is sent in that case.
     */
    override fun pause() {
        iBasePlayer?.run {
            if (isPrepared) {
                pause()
                setKeepScreenOn(false)
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_PAUSE)
            } else {
                isTryPause = true
            }
        }
    }

    /**
     * The freeze path covers onPause arriving before preparation: it clears the flag and starts if
     * the player is prepared by now. Otherwise it restores the state saved by savePlayerState,
     * either starting or pausing.
     */
    fun onResume() {
        iBasePlayer?.run {
            if (isFreeze) {
                isFreeze = false
                if (isPrepared) {
                    this@BaseVideoView.start()
                }
            } else {
                isTryPause = false
                if (isPrepared) {
                    if (isPlayingOnPause) {
                        this@BaseVideoView.start()
                    } else {
                        this@BaseVideoView.pause()
                    }
                }
            }
        }

    }

    /**
     * The playing state is saved before pausing so onResume can restore it. If the player is not
     * prepared, isFreeze is set so onPrepared will not autostart.
     */
    fun onPause() {
        iBasePlayer?.run {
            if (isPrepared) {
                savePlayerState()
                this@BaseVideoView.pause()
            } else {
                isFreeze = true
            }
        }
    }

    /**
     * With no player, the request is kept in isNeedMute and applied in onPrepared. With a player,
     * mute is applied at once even if the player is not yet prepared.
     */
    override fun setMute(isMute: Boolean) {
        iBasePlayer?.run {
            setMute(isMute)
            isNeedMute = false
        } ?: kotlin.run {
            isNeedMute = true
        }
    }

    override fun getBufferPercentage(): Int {
        iBasePlayer?.run {
            return getBufferPercentage()
        }
        return 0
    }

    /**
     * With no player, the position is stored. The default arguments of startPlay pick it up, and
     * onPrepared seeks to it.
     */
    override fun seekTo(pos: Long) {
        iBasePlayer?.run {
            seekTo(pos)
            seekTargetPosition = 0
        }?: kotlin.run {
            this@BaseVideoView.seekTargetPosition = pos
        }
    }

    override fun getCurrentPosition(): Long {
        iBasePlayer?.run {
            // After completion this reports durationTag, so the position equals the full length.
            return if (iBasePlayer!!.isCompleted) durationTag else iBasePlayer!!.getCurrentPosition()
        }
        return 0
    }

    /**
     * Posted to the message queue so it runs after the current pass. Any previous controller is
     * removed first. The controller must be non-null and implement PlayerEventListener, otherwise
     * the cast throws.
     */
    override fun attachMediaControl(baseVideoController: BaseVideoController?) {
        post {
            detachMediaControl()
            controlView = baseVideoController
            setPlayerEventListener(baseVideoController as PlayerEventListener<Int, Any>)
            baseVideoController.videoControl = this
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation keeps the controller drawn above the render view on API 21 and later.
                controlView?.elevation = 10f
            }
            addView(controlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun setPlayerEventListener(playerEventListener: PlayerEventListener<Int, Any>) {
        this.playerEventListener = playerEventListener
    }

    /**
     * If the player is not prepared, this goes through the full startPlay path with the stored URI
     * and seek target. With no player, nothing happens.
     */
    override fun start() {
        iBasePlayer?.run {
            if (isPrepared) {
                iBasePlayer!!.start()
                setKeepScreenOn(true)
                playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_START)
            } else {
                startPlay()
            }
        }
    }

    /**
     * PLAYER_STOP is sent whenever a player exists, even if it never prepared.
     */
    override fun stop() {
        iBasePlayer?.run {
            if (isPrepared) {
                stop()
                setKeepScreenOn(false)
            }
            playerEventListener?.onPlayerEvent(PlayerEvent.PLAYER_STOP)
        }
    }

    fun setVideoUri(videoUri: Uri?) {
        this@BaseVideoView.mVideoUri = videoUri
    }

    fun setVideoUri(videoUri: Uri?, map: ArrayMap<String, String>?) {
        setVideoUri(videoUri)
        mHeader = map
    }

    fun setVideoPath(videoPath: String?) {
        videoPath?.run {
            setVideoUri(Uri.parse(videoPath))
        }
    }

    fun setVideoPath(videoPath: String?, map: ArrayMap<String, String>?) {
        setVideoPath(videoPath)
        mHeader = map
    }

    fun setAssetPath(assetPath: String?) {
        // startPlay recognizes the common scheme with host asset and reads the path query
        // parameter back out.
        setVideoUri(Uri.parse("common://asset?path=$assetPath"))
    }

    @Synchronized
    fun startPlayAsset(assetPath: String?, seekPosition: Long?) {
        setAssetPath(assetPath)
        startPlay(mVideoUri, seekPosition)
    }

    @Synchronized
    fun startPlay() {
        startPlay(mVideoUri, seekTargetPosition)
    }

    /**
     * Sets the header, then delegates. Because the header comes last without a default, callers
     * who omit the URI or seek must name the header argument.
     */
    @Synchronized
    fun startPlay(
        videoUri: Uri? = mVideoUri,
        seekPosition: Long? = seekTargetPosition,
        header: ArrayMap<String, String>?
    ) {
        mHeader = header
        startPlay(videoUri, seekPosition)
    }

    /**
     * The main entry point. It records the request, and if the view is not laid out yet it returns
     * and lets the layout listener replay the call. Otherwise it creates or resets the player,
     * sets the data source and prepares. For example, startPlay(uri, 5000) before layout stores
     * 5000 and returns. On layout the call runs again, and onPrepared seeks to 5000.
     */
    @Synchronized
    fun startPlay(videoUri: Uri? = mVideoUri, seekPosition: Long? = seekTargetPosition) {

        if (context == null) { //context empty return
            return
        }
        isPlayerStarted = true
        isTryPause = false
        // A null seek becomes 0, which onPrepared treats as no seek.
        this.seekTargetPosition = seekPosition ?: 0
        setVideoUri(videoUri)
        if (!isViewLayouted) { //window not init return
            PlayerLogUtils.i("play_tag", "return")
            return
        }
        PlayerLogUtils.i("play_tag", "normal play")
        initPlayer()
        if (iBasePlayer == null) { //player empty return
            return
        }
        try {
            // A common-scheme URI whose host is not asset sets no data source before prepare.
            if (TextUtils.equals(videoUri?.scheme, "common")) {
                if (TextUtils.equals("asset", videoUri?.host)) {
                    // A missing path parameter makes this cast throw, and the catch below turns
                    // that into PLAYER_ON_ERROR.
                    val path = videoUri?.getQueryParameter("path") as String
                    iBasePlayer?.setPlayDataSourceAsset(context, path)
                }
            } else {
                // mVideoUri was just set from videoUri, so this passes the requested URI together
                // with the stored header.
                iBasePlayer?.setPlayDataSource(context, mVideoUri, mHeader)
            }

            iBasePlayer?.prepare()
        } catch (e: Exception) {
            e.message?.let {
                PlayerLogUtils.d("播放出错 $it")
            }
            playerEventListener?.onPlayerEvent(
                PlayerEvent.PLAYER_ON_ERROR, e.toString()
            )
        }
    }

    override fun detachMediaControl() {
        controlView?.run {
            this@BaseVideoView.removeView(this)
            this@BaseVideoView.controlView = null
        }
    }

    //重置
    override fun reset(isRelases: Boolean) {
        iBasePlayer?.run {
            // Resets the player instance and keeps it, so initPlayer can reuse it.
            iBasePlayer!!.reset()
        }
    }

    /**
     * Releases in order: the controller and child views go first, then the display is detached
     * before the player is released, and the render surface goes last. A later startPlay makes
     * initPlayer build a new player and render view.
     */
    override fun release() {
        detachMediaControl()
        removeAllViews()
        iBasePlayer?.run {
            iBasePlayer!!.setDisplay(null)
        }
        playerEventListener = null
        playScheduleSubscription?.dispose()
        playScheduleSubscription?.clear()
        // Nulling the container makes sendPlayPosition allocate a fresh CompositeDisposable rather
        // than add to a disposed one.
        playScheduleSubscription = null
        iBasePlayer?.run {
            iBasePlayer!!.release()
        }
        iBasePlayer = null
        iRenderView?.run {
            iRenderView!!.releaseSurface()
        }
        iRenderView = null
    }

    override fun setLock(isLocked: Boolean) {
    }

    override fun isPlayComplete(): Boolean {
        iBasePlayer?.run {
            return isPlayComplete()
        }
        return true
    }

    /**
     * Runs only when isTimingCallBack is set. The filters pass a tick only while the player is
     * prepared, the surface is alive and playback is running. Interval's first tick is 0 and is
     * dropped, so the first update arrives about two seconds after subscribing.
     */
    fun sendPlayPosition() {
        if (!playerConfig.isTimingCallBack) {
            return
        }
        if (playScheduleSubscription != null) {
            playScheduleSubscription?.clear()
        }

        if (playScheduleSubscription == null) playScheduleSubscription = CompositeDisposable()
        playScheduleSubscription?.add(Flowable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // observeOn above moves this filter and the consumer onto the main thread, where
                // the player state is read.
                return@filter if (iBasePlayer == null) false else iBasePlayer!!.isPrepared && !isSurfaceDestroy && isPlaying()
            }.filter { it > 0 }
            .subscribeOn(Schedulers.single())
            .subscribe(object : Consumer<Long> {
                override fun accept(it: Long?) {
                    if (playerEventListener == null) return
                    // The position comes from this view's getter, which returns durationTag once
                    // playback completes, while the total comes straight from the player.
                    val totalDuration: Long? = iBasePlayer?.getDuration()
                    playerEventListener?.onPlayerEvent(
                        PlayerEvent.PLAYER_UPDATE_PLAY_DURATION, arrayOf(
                            currentPosition, totalDuration
                        )
                    )
                }
            }))

    }

    /**
     * Called only from onPause before pausing, so the value reflects whether playback was running
     * at that moment.
     */
    private fun savePlayerState() {
        iBasePlayer?.run {
            isPlayingOnPause = isPlaying()
        }
    }
}
