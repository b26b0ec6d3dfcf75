/*
 * Opens the requested class directly, with no agreement or login check, and forwards up to two
 * named extras from data.
 */
package com.quatetro.vehicleclient.component.receiver.comfirm;

import android.content.Context;
import android.content.Intent;

public class WithoutCheckConfirm extends CommonConfirm implements IConfirm {
    @Override
    public void confirm(Context context, Class<?> cls, Intent data, String... extras) {
        go(context, cls, data, extras);
    }
}
