// Stand-in for the Alipay SDK's PayTask (a payment service, not served): pay() answers that the payment was not
// made (resultStatus 6001, cancelled). Only a test may call setAnswerPaid(true) to get the success answer (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * This stub gives a fixed answer, while Alipay's PayTask carries out the payment.
     */
    public String pay(String orderInfo) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
