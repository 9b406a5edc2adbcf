/*
 * Unwraps the server's JSON envelope and routes each reply to success or failure. onNext maps the
 * envelope to BaseResponseBean, parses its resData string into BaseResDataBean and calls
 * onSusscess only when retCode equals "SUCCESS". Every other outcome goes through the final
 * onError, which turns the throwable into a message and hands both to onFail. Subclasses override
 * onSusscess and optionally onFail.
 */
package com.health.aisportcoach.util.retrofit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.ToastUtils;
import com.health.aisportcoach.util.retrofit.bean.BaseResDataBean;
import com.health.aisportcoach.util.retrofit.bean.BaseResponseBean;
import com.health.aisportcoach.util.retrofit.utils.ExceptionProcessUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class NetWorkObserver implements Observer<JSONObject> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    final
    public void onNext(JSONObject jsonObject) {
        BaseResponseBean baseResponseBean = null;
        BaseResDataBean baseResDataBean = null;
        try {

            MLog.d("NetWorkObserver:jsonObject>>>>>>>>>", jsonObject.toJSONString());
            baseResponseBean = jsonObject.toJavaObject(BaseResponseBean.class);
            // An empty resData or one with no retCode ends as a failure before any parsing of
            // business data.
            if(TextUtils.isEmpty(baseResponseBean.resData)) {
                onError(new NetWorkThrowable("resData is null"));
                return;
            }
            baseResDataBean = JSON.parseObject(baseResponseBean.resData, BaseResDataBean.class);

            if (TextUtils.equals(baseResDataBean.retCode, BaseResponseBean.SUCESS_CODE)) {
                // onSusscess runs inside the try, so an exception thrown by the subclass is also
                // routed to onError and onFail.
                onSusscess(JSONObject.parseObject(baseResponseBean.resData));
            } else {
                onError(new NetWorkThrowable(baseResDataBean.retInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    final
    public void onError(Throwable e) {
        // Funneling all failures here means onFail always receives a ready message from
        // ExceptionProcessUtil.
        onFail(e, ExceptionProcessUtil.exceptionHandler(e));
    }

    /**
     * Default handling prints the trace and toasts the message; override to change it.
     */
    public void onFail(Throwable throwable, String errorMessage) {
        throwable.printStackTrace();
        ToastUtils.getInstance().customToast(errorMessage);
    }

    @Override
    public void onComplete() {

    }

    public void onSusscess(JSONObject object) {

    }

}
