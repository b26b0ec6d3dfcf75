// Small working replacement for LiteHttp's Response: status, body text and failure of one call.
package com.litesuits.http.response;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpException;

public class Response {
    private final HttpStatus status;
    private final String string;
    private HttpException exception;

    public Response(HttpStatus status, String string, HttpException exception) {
        this.status = status;
        this.string = string;
        this.exception = exception;
    }

    public HttpStatus getHttpStatus() {
        return status;
    }

    public String getString() {
        return string;
    }

    public HttpException getException() {
        return exception;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }
}
