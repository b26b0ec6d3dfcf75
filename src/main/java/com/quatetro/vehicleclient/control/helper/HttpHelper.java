/*
 * Sends the app's HTTP requests through xUtils, with results arriving via the caller's
 * RequestCallBack. doRequest serialises a RequestBean with GsonHelper into a UTF-8 JSON body and
 * POSTs it on the HttpUtils taken at construction. The two doGet overloads fetch a handle from
 * HttpUtil on each call and send a GET, optionally with query parameters. Each method sends
 * nothing when the URL is null or empty.
 */
package com.quatetro.vehicleclient.control.helper;

import android.text.TextUtils;

import com.quatetro.vehicleclient.model.bean.request.RequestBean;
import com.quatetro.vehicleclient.utils.HttpUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

/**
 * 网络访问操作封装类
 */
public class HttpHelper {
    private static HttpHelper instance = null;
    private HttpUtils httpUtils = null;

    private HttpHelper() {
        // Taken once here and reused by every doRequest call.
        httpUtils = HttpUtil.getHttpUtils();
    }

    public static HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    /**
     * 向服务器发起请求
     *
     * @param requestBean  请求体，以JSON发送
     * @param httpCallBack 回调
     * @param url          请求地址
     * @return 请求句柄，参数无效时为null
     */
    public <T> HttpHandler<T> doRequest(RequestBean requestBean, RequestCallBack<T> httpCallBack, String url) {
        // Returned as null when the bean is null or the URL is empty, so callers cannot track or
        // cancel a request that was never sent.
        HttpHandler<T> httpHandler = null;
        if (requestBean != null && !TextUtils.isEmpty(url)) {
            String requestJson = GsonHelper.objectToJson(requestBean);
            RequestParams requestParams = new RequestParams();
            StringEntity stringEntity;
            try {
                // Explicit UTF-8 keeps non-ASCII text in the JSON intact, and the content type
                // tells the server to parse the body as JSON.
                stringEntity = new StringEntity(requestJson, "UTF-8");
                stringEntity.setContentType("application/json");
                requestParams.setBodyEntity(stringEntity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The returned handle lets the caller cancel the request; results and errors come only
            // through httpCallBack.
            httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, httpCallBack);
        }
        return httpHandler;
    }


    /**
     * Unlike doRequest, no handle is returned, so this GET cannot be cancelled by the caller.
     */
    public <T> void doGet(RequestCallBack<T> httpCallBack, String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpUtils httpUtil = HttpUtil.getHttpUtils();
            httpUtil.send(HttpRequest.HttpMethod.GET, url, httpCallBack);
        }
    }

    public <T> void doGet(RequestCallBack<T> httpCallBack, String url, List<NameValuePair> queryStringParams) {
        if (!TextUtils.isEmpty(url)) {
            RequestParams requestParams = new RequestParams();
            // Each pair is appended to the URL's query string, e.g. [(id, 7)] on /car becomes
            // /car?id=7.
            requestParams.addQueryStringParameter(queryStringParams);
            HttpUtils httpUtil = HttpUtil.getHttpUtils();
            httpUtil.send(HttpRequest.HttpMethod.GET, url, requestParams, httpCallBack);
        }
    }
}
