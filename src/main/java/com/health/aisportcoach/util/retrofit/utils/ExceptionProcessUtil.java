/*
 * Maps a failure from the request chain to the message NetWorkObserver toasts. Tests run in order
 * and the first matching type wins, so ConnectException, a subclass of SocketException, must stay
 * above the SocketException test. Unmatched types keep their own getMessage(), which may be null,
 * and a CompositeException maps to an empty string.
 */
package com.health.aisportcoach.util.retrofit.utils;

import com.health.aisportcoach.util.retrofit.NetWorkThrowable;

import io.reactivex.exceptions.CompositeException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionProcessUtil {

    public static String exceptionHandler(Throwable e){
        String errorMsg = e.getMessage();
        if (e instanceof UnknownHostException) {
            errorMsg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            errorMsg = "请求网络超时";
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            errorMsg = convertStatusCode(httpException);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            errorMsg = "数据解析错误";
        } else if (e instanceof NetWorkThrowable) {
            errorMsg = e.getMessage();
        } else if (e instanceof ConnectException) {
            errorMsg = "连接异常";
        } else if (e instanceof SocketException) {
            errorMsg = "连接中断";
        } else if (e instanceof CompositeException) {
            errorMsg = "";
        }
        // The trace is printed here as well as in onFail, so a failure may appear twice in the
        // log.
        e.printStackTrace();
        return errorMsg;
    }

    /**
     * Picks text by status band: 500-599, 400-499 and 300-399 each have fixed text, so 404 gets
     * the 400-band message. Any other code, such as 600, uses the reason phrase from message().
     */
    private static String convertStatusCode(HttpException httpException) {
        String msg;
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
