// Small working replacement for LiteHttp's HttpServerException: the server answered with an error status.
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
    public enum ServerException {
        ServerRejectClient, ServerInnerError
    }

    private final ServerException type;
    private final HttpStatus status;

    public HttpServerException(HttpStatus status) {
        super(String.valueOf(status), null);
        this.type = status.getCode() >= 500 ? ServerException.ServerInnerError : ServerException.ServerRejectClient;
        this.status = status;
    }

    public ServerException getExceptionType() {
        return type;
    }

    public HttpStatus getHttpStatus() {
        return status;
    }
}
