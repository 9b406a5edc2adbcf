/*
 * Plain mutable holder that a request sender fills through setters before sending; it has no
 * behavior of its own, and its maps are kept and returned by reference as given.
 */
package com.health.net.parame;

import java.util.Map;

/**
 * One request as sent: type (get/post), full url, headers, parameters and body media type.
 */
public class HRequest {
    private int type;
    private String url;
    private Map<String, String> header;
    private Map<String, Object> param;
    /**
     * Only read through getMediaType, so every HRequest carries this JSON UTF-8 body type.
     */
    private String mediaType = "application/json; charset=utf-8";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public String getMediaType() {
        return mediaType;
    }
}
