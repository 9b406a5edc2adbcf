/*
 * Logs each request URL, then its response's round-trip time, headers and a body summary, and
 * passes on a rebuilt response with the same body. For HTTP 200 it logs just the resData object
 * when there is one, else the full body; other codes log the Response's string form. Every client
 * built by RetrofitUtils includes it.
 */
package com.health.aisportcoach.util.retrofit.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {

    private String TAG = "retrofit";


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request= chain.request();
        Log.d(TAG, "request url :" + request.url());

        // The nanosecond gap divided by 1e6 gives milliseconds, so 12,345,678 ns logs as 12.3ms.
        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // The content type is kept so the rebuilt body below carries the same type.
        MediaType mediaType = response.body().contentType();
        String content = response.body().string();

        if (response.code() == 200) {
            // Assumes a 200 body parses as a JSON object; getJSONObject returns null when there is
            // no resData, which selects the full-body branch.
            JSONObject resData = JSON.parseObject(content).getJSONObject("resData");
            if(null != resData) {
                Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()) + "\nresData body:" + resData.toJSONString());
            }else {
                Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()) + "\nresponse body:" + content);
            }
        } else {
            Log.d(TAG, String.format(Locale.getDefault(), "Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers()) + "\nresponse:" + response.toString());
        }

        // the body was consumed above, so hand on a fresh copy
        return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build();
    }
}
