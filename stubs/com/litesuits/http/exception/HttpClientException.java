// Small working replacement for LiteHttp's HttpClientException: the call failed on this side.
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
    public enum ClientException {
        UrlIsInvalid, SomethingOtherError
    }

    private final ClientException type;

    public HttpClientException(ClientException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ClientException getExceptionType() {
        return type;
    }
}
