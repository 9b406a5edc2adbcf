/*
 * Holds shared OkHttp timeouts in seconds, the connection-retry flag and the header key and value
 * that ApiService sends on full-URL calls.
 */
package com.health.aisportcoach.util.retrofit;

/**
 * retrofit配置类
 **/
public class RetrofitConfig {
    public static final int CONNECT_TIME_OUT = 5;//连接超时
    public static final int READ_TIME_OUT = 5;//读取超时
    public static final int WRITE_TIME_OUT = 5;//写入超时

    public static final boolean RE_TRY = false;     //超时重连

    public static final String BASE_URL_KEY = "base";
    public static final String BASE_URL_FULL_VALUE = "full_value";
}
