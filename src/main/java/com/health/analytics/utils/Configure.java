/*
 * Holds process-wide SDK settings in static fields: the Android context, the debug flag, app
 * credentials, device and session ids, and a lazily built DeviceInfo. Callers store values once
 * through the setters and read them anywhere. setContext must run before getPackageName or
 * getDeviceInfo can give useful results. getPreUrl chooses the upload base URL from an explicit
 * server URL or, failing that, from the debug flag.
 */
package com.health.analytics.utils;

import android.content.Context;

import java.util.UUID;

public class Configure {
    /**
     * Shared by every caller; DeviceInfo.getDeviceInfo reads it, so it must be set before the
     * device snapshot is first built.
     */
    private static Context mContext;
    private static boolean mDebug;
    private static String mServerUrl;
    private static DeviceInfo mDeviceInfo;
    private static String deviceId;
    private static String sessionId;
    /**
     * 该应用的appID
     */
    private static String mAppId;
    /**
     * 应用私钥
     */
    private static String mPrivateKey;
    /**
     * 该应用用于访问的apiKey
     */
    private static String mApiKey;

    private static String mUserId;

    public static boolean isDebug() {
        return mDebug;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String _sessionId) {
        sessionId = _sessionId;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public final static String getPackageName() {
        // Yields an empty string rather than null while no context has been stored.
        return getContext() == null ? "" : getContext().getPackageName();
    }

    public final static Context getContext() {
        return mContext == null ? null : mContext;
    }

    public final static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Produces a 33-character id: the letter a followed by the 32 hex digits of a random UUID,
     * with its four dashes removed from the 36-character form.
     */
    public static String getUUID() {
        return "a" + UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String getAppId() {
        return mAppId;
    }

    public static void setAppId(String _appId) {
        mAppId = _appId;
    }

    public static String getPrivateKey() {
        return mPrivateKey;
    }

    public static void setPrivateKey(String _privateKey) {
        mPrivateKey = _privateKey;
    }

    public static void setApiKey(String _apiKey) {
        mApiKey = _apiKey;
    }

    public static String getApiKey() {
        return mApiKey;
    }

    /**
     * Built on the first call from the stored context and then cached, so later context changes or
     * network changes are not reflected in the returned object.
     */
    public static DeviceInfo getDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = DeviceInfo.getDeviceInfo();
        }
        return mDeviceInfo;
    }

    /** The server setting: when set, the upload goes there. */
    public static void setServerUrl(String url) {
        mServerUrl = url;
    }

    /**
     * Precedence: a non-empty URL from setServerUrl wins; an empty string counts as unset.
     * Otherwise the debug flag picks the test gateway over the production one.
     */
    public static String getPreUrl() {
        if (mServerUrl != null && !mServerUrl.isEmpty()) {
            return mServerUrl;
        }
        if (isDebug()) {
            return "https://api.test.analytics.example/ego-gw/";
        } else {
            return "https://api.analytics.example/ego-gw/";
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    public static String getVersion() {
        return "1.0";
    }

}
