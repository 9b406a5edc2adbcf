/*
 * Adds no behavior of its own; each constructor passes its arguments straight to the matching
 * BaseVideoView constructor, so code and XML inflation reach the same setup.
 */
package com.health.media.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view the screens put in their layouts (play_view, videoview ...): a BaseVideoView.
 */
public class PlayerVideoView extends BaseVideoView {

    public PlayerVideoView(Context context) {
        super(context);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
