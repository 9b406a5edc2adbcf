/*
 * Progress bar that can move to a value over a given duration with a linear int animation,
 * reporting each frame's value to an optional listener.
 */
package com.health.aisportcoach.widgets;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class AnimationProgressBar extends ProgressBar {

    private OnAnimationProgress onAnimationProgress;

    public AnimationProgressBar(Context context) {
        this(context, null);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void setProgress(int progress, int duration) {
        // A duration of zero or less sets the value at once, and the listener is not notified.
        if (duration <= 0) {
            setProgress(progress);
        } else {
            ValueAnimator valueAnimator = new ValueAnimator();
            // The animation always starts at 0, not at the current progress: at 80, a call with 50
            // over 1000 ms drops to 0 and then climbs at 50 per second.
            valueAnimator.setIntValues(0, progress);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setEvaluator(new IntEvaluator());
            // Each frame applies the evaluated int to the bar, then notifies the listener if one
            // is set.
            valueAnimator.addUpdateListener(animation -> {
                int valueProgress = (int) animation.getAnimatedValue();
                setProgress(valueProgress);
                if (onAnimationProgress != null) {
                    onAnimationProgress.onAnimationProgress(valueProgress);
                }
            });
            valueAnimator.setDuration(duration);
            valueAnimator.start();
        }
    }

    public void setOnAnimationProgress(OnAnimationProgress onAnimationProgress) {
        this.onAnimationProgress = onAnimationProgress;
    }

    public interface OnAnimationProgress {
        void onAnimationProgress(int progress);
    }

}
