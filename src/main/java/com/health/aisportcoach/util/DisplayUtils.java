/*
 * Converts sizes using the app context's display metrics, which are read again on every call, so
 * the results follow the current display.
 */
package com.health.aisportcoach.util;

import android.util.DisplayMetrics;

/**
 * Screen sizes and conversion of design pixels (layouts drawn for a 1920 px wide screen) to
 * device pixels.
 */
public class DisplayUtils {
    private static final float DESIGN_WIDTH = 1920f;

    private static DisplayMetrics metrics() {
        return GlobalUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int getDimensionPxFromPxValue(int designPx) {
        // Scales in proportion to screen width and rounds to the nearest pixel. For example, 100
        // design px is 67 px on a 1280 px wide screen (100 × 1280 / 1920 = 66.7).
        return Math.round(designPx * getScreenWidth() / DESIGN_WIDTH);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel.
        return (int) (dpValue * metrics().density + 0.5f);
    }
}
