/*
 * Keeps process-wide settings and session state in static fields that startup and other code fill
 * through setters and read from anywhere, with no instances. Most members are plain getters and
 * setters. The rest derive values: base addresses from the server override or the debug flag, the
 * screen saver delay from the saved screen saver bean, and VIP and mobile checks from the user
 * info. User info is loaded on first access from the SP_USER_INFO entry through SPUtil, and
 * saveUserInfo writes it back. The package name and camera check depend on setContext having been
 * called first.
 */
package com.health.aisportcoach.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.base.UserInfo;
import com.health.aisportcoach.provider.PreferencesUtils;
import com.health.aisportcoach.ui.bean.ScreenSaverBean;
import com.health.analytics.utils.DeviceInfo;

import java.util.UUID;

public class GlobalUtils {
    private static String mServerUrl;
    private static Context mContext;
    private static boolean mDebug;
    private static boolean mShowVirtrulControl;
    private static String mUserId;
    public static final String CHANNEL_OFFICIAL = "official";
    //设备唯一ID
    private static String deviceId;
    //扫码场景Id
    private static String mQrCodeId;
    private static String mAppId;
    private static String mApiKey;
    private static String mPrivateKey;
    private static UserInfo mUserInfo;
    private static boolean isNoPic;
    /**
     * Defaults to 1.0, so images are unscaled until setGlobalImageScale is called.
     */
    private static float globalImgScale = 1.0f;
    private static DeviceInfo mDeviceInfo;
    private static boolean contentOnly;
    private static String channel;
    private static boolean mShowPoint;
    private static boolean mCircleMode;
    private static String mGender;//用户性别
    private static String mWeight;//用户体重
    private static ScreenSaverBean mScreenSaver;
    /**
     * 8 * 60 * 1000 = 480000 ms, used whenever the screen saver bean gives no usable duration.
     */
    private static long DEFAULT_SCREEN_SAVER_TIME = 8 * 60 * 1000;//8分钟
    private static boolean isLowMatch;//是否是低配渠道 true:低配 false:高配

    /**
     * Public and mutable, holding 1000 ms by default; nothing in this class reads it.
     */
    public static long mScreenSaverInterval = 1 * 1000;
    private static int station;

    public static void setIsContentOnly(boolean contentOnly) {
        GlobalUtils.contentOnly = contentOnly;
    }

    public static boolean isIsContentOnly() {
        return contentOnly;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        GlobalUtils.channel = channel;
    }

    /**
     * 是否打开定位点
     */
    public static void setShowPoint(boolean showPoint) {
        mShowPoint = showPoint;
    }

    public static final boolean isShowPoint() {
        return mShowPoint;
    }

    public static void setCircleMode(boolean showCircle) {
        mCircleMode = showCircle;
    }

    public static final boolean getCircleMode() {
        return mCircleMode;
    }


    public static final String getPackageName() {
        // Returns an empty string rather than throwing while no Context has been set.
        if (getContext() == null) {
            return "";
        }
        return getContext().getPackageName();
    }

    public static final Context getContext() {
        // Both branches yield mContext, so this simply returns the stored Context, which may be
        // null.
        return mContext == null ? null : mContext;
    }

