package com.health.aisportcoach.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file (user info, device id), apart from the SDK's.
 */
public class SPUtil {
    private static final String SP_NAME = "aisportcoach_sp";

    private static SharedPreferences sp() {
        return GlobalUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
