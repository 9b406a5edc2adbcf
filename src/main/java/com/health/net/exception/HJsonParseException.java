/*
 * Unchecked exception with the four usual constructor forms (none, message, message plus cause,
 * cause), so callers never have to declare it.
 */
package com.health.net.exception;

public class HJsonParseException extends RuntimeException {

    public HJsonParseException() {
    }

    public HJsonParseException(String message) {
        super(message);
    }

    public HJsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public HJsonParseException(Throwable cause) {
        super(cause);
    }
}
