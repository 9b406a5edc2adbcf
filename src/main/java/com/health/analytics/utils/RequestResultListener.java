/*
 * Adapts IResultListener callbacks to JSON. onComplete parses the data string, reads its resData
 * field, parses that too and passes it to onJsonResData, which does nothing unless a subclass
 * overrides it.
 */
package com.health.analytics.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 描述：Api的结果请求
 */

public class RequestResultListener implements IResultListener {

    @Override
    public void onComplete(String data) {
        JSONObject object = JSON.parseObject(data);
        String resultData = object.getString("resData");
        onJsonResData(JSON.parseObject(resultData));
    }

    @Override
    public void onError(String errorMsg) {
        JSONObject object = JSON.parseObject(errorMsg);
        if (object != null) {
            object.getString("retInfo");
        }
    }

    /**
     * 返回的Json
     */
    public void onJsonResData(JSONObject object) {

    }
}
