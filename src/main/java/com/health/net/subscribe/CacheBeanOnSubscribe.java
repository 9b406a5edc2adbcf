/*
 * Emits the cached value for a request, if there is one, and then completes. The key is the
 * request's cache key or, when that is empty, its URL.
 */
package com.health.net.subscribe;

import android.text.TextUtils;

import com.health.net.HLog;
import com.health.net.cache.CacheManager;
import com.health.net.parame.ExecuteParam;

import io.reactivex.ObservableEmitter;

/**
 * Observable 读取缓存数据
 */
public class CacheBeanOnSubscribe<T> extends AbsCacheOnSubscribe<T>{

    /**
     * A cache manager carried in the parameters overrides the one passed to the constructor.
     */
    public CacheBeanOnSubscribe(CacheManager mCacheManager, ExecuteParam executeParam) {
        super(mCacheManager, executeParam);

        if(executeParam.getCacheManager() != null) {
            this.mCacheManager = executeParam.getCacheManager();
        }
    }

    @Override
    public void subscribe(ObservableEmitter<T> e) {

        // The cached object is cast unchecked to T, so a stored value of the wrong type fails
        // later, where the consumer uses it, not here.
        T result = null;
        try {
            HLog.d("acache","从缓存获取");
            result = (T) mCacheManager.getCache(TextUtils.isEmpty(executeParam.getCacheKey()) ? executeParam.getUrl() : executeParam.getCacheKey());
        } catch (Exception e1) {
            HLog.d("acache","error-->"+e1);
            e.onError(e1);
        }
        // A missing entry emits nothing, so subscribers see only completion.
        if (result != null) {
            HLog.d("acache","not null");
            e.onNext(result);
        }else {
            HLog.d("acache","not is null");
        }
        e.onComplete();
    }
}
