/*
 * Base request body carrying the app key, a timestamp and a token, which subclasses such as
 * BindDeviceRequest use when computing their token.
 */
package com.quatetro.vehicleclient.model.bean.request;

/**
 * JSON请求体基类
 */
public class RequestBean {
    protected String appKey = "YOUR_APP_KEY";
    protected String timestamp;
    protected String token;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
