/*
 * Static access to one private SharedPreferences file under the app context. Every call fetches
 * the file by name, and each write is its own commit through apply.
 */
package com.health.aisportcoach.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (user info, device id, settings); the SDK's SPUtil reads and writes the same file.
 */
public class SPUtil {
    private static final String SP_NAME = "aisportcoach_sp";

    protected static SharedPreferences sp() {
        return GlobalUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a read made right after already sees the new
        // value in memory.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
