package com.health.videoplay.util;

import android.content.res.Resources;

/**
 * 屏幕尺寸换算，设计稿宽 1920px
 */
public class DisplayUtils {
    private static final float DESIGN_WIDTH = 1920f;

    public static int dip2px(float dp) {
        return DialogUtils.dip2px(dp);
    }

    public static int getScreenWidth() {
        return GlobalUtils.getContext() != null
                ? GlobalUtils.getContext().getResources().getDisplayMetrics().widthPixels
                : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 设计稿上的 px 值换算成当前屏幕的 px
     */
    public static int getDimensionPxFromPxValue(int px) {
        return Math.round(px * getScreenWidth() / DESIGN_WIDTH);
    }
}
