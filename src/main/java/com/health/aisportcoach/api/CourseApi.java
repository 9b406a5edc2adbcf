package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds course plan requests; every path is relative and resolved against the base URL of the
 * shared Retrofit service.
 */
public class CourseApi {
    /**
     * This path sits under the same prefix as the others but no method in this class uses it.
     */
    public static final String TEST = "v3/ai/sports/coach/ali/tv/course/custom/consume/find.do";

    public static final String URL_CUSTOM_PLAN = "v3/ai/sports/coach/custom/course/info.do";
    public static final String URL_CUSTOM_PLAN_DETAIL = "v3/ai/sports/coach/custom/course/info/find.do";
    public static final String URL_DEBRIS_PLAN_DETAIL = "v3/ai/sports/coach/course/info/standard/find.do";
    public static final String URL_GROUP_PLAN_DETAIL = "v3/ai/sports/coach/course/gymnastics/info/standard/find.do";
    public static final String URL_JW_PLAN_DETAIL = "v3/ai/sports/coach/ali/tv/hip/hop/info/find.do";
    public static final String URL_STANDARD_JW_PLAN_DETAIL = "v3/ai/sports/coach/course/hip/hop/info/standard/find.do";
    public static final String URL_STANDARD_LD_PLAN_DETAIL = "v3/rhythm/talent/course/info/find.do";
    public static final String URL_HEALTH_PLAN_DETAIL = "v3/ai/sports/coach/api/health/evaluation/course/info/find.do";
    public static final String URL_CREAT_ZY_CUSTOM_PLAN = "v3/ai/sports/coach/custom/viscera/course/create.do";
    public static final String URL_CREAT_XY_CUSTOM_PLAN = "v3/ai/sports/coach/custom/occident/course/create.do";

    @SuppressWarnings("unused")
    public static Observable<JSONObject> customCoursePlan(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CUSTOM_PLAN, map);
    }

    /**
     * The plan id is sent under the key "courseId", matching the other detail requests here.
     */
    public static Observable<JSONObject> customCoursePlanDetail(Context context, String planId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", planId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CUSTOM_PLAN_DETAIL, map);
    }

    public static Observable<JSONObject> getGroupCoursePlanDetail(Context context, String courseId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_GROUP_PLAN_DETAIL, map);
    }

    public static Observable<JSONObject> getDebrisCoursePlanDetail(Context context, String courseId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_DEBRIS_PLAN_DETAIL, map);
    }

    public static Observable<JSONObject> getJWCoursePlanDetail(Context context, String courseId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_JW_PLAN_DETAIL, map);
    }

    public static Observable<JSONObject> getStandardJWCoursePlanDetail(Context context, String courseId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_STANDARD_JW_PLAN_DETAIL, map);
    }

    public static Observable<JSONObject> getStandardLDCoursePlanDetail(Context context, String courseId) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", courseId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_STANDARD_LD_PLAN_DETAIL, map);
    }

    /**
     * Each id selects a separate detail endpoint; the right method depends on the course type,
     * since the body shape is the same for all.
     */
    public static Observable<JSONObject> createZYCustomCoursePlan(Context context, String courseKind, String subCourseKind, String imgUrl,
                                                                  String id, Map<String, String> map) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("courseKind", courseKind);
        infoMap.put("subCourseKind", subCourseKind);
        // The imgUrl argument is sent under the key "type", not under an image key.
        infoMap.put("type", imgUrl);
        infoMap.put("customizationCourseId", id);
        // Entries from the caller's map are copied last, so a key such as "courseKind" in it
        // overwrites the fixed value set above.
        infoMap.putAll(map);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CREAT_ZY_CUSTOM_PLAN, infoMap);
    }

    /**
     * Same body as the ZY variant; only the endpoint differs, so changes to one usually belong in
     * both.
     */
    public static Observable<JSONObject> createXYCustomCoursePlan(Context context, String courseKind, String subCourseKind, String imgUrl,
                                                                  String id, Map<String, String> map) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("courseKind", courseKind);
        infoMap.put("subCourseKind", subCourseKind);
        infoMap.put("type", imgUrl);
        infoMap.put("customizationCourseId", id);
        infoMap.putAll(map);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CREAT_XY_CUSTOM_PLAN, infoMap);
    }

    @SuppressWarnings("unused")
    public static Observable<JSONObject> healthPlanDetail(Context context, String planId) {
        Map<String, Object> map = new HashMap<>();
        map.put("evaluationId", planId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_HEALTH_PLAN_DETAIL, map);
    }
}
