/*
 * Adapts Android's MediaPlayer to the IBasePlayer contract: the class registers itself as
 * MediaPlayer's prepared, completion, error, info, video-size and buffering listener, and passes
 * each event on to every entry in iMediaPlayerListeners. A caller runs createPlayer first, then
 * sets a data source, then calls prepare, and starts once onPrepared has fired; reset or release
 * tears the player down. The isReset flag and the inherited isPrepared and isCompleted flags gate
 * duration, position, seek, pause and stop.
 */
package com.health.media.player.mdp

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import com.health.media.core.IMediaPlayerListener
import com.health.media.player.IBasePlayer
import com.health.media.utils.PlayerLogUtils
import java.io.IOException

class MdpPlayer : IBasePlayer(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener{

    /**
     * Null before createPlayer and after release; every call goes through ?. so calls made then do
     * nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True from construction and after each reset until onPrepared clears it; while it is set,
     * getDuration and getCurrentPosition return 0.
     */
    private var isReset = true
    /**
     * Looping preference kept apart from MediaPlayer's own flag, because pause sets that flag to
     * false and start sets it again from this value.
     */
    private var mdpLooping = false

    override fun setDisplay(holder: SurfaceHolder?) {
        mediaPlayer?.setDisplay(holder)
    }

    override fun setSurface(surface: Surface?) {
        mediaPlayer?.setSurface(surface)
    }

    /**
     * Each call builds a new MediaPlayer and wires this object in as its listeners; returns this
     * so it can be chained.
     */
    override fun createPlayer(context: Context?): MdpPlayer {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setOnPreparedListener(this)
        mediaPlayer?.setOnCompletionListener(this)
        mediaPlayer?.setOnErrorListener(this)
        mediaPlayer?.setOnVideoSizeChangedListener(this)
        mediaPlayer?.setOnInfoListener(this)
        addBufferingUpdateListener();
        return this
    }
    private fun addBufferingUpdateListener() {
        mediaPlayer?.setOnBufferingUpdateListener(this)
    }

    private fun removeBufferingUpdateListener() {
        mediaPlayer?.setOnBufferingUpdateListener(null)
    }

    override fun getVideoWidth(): Int {
        return if (null != mediaPlayer) {
            mediaPlayer!!.videoWidth
        } else 0
    }

    override fun getVideoHeight(): Int {
        return if (null != mediaPlayer) {
            mediaPlayer!!.videoHeight;
        } else 0
    }

    @Throws(IOException::class)
    override fun setPlayDataSource(context: Context, videoUri: Uri?, params: Map<String, String>?) {
        // A null Uri returns without setting a source; header params are passed only when the map
        // is not null.
        if (null == videoUri) {
            return
        }
        if (null != params) {
            mediaPlayer?.setDataSource(context, videoUri, params)
        } else {
            mediaPlayer?.setDataSource(context, videoUri)
        }
    }

    @Throws(IOException::class)
    override fun setPlayDataSourceAsset(context: Context?, assetPath: String?) {
        if (null == assetPath || context == null) return
        // The offset and declared length limit playback to this asset's slice of the file that
        // openFd returns.
        val fileDescriptor = context.assets.openFd(assetPath)
        mediaPlayer?.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.declaredLength)
    }

    override fun prepare() {
        // Asynchronous: this returns at once, and readiness arrives later through onPrepared.
        mediaPlayer?.prepareAsync()
    }

    override fun setLooping(isLooping: Boolean) {
        mdpLooping = isLooping
        mediaPlayer?.isLooping = mdpLooping
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying?:false
    }

    override fun getDuration(): Long {
        return if (null != mediaPlayer && !isReset) {
            mediaPlayer?.duration!!.toLong()
        } else 0
    }

    override fun setMute(isMute: Boolean) {
        // Muting sets both channels to 0 and unmuting sets them to 1, so a level set earlier by
        // setVolume is not brought back.
        isPlayerMute = isMute
        mediaPlayer?.setVolume(if (isMute) 0f else 1f, if (isMute) 0f else 1f)
    }

    override fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    override fun getBufferPercentage(): Int {
        return mCurrentBufferPercentage
    }

    override fun seekTo(pos: Long) {
        // Ignored until onPrepared has run; the Long position is cut down to MediaPlayer's Int
        // milliseconds.
        if (isPrepared) {
            mediaPlayer?.seekTo(pos.toInt())
        }
    }

    override fun getCurrentPosition(): Long {
        return if (null != mediaPlayer && !isReset) {
            mediaPlayer?.currentPosition!!.toLong()
        } else 0
    }

    override fun start() {
        PlayerLogUtils.d("playerstate", "player start")
        if (mdpLooping){
            mediaPlayer?.isLooping = true

        }
        mediaPlayer?.start()
    }

    override fun pause() {
        // After pause, MediaPlayer looping stays off until start sets it again from mdpLooping.
        if (isPrepared || isPlaying ||isCompleted) {
            mediaPlayer?.isLooping = false
            mediaPlayer?.pause()
        }
    }

    override fun stop() {
        if (isPrepared||isPlaying || isCompleted) {
            mediaPlayer?.stop()
        }
    }

    /**
     * Completion and prepared listeners are removed before reset and release, so neither callback
     * reaches this object during teardown; the field is nulled last.
     */
    override fun release() {
        mediaPlayer?.setOnCompletionListener(null)
        mediaPlayer?.setOnPreparedListener(null)
        reset()
        mediaPlayer?.release();
        cleanPlayScheduleSubscription()
        removeBufferingUpdateListener()
        removeAllMediaPlayerListener()
        isPrepared = false
        mediaPlayer = null
    }

    override fun reset() {
        // Set first so that position and duration read 0 as soon as teardown starts.
        isReset = true
        cleanPlayScheduleSubscription()
        stop()
        mediaPlayer?.reset()
        isPrepared = false
    }

    override fun isPlayComplete(): Boolean {
        return isCompleted
    }


    override fun onPrepared(mediaPlayer: MediaPlayer) {
        isReset = false
        isPrepared = true
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            for (listener in listeners) {
                listener.onPrepared()
            }
        }
    }
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        // Each listener gets the final position and duration, then onCompletion; an exception from
        // one listener ends the loop quietly and skips the remaining listeners.
        isCompleted = true
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            try {
                for (listener in listeners) {
                    val currentPos = mediaPlayer.currentPosition
                    val duration = mediaPlayer.duration
                    listener?.updatePlayDuration(currentPos.toLong(), duration.toLong())
                    listener?.onCompletion()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        PlayerLogUtils.d("MDPPlayer", "播放器错误 p1 = " + what + " ,p2 = " + extra)
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            for (listener in listeners) {
                listener.onError(what, extra)
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percentage: Int) {
        // Cached so that getBufferPercentage can return the last reported value.
        mCurrentBufferPercentage = percentage
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            try {
                for (listener in listeners) {
                    listener?.onBufferingUpdate(percentage)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        PlayerLogUtils.d("MDPPlayer", "播放信息综合回调 p1 = $what ,p2 = $extra")
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            for (listener in listeners) {
                // Rendering start, buffering start and buffering end go to their own callbacks;
                // every other code goes to onInfo with its raw values.
                when (what) {
                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> listener?.onFirstFrameStart()
                    MediaPlayer.MEDIA_INFO_BUFFERING_START -> listener?.onLoadStart()
                    MediaPlayer.MEDIA_INFO_BUFFERING_END -> listener?.onLoadEnd()
                    else -> listener?.onInfo(what, extra)
                }
            }
        }
        return true
    }

    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer, width: Int, height: Int) {
        PlayerLogUtils.i("MDPPlayer", "播放器 视频大小改变 onVideoSizeChanged width -> $width height -> $height")
        val listeners = iMediaPlayerListeners
        if (null != listeners) {
            for (listener in listeners) {
                listener?.onVideoSizeChanged(width, height)
            }
        }
    }
}
