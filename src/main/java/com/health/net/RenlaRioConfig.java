/*
 * Library-wide constants: the manager types RenlaRioHttp falls back to when InitParam leaves one
 * null, other request defaults, and the logging switch.
 */
package com.health.net;

public class RenlaRioConfig {
    /*默认请求超时*/
    public static final int DEFAULT_TIME_OUT=20;
    /*网络请求默认类型*/
    public static final int DEFAULT_HTTP_TYPE=RenlaRioHttp.HttpType.Okhttp;
    /*默认解析方式*/
    public static final int DEFAULT_PARSE_TYPE=RenlaRioHttp.ParseType.Gson;
    /*默认缓存类型*/
    public static final int DEFAULT_CACHE_TYPE=RenlaRioHttp.CacheType.ACache;
    /*默认是否取本地的数据*/
    public static final boolean DEFAULT_FIRST_CACHE=false;
    /*默认最大请求数*/
    public static final int DEFAULT_MAX_REQUEST=15;

    /**
     * Not final: HLog reads it on every call, so setting it true enables later logging.
     */
    public static boolean DEBUG=false;
    public static final String TAG_HEAD="H_Http_";
}
