/*
 * Gives WebView pages a set of JavaScript-callable methods that drive the hosting BrowserActivity.
 * JavaScript interface calls arrive off the main thread, so every UI action is posted to a Handler
 * on the main looper. There it opens a dialog, toggles loading, shows a toast, or starts the diet,
 * plan-detail or evaluation screen. signure is the exception: it returns at once with the signed
 * common request parameters as a JSON string.
 */
package com.health.aisportcoach.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.health.aisportcoach.ui.activity.BrowserActivity;
import com.health.aisportcoach.ui.activity.DietActivity;
import com.health.aisportcoach.ui.activity.HealthEvaActivity;
import com.health.aisportcoach.ui.activity.healthplan.HealthSportPlanDetailActivity;
import com.health.aisportcoach.util.DialogUtils;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.SignUtils;
import com.health.videoplay.util.HttpUtils;

import java.util.Map;

public class AiSportCoachJsBridge {
    BrowserActivity mActivity;
    Context mContext;
    Handler mainHandler;

    /**
     * Leaves mActivity, mContext and mainHandler null; only the Context constructor sets up the
     * fields that the bridge methods use.
     */
    public AiSportCoachJsBridge() {
        super();
    }

    public AiSportCoachJsBridge(Context context) {
        mContext = context;
        // The context must be a BrowserActivity, or this cast throws ClassCastException; mContext
        // and mActivity then refer to the same object.
        mActivity = (BrowserActivity) mContext;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void showCancelAutomaticRenewalDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showCancelAutomaticRenewal(mActivity);
            }
        });
    }

    @JavascriptInterface
    public void showProgressDialog(String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.showLoading();
            }
        });
    }

    @JavascriptInterface
    public void hideProgressDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.hideLoading();
            }
        });
    }

    @JavascriptInterface
    public String signure() {
        // Takes the common parameters, signs them with the private key, stores the result under
        // sign in the same map and serialises it all. There is no main-thread hop, since no view
        // is touched.
        Map<String, Object> commonParamMap = HttpUtils.getCommomParamMap();
        String privateKey = GlobalUtils.getPrivateKey();
        String sign = SignUtils.getSign(commonParamMap, privateKey);
        commonParamMap.put("sign", sign);
        String signureJson = JSON.toJSONString(commonParamMap);
        return signureJson;
    }

    @JavascriptInterface
    public void onPageFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void toastMsg(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.showToast(msg);
            }
        });
    }

    @JavascriptInterface
    public void dietPlan() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DietActivity.startSelf(mContext);
            }
        });
    }

    @JavascriptInterface
    public void exercisePlan(String resultId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The resultId from the page is passed through unchanged.
                HealthSportPlanDetailActivity.startSelf(mContext, resultId);
            }
        });
    }

    @JavascriptInterface
    public void toCustomize() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes null as the second argument to HealthEvaActivity.startSelf.
                HealthEvaActivity.startSelf(mContext, null);
            }
        });
    }
}
