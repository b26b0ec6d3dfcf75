/*
 * Routes the user by stored flags: the service agreement screen if it is not yet accepted,
 * otherwise the login screen or the message screen depending on the login flag. The confirm method
 * does not read its class, intent or extras arguments.
 */
package com.quatetro.vehicleclient.component.receiver.comfirm;

import android.content.Context;
import android.content.Intent;

import com.quatetro.vehicleclient.component.activity.ActiveMessageActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.ServiceAgreementActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

public class CheckLoginConfirm extends CommonConfirm implements IConfirm {
    @Override
    public void confirm(Context context, Class<?> cls, Intent intent, String... extras) {
        boolean isAgreed = PreferenceUtils.getBoolean("isAgreed", false);
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        // Agreement is checked first, so the login flag has no effect until the agreement flag is
        // true.
        if (isAgreed) {
            if (isLogin) {
                go(context, ActiveMessageActivity.class);
            } else {
                go(context, LoginActivity.class);
            }
        } else {
            go(context, ServiceAgreementActivity.class);
        }
    }
}
