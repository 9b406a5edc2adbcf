/*
 * Collects a snapshot of device, SIM, network and display details into a bean, and offers
 * standalone static helpers for screen size, density, Wi-Fi state, an emulator check and a mobile
 * network generation label. getDeviceInfo reads everything through the GlobalUtils context and
 * fills the bean through its setters. Telephony identifiers are read only when READ_PHONE_STATE is
 * granted and otherwise stay null. Numeric system codes are stored as text via String.valueOf.
 * Channel id, version name and code, and imei are not set by getDeviceInfo and are left for
 * callers to fill through their setters.
 */
package com.health.videoplay.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.health.videoplay.common.MLog;
import com.health.videoplay.util.GlobalUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能：设备信息工具类
 **/
public class DeviceInfo {
    private String versionName;
    private int versionCode;

    private String channelId;
    private String brand;
    private String sysDateTime;
    private String deviceName;
    private String deviceSoftwareVersion;
    private String line1Number; //本机号码
    private String imei;
    private String networkType;
    private String operatorName;
    private String networkCountryIso;
    private String phoneType;
    private String screenSize;
    private String isWifi; // 是否连接WIFI
    private String imsi;   //用户识别码 IMSI
    private String iccid;// sim卡序列号
    private String macAddress;
    private String device; //	整体	设备名称
    private String display; //	整体	构建版本号
    private String release; //	整体	系统版本号
    private String cpu_abi; //整体, 32位or64位


    public static DeviceInfo getDeviceInfo() {
        Context context = GlobalUtils.getContext();
        DeviceInfo mDeviceinfo = new DeviceInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceinfo.setBrand(android.os.Build.BRAND);
        mDeviceinfo.setDeviceName(android.os.Build.MODEL);
        // Checks this app's own grant for READ_PHONE_STATE. Without it the four values below are
        // not read and stay null.
        boolean permissionState = ContextCompat.checkSelfPermission(GlobalUtils.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (permissionState) {
            mDeviceinfo.setDeviceSoftwareVersion(telephonyManager.getDeviceSoftwareVersion());
            mDeviceinfo.setLine1Number(telephonyManager.getLine1Number());
            mDeviceinfo.setImsi(telephonyManager.getSubscriberId()); // imsi
            mDeviceinfo.setIccid(telephonyManager.getSimSerialNumber()); // iccid
        }
        mDeviceinfo.setIsWifi(String.valueOf(isWiFiActive(context)));
        // Stores Build.CPU_ABI2, the second ABI field, not CPU_ABI.
        mDeviceinfo.setCpu_abi(android.os.Build.CPU_ABI2);
        mDeviceinfo.setRelease(android.os.Build.VERSION.RELEASE);
        mDeviceinfo.setNetworkCountryIso(telephonyManager.getNetworkCountryIso());
        // Network and phone types are integer TelephonyManager constants stored as decimal text,
        // for example "13" for NETWORK_TYPE_LTE.
        mDeviceinfo.setNetworkType(String.valueOf(telephonyManager.getNetworkType()));
        mDeviceinfo.setOperatorName(telephonyManager.getNetworkOperatorName());
        mDeviceinfo.setPhoneType(String.valueOf(telephonyManager.getPhoneType()));
        // Stored as width*height in pixels, for example "1080*1920".
        mDeviceinfo.setScreenSize(getDisplayMetrics(context));
        mDeviceinfo.setSysDateTime(getCurrentDateTime());
        mDeviceinfo.setDevice(android.os.Build.DEVICE);
        mDeviceinfo.setDisplay(Build.DISPLAY);
        // Each step below tolerates null, so a missing Wi-Fi service or connection info leaves the
        // MAC null.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String wifiMacAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();
        // Colons become underscores, so "0a:1b" is stored as "0a_1b"; null passes through
        // unchanged.
        wifiMacAddress = wifiMacAddress != null ? wifiMacAddress.replace(":", "_") : wifiMacAddress;
        mDeviceinfo.setMacAddress(wifiMacAddress); //mac地址
        return mDeviceinfo;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics on every call, so the width follows the current
        // orientation.
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Unlike getScreenDensity there is no try/catch here, so any failure reaches the caller.
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    // 获取屏幕密度, 出错时返回1.0
    public static float getScreenDensity(Context context) {
        float density = 1.0f;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        } catch (Exception e) {
            MLog.e(e);
        }
        return density;
    }

    public static String getDisplayMetrics(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        // Reads the metrics held by the application Resources instead of querying the display as
        // getScreenWidth does.
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
    }

    public static String getCurrentDateTime() {
        Date date = new Date(System.currentTimeMillis());
        // Produces two-digit-year, minute-precision text in 24-hour form such as yy-MM-dd HH:mm,
        // with a fixed CHINA locale. A new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        String sysDateTime = sdf.format(date);
        return sysDateTime;
    }

    public static boolean isWiFiActive(Context context) {
        boolean isWiFi = false;
        try {
            Context appContext = context.getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Scans every network rather than only the active one, and stops at the first
                // connected entry whose type name equals "WIFI" exactly. Any exception is logged
                // and the result stays false.
                NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo ni : infos) {
                        if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                            isWiFi = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return isWiFi;
    }


    public static boolean isEmulator(Context context) {
        // Returns true exactly when the package manager does not report the
        // android.hardware.camera feature.
        return !context.getPackageManager().hasSystemFeature(
                "android.hardware.camera");
    }

    // 2g 3g 4g wifi  ""
    public static String getNetworkTypeNum() {
        ConnectivityManager cm = (ConnectivityManager) GlobalUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, returns the empty string.
        if (info == null || !info.isConnected()) {
            return "";//没有网络
        }
        // Ethernet is reported as "WIFI" too.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

            int subType = info.getSubtype();
            // The subtype name is the fallback label when the subtype code matches none of the
            // cases below.
            String type = info.getSubtypeName();

            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3G";
                    break;
                default:
                    // Unlisted subtypes keep their reported name unless it matches one of three
                    // names, ignoring case. For example, a subtype named "wcdma" gives "3G", while
                    // an unlisted "NR" subtype is returned as "NR".
                    if (type.equalsIgnoreCase("TD-SCDMA") || type.equalsIgnoreCase("WCDMA")
                            || type.equalsIgnoreCase("CDMA2000")) {
                        type = "3G";
                    }
                    break;
            }
            return type;
        }
        // Connected networks that are neither Wi-Fi, Ethernet nor mobile also return the empty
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

    public int getVersionCode() {
        // Stays 0 until setVersionCode is called, because getDeviceInfo does not set it.
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
