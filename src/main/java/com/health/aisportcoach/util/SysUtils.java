/*
 * Both lookups catch every exception, print it and return null, so callers must handle a null
 * result rather than an exception.
 */
package com.health.aisportcoach.util;

import android.content.Context;

/**
 * App name and version from the package manager; null when they cannot be read.
 */
public class SysUtils {

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for only the basic package info, which already contains versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
