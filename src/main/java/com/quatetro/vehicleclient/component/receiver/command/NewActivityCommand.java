/*
 * Handles a new-activity push by always passing it to onAccept. A background app gets an active
 * notification that opens the screen from getIntentClass. A foreground app gets a
 * NEW_ACTIVITY_ARRIVED broadcast carrying title and message.
 */
package com.quatetro.vehicleclient.component.receiver.command;

import android.content.Context;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.manager.ClientNotificationManager;
import com.quatetro.vehicleclient.model.bean.response.PushMessage;

public class NewActivityCommand extends CommonCommand {

    @Override
    public void execute(Context context, PushMessage pMsg) {
        onAccept(context, pMsg);
    }

    @Override
    protected void sendBroadcast(Context ctx, PushMessage pMsg) {
        send(ctx, pMsg, "com.easymin.daijia.consumer.feimaxingclient.view.activity.NEW_ACTIVITY_ARRIVED");
    }

    @Override
    protected void notify(Context ctx) {
        ClientNotificationManager
                .getInstance()
                .showActiveNotify(ctx, ctx.getString(R.string.notification_new_active), getIntentClass());
    }
}
