// Small working replacement for LiteHttp's HttpExceptionHandler: sends a failure to the method for its kind.
package com.litesuits.http.response.handler;

import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;

public abstract class HttpExceptionHandler {

    public HttpExceptionHandler handleException(Exception e) {
        if (e instanceof HttpServerException) {
            HttpServerException se = (HttpServerException) e;
            onServerException(se, se.getExceptionType(), se.getHttpStatus());
        } else if (e instanceof HttpNetException) {
            HttpNetException ne = (HttpNetException) e;
            onNetException(ne, ne.getExceptionType());
        } else {
            HttpClientException ce = e instanceof HttpClientException ? (HttpClientException) e
                    : new HttpClientException(HttpClientException.ClientException.SomethingOtherError, e);
            onClientException(ce, ce.getExceptionType());
        }
        return this;
    }

    protected abstract void onClientException(HttpClientException e, HttpClientException.ClientException type);

    protected abstract void onNetException(HttpNetException e, HttpNetException.NetException type);

    protected abstract void onServerException(HttpServerException e, HttpServerException.ServerException type,
                                              HttpStatus status);
}
