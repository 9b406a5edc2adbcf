/*
 * Sends formatted messages to Android's Log under a tag built from the caller's class, with one
 * public method per severity. Each public method goes through the private five-argument log, which
 * drops debug, info and verbose messages unless NEED_LOG is set, while warnings and errors are
 * always passed on.
 */
package com.health.filedownloader.util;

import android.util.Log;

/**
 * Easier logging. Uses an internal switch to enable verbose logging globally.
 */
public class FileDownloadLog {
    private static final String TAG = "FileDownloader.";

    /**
     * Global switch read on every call; while false, only WARN and ERROR reach Log.println.
     */
    public static boolean NEED_LOG;

    public static void e(Object target, Throwable tr, String format, Object... args) {
        log(Log.ERROR, target, tr, format, args);
    }

    public static void e(Object target, String format, Object... args) {
        log(Log.ERROR, target, format, args);
    }

    public static void i(Object target, String format, Object... args) {
       log(Log.INFO, target, format, args);
    }

    public static void d(Object target, String format, Object... args) {
        log(Log.DEBUG, target, format, args);
    }

    public static void w(Object target, String format, Object... args) {
        log(Log.WARN, target, format, args);
    }

    public static void v(Object target, String format, Object... args) {
        log(Log.VERBOSE, target, format, args);
    }

    private static void log(int severity, Object target, String format, Object... args) {
        log(severity, target, null, format, args);
    }

    private static void log(int severity, Object target, Throwable tr, String format, Object... args) {
        // Android severities rise from VERBOSE to ERROR, so this test lets WARN and ERROR through
        // whatever NEED_LOG holds.
        if (!(severity >= Log.WARN) && !NEED_LOG) return;
        Log.println(severity, getTag(target), FileDownloadUtils.formatString(format, args));
        if (tr != null)
            tr.printStackTrace();
    }

    private static String getTag(Object target) {
        // A Class target is used as is, so static code can pass Foo.class and get tag
        // FileDownloader.Foo; any other object gives its runtime class, and a null target throws.
        final Class<?> cls = (target instanceof Class ? (Class<?>) target : target.getClass());
        return TAG + cls.getSimpleName();
    }

}
