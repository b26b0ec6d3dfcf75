// Small working replacement for LiteHttp's HttpNetException: the network failed.
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
    public enum NetException {
        NetworkError
    }

    private final NetException type;

    public HttpNetException(NetException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public NetException getExceptionType() {
        return type;
    }
}
