/*
 * Shows short toast messages using a context stored by init. If no context has been set, show only
 * writes a debug log line and drops the text.
 */
package com.renlario.opengl.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageShowProcess {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void show(String text) {
        if (mContext == null) {
            LogProcess.d("MessageShowProcess not inited with Context");
            return;
        }
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
