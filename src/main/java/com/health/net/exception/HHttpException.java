/*
 * Checked IOException that carries a numeric code; OkhttpManager throws it with the HTTP status
 * code whenever a response is not successful.
 */
package com.health.net.exception;

import java.io.IOException;

public class HHttpException extends IOException {
    /**
     * Public and mutable; every constructor sets it before returning.
     */
    public int errorCode;

    public HHttpException(int code) {
        this.errorCode = code;
    }

    public HHttpException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public HHttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }
}
