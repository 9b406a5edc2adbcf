/*
 * Listener base that unwraps a JSON reply. onComplete parses the text, parses its resData field a
 * second time as JSON, and hands the result to onJsonResData, an empty hook for subclasses to
 * override.
 */
package com.health.videoplay.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RequestResultListener implements IResultListener {
    @Override
    public void onComplete(String result) {

        JSONObject response = JSON.parseObject(result);
        JSONObject resData = JSON.parseObject(response.getString("resData"));
        onJsonResData(resData);
    }

    @Override
    public void onError(String response) {
        JSONObject innerResponse = JSON.parseObject(response);
        if (innerResponse != null) {
            innerResponse.getString("retInfo");
        }
    }

    public void onJsonResData(JSONObject jsonObject){

    }
}
