/*
 * Wraps an inflated layout that holds a CircularProgressView, forwards progress and maximum values
 * to it, and adds scale-and-fade transitions around it. The view starts fully transparent, show()
 * pops it in from zero scale, and gone() shrinks and fades it before notifying the registered
 * OnAnimListener.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.health.videoplay.R;

public class CircularCountDownView extends LinearLayout {
    private CircularProgressView circularProgressView;//自定义view

    private OnAnimListener onAnimListener;

    public CircularCountDownView(Context context) {
        this(context, null);
    }

    public CircularCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //初始化布局
    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflates with this view as the root, so the layout's children become its children; the
        // lookup below expects the layout to define cpv_progress.
        inflate(context, R.layout.chh_view_countdown, this);
        circularProgressView = (CircularProgressView) findViewById(R.id.cpv_progress);
        // Stays hidden until show() runs, though it still takes layout space.
        setAlpha(0);
    }

    //根据需要给自定义view加入方法
    public void setProgress(int progress) {
        circularProgressView.setProgress(progress);
    }

    public void setProgress(int progress, long time) {
        circularProgressView.setProgress(progress, time);
    }

    public void setMaxProgress(int secondsAllFinish) {
        circularProgressView.setMaxProgress(secondsAllFinish);
    }

    public void gone() {
        animate().setDuration(200)
                .scaleX(0)
                .scaleY(0)
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // No listener need be registered, so the callback is skipped when none is
                        // set.
                        if (onAnimListener != null) {
                            onAnimListener.onAnimGoneCompleted();
                        }
                    }
                })
                .start();
    }

    public void show() {
        // Resets to transparent and zero scale first, so each call plays the full pop-in even if
        // the view is already visible.
        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        animate().setDuration(200)
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .start();
    }

    public void setOnAnimListener(OnAnimListener onAnimListener) {
        this.onAnimListener = onAnimListener;
    }

    /**
     * Called once the shrink-and-fade started by gone() finishes.
     */
    public interface OnAnimListener {
        void onAnimGoneCompleted();
    }
}
