/*
 * Wraps an IjkMediaPlayer behind the IBasePlayer contract: it forwards playback commands to the
 * native player and turns the native player's callbacks into calls on the inherited listener list.
 * createPlayer, or createSoftPlayer which first turns off hardware decoding, builds the native
 * player, applies the options and registers this object for every event. A caller then sets a
 * surface and a data source, calls prepare, and calls start. The callbacks write isPrepared,
 * isCompleted and the buffer percentage into inherited state, and isReset keeps duration and
 * position at zero from reset until the next onPrepared.
 */
package com.health.media.player.ijk

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder

import com.health.media.player.IBasePlayer
import com.health.media.player.ijk.source.RawDataSourceProvider
import com.health.media.utils.PlayerLogUtils

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayer : IBasePlayer(),
    IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnVideoSizeChangedListener {
    private var mIJKMediaPlayer: IMediaPlayer? = null
    /**
     * Kept so reset can attach the same output again and release can free it.
     */
    private var mSurface: Surface? = null
    private var isReset = true //判断播放器是否被重置了
    private var isHardDecode = true //判断是否为硬解码方式
    /**
     * A null holder passes a null surface, which detaches the video output.
     */
    override fun setDisplay(holder: SurfaceHolder?) {
        setSurface(holder?.surface)
    }

    override fun setSurface(surface: Surface?) {
        mSurface = surface
        mIJKMediaPlayer?.setSurface(surface)
    }


    /**
     * The options are applied before any listener is registered, and they read isHardDecode, so
     * that flag must already hold its final value here.
     */
    override fun createPlayer(context: Context?): IjkPlayer {
        mIJKMediaPlayer = IjkMediaPlayer()
        defaultOption()
        mIJKMediaPlayer?.setOnPreparedListener(this)
        mIJKMediaPlayer?.setOnCompletionListener(this)
        mIJKMediaPlayer?.setOnErrorListener(this)
        mIJKMediaPlayer?.setOnVideoSizeChangedListener(this)
        mIJKMediaPlayer?.setOnBufferingUpdateListener(this)
        mIJKMediaPlayer?.setOnInfoListener(this)
        addBufferingUpdateListener()
        return this
    }

    /**
     * The flag is never set back to true, so later reset() calls, which apply defaultOption again,
     * also keep soft decoding.
     */
    fun createSoftPlayer(context: Context?): IjkPlayer {
        isHardDecode = false
        return createPlayer(context)
    }

    private fun defaultOption() {

        val player = mIJKMediaPlayer
        // Options are only set when the player is the concrete IjkMediaPlayer type; any other
        // IMediaPlayer keeps the library defaults.
        if (player != null && player is IjkMediaPlayer) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", if (isHardDecode) 1L else 0L) //开启硬解码   当mediacodec硬解码失败后，也会自动切换到软解码
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 5120000L)  //最大缓存，这里设置5M

            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-auto-rotate",
                0
            ) // 0第一次启动自动旋转，之后都不旋转
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-handle-resolution-change",
                0
            ) // 是否处理分辨率改变 默认关闭
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1) //丢帧
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30)
            // With 0, playback does not begin on its own; something must call start(), for example
            // a listener's onPrepared.
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "start-on-prepared",
                0
            ) //是否在准备时自动开始播放
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "dns_cache_clear",
                1
            ) //清除已缓存的DNS数据，默认情况下长时间不访问hostname就会自动清除对应的记录
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "analyzeduration",
                1
            ) //用来设置预读取的大小，解决由于多次执行avformat_find_stream_info带来的时间消耗并微调首屏时间。如果在播放前就能准确的获取到音视频的宽高等参数，则可以适当调低该值，反之则调高该值
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "reconnect",
                1
            ) //断网或者网络环境不稳定的情况下重连视频地址链接
        }
    }

    private fun addBufferingUpdateListener() {
        mIJKMediaPlayer?.setOnBufferingUpdateListener(this)
    }

    private fun removeBufferingUpdateListener() {
        mIJKMediaPlayer?.setOnBufferingUpdateListener(null)
    }

    /**
     * Returns 0 when no player exists, for example before createPlayer or after release.
     */
    override fun getVideoWidth(): Int {
        return mIJKMediaPlayer?.videoWidth ?: 0
    }

    override fun getVideoHeight(): Int {
        return mIJKMediaPlayer?.videoHeight ?: 0
    }

    /**
     * A null map selects the two-argument overload; an empty map still goes through the
     * three-argument one.
     */
    override fun setPlayDataSource(context: Context, videoUri: Uri?, params: Map<String, String>?) {
        if (params != null) {
            mIJKMediaPlayer?.setDataSource(context, videoUri, params)
        } else {
            mIJKMediaPlayer?.setDataSource(context, videoUri)
        }
    }

    /**
     * Nothing happens when either argument is null. AssetManager.openFd throws if the asset is
     * missing or stored compressed.
     */
    override fun setPlayDataSourceAsset(context: Context?, assetPath: String?) {
        if (assetPath != null && context != null) {
            val descriptor = context.assets.openFd(assetPath) //这里将assets下的文件获得句柄descriptor
            //这里指定--采用自已实现的IMediaDataSource读取文件回调
            val dataSource = RawDataSourceProvider(descriptor)
            //ijk才有setDataSource方法
            mIJKMediaPlayer?.setDataSource(dataSource)
        }
    }


    /**
     * Returns at once; readiness is signalled later through onPrepared, which sets isPrepared.
     */
    override fun prepare() {
        mIJKMediaPlayer?.prepareAsync()
    }

    override fun setLooping(isLooping: Boolean) {
        mIJKMediaPlayer?.isLooping = isLooping
    }

    override fun isPlaying(): Boolean {
        return mIJKMediaPlayer?.isPlaying ?: false
    }

    /**
     * isReset starts true, so this returns 0 before the first preparation and again from each
     * reset until onPrepared.
     */
    override fun getDuration(): Long {
        if (!isReset) {
            return mIJKMediaPlayer?.duration ?: 0
        }
        return 0
    }

    override fun pause() {
        mIJKMediaPlayer?.pause()
    }

    override fun setMute(isMute: Boolean) {
        isPlayerMute = isMute //先更改内部的状态
        val volume = if (isMute) 0f else 1f
        //设置静音、取消静音
        mIJKMediaPlayer?.setVolume(volume, volume)
    }

    /**
     * Applies the same gain to the left and right channels.
     */
    override fun setVolume(volume: Float) {
        mIJKMediaPlayer?.setVolume(volume, volume)
    }

    override fun getBufferPercentage(): Int {
        return mCurrentBufferPercentage
    }

    /**
     * A seek made before onPrepared is dropped, not queued.
     */
    override fun seekTo(pos: Long) {
        if (isPrepared) {
            mIJKMediaPlayer?.seekTo(pos)
        }
    }

    override fun getCurrentPosition(): Long {
        if (!isReset) {
            return mIJKMediaPlayer?.currentPosition ?: 0
        }
        return 0
    }

    override fun start() {
        mIJKMediaPlayer?.start()
    }

    override fun stop() {
        mIJKMediaPlayer?.stop()
    }

    /**
     * The surface is released here, so the caller must supply a new one before any further
     * playback. The player reference is cleared last, so later calls become no-ops through the
     * safe calls.
     */
    override fun release() {
        PlayerLogUtils.d("ijk release()")
        mSurface?.release()
        mSurface = null
        mIJKMediaPlayer?.release()
        cleanPlayScheduleSubscription()
        removeBufferingUpdateListener()
        removeAllMediaPlayerListener()
        isPrepared = false
        mIJKMediaPlayer = null
    }

    override fun reset() {
        // Set first so that getDuration and getCurrentPosition report 0 as soon as the reset
        // begins.
        isReset = true
        cleanPlayScheduleSubscription()
        stop()
        mIJKMediaPlayer?.reset()
        isPrepared = false
        // Reattaches the stored surface, so the next source renders to it without another
        // setSurface call.
        mSurface?.let {
            mIJKMediaPlayer?.setSurface(it)
        }
        //这里需要重新设置参数，否则设置的参数不会生效
        defaultOption()
    }

    override fun isPlayComplete(): Boolean {
        return isCompleted
    }

    /****************************************IJK事件回调*****************************************/
    override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        // Clearing isReset here lets getDuration and getCurrentPosition read the native player
        // again.
        isReset = false
        isPrepared = true
        iMediaPlayerListeners?.forEach {
            it.onPrepared()
        }
    }


    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        isCompleted = true
        iMediaPlayerListeners?.forEach { listener ->
            listener.updatePlayDuration(mIJKMediaPlayer?.duration ?: 0, mIJKMediaPlayer?.duration ?: 0)
            listener.onCompletion()
        }
    }

    override fun onError(iMediaPlayer: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        PlayerLogUtils.e("ijk播放错误 p1 = $p1 ,p2 = $p2")
        // The error codes are passed on unchanged to each listener.
        iMediaPlayerListeners?.forEach { listener ->
            listener.onError(p1, p2)
        }
        //设置成true,后续的其他响应就不回调了。
        return true
    }

    override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer?, percentage: Int) {
        mCurrentBufferPercentage = percentage
    }

    override fun onInfo(iMediaPlayer: IMediaPlayer?, p1: Int, p2: Int): Boolean {
        PlayerLogUtils.d("IJKPlayer", "播放信息综合回调 p1 = $p1 ,p2 = $p2")
        iMediaPlayerListeners?.forEach { listener ->
            when (p1) {
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    listener.onFirstFrameStart()
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    listener.onLoadStart()
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    listener.onLoadEnd()
                }
                else -> {
                    listener.onInfo(p1, p2)
                }
            }
        }
        // Returns true for every code, whether or not any listener exists.
        return true
    }

    override fun onVideoSizeChanged(iMediaPlayer: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
        PlayerLogUtils.d("IJK", "ijk播放器 视频大小改变 onVideoSizeChanged width -> $width height -> $height sarNum -> $sarNum sarDen -> $sarDen")
        // The sample aspect ratio values are only logged; listeners receive just the width and
        // height.
        iMediaPlayerListeners?.forEach { listener ->
                listener.onVideoSizeChanged(
                    width,
                    height
                )

        }
    }
}
