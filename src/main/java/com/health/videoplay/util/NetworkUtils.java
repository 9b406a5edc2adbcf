/*
 * Reports connectivity. isOnline asks the ConnectivityManager for the active network, and
 * getNetWorkType maps the type string from DeviceInfo to a numeric code string.
 */
package com.health.videoplay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.health.videoplay.base.DeviceInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;

        // All three checks must pass, so a network that is available but still connecting counts
        // as offline.
        boolean ret = networkInfo.isAvailable()
                && networkInfo.isConnected()
                && (networkInfo.getState() == NetworkInfo.State.CONNECTED);

        return ret;
    }

    public static String getNetWorkType() {
        String networkType = DeviceInfo.getNetworkTypeNum();
        // "WIFI", "2G", "3G" and "4G" map to "5", "1", "2" and "3"; any other value, including
        // null, gives "6".
        String netType = "6";
        if ("WIFI".equals(networkType)) {
            netType = "5";
        } else if ("2G".equals(networkType)) {
            netType = "1";
        } else if ("3G".equals(networkType)) {
            netType = "2";
        } else if ("4G".equals(networkType)) {
            netType = "3";
        } else {
            netType = "6";
        }

        return netType;

    }
}