    public static final void setContext(Context context) {
        GlobalUtils.mContext = context;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void setDebug(boolean debug) {
        GlobalUtils.mDebug = debug;
    }

    public static boolean isShowVirtrulControl() {
        return mShowVirtrulControl;
    }

    public static void setShowVirtrulControl(boolean showVirtrulControl) {
        GlobalUtils.mShowVirtrulControl = showVirtrulControl;
    }

    public static String getUUID() {
        // Removing the four dashes leaves 32 hex characters; with the "a" prefix the id is 33
        // characters and always starts with a letter.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        uuid = "a" + uuid;
        return uuid;
    }

    /**
     * 扫码场景Id
     */
    public static String getQrCodeId() {
        return mQrCodeId;
    }

    public static void setQrCodeId(String qrCodeId) {
        mQrCodeId = qrCodeId;
    }


    public static String getAppId() {
        return mAppId;
    }

    public static void setAppId(String appId) {
        mAppId = appId;
    }

    public static String getPrivateKey() {
        return mPrivateKey;
    }

    public static void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public static void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public static String getApiKey() {
        return mApiKey;
    }


    public static void setNopic(boolean bValue) {
        isNoPic = bValue;
    }

    public static boolean isNoPic() {
        return isNoPic;
    }


    public static void setGlobalImageScale(float imageScale) {
        globalImgScale = imageScale;
    }

    public static float getGlobalImgScale() {
        return globalImgScale;
    }

    public static DeviceInfo getDeviceInfo() {
        // Fetched once and cached on first call; this lazy check is not synchronized.
        if (mDeviceInfo == null) {
            mDeviceInfo = DeviceInfo.getDeviceInfo();
        }
        return mDeviceInfo;
    }

    public static String getPreUrl() {
        // Precedence: a non-empty server override wins, then the debug flag chooses between the
        // debug and release gateway bases.
        if (mServerUrl != null && !mServerUrl.isEmpty()) {
            return mServerUrl;
        }
        if (isDebug()) {
            return "http://203.0.113.10:8001/ego-gw/";
        } else {
            return "https://api.sportcoach.example/ego-gw/";
        }
    }

    public static String getH5PreUrl() {
        return serverOr("https://h5.sportcoach.example/");
    }

    /** The server setting (manifest SERVER_URL): when set, it replaces every base address built here. */
    public static void setServerUrl(String url) {
        mServerUrl = url;
    }

    public static String serverOr(String url) {
        // Returns the given fallback when the override is null or empty; otherwise the override
        // replaces it whole, with no path appended.
        return mServerUrl == null || mServerUrl.isEmpty() ? url : mServerUrl;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        GlobalUtils.deviceId = deviceId;
    }

    /**
     * 设置用户体重
     */
    public static synchronized void setWeight(String weight) {
        mWeight = weight;
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        // The first caller loads from SPUtil; if nothing is cached, a default UserInfo is created
        // and saved at once so later launches parse it instead.
        if (mUserInfo == null) {
            synchronized (GlobalUtils.class) {
                if (mUserInfo == null) {
                    String cache = SPUtil.getString("SP_USER_INFO", "");
                    if (TextUtils.isEmpty(cache)) {
                        mUserInfo = new UserInfo();
                        SPUtil.putString("SP_USER_INFO", JSON.toJSONString(mUserInfo));
                    } else {
                        mUserInfo = JSON.parseObject(cache, UserInfo.class);
                    }
                }
            }
        }

        return mUserInfo;
    }

    public static long getScreenSaverTime() {
        long time;
        // Falls back to the default when the bean, its poster or a zero duration is missing;
        // otherwise the seconds are converted with a long multiply, e.g. 300 becomes 300000 ms.
        if (mScreenSaver == null || mScreenSaver.screenProtectorPoster == null || mScreenSaver.screenProtectorPoster.noOperateDuration == 0) {
            time = DEFAULT_SCREEN_SAVER_TIME;
        } else {
            time = mScreenSaver.screenProtectorPoster.noOperateDuration * 1000L;
        }

        return time;
    }

    public static ScreenSaverBean getScreenSaver() {
        return mScreenSaver;
    }

    public static void setScreenSaver(ScreenSaverBean screenSaver) {
        mScreenSaver = screenSaver;
    }

    public static boolean isVip() {
        // VIP means vipStatus equals "2"; TextUtils.equals returns false for a null status, and
        // the user info is loaded first if needed.
        return TextUtils.equals("2", getUserInfo().vipStatus);
    }

    public static boolean isLowMatchChannel() {
        return isLowMatch;
    }

    public static void setIsLowMatch(boolean isLow) {
        isLowMatch = isLow;
    }

    public static String getVersion() {
        // A fixed string; it does not read the package version.
        return "2.0";
    }

    public static boolean hasMobile() {
        return !TextUtils.isEmpty(getUserInfo().mobile);
    }

    /**
     * 保存UserInfo信息
     */
    public static void saveUserInfo() {

        // Writes the userId into the USER_INFO preferences file and the whole object as JSON under
        // the key that getUserInfo reads, so both stores stay in step.
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }

        PreferencesUtils.putString(getContext(), "USER_INFO", "userId", mUserInfo.userId);
        SPUtil.putString("SP_USER_INFO", JSON.toJSONString(mUserInfo));

    }

    /**
     * 是否有相机权限
     */
    public static boolean hasSysCameraPermisson() {
        // Needs the stored Context; it is true only when the CAMERA permission is currently
        // granted to the app.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置站点id
     */
    public static void setStation(int s) {
        // Stores the station id passed in; this class does not check it.
        station = s;
    }

    public static int getStation() {
        return station;
    }
}
