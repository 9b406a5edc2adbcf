/*
 * Generic wrapper whose payload type is chosen per call; only resData has a getter.
 */
package com.health.net.bean;

/**
 * Response envelope: signature, server time and the payload.
 */
public class BaseBean<T> {
    private String sign;
    private String timestamp;
    private T resData;

    public T getResData() {
        return resData;
    }
}
