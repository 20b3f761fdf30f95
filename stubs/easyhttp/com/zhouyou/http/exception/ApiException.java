package com.zhouyou.http.exception;

/**
 * Stand-in for EasyHttp's error: a failed call, or a body that could not be read.
 */
public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        // Unlike EasyHttp's ApiException, no error code is kept: only the cause and its message.
        super(cause.getMessage(), cause);
    }
}
