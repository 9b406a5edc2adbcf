/*
 * Loads one JSON payload by showing the cached copy first and then refreshing it from the network,
 * reporting each stage to an OnDataListener on the main thread. resumeData dispatches on
 * dataState: the first call reads the cache through CacheUtils, and that read then triggers a
 * network fetch. Fetch results are written back to the cache and set dataState to success or
 * failure. upDateInfo marks the data stale so that the next resumeData fetches again, and
 * cancelData tears everything down. RxJava subscriptions and delayed Handler posts are both
 * tracked, so cancellation stops both.
 */
package com.health.aisportcoach.util.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.NetWorkObserver;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class HealthDataHelper extends DataHelper {

    private Context mContext;
    private Handler mainHandler;
    /**
     * Collects the cache and network subscriptions so that cancelData can dispose all of them at
     * once.
     */
    protected CompositeDisposable disposables;
    private OnDataListener onDataListener;

    public HealthDataHelper(Context context) {
        this.mContext = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        disposables = new CompositeDisposable();
    }

    @Override
    public void resumeData(String url, Map<String, Object> paramsMap, String cacheKey) {

        // INIT reads the cache. LOCAL_DONE and NET_SUCCESS do nothing, because a fetch is already
        // scheduled or has already finished. NET_FAILE, which upDateInfo also sets, retries the
        // network immediately.
        switch (dataState) {
            case DATA_STATE_INIT:
                fetchLocalData(url, paramsMap, cacheKey);
                break;
            case DATA_STATE_LOCAL_DONE:
                break;
            case DATA_STATE_NET_FAILE:
                featchData(url, paramsMap, 0L, cacheKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void upDateInfo() {
        dataState = DATA_STATE_NET_FAILE;
    }

    private void fetchLocalData(String url, Map<String, Object> paramsMap, String cacheKey) {
        CacheUtils.getInstance().getEntityCache(cacheKey, JSONObject.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CacheObserver<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(JSONObject responseInfo) {
                        // Cache hit with a listener: the cached data is shown and the loading
                        // state ends. A network refresh is then posted 2000 ms later, and because
                        // its delay is not 0, featchData skips onLoading.
                        if (onDataListener != null) {
                            onDataListener.onLocalData(responseInfo);
                            onDataListener.onLoadingDone();
                            featchData(url, paramsMap, 2000, cacheKey);
                        } else {
                            if (responseInfo == null) {
                                featchData(url, paramsMap, 0, cacheKey);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Cache miss or wrong type: fetch at once with delay 0, so the listener
                        // shows its loading state.
                        featchData(url, paramsMap, 0, cacheKey);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Reached only after onNext, because RxJava drops onComplete after
                        // onError. On a hit this sets LOCAL_DONE, and the fetch 2000 ms later
                        // overwrites it with NET_SUCCESS or NET_FAILE.
                        dataState = DATA_STATE_LOCAL_DONE;
                    }
                });
    }

    private void featchData(String url, Map<String, Object> paramsMap, long delay, String cacheKey) {

        //如果没有数据那么显示数据加载界面
        if (delay == 0) {
            if (onDataListener != null) {
                onDataListener.onLoading();
            }
        }

        // The request starts inside the posted Runnable, so removeCallbacksAndMessages in
        // cancelData can drop a fetch that has not begun yet.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrofitUtils.getApiService().basePostRequest(mContext, url, paramsMap)
                        .subscribe(new NetWorkObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                disposables.add(d);
                            }

                            @Override
                            public void onSusscess(JSONObject jsonObject) {
                                super.onSusscess(jsonObject);
                                // The fresh response replaces the cached copy, so the next INIT
                                // read shows it.
                                CacheUtils.getInstance().putEntityCache(cacheKey, jsonObject);
                                if (onDataListener != null) {
                                    onDataListener.onNetData(jsonObject);
                                    onDataListener.onLoadingDone();
                                }
                                dataState = DATA_STATE_NET_SUCCESS;
                            }

                            @Override
                            public void onFail(Throwable e, String message) {
                                super.onFail(e, message);
                                if (onDataListener != null) {
                                    onDataListener.onLoadingDone();
                                }
                                // Leaves the helper in the state from which resumeData retries the
                                // request.
                                dataState = DATA_STATE_NET_FAILE;
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }
                        });
            }
        }, delay);
    }

    @Override
    public void cancelData() {
        // Disposing keeps pending cache reads and in-flight requests from reaching the listener.
        // These fields are then nulled and nothing here recreates them, so the helper is not meant
        // to be resumed after this.
        if (disposables != null) {
            disposables.clear();
            disposables = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        onDataListener = null;
    }

    public void setOnDataListener(OnDataListener onDataListener) {
        this.onDataListener = onDataListener;
    }
}
