/*
 * Sends log messages at verbose, info, debug or error level, all under the single tag
 * renlario.video.
 */
package com.renlario.opengl.utils;

import android.util.Log;

public class LogProcess {
    private static final String TAG = "renlario.video";

    public static void v(String log){
        Log.v(TAG, log);
    }

    public static void i(String log){
        Log.i(TAG, log);
    }

    public static void d(String log){
        Log.d(TAG, log);
    }

    public static void e(String log){
        Log.e(TAG, log);
    }
}
