/*
 * Base for Observable sources that read cached data. It holds the cache manager, the request
 * parameters and, optionally, a JSON parser for subclasses, which supply subscribe.
 */
package com.health.net.subscribe;

import com.health.net.cache.CacheManager;
import com.health.net.parame.ExecuteParam;
import com.health.net.parse.JsonParseManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Observable 抽象类 用于获取缓存数据
 */
public abstract class AbsCacheOnSubscribe<T> implements ObservableOnSubscribe<T> {

    protected CacheManager mCacheManager;
    protected ExecuteParam executeParam;
    protected JsonParseManager jsonParseManager;

    /**
     * Private, so subclasses must go through a constructor that sets the cache manager and
     * parameters.
     */
    private AbsCacheOnSubscribe() {
    }

    public AbsCacheOnSubscribe(CacheManager mCacheManager, ExecuteParam executeParam) {
        this.mCacheManager = mCacheManager;
        this.executeParam = executeParam;
    }

    /**
     * The only constructor that sets jsonParseManager; with the other one it stays null.
     */
    public AbsCacheOnSubscribe(CacheManager mCacheManager, JsonParseManager jsonParseManager, ExecuteParam executeParam) {
        this.mCacheManager = mCacheManager;
        this.jsonParseManager = jsonParseManager;
        this.executeParam = executeParam;
    }

    @Override
    public abstract void subscribe(ObservableEmitter<T> e) throws Exception;
}
