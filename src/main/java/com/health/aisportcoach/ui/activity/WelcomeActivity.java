/*
 * Starts the app. With a network it either reuses a stored user id or registers a new one, runs
 * the permission check and device id step, and opens MainActivity one second later; without a
 * network it shows the base no-network dialog. initDeviceId and initUserId share the same
 * permission-then-device-id chain, and initUserId adds UserApi.initUserId and stores the returned
 * user in GlobalUtils. Both call UserApi.appStart after scheduling the navigation. isShowNetError
 * records whether the no-network dialog was requested through this class and is passed on to
 * MainActivity.
 */
package com.health.aisportcoach.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.observables.CheckPermissonSub;
import com.health.aisportcoach.observables.InitDeviceIdSub;
import com.health.aisportcoach.ui.bean.InitUserBean;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.NetWatchdog;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.analytics.HealthAnalyticsSdk;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WelcomeActivity extends BaseActivity {

    /**
     * Set by the showNoNetworkDialog override and cleared by hideNoNetworkDialog, which onStop
     * also calls. goMainPage reads it when its delay expires.
     */
    private boolean isShowNetError;
    private ImageView mIvWelcome;

    @Override
    protected void findViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean isOpenScreenSaver() {
        // Returns false, so BaseActivity's screen saver option is off for this page.
        return false;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        boolean hasNet = NetWatchdog.hasNet(mContext.getApplicationContext());
        if (hasNet) {
            // 进行初始化操作
            // 获取设备ID
            if (!TextUtils.isEmpty(GlobalUtils.getUserInfo().userId)) {
                HealthAnalyticsSdk.getSessionId(GlobalUtils.getUserInfo().userId);
                initDeviceId();
            } else {
                initUserId();
            }
            // Uploads pending analytics events on every start with a network, whichever branch
            // ran.
            HealthAnalyticsSdk.uploadEvents();
        } else {
            //显示无网络弹框
            showNetErrorDialog();
        }


    }

    @Override
    public void showNoNetworkDialog() {
        // Calls that reach showNoNetworkDialog through this class only set the flag. The page
        // keeps loading, and MainActivity receives the flag.
        isShowNetError = true;
    }

    @Override
    protected void hideNoNetworkDialog() {
        isShowNetError = false;
    }

    private void showNetErrorDialog() {
        // Reaches the base implementation directly, bypassing the flag-only override above.
        super.showNoNetworkDialog();
    }

    @Override
    protected void afertRedirectSettings() {
        super.afertRedirectSettings();
        // Exits the app once the base redirect-to-settings handling has run.
        exitApp();
    }

    private void goMainPage() {
        // The launch waits 1000 ms on the main handler, so goMainPage can be called from any
        // thread. isShowNetError is read when the delay ends, not when the launch is scheduled.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.startSelf(mContext, isShowNetError);
            }
        }, 1000);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the same branch as onCreated whatever the grant results are, and does so before
        // the base handler runs.
        if (!TextUtils.isEmpty(GlobalUtils.getUserInfo().userId)) {
            initDeviceId();
        } else {
            initUserId();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取设备ID
     */
    private void initDeviceId() {
        // CheckPermissonSub emits a String that only triggers InitDeviceIdSub. With two
        // subscribeOn calls, RxJava uses the one nearest the source, the new thread.
        Observable.create(new CheckPermissonSub(this, 200, "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"))
                .subscribeOn(Schedulers.newThread())
                .concatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // 生成本机唯一id
                        return Observable.create(new InitDeviceIdSub());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // goMainPage posts to the main handler, so navigation happens on the UI
                        // thread whichever thread emits. Failures from appStart are ignored.
                        goMainPage();
                        //调用后台启动检查接口
                        UserApi.appStart(mContext, true)
                                .subscribe(new NetWorkObserver() {


                                    @Override
                                    public void onFail(Throwable e, String message) {

                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure in the permission or device id step only shows its message,
                        // and the page does not navigate.
                        showToast(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取用户ID
     */
    private void initUserId() {
        Observable.create(new CheckPermissonSub(this, 200, "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"))
                .subscribeOn(Schedulers.newThread())
                .concatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        // 生成本机唯一id
                        return Observable.create(new InitDeviceIdSub());
                    }
                })
                .subscribeOn(Schedulers.io())
                .concatMap(ignored -> UserApi.initUserId(mContext))
                .subscribe(new NetWorkObserver() {

                    @Override
                    public void onFail(Throwable e, String message) {
                        super.onFail(e, message);
                        MLog.d("onFail:" + message);
                        // runOnUiThread keeps the dialog on the UI thread whichever thread
                        // delivers the failure, and the page stays here without navigating.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNetErrorDialog();
                            }
                        });
                    }

                    @Override
                    public void onSusscess(JSONObject object) {
                        MLog.d("onSusscess:" + object.toJSONString());
                        MLog.d("WelcomeActivity", "onSusscess:" + object.toJSONString());
                        // Copies the new user's id, avatar, registerId and userType into the
                        // shared user info and saves it before navigating, so the next start takes
                        // the stored-user branch.
                        InitUserBean bean = object.toJavaObject(InitUserBean.class);
                        HealthAnalyticsSdk.getSessionId(bean.userId);
                        GlobalUtils.getUserInfo().userId = bean.userId;
                        GlobalUtils.getUserInfo().userImageUrl = bean.avatar;
                        GlobalUtils.getUserInfo().registerId = bean.registerId;
                        GlobalUtils.getUserInfo().userType = bean.userType;
                        GlobalUtils.saveUserInfo();
                        goMainPage();
                        //调用后台启动检查接口
                        UserApi.appStart(mContext, true)
                                .subscribe(new NetWorkObserver() {


                                    @Override
                                    public void onFail(Throwable e, String message) {

                                    }
                                });

                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag once the page is no longer visible.
        hideNoNetworkDialog();
    }
}
