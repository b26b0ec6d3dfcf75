/*
 * Handles an order-accepted push only when the stored login flag is set; otherwise the message is
 * dropped. The order id read in execute is kept in a field, so the later notify or sendBroadcast
 * call reached through onAccept can attach it.
 */
package com.quatetro.vehicleclient.component.receiver.command;

import android.content.Context;
import android.content.Intent;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.CurrentOrderDetailActivity;
import com.quatetro.vehicleclient.control.manager.ClientNotificationManager;
import com.quatetro.vehicleclient.model.bean.response.PushMessage;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

public class OrderAcceptCommand extends CommonCommand {
    private long orderId;

    @Override
    public void execute(Context context, PushMessage pMsg) {
        // The data payload must be a single number, since getAsLong throws on other elements. It
        // is read before the login check, so even dropped messages are parsed.
        orderId = pMsg.data.getAsLong();

        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        if (isLogin) {
            onAccept(context, pMsg);
        }
    }

    @Override
    protected void sendBroadcast(Context ctx, PushMessage pMsg) {
        Intent intent = createIntent(ctx, pMsg,
                "com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_ACCEPT", orderId);
        ctx.sendBroadcast(intent);
    }

    @Override
    protected void notify(Context ctx) {
        ClientNotificationManager
                .getInstance()
                .showOrderNotify(
                        ctx,
                        ctx.getString(R.string.notification_new_order),
                        CurrentOrderDetailActivity.class,
                        orderId);
    }
}
