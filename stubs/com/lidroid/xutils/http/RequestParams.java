// Small working replacement for xUtils 2's RequestParams: query-string and form parameters, or a whole body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    public final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    public HttpEntity bodyEntity;

    public void addQueryStringParameter(List<NameValuePair> pairs) {
        queryParams.addAll(pairs);
    }

    public void addBodyParameter(List<NameValuePair> pairs) {
        bodyParams.addAll(pairs);
    }

    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }
}
