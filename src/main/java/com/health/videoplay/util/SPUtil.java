package com.health.videoplay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的配置文件，clear()不影响App的数据
 */
public class SPUtil {
    private static final String FILE_NAME = "health_sdk_config";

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
