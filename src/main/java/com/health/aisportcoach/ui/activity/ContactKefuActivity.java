/*
 * Shows the app name and version and, only when launched with agreementStatus "2", a self-service
 * row for cancelling an agreement. Tapping the row toggles its selected state together with the
 * visibility of a cancel text. Tapping that text opens a confirmation dialog whose right button
 * calls the unsign API. On success the screen posts an UnsignSuccessEvent and closes both itself
 * and SettingActivity.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.base.BaseClickFocusLisenter;
import com.health.aisportcoach.event.UnsignSuccessEvent;
import com.health.aisportcoach.ui.dialog.NorHorizontalButtonDialog;
import com.health.aisportcoach.util.SysUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;

import org.greenrobot.eventbus.EventBus;

/**
 * 联系客服页面
 */
public class ContactKefuActivity extends BaseActivity {

    private LinearLayout mLlSelfService;
    private TextView mTvCancelZdxf;
    private NorHorizontalButtonDialog norButtonDialog;
    private TextView tvAppName;
    private TextView tvAppVersion;
    /**
     * Read once from the launch intent in onCreated; any value other than "2", including a missing
     * extra, hides the self-service row.
     */
    private String agreementStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_customer;
    }

    @Override
    protected void findViews() {
        mLlSelfService = findViewById(R.id.ll_self_service);
        mTvCancelZdxf = findViewById(R.id.tv_cancel_zdxf);
        tvAppName = findViewById(R.id.tv_app_name);
        tvAppVersion = findViewById(R.id.tv_app_version);
        // A null or empty name leaves whatever text the layout already holds.
        String appName = SysUtils.getAppName(getApplicationContext());
        if (!TextUtils.isEmpty(appName)) {
            tvAppName.setText(appName);
        }
        String versionName = SysUtils.getVersionName(getApplicationContext());
        if (!TextUtils.isEmpty(versionName)) {
            // For example, a version name of 1.2.0 is shown as V1.2.0.
            tvAppVersion.setText("V" + versionName);
        }

    }

    /**
     * The status travels under the key agreementStatus, the same key onCreated reads back.
     */
    public static void startSelf(Context context, String agreementStatus) {
        Intent intent = new Intent(context, ContactKefuActivity.class);
        intent.putExtra("agreementStatus", agreementStatus);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        agreementStatus = getIntent().getStringExtra("agreementStatus");
        // Calling equals on the literal avoids a NullPointerException when the extra is absent.
        if ("2".equals(agreementStatus)) {
            mLlSelfService.setVisibility(View.VISIBLE);
        } else {
            mLlSelfService.setVisibility(View.GONE);
        }

        mLlSelfService.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                // The selected flag is the only toggle state, so the first tap reveals the cancel
                // text and the second tap hides it again.
                if (mLlSelfService.isSelected()) {
                    mLlSelfService.setSelected(false);
                    mTvCancelZdxf.setVisibility(View.GONE);
                } else {
                    mLlSelfService.setSelected(true);
                    mTvCancelZdxf.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvCancelZdxf.setOnClickListener(new BaseClickFocusLisenter() {
            @Override
            public void onFocusClick(View v) {
                showConfirmDialog();
            }

        });
    }

    /**
     * 确认弹框
     */
    private void showConfirmDialog() {
        // Created lazily on first use and then reused for later taps.
        if (norButtonDialog == null) {
            norButtonDialog = new NorHorizontalButtonDialog(mContext);
        }
        // Skipping an already visible dialog stops repeated taps from resetting its content or
        // stacking shows.
        if (!norButtonDialog.isShowing()) {
            norButtonDialog.setDialogInfo("若您取消了自动续费，到期后方\n案将无法正常训练，是否取消自\n动续费功能？", "", "再想想", "残忍取消"
                    , new NorHorizontalButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onRightClick() {
                            // Only the right button starts the network call, while the left
                            // button's handler does nothing.
                            unsignAgreement();
                        }

                        @Override
                        public void onLeftClick() {

                        }
                    }, NorHorizontalButtonDialog.FocusButton.LEFT, true);
            norButtonDialog.show();
        }
    }

    /**
     * 取消自动续费协议
     */

    public void unsignAgreement() {
        UserApi.unsignAgreement(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject data) {
                super.onSusscess(data);
                // The event is posted before either screen is finished, so subscribers hear of the
                // change first.
                EventBus.getDefault().post(new UnsignSuccessEvent());
                mActivityManager.finishActivityByClass(ContactKefuActivity.class);
                mActivityManager.finishActivityByClass(SettingActivity.class);
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                // A failure only defers to the base observer, so this screen stays open.
                super.onFail(e, errorMsg);
            }
        });
    }

}
