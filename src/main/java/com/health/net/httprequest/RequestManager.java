/*
 * Contract for an HTTP backend: initialize it from InitParam, turn an ExecuteParam into an
 * HRequest, then execute that HRequest to get a String.
 */
package com.health.net.httprequest;

import android.content.Context;

import com.health.net.parame.ExecuteParam;
import com.health.net.parame.HRequest;
import com.health.net.parame.InitParam;

public interface RequestManager {
    void initHttp(InitParam param, Context mContext);

    String executeHttpRequest(HRequest request) throws Exception;

    HRequest buildHRequest(ExecuteParam param);
}
