/*
 * Callback pair receiving a request's response text or JSON error string.
 */
package com.health.videoplay.util;

public interface IResultListener {
    public void onComplete(String result);

    public void onError(String error);
}
