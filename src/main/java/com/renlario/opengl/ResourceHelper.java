/*
 * Records in the "user" SharedPreferences whether resources are ready and for which version code;
 * they count as ready only when the stored flag is true and the stored version matches.
 */
package com.renlario.opengl;

import android.content.Context;
import android.content.SharedPreferences;

public class ResourceHelper {

    public static final String MODEL_NAME = "1.bin";

    public static boolean isResourceReady(Context context,int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean isReady = sharedPreferences.getBoolean("resource", false);
        //是否过期
        int version = sharedPreferences.getInt("versionCode", 0);

        // Absent keys read as false and 0, so an empty store is never ready.
        return isReady && versionCode == version;
    }

    public static void setResourceReady(Context context, boolean ready , int versionCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("resource", ready);
        editor.putInt("versionCode", versionCode);
        editor.commit();
    }



}
