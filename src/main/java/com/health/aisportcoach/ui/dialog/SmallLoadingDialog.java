/*
 * Shows a small loading dialog. A back or escape key press closes it and first reports the closing
 * through its own OnDismissListener.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;

/**
 * 自定义的loadingdlg
 */
public class SmallLoadingDialog extends BaseDialog {
    private OnDismissListener onDismissListener;

    public SmallLoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handles only the key-down event; the matching key-up and all other keys go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            //主动返回，消失，回调主动取消
            if (onDismissListener != null) {
                // The listener fires only for this key-driven close, not when code calls dismiss
                // directly.
                onDismissListener.onInitiativeDismiss();
            }
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The parameter is this class's own OnDismissListener type, so this overloads Dialog's
     * setOnDismissListener rather than replacing it.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_small_loading;
    }

    public interface OnDismissListener {
        void onInitiativeDismiss();
    }
}
