/*
 * Abstract callback for one request that can report a locally stored result and a network result.
 * Each stage has start, error, data and done hooks, which are empty by default. Only the network
 * error and network data hooks must be implemented.
 */
package com.health.net.callback;

import io.reactivex.disposables.Disposable;

/**
 * 请求回调数据
 *
 * @paramT 返回具体的泛型类型
 */
public abstract class AbsHttpCallBack<T> {

    public void onStart() {

    }

    public void onLocalInfoStart(Disposable disposable) {

    }

    public void onLocalInfoError(Throwable e) {

    }

    public void onLocalInfoCallBack(T data) {

    }

    public void onNetInfoStart(Disposable disposable) {

    }

    public abstract void onNetInfoError(Throwable e);

    public abstract void onNetInfoCallBack(T data);

    public void onNetInfoDone() {

    }

    public void onLocalInfoDone() {

    }

    public void onDone() {

    }
}
