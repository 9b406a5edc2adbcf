/*
 * Shows the payment page for one VIP package passed in as JSON. It parses the package off the UI
 * thread, renders the price text and pay-option icons, and loads a QR image built from the order
 * id and a freshly fetched token. Meanwhile it polls the order status while the page is resumed.
 * Status "3" posts VipPaySuccessEvent and calls goMainActivity, and any status other than "1"
 * stops the polling. checkStatusTicker is the single shared poll handle, and every start goes
 * through stopCheckVipStatus first so only one ticker runs; poll ticks do nothing until
 * creatQrCode has set orderId.
 */
package com.health.aisportcoach.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.R;
import com.health.aisportcoach.api.UserApi;
import com.health.aisportcoach.base.BaseActivity;
import com.health.aisportcoach.event.VipPaySuccessEvent;
import com.health.aisportcoach.manager.ThreadManager;
import com.health.aisportcoach.observables.ProducePayQrImageSub;
import com.health.aisportcoach.ui.bean.VipPackageBean;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.widgets.roundview.RoundConstraintLayout;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

// 对应的是 某个vip套餐支付的页面
public class VipPayActivity extends BaseActivity {

    private TextView mTvPayText;
    private ImageView mIvQrCode;
    private ImageView mIvWx;
    private ImageView mIvZfb;
    /**
     * Template with five %s slots named orderId, token, appId, auto and payscene. It is handed
     * unformatted to ProducePayQrImageSub together with the order id and the token.
     */
    private String payUrl = "jkyy-apps/sports-coach-pay/?orderId=%s&token=%s&appId=%s&auto=%s&payscene=%s";
    private RoundConstraintLayout mRctlQrCode;
    private TextView mTvWx;
    private TextView mTvAfb;


    @Override
    protected void findViews() {
        mTvPayText = (TextView) findViewById(R.id.tv_pay_text);
        mIvQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        mIvWx = (ImageView) findViewById(R.id.iv_wx);
        mIvZfb = (ImageView) findViewById(R.id.iv_zfb);
        mRctlQrCode = (RoundConstraintLayout) findViewById(R.id.rctl_qr_code);
        mTvWx = (TextView) findViewById(R.id.tv_wx);
        mTvAfb = (TextView) findViewById(R.id.tv_afb);
    }

