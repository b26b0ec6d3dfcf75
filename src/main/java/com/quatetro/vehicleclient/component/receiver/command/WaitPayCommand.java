/*
 * Handles a wait-for-payment push whose data is a JSON object holding orderId and totalCost; both
 * are kept in fields for the later notify or broadcast. In the background it shows a completion
 * notification that opens the pay page. In the foreground it broadcasts ORDER_COMPLETE with both
 * values.
 */
package com.quatetro.vehicleclient.component.receiver.command;

import android.content.Context;
import android.content.Intent;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.component.activity.CarHousePayPageActivity;
import com.quatetro.vehicleclient.control.manager.ClientNotificationManager;
import com.quatetro.vehicleclient.model.bean.response.PushMessage;

public class WaitPayCommand extends CommonCommand {
    private long orderId;
    private double totalCost;

    @Override
    public void execute(Context context, PushMessage pMsg) {
        JsonObject jsonObject = pMsg.data.getAsJsonObject();

        // A missing key makes get return null, so either line throws before onAccept runs and
        // nothing is shown.
        orderId = jsonObject.get("orderId").getAsLong();
        totalCost = jsonObject.get("totalCost").getAsDouble();

        onAccept(context, pMsg);
    }

    @Override
    protected void sendBroadcast(Context ctx, PushMessage pMsg) {
        // orderId and totalCost are boxed and go through the two-value case of createIntent.
        Intent intent = createIntent(ctx, pMsg,
                "com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_COMPLETE", orderId, totalCost);
        ctx.sendBroadcast(intent);
    }

    @Override
    protected void notify(Context ctx) {
        ClientNotificationManager
                .getInstance()
                .showCompleteNotify(
                        ctx,
                        ctx.getString(R.string.notification_wait_pay),
                        orderId,
                        totalCost,
                        CarHousePayPageActivity.class);
    }
}
