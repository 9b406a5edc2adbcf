/*
 * Receives cached and network JSON results, plus signals for the start and end of loading.
 */
package com.health.aisportcoach.util.cache;

import com.alibaba.fastjson.JSONObject;

public interface OnDataListener {

    void onLocalData(JSONObject jsonObject);

    void onNetData(JSONObject jsonObject);

    void onLoading();

    void onLoadingDone();
}
