/*
 * Shows a toast telling the user that the payment plug-in cannot be installed and the payment is
 * unfinished.
 */
package com.quatetro.vehicleclient.control.manager;

import android.content.Context;

import com.quatetro.vehicleclient.utils.ToastUtil;

/**
 * 银联支付控件
 */
public class UnionPayManager {

    /**
     * 安装银联支付控件. 本应用未附带控件安装包, 只提示用户.
     */
    public static void installUnionApk(Context context) {
        ToastUtil.showMessage(context, "无法安装银联支付控件,支付未完成");
    }
}
