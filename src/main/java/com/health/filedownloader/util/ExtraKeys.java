package com.health.filedownloader.util;

/**
 * Parameter key for {@link FileDownloadService}.
 */
public class ExtraKeys {
    /**
     * the extra key of whether the service runs as a foreground service
     *
     * @see android.app.Service#startForeground(int, Notification)
     */
    public static final String IS_FOREGROUND = "is_foreground";

}
