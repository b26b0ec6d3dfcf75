/*
 * Handles broadcasts from a push service: a payload broadcast is parsed from JSON into a
 * PushMessage, and a client-id broadcast registers the device with the server. Event type 1 either
 * opens RecommendFriendsActivity at once, when AppManager has a current activity, or posts a
 * notification that opens it. Any other message goes to a command that SimpleCommandFactory builds
 * from the message type. Registration is skipped once the bindDevice preference is true; that flag
 * is set only after a reply with result 0, and non-200 replies are retried through the bindTimes
 * counter.
 */
package com.quatetro.vehicleclient.component.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.RecommendFriendsActivity;
import com.quatetro.vehicleclient.component.receiver.command.ICommandFactory;
import com.quatetro.vehicleclient.component.receiver.command.IPushCommand;
import com.quatetro.vehicleclient.component.receiver.command.SimpleCommandFactory;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.bean.response.PushMessage;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Counts non-200 registration replies for this receiver instance: failures take it 0→1
	 * (retry), 1→2 (retry), then 2→3 (stop), so there are at most three requests.
	 */
	private int bindTimes = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			onPushReceive(context, intent);
		}
	}

	private void onPushReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// getInt returns 0 when the key is missing, and 0 falls to the default branch.
		int action = bundle.getInt("action");
		switch (action) {
		// message payload arrived
		case 10001:
			handleGetMsgData(context, bundle);
			break;
		// client id assigned
		case 10002:
			handleGetClient(context, bundle);
			break;
		default:
			break;
		}
	}

	private void handleGetMsgData(Context context, Bundle bundle) {
		// The bytes are decoded with the platform default charset before Gson parsing.
		byte[] payload = bundle.getByteArray(PushFlag.PAYLOAD);
		if (payload != null) {
			String message = new String(payload);
			PushMessage pMsg = GsonHelper
					.jsonToObject(message, PushMessage.class);
			// eventType is a boxed value, so the null check has to come before the == 1 comparison
			// unboxes it.
			if (pMsg.eventType != null && pMsg.eventType == 1) {
			    //推荐好友页面
				if(AppManager.getAppManager().currentActivity() != null){
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
					// activity.
					Intent intent = new Intent(context,RecommendFriendsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
				    // With no current activity, the screen is reached through a notification
				    // instead.
				    Intent n = new Intent(context,RecommendFriendsActivity.class);
				    n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				            Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // R.string.app_name serves as both request code and notification id, so a
			        // newer message replaces the earlier notification, and FLAG_UPDATE_CURRENT
			        // refreshes the existing PendingIntent.
			        PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, n, PendingIntent.FLAG_UPDATE_CURRENT);
			        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			        Notification note = new Notification.Builder(context)
			                .setSmallIcon(R.drawable.lg_launcher).setDefaults(Notification.DEFAULT_SOUND)
			                .setContentTitle(pMsg.title).setContentText(pMsg.description).setContentIntent(pi).build();
			        nm.notify(R.string.app_name, note);
				}
			} else {
				// Message types other than event type 1 are dispatched by pMsg.type.
				ICommandFactory factory = new SimpleCommandFactory();
				IPushCommand command = factory.create(pMsg.type);
				command.execute(context, pMsg);
			}
		}
	}

	private void handleGetClient(Context context, Bundle bundle) {
		String clientId = bundle.getString(PushFlag.CLIENT_ID);
		if (clientId != null) {
			bindDevice(context, clientId);
		}
	}

	private void bindDevice(final Context context, final String clientId) {

		final String phone = PreferenceUtils.getString("phone",
				"");
		final boolean bindDevice = PreferenceUtils.getBoolean(
				"bindDevice", false);
		// Once the flag is true, no request is sent for later client ids.
		if (!bindDevice) {
			String url = HttpSender
					.getTargetV1URL("bindDevice");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("deviceType", "3"));
			params.add(new BasicNameValuePair("cid", clientId));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			// The timestamp is added before the token is computed, so the token is built from a
			// list that includes the timestamp but not the token itself.
			params.add(new BasicNameValuePair("timestamp", String
					.valueOf(System.currentTimeMillis())));
			String token = SecurityUtils.getToken(params);
			params.add(new BasicNameValuePair("token", token));
			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
				@Override
				public void onResponse(HttpResponse response) {
					if (response.getStatusLine().getStatusCode() == 200) {
						try {
							String content = IoUtils.readInputStream(response
									.getEntity().getContent());
							JSONObject jo = new JSONObject(content);
							int result = jo.optInt("result");
							if (result == 0) {
								// Any other result leaves the flag false, so the next client-id
								// broadcast tries again.
								PreferenceUtils.putBoolean(
										"bindDevice", true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (++bindTimes < 3) {
						try {
							// Waits one second on the callback's thread, then repeats the whole
							// request with a fresh timestamp and token.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					    bindDevice(context, clientId);
					}
				}
				// Transport failures are neither counted nor retried.
				@Override
				public void onExcepiont(Exception ex) {
				}
			});
		}
	}

	/**
	 * Extra keys that the push broadcasts use for the payload bytes and the client id.
	 */
	interface PushFlag {
		String PAYLOAD = "payload";
		String CLIENT_ID = "clientid";
	}
}
