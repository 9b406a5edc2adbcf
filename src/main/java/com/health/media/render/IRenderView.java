/*
 * Common contract for the video render views, so the player can swap surface, texture or GL views
 * and still handle scaling, sizing and screenshots the same way.
 */
package com.health.media.render;

import android.graphics.Bitmap;
import android.view.View;

public interface IRenderView {
    /**
     * 释放surface
     * */
    void releaseSurface();

    /**
     * 截屏功能
     * @return return bitmap
     * */
    Bitmap doScreenShot();

    /**
     * 返回用于渲染的View
     * */
    View getRenderView();

    void setScaleType(int scaleType);

    void setVideoSize(int videoWidth, int videoHeight);
}
