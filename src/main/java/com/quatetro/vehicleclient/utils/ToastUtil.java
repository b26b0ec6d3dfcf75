/*
 * Shows the message as a short-duration toast. Like any Toast, it must be called on a thread with
 * a Looper.
 */
package com.quatetro.vehicleclient.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
