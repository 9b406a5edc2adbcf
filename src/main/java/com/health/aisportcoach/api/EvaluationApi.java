package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.api.bean.EvaQuestionResultBean;
import com.health.aisportcoach.api.bean.UserBaseDataBean;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds health evaluation requests and holds the report page URL templates.
 */
public class EvaluationApi {
    public static final String URL_GET_EVA_QUES = "v3/ai/sports/coach/health/evaluation/question/load.do";
    public static final String URL_SAVE_EVA_RESULT = "v3/ai/sports/coach/health/evaluation/result/save.do";
    public static final String URL_GET_DIET_PLAN = "v3/ai/sports/coach/meal/plan/load.do";
    public static final String URL_GET_EVA_INDEX = "v3/ai/sports/coach/health/evaluation/result/index.do";

    /**
     * Format with the user id, then the result id, for example String.format(URL_EVA_REPORT, "12",
     * "34"); the "#/report" fragment must stay after the query.
     */
    public static final String URL_EVA_REPORT = "https://asc.sportcoach.example/coach/?userId=%s&resultId=%s#/report";
    public static final String URL_EVA_REPORT_DEBUG = "http://dev.asc.sportcoach.example/coach/?userId=%s&resultId=%s#/report";

    public static Observable<JSONObject> getEvaQuestions(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, URL_GET_EVA_QUES, map);
    }

    public static Observable<JSONObject> getEvaIndexData(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, URL_GET_EVA_INDEX, map);
    }

    /**
     * The beans and the answer list go into the map as objects, so their field names decide the
     * JSON keys the server receives.
     */
    public static Observable<JSONObject> saveEvaResult(Context context, UserBaseDataBean beanUser, String str,
                                                       List<EvaQuestionResultBean> lsUserAns) {
        Map<String, Object> map = new HashMap<>();
        map.put("userBaseData", beanUser);
        map.put("evaluationExpr", str);
        map.put("userOptions", lsUserAns);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_SAVE_EVA_RESULT, map);
    }

    /**
     * The date string is passed through as given, so its format must be one the server accepts.
     */
    public static Observable<JSONObject> getDietMeals(Context context, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("recordDate", time);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_GET_DIET_PLAN, map);
    }
}
