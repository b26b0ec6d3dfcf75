// Stand-in for the UnionPay plugin's UPPayAssistEx (a payment service, not served): startPay() reports the plugin
// present (0) and then hands the calling Activity, on the main thread, onActivityResult(10, RESULT_OK, data) with
// data's extra "pay_result" = "cancel": the payment was not made. Only a test may call setAnswerPaid(true) to get
// "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    private static boolean answerPaid;

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final Intent data = new Intent().putExtra("pay_result", answerPaid ? "success" : "cancel");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        m.setAccessible(true);
                        m.invoke(activity, 10, Activity.RESULT_OK, data);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        return PLUGIN_VALID;
    }
}