    public static void startSelf(Context context, String vipDataJson) {
        Intent intent = new Intent(context, VipPayActivity.class);
        // The package travels as a JSON string under the extra key vipDataJson, which both
        // onCreated and onNewIntent read.
        intent.putExtra("vipDataJson", vipDataJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        // The placeholder fills the QR area while the package JSON is parsed.
        showQrImageLoading();

        String vipDataJson = getIntent().getStringExtra("vipDataJson");
        // Parsing runs on a worker thread, and creatQrCode is posted back with runOnUiThread
        // because it updates views.
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                bean = JSON.parseObject(vipDataJson, VipPackageBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        creatQrCode(bean);
                    }
                });
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running page repeats the onCreated flow, replacing the bean, the
        // order id and the QR image with those of the new package.
        String vipDataJson = intent.getStringExtra("vipDataJson");
        ThreadManager.executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                bean = JSON.parseObject(vipDataJson, VipPackageBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        creatQrCode(bean);

                    }
                });
            }
        });
    }

    /**
     * Order being paid, read on every poll tick; a tick does nothing while it is null or empty.
     */
    private String orderId;
    private VipPackageBean bean;


    private void creatQrCode(VipPackageBean bean) {
        // A null bean leaves the page on its placeholder and starts no polling.
        if (bean == null) {
            return;
        }
        showQrImageLoading();
        // Polling is restarted here as well as in onResume, so a package that arrives after the
        // page resumed is still polled; the stopCheckVipStatus call inside keeps it to one ticker.
        checkVipStatus();
        orderId = bean.orderId;
        String price = bean.discountPrice;
        String payType = bean.packageType;

        // Package type "2" hides mIvWx and mTvWx and uses pay_type_alipay; every other type shows
        // them and uses pay_type_alipay_wepay.
        if ("2".equals(payType)) {
            mIvWx.setVisibility(View.GONE);
            mTvWx.setVisibility(View.GONE);
            String payText = getString(R.string.pay_type_alipay, price);
            // The span assumes the formatted text ends with the price followed by exactly one
            // character. For a 12-character text and price "99", start = 12 - 1 - 2 = 9 and end =
            // 11, so characters 9 and 10 get the larger size and the color.
            int start = payText.length() - 1 - price.length();
            int end = payText.length() - 1;
            SpannableString ss = new SpannableString(payText);
            ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.getDimensionPxFromPxValue(73)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 设置字体大小
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFDE31")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 设置字体颜色
            mTvPayText.setText(ss);
        } else {
            mIvWx.setVisibility(View.VISIBLE);
            mTvWx.setVisibility(View.VISIBLE);
            String payText = getString(R.string.pay_type_alipay_wepay, price);
            int start = payText.length() - 1 - price.length();
            int end = payText.length() - 1;
            SpannableString ss = new SpannableString(payText);
            ss.setSpan(new AbsoluteSizeSpan(DisplayUtils.getDimensionPxFromPxValue(73)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 设置字体大小
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFDE31")), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 设置字体颜色
            mTvPayText.setText(ss);
        }

        // Fetches a token and then turns it into a QR bitmap. The work subscribes on a new thread,
        // and onNext sets the bitmap on the main thread.
        UserApi.getToken(mContext)
                .concatMap(new Function<JSONObject, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(JSONObject o) throws Exception {
                        // The token sits under data.token. If that lookup throws, the error
                        // reaches onError, which does nothing, and the placeholder stays.
                        String token = o.getJSONObject("data").getString("token");
                        ProducePayQrImageSub sub =
                                new ProducePayQrImageSub(bean.orderId, token, payUrl, "2".equals(payType) ? "1" : "", "1");
                        return Observable.create(sub);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        mIvQrCode.setImageBitmap(bitmap);


                    }

                    @Override
                    public void onError(Throwable error) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showQrImageLoading() {
        // The color resource color_FFD6D6D6 set as the image serves as the empty QR placeholder.
        mIvQrCode.setImageResource(R.color.color_FFD6D6D6);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    private Disposable checkStatusTicker;

    private void checkVipStatus() {
        stopCheckVipStatus();
        // First tick after one second, then one every five seconds. Flowable.interval ticks on the
        // computation scheduler, so each status request starts off the UI thread.
        checkStatusTicker = Flowable.interval(1, 5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long atom) throws Exception {
                        if (TextUtils.isEmpty(orderId)) {
                            return;
                        }
                        UserApi.checkVipOrderStatus(mContext, orderId)
                                .subscribe(new NetWorkObserver() {
                                    @Override
                                    public void onSusscess(JSONObject object) {
                                        super.onSusscess(object);
                                        // Status "3" stops polling, broadcasts VipPaySuccessEvent
                                        // and leaves for the main page. Status "1" keeps polling,
                                        // and any other value ends it.
                                        String status = object.getString("orderStatus");
                                        if ("3".equals(status)) {
                                            stopCheckVipStatus();
                                            //支付成功
                                            EventBus.getDefault().post(new VipPaySuccessEvent());
                                            goMainActivity();
                                        } else if (!"1".equals(status)) {
                                            //非支付中,表示已经结束，取消轮询状态
                                            stopCheckVipStatus();
                                        }

                                        // The toast is chosen after the polling decision: "4"
                                        // shows a failure message, "3" a success message, and "1"
                                        // and "2" show nothing.
                                        switch (status) {
                                            case "4":
                                                showToast("支付失败");
                                                break;
                                            case "3":
                                                showToast("订单已支付成功");
                                                break;
                                            case "1":
                                                break;
                                            case "2":
                                                break;
                                        }


                                    }

                                    @Override
                                    public void onFail(Throwable e, String message) {
                                        // A failed request leaves the ticker running, so the next
                                        // tick tries again.
                                        super.onFail(e, message);
                                    }
                                });
                    }
                });


    }

    private void stopCheckVipStatus() {
        // Does nothing when no ticker exists or it is already disposed, so it can run before every
        // start and on each pause and destroy.
        if (checkStatusTicker != null && !checkStatusTicker.isDisposed()) {
            checkStatusTicker.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes whenever the page returns to the foreground and stops in onPause, so no
        // status requests run while the page is in the background.
        checkVipStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCheckVipStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing again on destroy covers any ticker started after the last pause.
        stopCheckVipStatus();
    }
}
