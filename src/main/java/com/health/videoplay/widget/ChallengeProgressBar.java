/*
 * A plain ProgressBar subclass whose constructors only pick the horizontal style.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 挑战当前动作完成数进度条（水平进度条）
 */
public class ChallengeProgressBar extends ProgressBar {

    public ChallengeProgressBar(Context context) {
        this(context, null);
    }

    public ChallengeProgressBar(Context context, AttributeSet attrs) {
        // XML inflation passes through here, so bars from layouts get the horizontal bar style
        // rather than the default spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public ChallengeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
