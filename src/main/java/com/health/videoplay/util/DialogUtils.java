/*
 * Builds modal dialogs in the dialog_complete style, centred over a dimmed background. The confirm
 * dialog reports which button was pressed as an index, the exit dialog reuses it with fixed
 * Chinese texts, and the message dialog is returned so the caller can dismiss it. A helper also
 * converts dp to px from the system display density.
 */
package com.health.videoplay.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.health.videoplay.R;
import com.health.videoplay.common.MLog;

public class DialogUtils {
    public interface OnWhichListener {
        public void onConfirmClick(int which);
    }

    public static void showConfirm(Context context, String content, String contentCancelBtn, String contentOkBtn,
                                   final OnWhichListener confirmListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_complete);
        // Neither the back key nor an outside touch closes this dialog, so it ends only through a
        // button, and the listener always gets 0 or 1.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        MLog.d("DialogUtils", "displayMetrics.density=" + displayMetrics.density);
        // the content above an OK (which 0) and a cancel (which 1) button; either closes the dialog
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_nor_horizontal_button, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(content);
        // The left button is treated as OK and the right one as cancel, whatever the layout draws.
        Button ok = view.findViewById(R.id.btn_left), cancel = view.findViewById(R.id.btn_right);
        ok.setText(contentOkBtn);
        cancel.setText(contentCancelBtn);
        // The dialog is dismissed before the listener runs; confirmListener must not be null,
        // because it is called without a check.
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            confirmListener.onConfirmClick(0);
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            confirmListener.onConfirmClick(1);
        });
        dialog.setContentView(view);
        // Gives OK the initial focus, so a key press without moving focus selects it.
        ok.requestFocus();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attrs);
        dialog.show();
    }

    /**
     * The OK text here is "确定" (confirm), so which 0 means the user confirmed leaving and which 1
     * means they cancelled.
     */
    public static void showExitDilaog(Context context, final OnWhichListener exitListener) {
        showConfirm(context,
                "返回首页将退出登录状态\n确定退出？",
                "取消", "确定",
                exitListener);
    }


    public static Dialog showNoNetWorkDilaog(Context context, String msg, DialogInterface.OnDismissListener listener) {
        final Dialog dialog2 = new Dialog(context, R.style.dialog_complete);
        dialog2.setCanceledOnTouchOutside(false);
        // Unlike the confirm dialog, the back key closes this one, but an outside touch does not;
        // the listener runs on every dismissal, including the caller's own dismiss().
        dialog2.setCancelable(true);
        dialog2.setOnDismissListener(listener);
        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setGravity(Gravity.CENTER);
        dialog2.setContentView(tvMsg);

        Window window = dialog2.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attrs);
        dialog2.show();
        return dialog2;
    }


    /**
     * Uses the system-wide display metrics, so no Context is needed; for example, 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.0, truncated to 28 px.
     */
    public static int  dip2px(float num) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (num * density + 0.5f);
    }
}
