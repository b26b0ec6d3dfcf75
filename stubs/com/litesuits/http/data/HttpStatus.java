// Small working replacement for LiteHttp's HttpStatus: the status line of an answer.
package com.litesuits.http.data;

public class HttpStatus {
    private final int code;
    private final String description;

    public HttpStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + " " + description;
    }
}
