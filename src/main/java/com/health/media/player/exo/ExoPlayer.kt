/*
 * Adapts SimpleExoPlayer to IBasePlayer. createPlayer must run first with a non-null context: it
 * builds the engine with custom buffer durations and registers this object as both player and
 * analytics listener. A data-source call then builds a MediaSource through ExoMediaSourceHelper,
 * and prepare hands it to the engine. Engine state callbacks update isPrepared, isReset and
 * isCompleted, and fan out to the base class listeners.
 */
package com.health.media.player.exo

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.health.media.player.IBasePlayer
import com.health.media.player.exo.source.ExoMediaSourceHelper
import com.health.media.utils.PlayerLogUtils

/**
 * 构建Exoplayer
 */
open class ExoPlayer : IBasePlayer(),
    Player.Listener,
    AnalyticsListener {

    companion object{
        private const val TAG = "EXOPlayer"
    }

    //exo的数据源
    private var mediaSource: MediaSource? = null

    private var mExoPlayer: SimpleExoPlayer? = null
    private var exoMediaSourceHelper: ExoMediaSourceHelper? = null

    //当前是否在播放中
    private var isInPlaying = false
    /**
     * Stays true until the first STATE_READY. While it is true, getDuration and getCurrentPosition
     * report 0, and reset sets it back.
     */
    private var isReset = true

    //缓冲相关参数
    private var minBufferMs = 15000
    /**
     * Buffer durations in milliseconds. They are read only in createPlayer, so changing them
     * afterwards has no effect on an existing engine.
     */
    private var maxBufferMs = 50000
    private var bufferForPlaybackMs = 2500
    private var bufferForPlaybackAfterRebufferMs = 5000

    override fun createPlayer(context: Context?): ExoPlayer {
        // With a null context nothing is built, so the helper and engine stay null and every later
        // call on this instance does nothing.
        context?.run {
            //配置缓冲参数
            val controlBuilder = DefaultLoadControl.Builder().apply {
                setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
            }
            exoMediaSourceHelper = ExoMediaSourceHelper(this)

            mExoPlayer = SimpleExoPlayer.Builder(this)
                .setLoadControl(controlBuilder.build()).build()
            // Listeners are attached only here, so state callbacks flow only for engines created
            // through createPlayer.
            initListener()
        }
        return this
    }

    private fun initListener() {
        mExoPlayer?.addListener(this)
        mExoPlayer?.addAnalyticsListener(this)
    }

    override fun setPlayDataSource(context: Context, videoUri: Uri?, params: Map<String, String>?) {
        PlayerLogUtils.d(TAG, "setPlayDataSource = $videoUri")
        videoUri?.run {
            // A null Uri leaves any earlier mediaSource in place.
            mediaSource = exoMediaSourceHelper?.getMediaSource(this.toString())
        }
        params?.run {
            exoMediaSourceHelper?.setHeaders(this)
        }
    }

    override fun setPlayDataSourceAsset(context: Context?, assetPath: String?) {
        PlayerLogUtils.d(TAG, "asset = $assetPath")
        mediaSource = exoMediaSourceHelper?.getMediaSource("asset:///$assetPath")
    }

    //准备播放视频，连接服务器，解析数据
    override fun prepare() {
        // Without a source set, prepare silently does nothing and no onPrepared callback follows.
        mediaSource?.run {
            mExoPlayer?.setMediaSource(this)
            mExoPlayer?.prepare()
        }
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        setSurface(holder?.surface)
    }

    override fun setSurface(surface: Surface?) {
        mExoPlayer?.setVideoSurface(surface)
    }

    override fun setLooping(isLooping: Boolean) {
        mExoPlayer?.repeatMode = if (isLooping) com.google.android.exoplayer2.Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    override fun isPlaying(): Boolean {
        return isInPlaying
    }

    override fun getDuration(): Long {
        // For example, after reset and before the next ready state this returns 0 rather than the
        // engine's stale duration.
        return if (isReset) 0 else mExoPlayer?.contentDuration ?: 0
    }

    override fun pause() {
        // pause and start only toggle playWhenReady. isPlaying changes later, when the engine
        // reports through onIsPlayingChanged.
        mExoPlayer?.playWhenReady = false
    }

    override fun setMute(isMute: Boolean) {
        isPlayerMute = isMute
        mExoPlayer?.volume = if (isMute) 0f else 1f
    }

    override fun setVolume(volume: Float) {
        mExoPlayer?.volume = volume
    }

    override fun getBufferPercentage(): Int {
        return mCurrentBufferPercentage
    }

    override fun seekTo(pos: Long) {
        // Seeks requested before the first ready state are dropped, not queued.
        if (isPrepared) {
            mExoPlayer?.seekTo(pos)
        }
    }

    override fun getCurrentPosition(): Long {
        return if (isReset) 0 else mExoPlayer?.currentPosition ?: 0
    }

    override fun start() {
        mExoPlayer?.playWhenReady = true
    }

    override fun stop() {
        mExoPlayer?.stop()
    }

    override fun release() {
        // The engine is released and then nulled, so the instance cannot play again until
        // createPlayer builds a new engine.
        mExoPlayer?.release()

        //停止定时回调监听（是事件回调的集合）
        cleanPlayScheduleSubscription()
        removeAllMediaPlayerListener()

        isPrepared = false
        mExoPlayer = null
    }

    override fun reset() {
        // Clearing isPrepared makes the next STATE_READY raise onPrepared again instead of
        // onLoadEnd.
        isReset = true
        isPrepared = false
        cleanPlayScheduleSubscription()
        mExoPlayer?.stop()
        mExoPlayer?.clearMediaItems()
    }

    override fun getVideoHeight(): Int {
        return 0
    }

    override fun getVideoWidth(): Int {
        return 0
    }

    override fun isPlayComplete(): Boolean {
        return isCompleted
    }

    override fun onIsPlayingChanged(eventTime: AnalyticsListener.EventTime, isPlaying: Boolean) {
        isInPlaying = isPlaying
        PlayerLogUtils.d(TAG, "onIsPlayingChanged = $isPlaying")
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        PlayerLogUtils.d(TAG, "playWhenReady = $playWhenReady playbackState = $playbackState")
        when (playbackState) {
            //加载中回调
            Player.STATE_BUFFERING -> {
                iMediaPlayerListeners?.forEach {
                    it.onLoadStart()
                }
            }

            //准备完成
            Player.STATE_READY -> {
                // The first ready state after creation or reset counts as preparation. For
                // example, buffering then ready gives onPrepared, and a later buffering then ready
                // gives onLoadEnd.
                if (!isPrepared) {
                    isPrepared = true
                    isReset = false
                    iMediaPlayerListeners?.forEach {
                        it.onPrepared()
                    }
                } else {
                    iMediaPlayerListeners?.forEach {
                        it.onLoadEnd()
                    }
                }
            }

            //播放结束
            Player.STATE_ENDED -> {
                isCompleted = true
                iMediaPlayerListeners?.forEach {
                    // The duration is passed as both position and total, so listeners see progress
                    // at 100% just before onCompletion.
                    it.updatePlayDuration(mExoPlayer?.duration ?: 0, mExoPlayer?.duration ?: 0)
                    it.onCompletion()

                }
            }
            else -> {
            }
        }
    }


    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        iMediaPlayerListeners?.forEach {
            it.onFirstFrameStart()
        }
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        iMediaPlayerListeners?.forEach {
            it.onVideoSizeChanged(width, height)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        PlayerLogUtils.d("exo播放错误 $error")
        iMediaPlayerListeners?.forEach {
            it.onError((error as ExoPlaybackException).type, error.rendererIndex , "错误信息：${error.message}")
        }
    }

    /**
     * Reads the engine's buffered percentage, or 0 without an engine, and caches it for
     * getBufferPercentage, which returns the last value stored here.
     */
    fun onBufferingUpdate(): Int {
        mCurrentBufferPercentage = mExoPlayer?.bufferedPercentage ?: 0
        return mCurrentBufferPercentage;
    }
}
