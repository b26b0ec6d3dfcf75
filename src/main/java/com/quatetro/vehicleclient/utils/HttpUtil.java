/*
 * Lazily creates one shared HttpUtils; synchronized so concurrent first calls still create a
 * single instance.
 */
package com.quatetro.vehicleclient.utils;

import com.lidroid.xutils.HttpUtils;

public class HttpUtil {
    private static HttpUtils httpUtils;

    public static synchronized HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }
}
