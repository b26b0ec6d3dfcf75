// Small working replacement for xUtils 2's BaseException: common checked base of the xUtils exceptions.
package com.lidroid.xutils.exception;

public class BaseException extends Exception {
    public BaseException(String msg) {
        super(msg);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
