package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds home, profile, search and category requests; calls with no parameters send an empty body.
 */
public class HomeApi {

    private static final String APP_INIT = "v3/ai/sports/coach/common/init.do";
    private static final String HOME_LIST_FIND = "v3/ai/sports/coach/page/home/find.do";
    private static final String SPORT_LIST_FIND = "v3/ai/sports/coach/course/sports/training/list.do";
    private static final String SMART_LIST_FIND = "v3/ai/sports/coach/course/intelligent/list.do";
    /**
     * This is the same path as HOME_LIST_FIND, so getCustomList and getHomeList send identical
     * requests.
     */
    private static final String CUSTOM_LIST_FIND = "v3/ai/sports/coach/page/home/find.do";
    private static final String PERSON_HISTORY = "v3/ai/sports/coach/course/history/record/find.do";
    private static final String PERSON_ORDER = "v3/ai/sports/coach/course/order/list.do";
    private static final String PERSON_SPORT_DATA = "v3/ai/sports/coach/course/exercise/record/find.do";
    private static final String SEARCH_TYPE_LIST = "v3/ai/sports/coach/course/label/list.do";
    private static final String SEARCH_RESULT_LIST = "v3/ai/sports/coach/course/search/label/list.do";
    private static final String GET_SPORT_CATEGORY = "v3/ai/sports/coach/category/list.do";

    public static final String GET_CATEGORY_Detail = "v3/ai/sports/coach/category/info.do";

    public static final String GET_INDEX_INFO = "v3/ai/sports/coach/index/load.do";

    public static Observable<JSONObject> getHomeList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, HOME_LIST_FIND, map);
    }

    public static Observable<JSONObject> getSmartSportList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, SMART_LIST_FIND, map);

    }

    public static Observable<JSONObject> getSportList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, SPORT_LIST_FIND, map);

    }

    public static Observable<JSONObject> getCustomList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, CUSTOM_LIST_FIND, map);
    }

    public static Observable<JSONObject> getPersonHistory(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, PERSON_HISTORY, map);
    }

    /**
     * The sort or time value is sent unchanged as "timeSequencing".
     */
    public static Observable<JSONObject> getPersonOrder(Context context, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("timeSequencing", time);
        return RetrofitUtils.getApiService().basePostRequest(context, PERSON_ORDER, map);
    }

    public static Observable<JSONObject> getPersonSportData(Context context, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("exerciseRecordTime", time);
        return RetrofitUtils.getApiService().basePostRequest(context, PERSON_SPORT_DATA, map);
    }

    public static Observable<JSONObject> getSearchTypeList(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, SEARCH_TYPE_LIST, map);
    }

    /**
     * Sent as a nested list, so it serializes as an array of arrays of label ids.
     */
    public static Observable<JSONObject> getSearchResultList(Context context, List<List<String>> lsId) {
        Map<String, Object> map = new HashMap<>();
        map.put("labelIdList", lsId);
        return RetrofitUtils.getApiService().basePostRequest(context, SEARCH_RESULT_LIST, map);
    }

    public static Observable<JSONObject> getSportCategory(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, GET_SPORT_CATEGORY, map);
    }

    /**
     * GET_CATEGORY_Detail is public, so other classes may refer to it directly and a rename
     * reaches beyond this file.
     */
    public static Observable<JSONObject> getCourseListByCategory(Context context, String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("categoryId", id);
        return RetrofitUtils.getApiService().basePostRequest(context, GET_CATEGORY_Detail, map);
    }

    public static Observable<JSONObject> getIndexInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, GET_INDEX_INFO, map);
    }

    public static Observable<JSONObject> getAppInit(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, APP_INIT, map);
    }
}
