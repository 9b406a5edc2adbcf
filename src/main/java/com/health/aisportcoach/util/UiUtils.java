/*
 * Provides three independent click throttles, each with its own static timestamp shared by every
 * caller. isFastClick and isFastClick2 use an 1100 ms window, and isFastClick3 uses a 3000 ms
 * window.
 */
package com.health.aisportcoach.util;

import android.util.Log;

/**
 * Ui工具类
 */
public class UiUtils {
    private static final int MIN_CLICK_DELAY_TIME = 1100;

    /**
     * Starting at -1 lets the first call of each throttle pass.
     */
    private static long lastClickTime = -1;
    private static long lastClickTime2 = -1;
    private static long lastClickTime3 = -1;

    /**
     * 判断是否快速点击
     *
     * @return
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        // Only accepted clicks move the timestamp, so the window counts from the last accepted
        // click. Clicks at 0, 500 and 1200 ms return false, true and false.
        if ((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            flag = false;
            Log.d("isFastClick", "false");
        } else {
            flag = true;
            Log.d("isFastClick", "true");
        }
        return flag;
    }

    public static boolean isFastClick2() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime2) > MIN_CLICK_DELAY_TIME) {
            lastClickTime2 = curClickTime;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    private static final int MIN_CLICK_DELAY_TIME_CHANGE = 3000;


    /**
     * 判断是否快速点击
     *
     * @return
     */
    public static boolean isFastClick3() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime3) > MIN_CLICK_DELAY_TIME_CHANGE) {
            lastClickTime3 = curClickTime;
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }
}
