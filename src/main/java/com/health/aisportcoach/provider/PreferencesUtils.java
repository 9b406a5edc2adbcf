/*
 * Static helpers that read or write one value in a named SharedPreferences file opened in private
 * mode, looking the file up again on each call. Each put and remove builds its own Editor and
 * calls commit. commit writes on the calling thread and returns whether the write succeeded, so
 * every call blocks until its write is done. The getters without a default argument delegate with
 * a fixed fallback.
 */
package com.health.aisportcoach.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesUtils {
    public static boolean putString(Context context, String nameSp, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * The commit runs even if the key is absent; the result reflects the write, not whether the
     * key existed.
     */
    public static boolean remove(Context context, String nameSp, String key) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * A missing key yields null, so callers must null-check.
     */
    public static String getString(Context context, String nameSp, String key) {
        return getString(context, nameSp, key, null);
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning defaultValue. The same holds for the other typed getters.
     */
    public static String getString(Context context, String nameSp, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String nameSp, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * -1 is the missing-key fallback, so a stored -1 cannot be told apart from an absent key.
     */
    public static int getInt(Context context, String nameSp, String key) {
        return getInt(context, nameSp, key, -1);
    }

    public static int getInt(Context context, String nameSp, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String nameSp, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Uses the same -1 fallback as getInt, widened to long, with the same ambiguity.
     */
    public static long getLong(Context context, String nameSp, String key) {
        return getLong(context, nameSp, key, -1);
    }

    public static long getLong(Context context, String nameSp, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String nameSp, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * Unlike the put methods, nothing is saved until the caller calls commit or apply on this
     * Editor. Batching several puts on it costs one write instead of one per key.
     */
    public static Editor getEditor(Context context, String nameSp) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        return editor;
    }

    /**
     * Falls back to -1f; as with getInt, a stored -1f looks like a missing key.
     */
    public static float getFloat(Context context, String nameSp, String key) {
        return getFloat(context, nameSp, key, -1f);
    }

    public static float getFloat(Context context, String nameSp, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String nameSp, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * A missing key gives false, which cannot be told apart from a stored false.
     */
    public static boolean getBoolean(Context context, String nameSp, String key) {
        return getBoolean(context, nameSp, key, false);
    }

    public static boolean getBoolean(Context context, String nameSp, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(nameSp, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }
}
