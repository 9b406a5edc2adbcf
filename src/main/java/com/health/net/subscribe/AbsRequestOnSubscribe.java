/*
 * Base for Observable sources that run a network request and then parse and optionally cache the
 * reply. It only stores collaborators: the request manager, the request parameters, an optional
 * cache manager, the JSON parser, the target type handed to the parser and an optional list of
 * request interpolators. Subclasses implement subscribe using them. The constructors differ only
 * in which of these they set. Those that take no parser ask ParseFactory for the Gson one.
 */
package com.health.net.subscribe;

import com.health.net.RenlaRioHttp;
import com.health.net.cache.CacheManager;
import com.health.net.httprequest.RequestManager;
import com.health.net.httprequest.interpolation.HttpInterpolationRequest;
import com.health.net.parame.ExecuteParam;
import com.health.net.parse.JsonParseManager;
import com.health.net.parse.ParseFactory;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Observable 抽象类，用于执行网络请求（进行请求后处理解析、缓存等）
 */
public abstract class AbsRequestOnSubscribe<T> implements ObservableOnSubscribe<T> {

    protected RequestManager requestManager;

    protected ExecuteParam executeParam;

    /**
     * Stays null with the constructors that take no cache manager; HttpOnSubscribe checks for null
     * before saving.
     */
    protected CacheManager cacheManager;

    protected JsonParseManager parseManager;

    /**
     * Class handed to the parser as the payload type; HttpOnSubscribe rejects a null value before
     * parsing.
     */
    protected Class<T> targetType;

    /**
     * Starts as null and is set only by the constructor that takes a list; HttpOnSubscribe treats
     * null and empty alike.
     */
    protected List<HttpInterpolationRequest> interpolationList = null;

    /**
     * Private, so every subclass must supply at least a request manager, parameters and target
     * type.
     */
    private AbsRequestOnSubscribe() {
    }

    public AbsRequestOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, CacheManager cacheManager,
                                 JsonParseManager parseManager, Class<T> targetType) {
        this.targetType = targetType;
        this.requestManager = requestManager;
        this.executeParam = executeParam;
        this.cacheManager = cacheManager;
        this.parseManager = parseManager;
    }

    public AbsRequestOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, CacheManager cacheManager,
                                 JsonParseManager parseManager,  List<HttpInterpolationRequest> interpolationList,
                                 Class<T> targetType) {
        this.targetType = targetType;
        this.requestManager = requestManager;
        this.executeParam = executeParam;
        this.cacheManager = cacheManager;
        this.parseManager = parseManager;
        this.interpolationList = interpolationList;
    }

    /**
     * Uses the Gson-backed parser from ParseFactory when no parser is supplied.
     */
    public AbsRequestOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, CacheManager cacheManager,
                                 Class<T> targetType) {
        this.targetType = targetType;
        this.requestManager = requestManager;
        this.executeParam = executeParam;
        this.cacheManager = cacheManager;
        this.parseManager = ParseFactory.getParseManager(RenlaRioHttp.ParseType.Gson);
    }


    /**
     * Leaves cacheManager null, so nothing can be cached unless it is set later.
     */
    public AbsRequestOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, JsonParseManager parseManager, Class<T> targetType) {
        this.targetType = targetType;
        this.requestManager = requestManager;
        this.executeParam = executeParam;
        this.parseManager = parseManager;
    }

    /**
     * Has neither a cache manager nor a parser argument; the parser comes from ParseFactory and
     * the cache manager stays null.
     */
    public AbsRequestOnSubscribe(RequestManager requestManager, ExecuteParam executeParam, Class<T> targetType) {
        this.targetType = targetType;
        this.requestManager = requestManager;
        this.executeParam = executeParam;
        this.parseManager = ParseFactory.getParseManager(RenlaRioHttp.ParseType.Gson);
    }

    @Override
    public abstract void subscribe(ObservableEmitter<T> e) throws Exception;


}
