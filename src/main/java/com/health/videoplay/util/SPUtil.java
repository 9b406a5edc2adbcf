package com.health.videoplay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the SDK, in the app's file: the app's settings screen writes the camera settings that the SDK reads.
 */
public class SPUtil {
    private static final String FILE_NAME = "aisportcoach_sp";

    private static SharedPreferences sp() {
        return GlobalUtils.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}
