/*
 * Holds the app key sent with upload requests and the upload result's status code.
 */
package com.quatetro.vehicleclient.utils;

/**
 * 上传请求的公共参数
 */
public class BaseParams {
    public String appKey = "YOUR_APP_KEY";

    /**
     * 上传接口返回结果, code为0表示成功
     */
    public static class ApiResult {
        public int code;
    }
}
