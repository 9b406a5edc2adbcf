/*
 * Lists the callbacks a media player issues to its listener across preparation, playback progress,
 * errors, view changes and stopping.
 */
package com.health.media.core

import android.net.Uri

interface IMediaPlayerListener {
    fun startPrepare(dataSource: Uri?)

    fun onPrepared()

    /**
     * All three parameters are nullable and have defaults, so onError() may be called with no
     * details at all.
     */
    fun onError(what: Int? = 0, extra: Int? = 0, msg: String? = "")

    fun onCompletion()

    fun onInfo(what: Int, extra: Int)

    fun onVideoSizeChanged(width: Int, height: Int)

    /**
     * Passes the current position and the total length together, both as Long.
     */
    fun updatePlayDuration(currentDuration: Long, videoDuration: Long)

    fun onBufferingUpdate(percent: Int)

    fun onFirstFrameStart()

    fun onFullScreenChange(isFullScreen: Boolean)

    fun resetView()

    fun stopPlayer(isPlayComplete: Boolean)

    fun onLoadProgress(progress: Int)


    fun onLoadStart()

    fun onLoadEnd()


}
