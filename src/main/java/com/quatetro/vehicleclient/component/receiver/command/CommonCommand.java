/*
 * Base for push-message commands. The shown commands call onAccept from execute, and it chooses
 * between a system notification when the app is in the background and an in-app broadcast when an
 * activity is in front. Broadcast intents carry the message title and description, plus optional
 * order id and total cost numbers. getIntentClass picks the screen a notification opens from the
 * stored agreement and login flags.
 */
package com.quatetro.vehicleclient.component.receiver.command;

import android.content.Context;
import android.content.Intent;

import com.quatetro.vehicleclient.component.activity.ActiveMessageActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.ServiceAgreementActivity;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.bean.response.PushMessage;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Utils;

public abstract class CommonCommand implements IPushCommand {

    /**
     * When the app is in the foreground but the app manager tracks no current activity, the
     * message is dropped, with neither a notification nor a broadcast.
     */
    protected void onAccept(Context ctx, PushMessage pMsg) {
        if (Utils.isRunningInBackground(ctx)) {
            notify(ctx);
        } else if (AppManager.getAppManager().currentActivity() != null) {
            sendBroadcast(ctx, pMsg);
        }
    }

    protected abstract void notify(Context ctx);

    protected abstract void sendBroadcast(Context ctx, PushMessage pMsg);

    protected void send(Context ctx, PushMessage pMsg, String action) {
        Intent intent = createIntent(ctx, pMsg, action);
        ctx.sendBroadcast(intent);
    }

    protected Intent createIntent(Context ctx, PushMessage pMsg, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("title", pMsg.title);
        intent.putExtra("message", pMsg.description);
        return intent;
    }

    /**
     * Values are stored by position under orderId and then totalCost. A null array, or more than
     * two values, adds only title and message. Number is Serializable, so receivers read these as
     * serializable extras, not primitive ones.
     */
    protected Intent createIntent(Context ctx, PushMessage pMsg, String action, Number... extras) {
        Intent intent = new Intent(action);
        intent.putExtra("title", pMsg.title);
        intent.putExtra("message", pMsg.description);

        if (extras != null) {
            switch (extras.length) {
                case 1:
                    intent.putExtra("orderId", extras[0]);
                    break;
                case 2:
                    intent.putExtra("orderId", extras[0]);
                    intent.putExtra("totalCost", extras[1]);
                    break;
            }
        }
        return intent;
    }

    /**
     * A false agreement flag gives ServiceAgreementActivity whatever the login flag says.
     */
    protected Class<?> getIntentClass() {
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        boolean isAgreed = PreferenceUtils.getBoolean("isAgreed", false);
        return isAgreed ? (isLogin ? ActiveMessageActivity.class : LoginActivity.class)
                : ServiceAgreementActivity.class;
    }
}
