/*
 * Wraps android.util.Log: i and the two-argument d take the caller's tag, while the one-argument d
 * and e log under the fixed HealthPlayer tag.
 */
package com.health.media.utils;

import android.util.Log;

/**
 * Log helper of the player layer.
 */
public class PlayerLogUtils {
    private static final String TAG = "HealthPlayer";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
