/*
 * Contract for opening an activity, possibly forwarding named extras from an intent.
 */
package com.quatetro.vehicleclient.component.receiver.comfirm;

import android.content.Context;
import android.content.Intent;

public interface IConfirm {
    void confirm(Context context, Class<?> cls, Intent intent, String... extras);
}
