/*
 * Centred spinner: an ImageView added in the constructor rotates about its centre, one full turn
 * per second, repeating without end while the view is attached to a window. The view sizes itself
 * to a square as wide as the image's diagonal so the rotating image stays inside it.
 */
package com.health.videoplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LoadMoreView extends FrameLayout {
    private ImageView mLoadingImage;
    private RotateAnimation mRotateAnimation;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLoadingImage = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mLoadingImage, lp);


        // Pivot at half the image's own width and height, i.e. its centre.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);//设置动画持续时间
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child is measured with this view's own specs before its size is read.
        mLoadingImage.measure(widthMeasureSpec, heightMeasureSpec);
        int height = mLoadingImage.getMeasuredHeight();
        int width = mLoadingImage.getMeasuredWidth();
        // Example: a 30 by 40 image has a diagonal of 50, so the view is 50 by 50; ceil rounds
        // fractional diagonals up.
        int length = (int) Math.ceil(Math.sqrt(Math.pow(height, 2) + Math.pow(width, 2)));
        setMeasuredDimension(length, length);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach and cleared on detach, so the endless animation does not keep running
        // while the view is off the window.
        mLoadingImage.startAnimation(mRotateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLoadingImage.clearAnimation();
    }
}
