/*
 * Turns order and notice broadcasts into a confirm dialog over the current foreground activity.
 * Notice and activity broadcasts use CheckLoginConfirm with no target screen. Accept and arrive
 * broadcasts target CurrentOrderDetailActivity with the "orderId" key. Completion targets
 * CarHousePayPageActivity with "orderId" and "totalCost". The chosen IConfirm is stored in a field
 * and read only when the button is pressed, so it is whichever strategy the latest broadcast set.
 */
package com.quatetro.vehicleclient.component.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.CarHousePayPageActivity;
import com.quatetro.vehicleclient.component.activity.CurrentOrderDetailActivity;
import com.quatetro.vehicleclient.component.receiver.comfirm.CheckLoginConfirm;
import com.quatetro.vehicleclient.component.receiver.comfirm.IConfirm;
import com.quatetro.vehicleclient.component.receiver.comfirm.WithoutCheckConfirm;
import com.quatetro.vehicleclient.control.manager.AppManager;

public class OrderStatusReceiver extends BroadcastReceiver {

    private AlertDialog.Builder builder;
    private IConfirm mConfirm;
    private String mAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            mAction = intent.getAction();

            // Broadcasts with any other action set nothing and show no dialog.
            if(mAction.equals("com.easymin.daijia.consumer.feimaxingclient.view.activity.NEW_NOTICE_ARRIVED") || mAction.equals("com.easymin.daijia.consumer.feimaxingclient.view.activity.NEW_ACTIVITY_ARRIVED")){
                mConfirm = new CheckLoginConfirm();
                // With a null class and no keys, the strategy gets an empty key array.
                showAlertDia(context, intent, null);
            }else if(mAction.equals("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_ACCEPT") || mAction.equals("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_ARRIVE")){
                mConfirm = new WithoutCheckConfirm();
                showAlertDia(context, intent, CurrentOrderDetailActivity.class, "orderId");
            }else if(mAction.equals("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_COMPLETE")){
                mConfirm = new WithoutCheckConfirm();
                showAlertDia(context, intent, CarHousePayPageActivity.class,"orderId","totalCost");
            }
        }
    }

    /**
     * Title and message come from the "title" and "message" extras. The dialog is built on
     * AppManager's current activity rather than ctx, because a dialog needs an activity window.
     * When no activity is current, nothing is shown. Exceptions are printed and not rethrown out
     * of onReceive.
     */
    public <T> void showAlertDia(final Context ctx, final Intent intent, final Class<T> cls, final String... keys){
        if(intent != null) {
            try {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                if(AppManager.getAppManager().currentActivity() != null) {
                    builder = new AlertDialog.Builder(AppManager
                            .getAppManager().currentActivity());
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(ctx.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(mConfirm != null){
                                // The strategy receives the original broadcast intent along with
                                // the target class and the key names chosen in onReceive.
                                mConfirm.confirm(ctx, cls, intent, keys);
                            }
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissDia(){
        // Acts only after showAlertDia has stored a builder.
        if(builder != null){
            AlertDialog dia = builder.create();
            dia.dismiss();
        }
    }
}
