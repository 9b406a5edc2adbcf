/*
 * Reports network connectivity changes to a single listener and also answers one-off connectivity
 * queries. The constructor prepares a filter for the connectivity-change broadcast. startWatch
 * registers the inner receiver with that filter, and stopWatch unregisters it. On each broadcast
 * the receiver reads the Wi-Fi and Ethernet network states, then calls onNetConnected if either
 * one is CONNECTED and onNetDisconnected otherwise. The static hasNet and isLineConnected run the
 * same state checks on demand, without any registration.
 */
package com.health.aisportcoach.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetWatchdog {
    private Context mContext;
    private IntentFilter mNetIntentFilter = new IntentFilter();

    public NetWatchdog(Context context) {
        // Keeps the application context instead of the one passed in, so a registered receiver
        // holds no reference to an Activity or other short-lived context.
        this.mContext = context.getApplicationContext();
        mNetIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Read again on every broadcast, so it may be set or replaced before or after startWatch.
     * While it is null, broadcasts are ignored.
     */
    private NetChangeListener mNetChangeListener;

    public void setNetChangeListener(NetChangeListener listener) {
        this.mNetChangeListener = listener;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo lineNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

            State wifiState = State.UNKNOWN;
            State lineState = State.UNKNOWN;
            if (wifiNetworkInfo != null) {
                wifiState = wifiNetworkInfo.getState();
            }
            if (lineNetworkInfo != null) {
                lineState = lineNetworkInfo.getState();
            }

            // Only Wi-Fi and Ethernet count, so a device that is online only through mobile data
            // is reported as disconnected. A network type the device lacks leaves its state
            // UNKNOWN, which counts as not connected.
            if (State.CONNECTED == wifiState || State.CONNECTED == lineState) {
                if (mNetChangeListener != null) {
                    mNetChangeListener.onNetConnected();
                }
            } else {
                if (mNetChangeListener != null) {
                    mNetChangeListener.onNetDisconnected();
                }
            }

        }
    };

    public void startWatch() {
        try {
            // Exceptions from registering are swallowed, so a failed start is silent and no
            // callbacks arrive afterwards.
            mContext.registerReceiver(mReceiver, mNetIntentFilter);
        } catch (Exception e) {
        }
    }

    public void stopWatch() {
        try {
            // Unregistering a receiver that is not registered throws, and that exception is
            // swallowed here, so stopWatch may be called without a matching startWatch.
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    public static interface NetChangeListener {
        public void onNetConnected();

        public void onNetDisconnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean hasNet(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo lineNetworkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        State wifiState = State.UNKNOWN;
        State lineState = State.UNKNOWN;
        if (wifiNetworkInfo != null) {
            wifiState = wifiNetworkInfo.getState();
        }
        if (lineNetworkInfo != null) {
            lineState = lineNetworkInfo.getState();
        }
        // Applies the same Wi-Fi-or-Ethernet test as the receiver, evaluated once against the
        // current state.
        return (State.CONNECTED == wifiState || State.CONNECTED == lineState) ? true
                : false;
    }

    /**
     * Checks only the Ethernet network and ignores Wi-Fi.
     */
    public static boolean isLineConnected(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        NetworkInfo lineNetworkInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        State lineState = State.UNKNOWN;
        if (lineNetworkInfo != null) {
            lineState = lineNetworkInfo.getState();
        }
        return (State.CONNECTED == lineState) ? true : false;
    }
}
