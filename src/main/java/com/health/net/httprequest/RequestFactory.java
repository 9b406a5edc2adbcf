package com.health.net.httprequest;

import com.health.net.httprequest.okhttp.OkhttpManager;

public class RequestFactory {

    /**
     * Only 0 maps to a manager; any other value returns null, so callers must check.
     */
    public static RequestManager getRequestManager(int reqestBy) {
        RequestManager requestManager = null;
        switch (reqestBy) {
            // 0: OkHttp
            case 0:
                requestManager = OkhttpManager.getInstance();
                break;

        }
        return requestManager;
    }
}
