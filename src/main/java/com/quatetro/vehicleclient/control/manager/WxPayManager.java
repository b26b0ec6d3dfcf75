/*
 * Single shared instance that answers every payment request with a toast saying the payment is
 * unfinished. init() stores the application context used for that toast, so it must run before
 * sendPayReq.
 */
package com.quatetro.vehicleclient.control.manager;

import android.content.Context;

import com.quatetro.vehicleclient.ClientApp;
import com.quatetro.vehicleclient.utils.ToastUtil;

/**
 * 微信支付. 本应用未集成微信SDK, 发起支付时只提示支付未完成.
 */
public class WxPayManager {
    private static final WxPayManager instance = new WxPayManager();
    private Context context;

    private WxPayManager() {
    }

    public static WxPayManager getInstance() {
        return instance;
    }

    public void init() {
        context = ClientApp.getCtx();
    }

    /**
     * @param prepayId 服务器返回的预支付单号
     */
    public void sendPayReq(String prepayId) {
        ToastUtil.showMessage(context, "暂不支持微信支付,支付未完成");
    }
}
