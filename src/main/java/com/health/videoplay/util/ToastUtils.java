/*
 * Shows a message as a custom-layout toast near the top of the screen, through one shared instance
 * that is created lazily from the context GlobalUtils supplies. Only one toast is kept at a time:
 * each new message cancels the one still showing before its own is shown.
 */
package com.health.videoplay.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.health.videoplay.R;

public class ToastUtils {
    private Context mContext;
    Toast toast;
    private static ToastUtils toastUtils;

    public ToastUtils(Context context) {
        mContext = context;
    }

    /**
     * Creates the shared instance on the first call, using GlobalUtils.getContext(); every later
     * call returns that same object.
     */
    public static ToastUtils getInstance() {
        if (toastUtils == null) {
            synchronized (ToastUtils.class) {
                if (toastUtils == null) {
                    toastUtils = new ToastUtils(GlobalUtils.getContext());
                }
            }
        }
        return toastUtils;
    }

    public void toastMsgForFail(String msg) {
        customToast(msg);
    }

    private void customToast(String msg) {
        // Calls made off the main thread are dropped silently, and so are null or empty messages,
        // so nothing is shown in either case.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_toast, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        tv_text.setText(msg);
        toast = new Toast(mContext);
        toast.setView(view);
        // The toast spans the screen width and sits 100 dp below the top edge, converted to pixels
        // by DisplayUtils.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, DisplayUtils.dip2px(100.0F));
        toast.show();
    }
}
