/*
 * Request parameters for registering a phone number, signed with a token built from the phone and
 * the appKey field inherited from BaseParams.
 */
package com.quatetro.vehicleclient.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedList;
import java.util.List;

public class RegisterParams extends BaseParams {
    public String phone;

    public RegisterParams(String phone) {
        this.phone = phone;
    }

    /**
     * 根据参数生成token
     */
    public String getToken() {
        // Only phone and appKey go into the token. SecurityUtils.getToken sorts them by name, so
        // the order they are added here does not matter.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("appKey", appKey));
        return SecurityUtils.getToken(params);
    }
}
