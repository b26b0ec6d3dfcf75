// Small working replacement for LiteHttp's HttpException: base of the failures of a call.
package com.litesuits.http.exception;

public abstract class HttpException extends Exception {
    protected HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
