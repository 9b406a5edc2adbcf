/*
 * Turns the generic HTTP callback into two app-level outcomes: a successful payload, or an error
 * message string. A response whose return code equals "SUCCESS" goes to onHealthNetInfoCallBack.
 * Any other code, and any thrown failure, goes to onHealthNetInfoError, so subclasses implement
 * only these two methods.
 */
package com.health.aisportcoach.callback;

import com.health.net.bean.BaseDataBean;
import com.health.net.callback.AbsHttpCallBack;
import com.health.net.exception.HHttpException;
import com.health.net.exception.HJsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class HealthCallBack<T extends BaseDataBean> extends AbsHttpCallBack<T> {
    @Override
    public void onNetInfoCallBack(T t) {
        // The literal is compared first, so a null return code takes the error branch instead of
        // throwing.
        if ("SUCCESS".equals(t.getRetCode())) {
            onHealthNetInfoCallBack(t);
        } else {
            onHealthNetInfoError(t.getRetInfo());
        }
    }

    @Override
    public void onNetInfoError(Throwable throwable) {
        // Each known exception type is mapped to a fixed message, so subclasses only ever receive
        // a string.
        if (throwable instanceof HHttpException) {
            onHealthNetInfoError("HTTP异常");
        } else if (throwable instanceof ConnectException
                || throwable instanceof ConnectTimeoutException) {
            onHealthNetInfoError("连接异常");
        } else if (throwable instanceof SocketTimeoutException
                || throwable instanceof UnknownHostException) {
            onHealthNetInfoError("连接超时");
        } else if (throwable instanceof HJsonParseException) {
            onHealthNetInfoError("解析异常");
        } else {
            // A throwable with a null message still yields a string here, ending in "null".
            onHealthNetInfoError("未知异常" + throwable.getMessage());
        }

    }

    /**
     * 返回成功的状态
     */
    protected abstract void onHealthNetInfoCallBack(T t);

    /**
     * 返回错误的状态
     */
    protected abstract void onHealthNetInfoError(String s);
}
