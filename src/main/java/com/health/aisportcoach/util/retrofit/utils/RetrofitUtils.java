/*
 * Builds signed POST requests and the Retrofit clients that send them. The base path wraps caller
 * fields plus device and user data under reqData, adds appId, nonceStr, timestamp, version and a
 * sign over those four, then posts through a lazily created shared service. The other paths post
 * to a caller-given base URL through a newly built service each call. Each path turns the map into
 * a JSONObject and composes RxHelper's transformer before returning.
 */
package com.health.aisportcoach.util.retrofit.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.health.aisportcoach.util.GlobalUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.NetworkUtils;
import com.health.aisportcoach.util.SignUtils;
import com.health.aisportcoach.util.retrofit.ApiService;
import com.health.aisportcoach.util.retrofit.FastJsonConverterFactory;
import com.health.aisportcoach.util.retrofit.RetrofitConfig;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * API接口
 **/
public class RetrofitUtils {
    private static final String TAG = "RetrofitUtils";
    /**
     * Lazily created singleton behind getApiService.
     */
    private static RetrofitUtils mApiUrl;
    /**
     * Shared service on GlobalUtils.getPreUrl(), built once on first use and reused afterwards.
     */
    private static ApiService baseApiService;
    /**
     * Replaced on every custom-base call, so it only holds the most recent one.
     */
    private static ApiService customBaseUrlApiService;

    /**
     * Double-checked creation under the class lock makes concurrent first callers get the same
     * instance.
     */
    public static RetrofitUtils getApiService() {
        if (mApiUrl == null) {
            synchronized (RetrofitUtils.class) {
                if (mApiUrl == null) {
                    mApiUrl = new RetrofitUtils();
                }
            }
        }
        return mApiUrl;
    }

    private RetrofitUtils() {
    }

    private ApiService getRetrofit() {
        if (baseApiService == null) {
            synchronized (RetrofitUtils.class) {
                if (baseApiService == null) {
                    baseApiService = initRetrofit(initOkHttp()).create(ApiService.class);
                }
            }
        }
        return baseApiService;
    }

    /**
     * Builds a new OkHttpClient and Retrofit every call, since each caller may pass a different
     * base URL.
     */
    private ApiService getCustomBaseUrlRetrofit(String url) {
        customBaseUrlApiService = initCustomBaseURLRetrofit(initOkHttp(), url).create(ApiService.class);
        return customBaseUrlApiService;
    }

    /**
     * The caller's map gets the header fields added in place, so it must be mutable, and it also
     * becomes reqData.
     */
    public Observable<JSONObject> basePostRequest(Context mContext, String url, Map<String, Object> requestBody) {
        //添加基础参数
        requestBody.putAll(getHeaderParams());
        Map<String, Object> params = getCommomParamMap();
        // The sign is computed before reqData is added, so it covers only appId, nonceStr,
        // timestamp and version.
        params.put("sign", SignUtils.getSign(params, GlobalUtils.getPrivateKey()));
        params.put("reqData", requestBody);
        // When offline, an error Observable is returned at once and no request is made.
        if (!NetworkUtils.isOnline(mContext)) {
            return Observable.error(new Throwable("网络异常"));
        }
        MLog.body("retrofit", url, JSON.toJSONString(params));
        // Serializing and reparsing turns the map into the JSONObject that ApiService and the
        // converter expect.
        return getRetrofit().postRequest(url, JSON.parseObject(JSON.toJSONString(params)))
                .compose(RxHelper.observableIO2Main(mContext));
    }

    /**
     * Same envelope and sign as basePostRequest, but sent to pre_url with no online check.
     */
    public Observable<JSONObject> normalEgoPostRequest(Context mContext, String pre_url, String url, Map<String, Object> requestBody) {
        //添加基础参数
        requestBody.putAll(getHeaderParams());
        Map<String, Object> params = getCommomParamMap();
        params.put("sign", SignUtils.getSign(params, GlobalUtils.getPrivateKey()));
        params.put("reqData", requestBody);
        MLog.body("retrofit", url, JSON.toJSONString(params));
        return getCustomBaseUrlRetrofit(pre_url).postRequest(url, JSON.parseObject(JSON.toJSONString(params)))
                .compose(RxHelper.observableIO2Main(mContext));
    }

    /**
     * Sends the caller's map as the whole body, with no envelope, header fields or sign.
     */
    public Observable<JSONObject> normalPostRequest(Context mContext, String pre_url, String url, Map<String, Object> requestBody) {
        Map<String, Object> params =  requestBody;
        MLog.body("retrofit", url, JSON.toJSONString(params));
        return getCustomBaseUrlRetrofit(pre_url).postRequest(url, JSON.parseObject(JSON.toJSONString(params)))
                .compose(RxHelper.observableIO2Main(mContext));
    }

    /**
     * Both openId and userId take the user id; tvBrand repeats Build.BRAND.
     */
    private Map<String, Object> getHeaderParams() {
        HashMap hashMap = new HashMap();
        hashMap.put("openId", GlobalUtils.getUserInfo().userId);
        hashMap.put("userId", GlobalUtils.getUserInfo().userId);
        hashMap.put("deviceId", GlobalUtils.getDeviceId());
        hashMap.put("phoneBrand", android.os.Build.BRAND);
        hashMap.put("tvBrand", android.os.Build.BRAND);
        hashMap.put("tvModel", android.os.Build.MODEL);
        hashMap.put("tvAndroidVersion", GlobalUtils.getDeviceInfo().getRelease());
        hashMap.put("tvResolution", GlobalUtils.getDeviceInfo().getScreenSize());
        return hashMap;
    }

    /**
     * nonceStr gets a fresh value from GlobalUtils.getUUID() on each request, and timestamp uses
     * the default pattern.
     */
    private Map<String, Object> getCommomParamMap() {
        HashMap hashMap = new HashMap();
        hashMap.put("appId", GlobalUtils.getAppId());
        hashMap.put("nonceStr", GlobalUtils.getUUID());
        hashMap.put("timestamp", getDateTime(""));
        hashMap.put("version", GlobalUtils.getVersion());

        return hashMap;
    }

    /**
     * An empty or null pattern falls back to yyyy-MM-dd HH:mm:ss, formatted with Locale.CHINA.
     */
    private String getDateTime(String timeFormat) {
        if (TextUtils.isEmpty(timeFormat)) {
            timeFormat = "yyyy-MM-dd HH:mm:ss";
        }
        //创建SimpleDateFormat对象并指定时间格式（中国）
        SimpleDateFormat df = new SimpleDateFormat(timeFormat, Locale.CHINA);
        //获取当前的时间
        Date date = new Date();
        //使用用户指定的日期格式进行格式化。
        return df.format(date);
    }

    /**
     * Both builders register the RxJava2 adapter so calls return Observable, and the fastjson
     * converter so bodies are JSONObject.
     */
    private Retrofit initRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(GlobalUtils.getPreUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new FastJsonConverterFactory())
                .build();
    }

    private Retrofit initCustomBaseURLRetrofit(OkHttpClient okHttpClient, String baseUrl) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new FastJsonConverterFactory())
                .build();
    }

    /**
     * Each timeout is 5 seconds, connection retry is turned off, and Stetho runs as a network
     * interceptor after the logging one.
     */
    private OkHttpClient initOkHttp() {
        return new OkHttpClient().newBuilder()
                .readTimeout(RetrofitConfig.READ_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(RetrofitConfig.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(RetrofitConfig.WRITE_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new LogInterceptor())
                .retryOnConnectionFailure(RetrofitConfig.RE_TRY)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
    }
}
