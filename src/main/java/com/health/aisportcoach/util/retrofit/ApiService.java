/*
 * Declares the two JSON POST calls; each takes a relative or absolute URL and a JSON body and
 * emits the parsed reply, the second also sending the configured base header.
 */
package com.health.aisportcoach.util.retrofit;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Observable<JSONObject> postRequest(@Url String url, @Body JSONObject requestBody);

    @Headers(RetrofitConfig.BASE_URL_KEY + ":" + RetrofitConfig.BASE_URL_FULL_VALUE)
    @POST
    Observable<JSONObject> postFullUrlRequest(@Url String url, @Body JSONObject fauleBody);
}
