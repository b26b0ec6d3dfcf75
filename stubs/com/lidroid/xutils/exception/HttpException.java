// Small working replacement for xUtils 2's HttpException: a failed request (I/O error or non-2xx status).
package com.lidroid.xutils.exception;

public class HttpException extends BaseException {
    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
