/*
 * Static wrappers over android.util.Log that drop every message unless RenlaRioConfig.DEBUG is
 * true and put RenlaRioConfig.TAG_HEAD in front of each tag, so all output from this package
 * shares one tag prefix.
 */
package com.health.net;

import android.util.Log;

/**
 * Log helper that prefixes every tag and only logs in debug mode.
 */
public class HLog {
    public static void i(String tag, String msg){
        if(RenlaRioConfig.DEBUG){
            Log.i(RenlaRioConfig.TAG_HEAD+tag,msg);
        }
    }
    public static void v(String tag, String msg){
        if(RenlaRioConfig.DEBUG){
            Log.v(RenlaRioConfig.TAG_HEAD+tag,msg);
        }
    }
    public static void d(String tag, String msg){
        if(RenlaRioConfig.DEBUG){
            Log.d(RenlaRioConfig.TAG_HEAD+tag,msg);
        }
    }
    public static void e(String tag, String msg){
        if(RenlaRioConfig.DEBUG){
            Log.e(RenlaRioConfig.TAG_HEAD+tag,msg);
        }
    }
 }
