// Part of the stand-ins for outside services (stubs/java): the address at which they reach the stand-in server, the
// app's server setting (manifest meta-data SERVER_URL); empty when it is not set.
package com.health.standin;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ServerSetting {
    public static String server() {
        Application app = ActivityThread.currentApplication();
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("SERVER_URL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
