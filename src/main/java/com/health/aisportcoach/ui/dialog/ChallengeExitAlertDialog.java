/*
 * Asks the user during practice whether to exit or continue, reports the choice to an
 * OnAlertButtonClickListener and then dismisses. It keeps its own isShowing flag, driven by window
 * focus instead of the dialog's real visibility.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;

/**
 * @des: 练习中退出提示dialog
 */
public class ChallengeExitAlertDialog extends BaseDialog implements View.OnClickListener {

    // 退出按钮
    private Button btnExit;
    // 继续练习按钮
    private Button btnContinue;

    // 事件回调
    private OnAlertButtonClickListener onAlertButtonClickListener;

    // 判断dialog是否正在展示
    private boolean isShowing;

    public ChallengeExitAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        btnExit = view.findViewById(R.id.btn_exit);
        btnContinue = view.findViewById(R.id.btn_continue);
        btnExit.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, focus is put back on the continue button, so that
        // button is the default choice.
        if (hasFocus) {
            isShowing = true;
            if (btnContinue != null) {
                btnContinue.requestFocus();
            }
        } else {
            isShowing = false;
        }
    }

    /**
     * Reports true only while the dialog window has focus. It returns false while another window
     * covers the dialog, even though the dialog has not been dismissed.
     */
    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss here. With no listener set, either button simply closes
        // the dialog.
        switch (view.getId()) {
            case R.id.btn_continue:
                if (onAlertButtonClickListener != null) {
                    onAlertButtonClickListener.onContinueClick();
                }
                this.dismiss();
                break;
            case R.id.btn_exit:
                if (onAlertButtonClickListener != null) {
                    onAlertButtonClickListener.onExitClick();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnAlertButtonClickListener(OnAlertButtonClickListener onAlertButtonClickListener) {
        this.onAlertButtonClickListener = onAlertButtonClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_exit_alert;
    }


}
