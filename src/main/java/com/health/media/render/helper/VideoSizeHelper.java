/*
 * Works out how a video of a given size fits a view under the chosen scale type. The result is
 * either a new view size for a SurfaceView or a scaling Matrix for a TextureView. Both methods
 * compare the video's width-to-height ratio with the view's and read the type set by setScaleType.
 * Both return null if any dimension is zero or less.
 */
package com.health.media.render.helper;

import android.graphics.Matrix;

import com.health.media.PlayerConstants;

public class VideoSizeHelper {

    /**
     * Read by both methods; any type not matched by a case falls to the default branch, which fits
     * the whole video inside the view.
     */
    private int mScaleType;

    public void setScaleType(int scaleType){
        mScaleType = scaleType;
    }

    public float[] getViewSize(float mVideoWidth,
                               float mVideoHeight, float mViewWidth, float mViewHeight) {
        float w, h;

        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return null;
        }
        // widthScaleRatio holds video width over height, and heightScaleRatio holds view width
        // over height.
        float widthScaleRatio = mVideoWidth / mVideoHeight;
        float heightScaleRatio = mViewWidth / mViewHeight;
        switch (mScaleType) {
            // stretch to the whole view
            case PlayerConstants.ScaleType.SCALE_TYPE_FIT_XY:
                w = mViewWidth;
                h = mViewHeight;
                break;
            default:
                // A view relatively wider than the video keeps the view height and narrows the
                // width. Example: a 16:9 video in a 1000x1000 view takes the else branch and gives
                // 1000x562.5.
                if (heightScaleRatio > widthScaleRatio) {
                    h = mViewHeight;
                    w = mViewHeight * widthScaleRatio;
                } else {
                    w = mViewWidth;
                    h = mViewWidth / widthScaleRatio;
                }
        }
        return new float[]{w, h};
    }

    /**
     * @param mVideoWidth  视频流宽度
     * @param mVideoHeight 视频流高度
     * @param mViewWidth   视图宽度
     * @param mViewHeight  视图高度
     * @return 返回Matrix
     */
    public Matrix getViewMatrix(float mVideoWidth,
                                float mVideoHeight, float mViewWidth, float mViewHeight) {
        float dx;
        float dy;
        float pressX, pressY;

        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return null;
        }
        float widthScaleRatio = mVideoWidth / mVideoHeight;
        float heightScaleRatio = mViewWidth / mViewHeight;
        switch (mScaleType) {
            // fill the view, cropping the overflow
            case PlayerConstants.ScaleType.SCALE_TYPE_TEXTURE_CENTER_CROP:
                // It covers the view and crops. Example: a 16:9 video in a 1000x1000 view
                // gives pressX 1.78, pressY 1.
                if (heightScaleRatio > widthScaleRatio) {
                    pressY = mViewWidth / widthScaleRatio / mViewHeight;
                    pressX = 1;
                } else {
                    pressX = mViewHeight * widthScaleRatio / mViewWidth;
                    pressY = 1;
                }
                break;
            // stretch to the whole view
            case PlayerConstants.ScaleType.SCALE_TYPE_FIT_XY:
                pressY = 1;
                pressX = 1;
                break;
            default:
                // TextureView already stretches content to fill the view, so 1 on both axes means
                // stretch and fitting shrinks one axis below 1. Example: 16:9 in 1000x1000 gives
                // pressX 1 and pressY 0.5625.
                if (heightScaleRatio > widthScaleRatio) {
                    pressX = mViewHeight * widthScaleRatio / mViewWidth;
                    pressY = 1;
                } else {
                    pressY = mViewWidth / widthScaleRatio / mViewHeight;
                    pressX = 1;
                }
        }

        // The pivot is the view centre, truncated to whole pixels, so the cropped or letterboxed
        // area is split evenly on both sides.
        dx = (int) (mViewWidth / 2);
        dy = (int) (mViewHeight / 2);
        Matrix matrix = new Matrix();
        matrix.setScale(pressX, pressY, dx, dy);
        return matrix;
    }
}
