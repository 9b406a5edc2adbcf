/*
 * Carries business-level failures such as an empty resData or a non-success retInfo;
 * ExceptionProcessUtil returns its message unchanged.
 */
package com.health.aisportcoach.util.retrofit;

public class NetWorkThrowable extends Throwable {
    public NetWorkThrowable() {
        super();
    }

    public NetWorkThrowable(String message) {
        super(message);
    }

    public NetWorkThrowable(String message, Throwable cause) {
        super(message, cause);
    }

    public NetWorkThrowable(Throwable cause) {
        super(cause);
    }

    public NetWorkThrowable(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
