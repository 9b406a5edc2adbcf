// Stand-in for Umeng MobclickAgent (statistics service, not served): page and session calls are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {AUTO, MANUAL}

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onKillProcess(Context context) {
    }
}
