/*
 * Holds the options for one call, copied from a fluent Builder and paired with a LifecycleOwner.
 * Unset fields default to a GET, zero delays, no first-cache and a retry count of -1; the request,
 * cache and parser managers stay null unless set. OkhttpManager.buildHRequest reads the type, url,
 * baseUrl, header and parameters. The other options are exposed through getters.
 */
package com.health.net.parame;

import androidx.annotation.IntDef;
import androidx.lifecycle.LifecycleOwner;

import com.health.net.cache.CacheManager;
import com.health.net.httprequest.RequestManager;
import com.health.net.httprequest.interpolation.HttpInterpolationRequest;
import com.health.net.parse.JsonParseManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecuteParam {
    private int type = RequestType.get;
    private String url;
    private String baseUrl;
    private boolean isFirstCache;
    private Map<String, Object> parame;
    private Map<String, String> header;
    private long delay;
    private String cacheKey;
    private RequestManager requestManager;
    private CacheManager cacheManager;
    private JsonParseManager jsonParseManager;
    private LifecycleOwner lifecycle;
    private long hasCacheDelay;
    private List<HttpInterpolationRequest> interpolationList;
    private boolean skipInterpolation;
    private int retryTimes;

    private ExecuteParam() {

    }


    public int getRetryTimes() {
        return retryTimes;
    }

    public boolean isSkipInterpolation() {
        return skipInterpolation;
    }

    public List<HttpInterpolationRequest> getInterpolationList() {
        return interpolationList;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public JsonParseManager getJsonParseManager() {
        return jsonParseManager;
    }

    /**
     * Maps and the interpolation list are taken by reference from the builder, so later changes to
     * them, or further addInterpolationRequest calls on the same builder, show through in this
     * object.
     */
    public ExecuteParam(Builder builder, LifecycleOwner mLifecycleOwner) {
        bindBuilder(builder);
        this.lifecycle = mLifecycleOwner;
    }

    private void bindBuilder(Builder builder) {
        this.type = builder.type;
        this.url = builder.url;
        this.baseUrl = builder.baseUrl;
        this.isFirstCache = builder.isFirstCache;
        this.delay = builder.delay;
        this.hasCacheDelay = builder.hasCacheDelay;
        this.parame = builder.parame;
        this.header = builder.header;
        this.cacheKey = builder.cacheKey;
        this.requestManager = builder.requestManager;
        this.cacheManager = builder.cacheManager;
        this.jsonParseManager = builder.jsonParseManager;
        this.interpolationList = builder.interpolationList;
        this.skipInterpolation = builder.skipInterpolation;
        this.retryTimes = builder.retryTimes;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public LifecycleOwner getLifecycle() {
        return lifecycle;
    }

    public long getHasCacheDelay() {
        return hasCacheDelay;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isFirstCache() {
        return isFirstCache;
    }

    public long getDelay() {
        return delay;
    }

    public Map<String, Object> getParame() {
        return parame;
    }

    /**
     * The only mutator; it replaces the parameter map after construction, and buildHRequest sees
     * the new map.
     */
    public void setParame(Map<String, Object> parame) {
        this.parame = parame;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    /**
     * Each setter returns the builder for chaining; any field left unset keeps the default
     * declared below.
     */
    public static class Builder {
        private int type = RequestType.get;
        private String url;
        private String baseUrl;
        private boolean isFirstCache = false;
        private long delay = 0;
        private long hasCacheDelay = 0;
        private Map<String, Object> parame;
        private Map<String, String> header;
        private String cacheKey;
        private boolean skipInterpolation;
        /**
         * -1 is the default when retry is never called.
         */
        private int retryTimes = -1;
        private RequestManager requestManager;
        private CacheManager cacheManager;
        private JsonParseManager jsonParseManager;
        private List<HttpInterpolationRequest> interpolationList;

        public Builder() {
        }


        public Builder httpType(RequestManager type) {
            this.requestManager = type;
            return this;
        }

        public Builder cacheType(CacheManager type) {
            this.cacheManager = type;
            return this;
        }

        public Builder parseType(JsonParseManager type) {
            this.jsonParseManager = type;
            return this;
        }

        public Builder requestType(@RequestType int requestType) {
            this.type = requestType;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder baseUrl(String url) {
            this.baseUrl = url;
            return this;
        }

        public Builder firstCache(boolean isFirstCache) {
            this.isFirstCache = isFirstCache;
            return this;
        }

        public Builder delayRequest(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder hasCacheDelay(long delay) {
            this.hasCacheDelay = delay;
            return this;
        }

        public Builder parame(Map<String, Object> parame) {
            this.parame = parame;
            return this;
        }

        public Builder header(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder cacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /**
         * The list is created on first use and keeps insertion order; duplicates are kept.
         */
        public Builder addInterpolationRequest(HttpInterpolationRequest interpolationRequest) {
            if (interpolationList == null) {
                interpolationList = new ArrayList<>();
            }
            interpolationList.add(interpolationRequest);
            return this;
        }

        public Builder skipInterpolation(boolean isSkip) {
            this.skipInterpolation = isSkip;
            return this;
        }

        public Builder retry(int num) {
            this.retryTimes = num;
            return this;
        }

        /**
         * Each call makes a new ExecuteParam, but all of them share this builder's maps and list.
         */
        public ExecuteParam bulid(LifecycleOwner lifecycleOwner) {
            return new ExecuteParam(this, lifecycleOwner);
        }

    }

    /**
     * SOURCE retention means the constraint exists only for lint and the compiler; the constants
     * are plain ints 0 and 1.
     */
    @IntDef({RequestType.get, RequestType.post})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType {
        int get = 0;
        int post = 1;
    }
}
