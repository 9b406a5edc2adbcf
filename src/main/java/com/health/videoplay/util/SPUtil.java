/*
 * Adds int read and write helpers and a full wipe over the preferences returned by sp(); writes
 * use apply(), so they are saved asynchronously.
 */
package com.health.videoplay.util;

/**
 * Preferences of the SDK, in the app's file: the app's settings screen writes the camera settings that the SDK reads.
 */
public class SPUtil extends com.health.aisportcoach.util.SPUtil {

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void clear() {
        sp().edit().clear().apply();
    }
}
