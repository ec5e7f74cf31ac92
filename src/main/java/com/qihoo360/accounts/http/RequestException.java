/*
 * Carries an int code next to the message: either an HTTP status or one of the 201xx codes set by
 * HttpGetRequest and HttpPostRequest.
 */
package com.qihoo360.accounts.http;

/**
 * 
 * This exception is a general exception of the request failure.
 * 
 * 
 */
public final class RequestException extends Exception {

    private static final long serialVersionUID = 7698630310529292336L;

    private final int errorCode;

    public RequestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public RequestException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * StringTask and ByteArrayTask pass this value to onError.
     */
    public final int getErrorCode() {
        return errorCode;
    }
}
