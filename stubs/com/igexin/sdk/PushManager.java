// Stand-in for the Getui push SDK's PushManager (a push service, not served). Pushes reach the app as Getui
// delivers them: a broadcast to this package with action "com.igexin.sdk.action.feimaxingclient" and the int extra
// "action": 10002 with the String "clientid" after initialize(), 10001 with the byte[] "payload" from sendPayload().
// The client id is made once per install and kept in the preferences file "getui".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    public static final String ACTION = "com.igexin.sdk.action.feimaxingclient";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public boolean setHeartbeatInterval(Context context, int seconds) {
        return true;
    }

    public String getClientid(Context context) {
        return context.getSharedPreferences("getui", Context.MODE_PRIVATE).getString("clientid", null);
    }

    // delivers a pushed message (the JSON text the push server would send) the way Getui does
    public void sendPayload(Context context, String json) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }
}
