// Small working replacement for LiteHttp's HttpMethod.
package com.litesuits.http.request.param;

public enum HttpMethod {
    Get, Post
}
