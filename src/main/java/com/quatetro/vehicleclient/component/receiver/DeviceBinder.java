/*
 * Sends this device's push client id to the server together with the stored phone number, unless
 * the "bindDevice" preference is already true. bindDevice builds the request with setupBindRequest
 * and passes it to the shared HttpHelper. One callback field serves every request this instance
 * makes.
 */
package com.quatetro.vehicleclient.component.receiver;

import android.content.Context;

import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.model.bean.request.BindDeviceRequest;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public class DeviceBinder {

    /**
     * On failure, the message and stack trace are logged. On success, the response body is read
     * but nothing further is done with it.
     */
    RequestCallBack<String> callback = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            LogUtils.d(msg);
            error.printStackTrace();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            String result = responseInfo.result;
        }
    };

    public void bindDevice(Context context, String clientId) {

        // The phone number defaults to an empty string when none is stored.
        String phone = PreferenceUtils.getString("phone", "");
        boolean bindDevice = PreferenceUtils.getBoolean("bindDevice", false);

        if (!bindDevice) {
            BindDeviceRequest request = this.setupBindRequest(clientId, phone);
            HttpHelper.getInstance().doRequest(request, callback, Constants.Url.URL_BIND_DEVICE);
        }
    }

    private BindDeviceRequest setupBindRequest(String clientId, String phone) {

        BindDeviceRequest request = new BindDeviceRequest();
        request.setPhone(phone);
        request.setDeviceType("3");
        request.setCid(clientId);
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // The other fields are filled before getToken is called, and its result is then written
        // back as the request's token.
        String token = request.getToken();
        request.setToken(token);

        return request;
    }
}
