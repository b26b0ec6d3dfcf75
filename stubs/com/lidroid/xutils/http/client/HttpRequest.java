// Small working replacement for xUtils 2's HttpRequest: only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only GET and POST exist in this stub; xUtils's HttpMethod also has PUT, DELETE and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
