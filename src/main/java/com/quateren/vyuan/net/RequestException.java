package com.quateren.vyuan.net;

/**
 * A failed request. The error code is the HTTP status, or 0 for a local failure.
 */
public class RequestException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RequestException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
