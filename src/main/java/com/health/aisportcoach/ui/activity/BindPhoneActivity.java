/*
 * Binds a phone number to the account whose userId arrives in the launching intent. The get-code
 * button validates the number, starts a 60-second countdown on the button and requests a
 * verification code; if that request fails, the countdown is undone. The login button validates
 * the number and the code, writes the intent's userId into the shared user info and calls
 * UserApi.bindPhone. On success it stores the returned account fields, closes this screen and
 * LoginActivity, and posts UserchangeEvent. The countdown subscription is held in timer and
 * disposed on restart, when it finishes, on send failure and in onDestroy.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends BaseActivity {

    private TextView mTvPhoneTitle;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private TextView mTvLogin;

    /**
     * Countdown subscription; it is null before the first send and after a failed send or
     * onDestroy.
     */
    private Disposable timer;
    private String userId;

    /**
     * The userId travels as the "userId" extra and is read back in onCreated.
     */
    public static void startSelf(Context context, String userId) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void findViews() {
        mTvPhoneTitle = (TextView) findViewById(R.id.tv_phone_title);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
                // Focus moves to the code field on every tap, including taps that validation
                // rejects.
                mEtCode.requestFocus();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }


    private void sendVerifyCode() {
        String phone = mEtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return;
        }

        if (!StringUtils.checkPhoneNum(phone)) {
            showToast("请填写正确的手机号");
            return;
        }

        // A new countdown is started on every valid tap after disposing a previous one; the
        // button is only made unfocusable, not disabled.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
        // interval emits 0, 1, 2 and so on, one value per second with the first after one second,
        // so the button keeps its old text for that first second.
        timer = Flowable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Tick 0 shows 59s后重发 and tick 59 shows 0s后重发. Tick 60 is the first value
                        // above 59; it ends the countdown and restores the button about 61 seconds
                        // after the tap.
                        if (aLong > 59) {
                            if (timer != null && !timer.isDisposed()) {
                                timer.dispose();
                            }
                            mTvGetCode.setFocusable(true);
                            mTvGetCode.setText("获取验证码");
                        } else {
                            mTvGetCode.setFocusable(false);
                            // 59 - aLong is computed before the string concatenation, so tick 5
                            // gives 54s后重发.
                            mTvGetCode.setText(59 - aLong + "s后重发");
                        }

                    }
                });
        // The countdown is already running when this request is sent; onSusscess only defers to
        // the base observer.
        UserApi.sendCode(mContext, phone).subscribe(
                new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject data) {
                        super.onSusscess(data);
                    }

                    @Override
                    public void onFail(Throwable e, String errorMsg) {
                        super.onFail(e, errorMsg);
                        // A failed send stops the countdown and resets the button so the user can
                        // retry at once.
                        if (timer != null && !timer.isDisposed()) {
                            timer.dispose();
                            timer = null;
                        }
                        mTvGetCode.setFocusable(true);
                        mTvGetCode.setText("获取验证码");
                    }
                }
        );
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // The checks run in order: phone present, phone format, code present; the first failure
        // shows a toast and nothing is sent.
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return;
        }

        if (!StringUtils.checkPhoneNum(phone)) {
            showToast("请填写正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showToast("请填写验证码");
            return;
        }

        // The intent's userId is placed in the shared user info before the request, and on success
        // it is replaced by the userId from the response.
        GlobalUtils.getUserInfo().userId = userId;

        UserApi.bindPhone(mContext, phone, code).subscribe(
                new NetWorkObserver() {
                    @Override
                    public void onSusscess(JSONObject data) {
                        super.onSusscess(data);
                        /**
                         * 缓存数据
                         */
                        GlobalUtils.getUserInfo().userId = data.getString("userId");
                        GlobalUtils.getUserInfo().registerId = data.getString("registerId");
                        GlobalUtils.getUserInfo().userImageUrl = data.getString("avatar");
                        GlobalUtils.getUserInfo().userType = data.getString("userType");
                        GlobalUtils.getUserInfo().mobile = data.getString("mobile");
                        // saveUserInfo must follow the assignments above so that the freshly
                        // returned fields are what gets persisted.
                        GlobalUtils.saveUserInfo();

                        loginSuccess();

                        // UserchangeEvent is posted only after the new user info is saved, so
                        // subscribers reading GlobalUtils see the bound account.
                        EventBus.getDefault().post(new UserchangeEvent());
                    }

                    @Override
                    public void onFail(Throwable e, String errorMsg) {
                        super.onFail(e, errorMsg);
                    }
                }
        );

    }

    /**
     * Closes this activity through the activity manager's popActivity, then finishes LoginActivity
     * by class.
     */
    private void loginSuccess() {
        mActivityManager.popActivity();
        mActivityManager.finishActivityByClass(LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops ticks that would otherwise keep setting text on the destroyed
        // activity's button.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
    }
}
