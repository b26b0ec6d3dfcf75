/*
 * Shared helpers that start an activity of a given class. The intent is built with the app
 * manager's current activity as its source, but the activity is launched through the passed
 * context.
 */
package com.quatetro.vehicleclient.component.receiver.comfirm;

import android.content.Context;
import android.content.Intent;

import com.quatetro.vehicleclient.control.manager.AppManager;

public abstract class CommonConfirm {
    public <T> void go(Context context, Class<T> cls) {
        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), cls);
        context.startActivity(intent);
    }

    /**
     * Copies at most two named serializable extras from data into the new intent. With zero names,
     * or with more than two (for example three), nothing is copied.
     */
    public <T> void go(Context context, Class<T> cls, Intent data, String... extras) {
        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), cls);

        switch (extras.length) {
            case 1:
                intent.putExtra(extras[0], data.getSerializableExtra(extras[0]));
                break;
            case 2:
                intent.putExtra(extras[0], data.getSerializableExtra(extras[0]));
                intent.putExtra(extras[1], data.getSerializableExtra(extras[1]));
                break;
        }

        context.startActivity(intent);
    }
}
