/*
 * Offers a choice between exiting and continuing. The dialog itself is the click handler for both
 * buttons and tells them apart by view ID. It calls the listener set through
 * setOnAlertButtonClickListener before dismissing, and without a listener a click only dismisses.
 * initView also passes each button to ViewDelegateUtils.fontChange.
 */
package com.health.aisportcoach.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.health.aisportcoach.R;
import com.health.aisportcoach.base.BaseDialog;
import com.health.aisportcoach.util.ViewDelegateUtils;

/**
 * @des: 退出弹窗
 */
public class HomeExitAlertDialog extends BaseDialog implements View.OnClickListener {

    // 退出按钮
    private Button btnExit;
    // 继续练习按钮
    private Button btnContinue;

    // 事件回调
    private OnAlertButtonClickListener onAlertButtonClickListener;

    public HomeExitAlertDialog(Context context) {
        super(context);
    }

    public void setOnAlertButtonClickListener(OnAlertButtonClickListener listener) {
        onAlertButtonClickListener = listener;
    }

    @Override
    public void initView(View view) {
        btnExit = view.findViewById(R.id.btn_exit);
        btnContinue = view.findViewById(R.id.btn_continue);
        btnExit.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        ViewDelegateUtils.fontChange(btnExit, btnExit);
        ViewDelegateUtils.fontChange(btnContinue, btnContinue);
    }

    @Override
    public void onClick(View v) {
        // The listener is notified first and the dialog is closed afterwards on both paths.
        switch (v.getId()) {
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

    @Override
    public int getLayoutId() {
        return R.layout.dialog_home_exit_alert;
    }
}
