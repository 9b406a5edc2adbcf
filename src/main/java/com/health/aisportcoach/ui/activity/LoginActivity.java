/*
 * Drives the login screen with two paths: a QR-code login through WeChat's cross-device OAuth, and
 * a phone-number login with an SMS verification code. On creation it fetches a ticket from the
 * server and signs it. With the signature it starts an OAuth session that delivers the QR image, a
 * scanned notice and finally an auth code. That code goes to wxLogin, which either sends the user
 * to bind a phone or stores the profile. The phone path checks its inputs, runs a per-second
 * resend countdown, and logs in through the same store, save, finish and broadcast sequence. The
 * countdown and the OAuth session are the state held across calls, and onDestroy tears both down.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.StringUtils;
import com.health.aisportcoach.util.WxSignUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    private ImageView mIvQr;
    private TextView mTvQrTitle;
    private ImageView mIvRight;
    private ConstraintLayout mCtlSweepSuccess;
    private TextView mTvPhoneTitle;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;
    private TextView mTvLogin;
    /**
     * Current OAuth session; requestWxQrImage replaces it on each run, and it is stopped in
     * onAuthFinish and in onDestroy.
     */
    private IDiffDevOAuth diffDevOAuth;
    /**
     * Verify-code countdown subscription; it is non-null and undisposed while the resend label is
     * counting down.
     */
    private Disposable timer;
    private Disposable autoRefreshTicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViews() {
        mIvQr = findViewById(R.id.iv_qr);
        mTvQrTitle = findViewById(R.id.tv_qr_title);
        mIvRight = findViewById(R.id.iv_right);
        mCtlSweepSuccess = findViewById(R.id.ctl_sweep_success);
        mTvPhoneTitle = findViewById(R.id.tv_phone_title);
        mEtPhone = findViewById(R.id.et_phone);
        mEtCode = findViewById(R.id.et_code);
        mTvGetCode = findViewById(R.id.tv_get_code);
        mTvLogin = findViewById(R.id.tv_login);
    }

    public static void startSelf(Context context) {
        Intent it = new Intent(context, LoginActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLogin();
            }
        });
        mTvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
                mEtCode.requestFocus();
            }
        });
        // The scanned overlay stays hidden until the SDK reports a scan, and the QR path starts at
        // once, so the code appears without any user action.
        mCtlSweepSuccess.setVisibility(View.GONE);
        getWxTicket();
    }

    private void getWxTicket() {

        // The ticket from this response feeds requestWxQrImage, which needs it to build the
        // signature.
        UserApi.getWxTiket(mContext).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject entity) {
                super.onSusscess(entity);
                String ticket = entity.getString("ticket");
                MLog.d(TAG, "onSusscess -->ticket received");
                requestWxQrImage(ticket);
            }

            @Override
            public void onFail(final Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
            }
        });
    }

    /**
     * 获取微信登录二维码
     */
    private void requestWxQrImage(String ticket) {
        mCtlSweepSuccess.setVisibility(View.GONE);
        // The nonce and timestamp that go into the signature are kept in locals because auth below
        // must receive the very same values.
        String noncestr = GlobalUtils.getUUID();//随机字符串
        String timestamp = System.currentTimeMillis() + "";//生成签名的时间
        String signature = WxSignUtils.sign("YOUR_WECHAT_APP_ID", noncestr, ticket, timestamp);//生成签名

        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo", noncestr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String s, byte[] bytes) {
                MLog.d(TAG, "onAuthGotQrcode----->s=" + s + ",bytes=" + bytes);
                // Decodes on the callback's own thread and posts only the view update through
                // runOnUiThread.
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvQr.setImageBitmap(bmp);
                    }
                });
            }

            @Override
            public void onQrcodeScanned() {
                MLog.d(TAG, "onQrcodeScanned");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCtlSweepSuccess.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAuthFinish(OAuthErrCode oAuthErrCode, String code) {
                // Ends this session and drops its listener before acting on the result, so a
                // restart through getWxTicket begins with a fresh session object.
                diffDevOAuth.stopAuth();
                diffDevOAuth.removeAllListeners();
                MLog.d(TAG, "onAuthFinish----->oAuthErrCode=" + oAuthErrCode.getCode());
                // Code 0 carries the auth code to wxLogin. The listed negative codes restart from
                // a new ticket and QR. Any other code matches no case and leaves the screen as it
                // is.
                switch (oAuthErrCode.getCode()) {
                    case 0:
                        // 认证成功
                        wxLogin(code);
                        break;
                    // 这些错误码重新获取二维码
                    case -5:
                    case -3:
                    case -2:
                    case -1:
                        getWxTicket();

                        break;
                }
            }
        });
    }


    private void wxLogin(String code) {

        UserApi.wxLogin(mContext, code).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject entity) {
                super.onSusscess(entity);
                // "0".equals tolerates null, so a missing bindMobileStatus takes the else branch.
                // With "0" the user goes to BindPhoneActivity, and this screen stays open with no
                // profile saved.
                if ("0".equals(entity.getString("bindMobileStatus"))) {
                    goToBindPhone(entity.getString("userId"));
                } else {
                    // Fills the shared user info and persists it, then closes the login screen and
                    // posts UserchangeEvent; phoneLogin repeats this sequence, so both paths leave
                    // the same state.
                    GlobalUtils.getUserInfo().userId = entity.getString("userId");
                    GlobalUtils.getUserInfo().registerId = entity.getString("registerId");
                    GlobalUtils.getUserInfo().userImageUrl = entity.getString("avatar");
                    GlobalUtils.getUserInfo().userType = entity.getString("userType");// 用户类型
                    GlobalUtils.getUserInfo().mobile = entity.getString("mobile");
                    GlobalUtils.saveUserInfo();
                    loginSuccess();
                    EventBus.getDefault().post(new UserchangeEvent());
                }

            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
            }
        });
    }

    private void goToBindPhone(String userId) {
        BindPhoneActivity.startSelf(mContext, userId);
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode() {
        // Rejects an empty or badly formed number before any countdown or request starts.
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return;
        }
        if (!StringUtils.checkPhoneNum(phone)) {
            showToast("请填写正确的手机号");
            return;
        }
        // Disposes any running countdown so that a repeated tap does not leave a second ticker
        // writing to the same label.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
        // Ticks arrive once per second, starting at 0 after the first second. Tick 0 shows 59s and
        // tick 59 shows 0s; tick 60 disposes the ticker and restores the label. The callback reads
        // the field timer, which is assigned when subscribe returns, before the first tick.
        timer = Flowable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong > 59) {
                            if (timer != null && !timer.isDisposed()) {
                                timer.dispose();
                            }

                            mTvGetCode.setFocusable(true);
                            mTvGetCode.setText("获取验证码");
                        } else {
                            mTvGetCode.setFocusable(false);
                            mTvGetCode.setText((59 - aLong) + "s后重发");
                        }

                    }
                });


        // The countdown starts before this request so the label changes at once; onFail cancels it
        // and restores the label so the user can ask again.
        UserApi.sendCode(mContext, phone).subscribe(new NetWorkObserver() {
            @Override
            public void onSusscess(JSONObject entity) {
                super.onSusscess(entity);
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
                if (timer != null && !timer.isDisposed()) {
                    timer.dispose();
                    timer = null;
                }
                mTvGetCode.setFocusable(true);
                mTvGetCode.setText("获取验证码");
            }
        });
    }

    /**
     * 手机登录
     */
    private void phoneLogin() {
        // Same phone checks as sendVerifyCode, and for the code only emptiness is checked before
        // the request.
        String phone = mEtPhone.getText().toString().trim();
        String verifyCode = mEtCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号");
            return;
        }
        if (!StringUtils.checkPhoneNum(phone)) {
            showToast("请填写正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请填写验证码");
            return;
        }

        UserApi.loginByPhone(mContext, phone, verifyCode).subscribe(new NetWorkObserver() {

            @Override
            public void onSusscess(JSONObject entity) {
                super.onSusscess(entity);
                GlobalUtils.getUserInfo().userId = entity.getString("userId");
                GlobalUtils.getUserInfo().registerId = entity.getString("registerId");
                GlobalUtils.getUserInfo().userImageUrl = entity.getString("avatar");
                GlobalUtils.getUserInfo().userType = entity.getString("userType");// 用户类型
                GlobalUtils.getUserInfo().mobile = entity.getString("mobile");
                GlobalUtils.saveUserInfo();
                loginSuccess();
                EventBus.getDefault().post(new UserchangeEvent());
            }

            @Override
            public void onFail(Throwable e, String errorMsg) {
                super.onFail(e, errorMsg);
            }
        });
    }


    private void loginSuccess() {
        // Closes this screen by class through mActivityManager instead of calling finish()
        // directly.
        mActivityManager.finishActivityByClass(LoginActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "_____onDestroy");
        // Disposes the countdown and stops the OAuth session so that neither calls back into views
        // of a destroyed activity.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
        if (diffDevOAuth != null) {
            diffDevOAuth.stopAuth();
            diffDevOAuth.removeAllListeners();
        }
    }

}
