/*
 * Lets the user submit an activation code and shows the server's answer in a dialog. A tap on the
 * activation button reads the trimmed code. If the code is empty it flashes an inline hint;
 * otherwise it calls checkCode, unless a check is already running. checkCode shows a loading
 * dialog and subscribes to UserApi.checkActiveCode. On success the result dialog's left button
 * posts ActitivationCodeSuccessEvent and opens the main screen; on failure the same dialog object
 * shows the error text. The click handler, the network callbacks, cancelCode and onDestroy all
 * share the isChecking flag, the stored Disposable and the two dialogs.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.ActitivationCodeSuccessEvent;
import com.health.aisportcoach.ui.dialog.NorHorizontalButtonDialog;
import com.health.aisportcoach.ui.dialog.SmallLoadingDialog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * 激活码页面
 */
public class ActivationCodeActivity extends BaseActivity {

    private EditText mEtCode;
    private ImageView mIvImg;
    private TextView mTvActivation;
    private TextView mTvInputError;

    /**
     * True from the start of checkCode until onComplete or cancelCode resets it; the click handler
     * reads it to ignore taps while a check is running.
     */
    private boolean isChecking = false;
    private SmallLoadingDialog smallLoadingDialog;
    /**
     * One dialog instance serves both the success and the error result; setDialogInfo replaces its
     * text, button label and listener on each use.
     */
    private NorHorizontalButtonDialog codeDialog;
    /**
     * Subscription of the running check, captured in onSubscribe so that cancelCode can stop it.
     */
    private Disposable disposable;

    private void showSuccessCodeDialog(String normalContent) {
        if (codeDialog == null) {
            codeDialog = new NorHorizontalButtonDialog(this);
        }
        // Only the left button acts: it announces the success through EventBus and then opens the
        // main screen; the right callback does nothing.
        codeDialog.setDialogInfo(normalContent, "立即前往", new NorHorizontalButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                EventBus.getDefault().post(new ActitivationCodeSuccessEvent());

                goMainActivity();
            }

            @Override
            public void onRightClick() {

            }
        }, false);
        if (codeDialog != null && !codeDialog.isShowing()) {
            codeDialog.show();
        }
    }

    private void showErrorCodeDialog(String normalContent) {
        if (codeDialog == null) {
            codeDialog = new NorHorizontalButtonDialog(this);
        }
        // The error variant passes a null listener, so only the message and the 取消 label are set
        // on the shared dialog.
        codeDialog.setDialogInfo(normalContent, "取消", null, false);
        if (codeDialog != null && !codeDialog.isShowing()) {
            codeDialog.show();
        }
    }

    private void hideCodeDialog() {
        // The isDestroyed check skips dismissing once the activity reports itself destroyed.
        if (codeDialog != null && codeDialog.isShowing() && !isDestroyed()) {
            codeDialog.dismiss();
        }
    }

    private void showNorLoading() {
        if (smallLoadingDialog == null) {
            smallLoadingDialog = new SmallLoadingDialog(mContext);
        }
        if (!smallLoadingDialog.isShowing()) {
            // The dismiss listener is set each time the dialog is shown; when the dialog reports
            // onInitiativeDismiss, the pending check is cancelled.
            smallLoadingDialog.setOnDismissListener(new SmallLoadingDialog.OnDismissListener() {
                @Override
                public void onInitiativeDismiss() {
                    cancelCode();
                }
            });
            smallLoadingDialog.show();
        }
    }

    /**
     * Disposing stops all further callbacks, so onComplete will not run to clear isChecking; the
     * flag is therefore reset here, which lets the next tap start a new check.
     */
    private void cancelCode() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        isChecking = false;
    }

    private void hideNorLoading() {
        if (smallLoadingDialog != null && smallLoadingDialog.isShowing() && !isDestroyed()) {
            smallLoadingDialog.dismiss();
        }
    }

    @Override
    protected void findViews() {

        mIvImg = (ImageView) findViewById(R.id.iv_img);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mTvActivation = (TextView) findViewById(R.id.tv_activation);
        mTvInputError = (TextView) findViewById(R.id.tv_input_error);
    }

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ActivationCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activation_code;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mTvActivation.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                String code = mEtCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showErrorTxt();
                    return;
                }

                // isChecking blocks a second request while one is in flight; it is cleared in
                // onComplete or when the check is cancelled.
                if (isChecking) {
                    return;
                }
                checkCode(code);
            }
        });

    }

    private void checkCode(String code) {
        // Any earlier result dialog is closed first, and isChecking is set before subscribing so
        // that taps arriving while the request runs are ignored.
        hideCodeDialog();
        isChecking = true;
        showNorLoading();
        UserApi.checkActiveCode(mContext, code).subscribe(
                new NetWorkObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    public void onSusscess(JSONObject data) {
                        super.onSusscess(data);
                        // fastjson's getString yields null when successTips is absent, and that
                        // null is passed to the dialog as its content.
                        String successTips = data.getString("successTips");
                        showSuccessCodeDialog(successTips);
                    }

                    @Override
                    public void onFail(Throwable e, String errorMsg) {
                        showErrorCodeDialog(errorMsg);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        isChecking = false;
                        hideNorLoading();
                    }
                }
        );
    }

    private void showErrorTxt() {
        // Returning while the hint is visible keeps one pending hide per display, so repeated
        // empty taps do not pile up delayed tasks; the hint disappears 5000 ms after it was first
        // shown.
        if (mTvInputError.getVisibility() == View.VISIBLE) {
            return;
        }
        mTvInputError.setVisibility(View.VISIBLE);
        mTvInputError.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvInputError.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed and the request is disposed, so no callback later updates
        // this activity's views.
        hideCodeDialog();
        hideNorLoading();
        cancelCode();
    }

}
