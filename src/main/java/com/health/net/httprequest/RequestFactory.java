/*
 * Maps a request-library constant to a RequestManager; only RenlaRioHttp.HttpType.Okhttp is
 * handled, which returns the shared OkhttpManager singleton.
 */
package com.health.net.httprequest;

import com.health.net.RenlaRioHttp;
import com.health.net.httprequest.okhttp.OkhttpManager;

public class RequestFactory {

    public static RequestManager getRequestManager(int reqestBy) {
        RequestManager requestManager = null;
        switch (reqestBy) {
            case RenlaRioHttp.HttpType.Okhttp:
                requestManager = OkhttpManager.getInstance();
                break;

        }
        // Any other value skips every case and returns null.
        return requestManager;
    }
}
