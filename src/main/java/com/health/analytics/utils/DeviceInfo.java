/*
 * Captures a snapshot of the device into a plain bean: hardware and OS fields from Build,
 * telephony and SIM fields from TelephonyManager, screen size, Wi-Fi state, MAC address and a
 * formatted local timestamp. The static getDeviceInfo factory reads the context stored in
 * Configure, so Configure.setContext must come first, and Configure caches the result it builds.
 * The other static helpers work on their own, apart from the bean. They report screen dimensions
 * and density, a camera-based emulator guess, and a coarse network generation label.
 */
package com.health.analytics.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    private String channelId;                    //渠道

    private String brand;                        //手机品牌，有值，如HUAWEI

    private String sysDateTime;                    //系统当前日期时间，如13-01-01 12:01

    private String deviceName;                    //手机型号，有值，如HUAWEI Mate 7

    private String deviceSoftwareVersion;        //手机软件版本号

    /**
     * Android release string taken from Build.VERSION.RELEASE.
     */
    private String release;

    /**
     * Filled from Build.CPU_ABI2, the secondary ABI, not the primary one.
     */
    private String cpu_abi;

    private String line1Number;                    //手机号码，有的可以获得，有的获得不到

    private String imei;

    /**
     * 网络类型编号
     */
    private String networkType;

    private String operatorName;

    /**
     * 国家代码
     */
    private String networkCountryIso;

    /**
     * 手机类型
     */
    private String phoneType;


    /**
     * 分辨率
     */
    private String screenSize;

    /**
     * 是不是wifi
     */
    private String isWifi;

    /**
     * 国际移动用户识别码
     */
    private String imsi;

    /**
     * 集成电路卡id,相当于身份证号
     */
    private String iccid;

    /**
     * 设备名
     */
    private String device;
    /**
     * 系统的ROM信息
     */
    private String display;

    /**
     * Mac地址
     */
    private String macAddress;
    /**
     * Neither version field is filled by getDeviceInfo, so they stay null and 0 until set.
     */
    private String versionName;
    private int versionCode;

    /**
     * Fills a new instance field by field. channelId, imei, versionName and versionCode are not
     * set here. Every call builds a fresh object with the current time and network state. It calls
     * getSystemService on Configure's context directly, so a missing context ends in an exception.
     */
    public static DeviceInfo getDeviceInfo() {
        Context context = Configure.getContext();
        DeviceInfo deviceInfo = new DeviceInfo();
        // One TelephonyManager serves both the permission-gated reads and the later country,
        // network and operator reads.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setDeviceName(Build.MODEL);


        // The software version, phone number, IMSI and SIM serial are read only when
        // READ_PHONE_STATE is granted; otherwise those four fields stay null.
        boolean phoneStatsPermission = ContextCompat.checkSelfPermission(Configure.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (phoneStatsPermission) {
            deviceInfo.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());
            deviceInfo.setLine1Number(tm.getLine1Number());
            deviceInfo.setImsi(tm.getSubscriberId());
            deviceInfo.setIccid(tm.getSimSerialNumber());
        }
        // Non-string values are stored as text: the Wi-Fi check gives "true" or "false", and
        // integer codes become their decimal digits.
        deviceInfo.setIsWifi(isWiFiActive(context) + "");
        deviceInfo.setCpu_abi(Build.CPU_ABI2);
        deviceInfo.setRelease(Build.VERSION.RELEASE);
        deviceInfo.setNetworkCountryIso(tm.getNetworkCountryIso());
        deviceInfo.setNetworkType(tm.getNetworkType() + "");
        deviceInfo.setOperatorName(tm.getNetworkOperatorName());
        deviceInfo.setPhoneType(tm.getPhoneType() + "");
        deviceInfo.setScreenSize(getDisplayMetrics(context));
        deviceInfo.setSysDateTime(getCurrentDateTime());
        deviceInfo.setDevice(Build.DEVICE);
        deviceInfo.setDisplay(Build.DISPLAY);
        // Uses the application context for the Wi-Fi service; if the manager is null the MAC
        // address stays null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macString = wifiManager == null ? null : wifiManager.getConnectionInfo().getMacAddress();
        // Colons become underscores, e.g. aa:bb:cc:11:22:33 is stored as aa_bb_cc_11_22_33; a null
        // address is passed through as null.
        deviceInfo.setMacAddress(macString == null ? macString : macString.replace(":", "_"));

        return deviceInfo;
    }

    /**
     * 获取当前屏幕的宽度（px）
     */
    public static int getScreenWidth(Context context) {
        // Copies the default display's metrics into a fresh DisplayMetrics and returns its width
        // in pixels.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取当前屏幕的高度（px）
     */
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, returning the height in pixels instead.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 屏幕密度
     */
    public static float getScreenDensity(Context context) {
        // Any exception during the lookup, such as a null WindowManager, makes the method report a
        // density of 1.0.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.getDefaultDisplay().getMetrics(dm);

            return dm.density;
        } catch (Exception e) {
            return 1.0F;
        }

    }

    /**
     * 结果:720*1280
     */
    public static String getDisplayMetrics(Context context) {

        // Reads the application resources' metrics rather than a WindowManager, then joins width
        // and height with an asterisk, width first.
        Context appContext = context.getApplicationContext();
        // 获取屏幕信息
        DisplayMetrics dm2 = appContext.getResources().getDisplayMetrics();
        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;
        return String.valueOf(screenWidth2) + "*"
                + String.valueOf(screenHeight2);
    }

    /**
     * 当前日期时间,格式：yy-MM-dd HH:mm
     */
    public static String getCurrentDateTime() {
        Date date = new Date(System.currentTimeMillis()); //获取当前系统时间
        // A new formatter on every call avoids sharing SimpleDateFormat state between threads. It
        // uses a two-digit year and the 24-hour clock in the default time zone; the Locale only
        // affects symbols.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * wifi是否已连接
     */
    public static boolean isWiFiActive(Context context) {
        // Scans every network entry for one whose type name is exactly WIFI and is connected. A
        // null manager, a null list or any exception thrown along the way yields false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getTypeName().equals("WIFI")
                                && networkInfo[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // Treats the absence of the camera feature as the sign of an emulator, so any device
        // reporting no camera returns true.
        return !context.getPackageManager().hasSystemFeature("android.hardware.camera");
    }

    public static String getNetworkTypeNum() {
        // Reads Configure's stored context, so it needs setContext to have run before it.
        ConnectivityManager cm = (ConnectivityManager) Configure.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives an empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Ethernet is reported under the same WIFI label as Wi-Fi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String type = info.getSubtypeName();
            int nSubType = info.getSubtype();
            // Mobile subtypes are bucketed into 2G, 3G and 4G. Several cases use raw numbers, each
            // named in its trailing comment.
            switch (nSubType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case 12: // NETWORK_TYPE_EVDO_B
                case 14: // NETWORK_TYPE_EHRPD
                case 15: // NETWORK_TYPE_HSPAP
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case 11: // NETWORK_TYPE_IDEN
                    return "2G";
                // Unlisted subtypes fall back to the subtype name. The three named 3G standards
                // map to 3G, compared ignoring case; any other name is returned unchanged.
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if (type.equalsIgnoreCase("TD-SCDMA")
                            || type.equalsIgnoreCase("WCDMA")
                            || type.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    } else {
                        return type;
                    }
            }
        }
        // A connected network that is neither Wi-Fi, Ethernet nor mobile also yields an empty
        // string.
        return "";
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBrand() {
        return brand;
    }

    public String getSysDateTime() {
        return sysDateTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getCpu_abi() {
        return cpu_abi;
    }

    public void setCpu_abi(String cpu_abi) {
        this.cpu_abi = cpu_abi;
    }

    public String getLine1Number() {
        return line1Number;
    }

    public String getImei() {
        return imei;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSysDateTime(String sysDateTime) {
        this.sysDateTime = sysDateTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
        this.deviceSoftwareVersion = deviceSoftwareVersion;
    }

    public void setLine1Number(String line1Number) {
        this.line1Number = line1Number;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setNetworkCountryIso(String networkCountryIso) {
        this.networkCountryIso = networkCountryIso;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    /**
     * After getDeviceInfo this holds the text "true" or "false" from isWiFiActive.
     */
    public String getIsWifi() {
        return isWifi;
    }

    public void setIsWifi(String isWifi) {
        this.isWifi = isWifi;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * When filled by getDeviceInfo this holds the underscore-separated form of the address, or
     * null.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Defaults to 0 because getDeviceInfo never sets it.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
