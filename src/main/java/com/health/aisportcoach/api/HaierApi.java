package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request that binds a mobile number to the current account.
 */
public class HaierApi {
    private static final String URL_BING_HAIER_USER = "v3/ai/sports/coach/user/mobile/bind.do";

    /**
     * The number is sent as given, with no format check on the client.
     */
    public static Observable<JSONObject> bindHaierUser(Context context, String mobile) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_BING_HAIER_USER, map);
    }
}
