/*
 * Keeps process-wide static state for the app: identity and key strings, device info, user profile
 * fields, display flags and the app Context, set by callers and read from anywhere. Nothing is
 * saved, so every value resets when the process restarts, and each field stays null or false until
 * its setter runs. It also picks the base server address from an optional override and the debug
 * flag, and creates random ids.
 */
package com.health.videoplay.util;

import android.content.Context;

import com.health.videoplay.base.DeviceInfo;
import com.health.videoplay.common.UserInfo;

import java.util.UUID;

/**
 * Miscellaneous global constants and methods.
 *
 */

public class GlobalUtils {
    private static String mAppId;
    private static String mUserId;
    private static String mPrivateKey;
    private static DeviceInfo mDeviceInfo;
    private static boolean mDebug = false;
    private static boolean mShowPoint = false;
    private static boolean mCircleMode = false;
    private static String mCallbackUrl;
    private static String mServerUrl;
    /**
     * A static field keeps whatever Context is passed here alive for the life of the process.
     */
    private static Context mContext;
    private static String deviceId;
    private static String mWeight;
    private static String mGender;

    private static UserInfo mUserInfo;
    public static boolean isLowMatch() {
        return isLowMatch;
    }

    public static void setIsLowMatch(boolean isLM) {
        isLowMatch = isLM;
    }

    /**
     * This field is declared after its accessors, which is legal for static fields; it stays false
     * until setIsLowMatch is called.
     */
    private static boolean isLowMatch = false;


    public static void setShowPoint(boolean showPoint) {
        mShowPoint = showPoint;
    }

    public static final boolean isShowPoint() {
        return mShowPoint;
    }

    /**
     * 设置"圈形模式"
     */
    public static void setCircleMode(boolean circleMode) {
        mCircleMode = circleMode;
    }

    public static final boolean getCircleMode() {
        return mCircleMode;

    }

    /**
     * A fixed string, independent of the package's installed version.
     */
    public static String getVersion() {
        return "2.0";
    }

    public static final String getPackageName() {
        // Returns an empty string, never null, when no Context has been set.
        return getContext() == null ? "" : getContext().getPackageName();
    }

    public static final Context getContext() {
        return mContext == null ? null : mContext;
    }


    public static final void setContext(Context context) {
        mContext = context;

    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void setDebug(boolean flag) {
        mDebug = flag;
    }


    public static String getUUID() {
        // A random UUID prints as 36 characters with four hyphens; removing them and adding "a"
        // gives a 33-character id that always starts with a letter.
        String uuid = "a" + UUID.randomUUID().toString().replaceAll("-", "");
        return uuid;
    }


    public static String getCallbackUrl() {
        return mCallbackUrl;
    }

    public static void setCallbackUrl(String mCallbackUrl) {
        GlobalUtils.mCallbackUrl = mCallbackUrl;
    }

    public static String getAppId() {
        return mAppId;
    }

    public static void setAppId(String mAppId) {
        GlobalUtils.mAppId = mAppId;
    }

    public static String getUserId() {
        return mUserId;
    }

    public static void setUserId(String mUserId) {
        GlobalUtils.mUserId = mUserId;
    }

    public static String getPrivateKey() {
        return mPrivateKey;
    }

    public static void setPrivateKey(String mPrivateKey) {
        GlobalUtils.mPrivateKey = mPrivateKey;
    }





    public static DeviceInfo getDeviceInfo() {
        // The device info is fetched on the first call and cached, so later changes are not seen
        // unless the field is reset.
        if (mDeviceInfo == null) {
            mDeviceInfo = DeviceInfo.getDeviceInfo();
        }
        return mDeviceInfo;
    }

    public static String getPreUrl() {
        // A non-empty server override always wins; only when it is null or empty does the debug
        // flag choose between the two built-in bases.
        if (mServerUrl != null && !mServerUrl.isEmpty()) {
            return mServerUrl;
        }
        if (isDebug()) {
            return "http://203.0.113.10:8001/ego-gw/";
        } else {
            return "https://api.example/ego-gw/";
        }
    }

    /** The server setting (manifest SERVER_URL): when set, it replaces every base address built here. */
    public static void setServerUrl(String url) {
        mServerUrl = url;
    }

    public static String serverOr(String url) {
        // The override wins over the given url when non-empty; otherwise the argument is returned
        // unchanged, including null.
        return mServerUrl == null || mServerUrl.isEmpty() ? url : mServerUrl;
    }

    public static String getH5PreUrl() {
        if (isDebug()) {
            return "https://h5.example/";
        } else {
            return "https://h5.example/";
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        GlobalUtils.deviceId = deviceId;
    }

    public static String getWeight() {
        return mWeight;
    }

    public static void setWeight(String weight) {
        GlobalUtils.mWeight = weight;
    }

    public static String getGender() {
        return mGender;
    }

    public static void setGender(String gender) {
        GlobalUtils.mGender = gender;
    }

    public static UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
