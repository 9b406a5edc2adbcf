/*
 * Each address is the H5 prefix from GlobalUtils followed by a fixed agreement page path, so
 * changing the prefix moves both pages.
 */
package com.health.aisportcoach.util;

import android.content.Context;

/**
 * Addresses of the agreement pages shown in the in-app browser.
 */
public class Constants {

    /**
     * 隐私政策
     */
    public static String getPolicyUrl(Context context) {
        return GlobalUtils.getH5PreUrl() + "agreement/privacy-policy.html";
    }

    /**
     * AI运动教练用户服务协议
     */
    public static String getAISportUrl(Context context) {
        return GlobalUtils.getH5PreUrl() + "agreement/user-agreement.html";
    }
}
