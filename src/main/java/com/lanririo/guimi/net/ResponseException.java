package com.lanririo.guimi.net;

/**
 * A failed request, with the message the user is shown.
 */
public class ResponseException extends Exception {
    public int code;
    public String message;

    public ResponseException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }
}
