/*
 * Answers connectivity questions for the SDK: isOnline gates both async requests in HttpUtils, and
 * getNetWorkType turns DeviceInfo's network name into a numeric code string.
 */
package com.health.analytics.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络工具类
 */

public class NetworkUtils {
    /**
     * 网络是否可用
     */
    public static boolean isOnline(Context context) {
        // Returns false without a connectivity service or an active network; otherwise the active
        // network must be available, connected and in state CONNECTED.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return (networkInfo.isAvailable() && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * 获得简体网络类型
     * @return 1--2G 2--3G 3--4G 5--WIFI 6--未知
     */
    public static String getNetWorkType() {
        // Any value not listed, null included, maps to "6"; code 4 is never returned.
        String type = DeviceInfo.getNetworkTypeNum();
        if ("WIFI".equals(type)) {
            //5--WIFI
            type = "5";
        } else if ("2G".equals(type)) {
            //1--2G
            type = "1";
        } else if ("3G".equals(type)) {
            //2--3G
            type = "2";
        } else if ("4G".equals(type)) {
            //3--4G
            type = "3";
        } else {
            //6--未知
            type = "6";
        }
        return type;
    }
}
