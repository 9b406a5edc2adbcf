package com.health.analytics.utils;

/**
 * 网络接口返回数据
 */

public interface IResultListener {
    /**
     * 请求成功结果
     */
    void onComplete(String message);

    /**
     * 请求失败结果
     */
    void onError(String errorMsg);
}
