/*
 * Holds the result code and message that payloads extend. It is Serializable, so payloads can be
 * kept through CacheManager.saveCache.
 */
package com.health.net.bean;

import java.io.Serializable;

/**
 * Payload base: the business result code ("SUCCESS" on success) and its message.
 */
public class BaseDataBean implements Serializable {
    private String retCode;
    private String retInfo;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }
}
