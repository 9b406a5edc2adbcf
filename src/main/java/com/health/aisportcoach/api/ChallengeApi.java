package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds challenge requests; each call only prepares an Observable, and nothing is sent until it
 * is subscribed.
 */
public class ChallengeApi {
    private static final String URL_MY_CHALLENGE = "v3/ai/sports/coach/challenge/index.do";
    private static final String URL_RANKING_LIST = "v3/ai/sports/coach/challenge/ranking/list.do";
    private static final String URL_CHALLENGE_DETAIL = "v3/ai/sports/coach/challenge/info/find.do";
    private static final String URL_CHALLENGE_RECORD = "v3/ai/sports/coach/challenge/record/find.do";


    public static Observable<JSONObject> getMyChallenge(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, URL_MY_CHALLENGE, map);
    }

    /**
     * The round argument is sent as "pageSize", so the server treats it as a page size and not a
     * round number.
     */
    public static Observable<JSONObject> getRankingList(Context context, int round) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageSize", round);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_RANKING_LIST, map);
    }

    public static Observable<JSONObject> getChallengeDetail(Context context, String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("challengeId", id);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CHALLENGE_DETAIL, map);
    }

    /**
     * Both values are sent unchecked; callers choose whether page numbering starts at zero or one.
     */
    public static Observable<JSONObject> getChallengeRecord(Context context, int pageNum, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_CHALLENGE_RECORD, map);
    }
}
