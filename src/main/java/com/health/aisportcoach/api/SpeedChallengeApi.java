package com.health.aisportcoach.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.health.aisportcoach.util.retrofit.utils.RetrofitUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds speed challenge requests; the index call needs no parameters.
 */
public class SpeedChallengeApi {
    private static final String URL_SPEED_CHALLENGE_HOME = "v3/ai/sports/coach/racer/index/find.do";
    private static final String URL_SPEED_CHALLENGE_MY_RECORD = "v3/ai/sports/coach/racer/fraction/find.do";

    public static Observable<JSONObject> getSpeedChallengeIndexInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        return RetrofitUtils.getApiService().basePostRequest(context, URL_SPEED_CHALLENGE_HOME, map);
    }

    /**
     * The racer id names which challenge's records to return, so it should come from the index
     * response.
     */
    public static Observable<JSONObject> getSpeedChallengeMyRecordInfo(Context context, String racerId) {
        Map<String, Object> map = new HashMap<>();
        map.put("racerId", racerId);
        return RetrofitUtils.getApiService().basePostRequest(context, URL_SPEED_CHALLENGE_MY_RECORD, map);
    }
}
