package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds subject requests, going from classification to subject list to sub-subject detail.
 */
public class SubjectApi {

    /**
     * Only this path is public; the other two can be reached only through the methods below.
     */
    public static final String GET_SUJECT_LIST = "v3/ai/sports/coach/subject/info.do";
    private static final String GET_SUJECT_CLASSIFY_LIST = "v3/ai/sports/coach/subject/list.do";
    private static final String GET_SUJECT_DETAIL = "v3/ai/sports/coach/sub/subject/info.do";

    public static Observable<JSONObject> getSubjectClassify(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, GET_SUJECT_CLASSIFY_LIST, map);
    }

    public static Observable<JSONObject> getSubjectList(Context context, String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("subjectId", id);
        return RetrofitUtils.getApiService().basePostRequest(context, GET_SUJECT_LIST, map);
    }

    /**
     * The detail request needs both the parent subject id and the sub-subject id.
     */
    public static Observable<JSONObject> getSubjectDetail(Context context, String id, String subId) {
        Map<String, Object> map = new HashMap<>();
        map.put("subjectId", id);
        map.put("subSubjectId", subId);
        return RetrofitUtils.getApiService().basePostRequest(context, GET_SUJECT_DETAIL, map);
    }
}
