// Small working replacement for xUtils 2's HttpHandler: the handle HttpUtils.send returns (callers only keep it).
package com.lidroid.xutils.http;

/**
 * This stub has no cancel(), unlike xUtils, whose handler can cancel its request.
 */
public class HttpHandler<T> {
}
