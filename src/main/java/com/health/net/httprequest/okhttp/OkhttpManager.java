/*
 * Sends HTTP requests through one shared OkHttpClient owned by a lazily created singleton.
 * initHttp must run first: it keeps the InitParam, builds the client with one timeout for read,
 * connect and write, adds Stetho network inspection in debug mode, caps dispatcher requests, and
 * picks the Gson parser. buildHRequest merges the global InitParam with a per-call ExecuteParam
 * into an HRequest. executeHttpRequest then sends that HRequest as a blocking GET or POST. It
 * returns the body text for 2xx statuses and otherwise throws HHttpException.
 */
package com.health.net.httprequest.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.health.net.HLog;
import com.health.net.RenlaRioConfig;
import com.health.net.RenlaRioHttp;
import com.health.net.exception.HHttpException;
import com.health.net.httprequest.RequestManager;
import com.health.net.parame.ExecuteParam;
import com.health.net.parame.HRequest;
import com.health.net.parame.InitParam;
import com.health.net.parse.JsonParseManager;
import com.health.net.parse.ParseFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpManager implements RequestManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile OkhttpManager okhttpManager = null;
    private OkHttpClient okHttpClient;
    private InitParam mInitParam;
    private JsonParseManager jsonParseManager;

    private OkhttpManager() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static OkhttpManager getInstance() {
        if (okhttpManager == null) {
            synchronized (OkhttpManager.class) {
                if (okhttpManager == null) {
                    okhttpManager = new OkhttpManager();
                }
            }
        }
        return okhttpManager;
    }

    @Override
    public void initHttp(InitParam param, Context mContext) {
        // buildHRequest and the execute methods use state set here, so calling them before
        // initHttp fails with a NullPointerException.
        this.mInitParam = param;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // InitParam.Builder defaults timeout to 20, so each phase gets 20 seconds unless
        // configured otherwise.
        builder.readTimeout(mInitParam.getTimeout(), TimeUnit.SECONDS)
                .connectTimeout(mInitParam.getTimeout(), TimeUnit.SECONDS)
                .writeTimeout(mInitParam.getTimeout(), TimeUnit.SECONDS);
        // RenlaRioConfig.DEBUG is written by the InitParam constructor, so the value used here
        // comes from the last InitParam built before this call.
        if (RenlaRioConfig.DEBUG) {
            Stetho.initializeWithDefaults(mContext);
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        okHttpClient = builder.build();
        // Clients made later with okHttpClient.newBuilder() share this dispatcher, so they share
        // this limit (default 15).
        okHttpClient.dispatcher().setMaxRequests(param.getMaxRequest());
        // The Gson parser serializes POST parameters in executeWithPost.
        jsonParseManager = ParseFactory.getParseManager(RenlaRioHttp.ParseType.Gson);
    }

    private String executeWithGet(HRequest request) throws Exception {
        HttpUrl url = HttpUrl.parse(request.getUrl());
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL.
        if (url == null) {
            throw new RuntimeException("url parse error");
        }
        HttpUrl.Builder builder = url.newBuilder();
        Map<String, Object> map = request.getParam();
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                Object o = map.get(key);
                if (o != null)
                    builder.addQueryParameter(key, o.toString());
            }
        }
        Request.Builder build = new Request.Builder().get().url(builder.build());
        if (request.getHeader() != null && !request.getHeader().isEmpty()) {
            build.headers(getHeaders(request.getHeader()));
        }
        Request realRequest = build.build();
        // The derived client shares the base client's connection pool and dispatcher; execute()
        // blocks the calling thread until the response arrives.
        OkHttpClient client = okHttpClient.newBuilder().build();
        Response response = client.newCall(realRequest).execute();
        HLog.d("okhttp", "code" + response.code());
        if (response.isSuccessful()) {
            // string() reads the whole body and closes the response.
            return response.body().string();
        } else {
            // The response is closed before throwing so its connection is released; a 404 becomes
            // errorCode 404 with message "http code:404".
            response.close();
            throw new HHttpException(response.code(), "http code:" + response.code());
        }
    }

    /**
     * Parameters are serialized to JSON as the body; with null or empty parameters the body is an
     * empty JSON object, so the request is still a POST.
     */
    private String executeWithPost(HRequest request) throws Exception {
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            throw new RuntimeException("url parse error");
        }
        HttpUrl.Builder builder = url.newBuilder();
        Request.Builder build = new Request.Builder();
        MediaType mType = MediaType.Companion.parse(request.getMediaType());
        if (request.getParam() != null && !request.getParam().isEmpty()) {
            // The parameter map is sent as a JSON body with the request's media type, e.g. {a=1}
            // is sent as the Gson text for that map.
            RequestBody body = RequestBody.Companion.create(jsonParseManager.toJson(request.getParam()), mType);
            build.post(body);
        } else {
            build.post(RequestBody.Companion.create("{}", mType));
        }
        // The URL goes through HttpUrl unchanged; the parse above only rejects URLs it cannot
        // read.
        build.url(builder.build());
        if (request.getHeader() != null && !request.getHeader().isEmpty()) {
            build.headers(getHeaders(request.getHeader()));
        }
        Request realRequest = build.build();
        OkHttpClient client = okHttpClient.newBuilder().build();
        Response response = client.newCall(realRequest).execute();
        HLog.d("okhttp", "code" + response.code());
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.close();
            throw new HHttpException(response.code(), "http code:" + response.code());
        }
    }

    @Override
    public String executeHttpRequest(HRequest request) throws Exception {
        // Any type other than get, including unknown ints, is sent as POST.
        if (request.getType() == ExecuteParam.RequestType.get) {
            return executeWithGet(request);
        } else {
            return executeWithPost(request);
        }
    }

    @Override
    public HRequest buildHRequest(ExecuteParam param) {
        HRequest request = new HRequest();
        request.setType(param.getType());
        String baseUrl = null;
        if (!TextUtils.isEmpty(mInitParam.getBaseUrl())) {
            baseUrl = mInitParam.getBaseUrl();
        }
        if (!TextUtils.isEmpty(param.getBaseUrl())) {
            baseUrl = param.getBaseUrl();
        }
        String url = baseUrl;
        if (!TextUtils.isEmpty(param.getUrl())) {
            if (param.getUrl().startsWith("http:") || param.getUrl().startsWith("https:")) {
                url = param.getUrl();
            } else {
                if (TextUtils.isEmpty(baseUrl)) {
                    throw new RuntimeException("baseUrl is alway null");
                }
                url = baseUrl + param.getUrl();
            }
        }
        request.setUrl(url);
        Map<String, String> headers = null;
        if (mInitParam.getHeader() != null) {
            // Global headers are copied so putAll below never changes the InitParam's map;
            // per-call headers replace global ones with the same key.
            headers = new HashMap<>(mInitParam.getHeader());
        }
        if (param.getHeader() != null) {
            if (headers != null) {
                headers.putAll(param.getHeader());
            } else {
                // Without global headers the caller's map itself is stored, not a copy.
                headers = param.getHeader();
            }
        }
        request.setHeader(headers);
        Map<String, Object> map = null;
        if (param.getParame() != null) {
            map = param.getParame();
        }
        // The caller's parameter map is passed through as the same object, or null.
        request.setParam(map);
        return request;
    }

    /**
     * Header entries with null values are dropped, and a null map gives empty Headers.
     */
    private Headers getHeaders(Map<String, String> header) {
        Headers.Builder builder = new Headers.Builder();
        if (header != null) {
            Iterator<String> ls = header.keySet().iterator();
            while (ls.hasNext()) {
                String key = ls.next();
                String value = header.get(key);
                if (value != null) {
                    builder.add(key, value);
                }
            }
        }
        return builder.build();
    }


}
