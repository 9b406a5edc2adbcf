/*
 * Singleton that requests runtime permissions and keeps one pending listener per request code.
 * requestPermission checks each permission and calls onSuccess at once when all are granted.
 * Otherwise it stores the listener and asks the system only for the missing permissions. The
 * hosting activity must pass the system result to requestPermissionsResult, which takes the
 * listener out and calls onSuccess or onFail with the denied list.
 */
package com.health.aisportcoach.manager.permissons;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests: answers at once when everything is granted, otherwise asks the
 * system and answers when the activity forwards the result through requestPermissionsResult.
 */
public class PermissionKit {
    private static final PermissionKit instance = new PermissionKit();
    // One pending listener per request code; a newer request with the same code replaces it.
    private final SparseArray<OnPermissionListener> listeners = new SparseArray<>();

    public static PermissionKit getInstance() {
        return instance;
    }

    public synchronized void requestPermission(final Activity activity, final int requestCode, OnPermissionListener listener, String... permissions) {
        // The earlier listener is dropped first, so even a request that is granted at once
        // discards a stale pending listener for this code.
        listeners.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onSuccess(requestCode, permissions);
            return;
        }
        // The listener is stored before the system request is posted to the UI thread, so the
        // result always finds it.
        listeners.put(requestCode, listener);
        // Callers may ask from a worker thread; the system dialog is started from the UI thread.
        final String[] toRequest = denied.toArray(new String[0]);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, toRequest, requestCode);
            }
        });
    }

    public void requestPermissionsResult(int requestCode, String[] permissions, List<String> deniedPermissions) {
        OnPermissionListener listener;
        // Reading and removing under the lock means each listener is called at most once; the
        // callback itself runs outside the lock.
        synchronized (this) {
            listener = listeners.get(requestCode);
            listeners.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        // The outcome depends only on deniedPermissions, and null counts as all granted.
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            listener.onSuccess(requestCode, permissions);
        } else {
            listener.onFail(requestCode, deniedPermissions.toArray(new String[0]));
        }
    }
}
