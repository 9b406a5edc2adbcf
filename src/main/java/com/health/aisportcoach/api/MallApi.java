package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the goods list request; it sends no filter or paging parameters, so the whole list is
 * requested at once.
 */
public class MallApi {

    public static final String GET_MALL_GOODS_LIST = "v3/ai/sports/coach/goods/list.do";


    public static Observable<JSONObject> getMallGoodsList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, GET_MALL_GOODS_LIST, map);
    }

}
