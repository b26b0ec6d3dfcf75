/*
 * Request body that binds a phone number to a device type and a client id, with a token computed
 * from those fields plus the inherited app key and timestamp.
 */
package com.quatetro.vehicleclient.model.bean.request;

import com.quatetro.vehicleclient.utils.SecurityUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedList;
import java.util.List;

public class BindDeviceRequest extends RequestBean {
    private String phone;
    private String deviceType;
    private String cid;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * 根据参数生成token
     */
    public String getToken() {
        // The list is built in a fixed order: phone, deviceType, cid, appKey, timestamp.
        // setTimestamp must run first or the timestamp is null, and the result is not stored, so
        // the caller passes it to setToken.
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("deviceType", deviceType));
        params.add(new BasicNameValuePair("cid", cid));
        params.add(new BasicNameValuePair("appKey", appKey));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        return SecurityUtils.getToken(params);
    }
}
