/*
 * Provides two network queries: whether the active network is usable, and a numeric string code
 * for the current network type.
 */
package com.health.aisportcoach.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.health.analytics.utils.DeviceInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Returns false when the connectivity service or the active network is missing.
            // Otherwise the network must be available, connected and in state CONNECTED.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            if (info.isAvailable() && info.isConnected()
                && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getNetWorkType() {
        // Maps the label from DeviceInfo to a code: WIFI gives 5, 2G gives 1, 3G gives 2 and 4G
        // gives 3. Any other label, including null, gives 6.
        String netType = "6";
        String netwokType = DeviceInfo.getNetworkTypeNum();
        if ("WIFI".equals(netwokType)) {
            netType = "5";
        } else if ("2G".equals(netwokType)) {
            netType = "1";
        } else if ("3G".equals(netwokType)) {
            netType = "2";
        } else if ("4G".equals(netwokType)) {
            netType = "3";
        } else {
            netType = "6";
        }
        return netType;
    }

}
