package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds course list requests; the server receives the AI flag as the string "1" or "0", not as a
 * boolean.
 */
public class CourseListApi {
    public static final String POPULAR_LIST = "v3/ai/sports/coach/standard/course/popular/list.do";
    public static final String ALL_COURSE_LIST = "v3/ai/sports/coach/course/fragment/list.do";

    @SuppressWarnings("unused")
    public static Observable<JSONObject> getPopluarList(Context context) {
        Map<String, Object> map = new HashMap<>();
        // Always asks for the non-AI list.
        map.put("aiState", "0");
        return RetrofitUtils.getApiService().basePostRequest(context, POPULAR_LIST, map);
    }

    public static Observable<JSONObject> getAllCourseList(Context context, boolean isAi) {
        Map<String, Object> map = new HashMap<>();
        map.put("aiState", isAi ? "1" : "0");
        return RetrofitUtils.getApiService().basePostRequest(context, ALL_COURSE_LIST, map);
    }
}
