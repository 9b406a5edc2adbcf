/*
 * Base for video control views: a FrameLayout that receives player events as a PlayerEventListener
 * with Int event codes and Any payloads.
 */
package com.health.media.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.health.media.playercallback.PlayerEventListener

abstract class BaseVideoController(
    context: Context,
    attributeSet: AttributeSet?,
) : FrameLayout(context, attributeSet), PlayerEventListener<Int, Any> {
    open var videoControl: IMediaPlayerControl? = null

    /**
     * Leaves registration to the player's attachMediaControl and does not set videoControl itself.
     */
    fun setMediaControl(player: IMediaPlayerControl) {
        player.attachMediaControl(this)
    }
}
