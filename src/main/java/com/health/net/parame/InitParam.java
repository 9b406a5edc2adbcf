/*
 * Global network settings built once through a Builder: request, cache and parser managers, base
 * URL, default headers, timeout, request cap, interpolation hooks and retry count. Builder
 * defaults are a timeout of 20 (seconds in OkhttpManager), a request cap of 15, a retry count of
 * -1 and debug off. The constructor has a side effect: it writes the builder's debug flag into the
 * static RenlaRioConfig.DEBUG. OkhttpManager.initHttp reads that flag to decide on Stetho.
 */
package com.health.net.parame;

import com.health.net.RenlaRioConfig;
import com.health.net.cache.CacheManager;
import com.health.net.httprequest.RequestManager;
import com.health.net.httprequest.interpolation.HttpInterpolationRequest;
import com.health.net.parse.JsonParseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitParam {
    private RequestManager requestManager;
    private CacheManager cacheManager;
    private JsonParseManager jsonParseManager;
    private String baseUrl;
    private Map<String, String> header;
    private int timeout;
    private int maxRequest;
    private List<HttpInterpolationRequest> interpolationList;
    private int retryTimes;

    private InitParam() {

    }

    /**
     * Constructing any InitParam overwrites the global DEBUG flag, so the last one built wins, and
     * it must exist before initHttp runs.
     */
    public InitParam(Builder builder) {
        this.requestManager = builder.requestManager;
        this.cacheManager = builder.cacheManager;
        this.jsonParseManager = builder.jsonParseManager;
        this.baseUrl = builder.baseUrl;
        // Stored by reference; OkhttpManager.buildHRequest copies it before merging per-call
        // headers, so this map is not changed there.
        this.header = builder.header;
        this.timeout = builder.timeout;
        this.maxRequest = builder.maxRequest;
        this.interpolationList = builder.interpolationList;
        this.retryTimes = builder.retryTimes;
        RenlaRioConfig.DEBUG = builder.debug;
    }

    public int getRetryTimes() {
        return retryTimes;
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

    public String getBaseUrl() {
        return baseUrl;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxRequest() {
        return maxRequest;
    }

    public static class Builder {
        private RequestManager requestManager;
        private CacheManager cacheManager;
        private JsonParseManager jsonParseManager;
        private String baseUrl;
        private Map<String, String> header;
        private int timeout = 20;
        private int maxRequest = 15;
        private List<HttpInterpolationRequest> interpolationList;
        private int retryTimes = -1;
        private boolean debug = false;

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

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder header(Map<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder maxRequest(int num) {
            this.maxRequest = num;
            return this;
        }

        /**
         * The list is created on first use; the built InitParam holds this same list.
         */
        public Builder addInterpolationRequest(HttpInterpolationRequest interpolationRequest) {
            if (interpolationList == null) {
                interpolationList = new ArrayList<>();
            }
            interpolationList.add(interpolationRequest);
            return this;
        }

        public Builder retry(int num) {
            this.retryTimes = num;
            return this;
        }

        /**
         * Takes effect only when build() runs, because the InitParam constructor copies it into
         * RenlaRioConfig.DEBUG.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitParam build() {
            return new InitParam(this);
        }
    }
}
