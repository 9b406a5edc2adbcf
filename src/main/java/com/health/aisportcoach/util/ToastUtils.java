/*
 * Shows a custom toast at the top of the screen through one lazily created shared instance. Each
 * new message cancels the previous call's toast before showing its own.
 */
package com.health.aisportcoach.util;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.health.aisportcoach.R;

/**
 * Toast消息Toast
 */
public class ToastUtils {


    Toast toast;

    PopupWindow popupWindow;

    Dialog dialog;


    private static ToastUtils toastUtils;

    public static ToastUtils getInstance() {

        if (toastUtils == null) {
            synchronized (ToastUtils.class) {
                if (toastUtils == null) {
                    toastUtils = new ToastUtils();
                }
            }
        }
        return toastUtils;
    }


    /**
     * 显示自定义toast（屏幕顶部显示）
     */
    public void customToast(String msgInfo) {
        //如果当前不是主线程 直接return不执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calls from any thread other than the main one are dropped without showing anything,
            // as are null or empty messages.
            return;
        }
        if (TextUtils.isEmpty(msgInfo)) {
            return;
        }

        if (toast != null) {
            //每次消失上一次的toast
            toast.cancel();
        }

        //要显示的自定义View
        View mView = LayoutInflater.from(GlobalUtils.getContext()).inflate(R.layout.layout_toast, null);
        TextView labelTv = (TextView) mView.findViewById(R.id.tv_text);
        labelTv.setText(msgInfo);

        toast = new Toast(GlobalUtils.getContext());
        toast.setView(mView);
        // Fills the full width at the top, with a vertical offset of DisplayUtils.dip2px(100.0F).
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, DisplayUtils.dip2px(100.0F));
        toast.show();
    }


}
