/*
 * Extracts the resultStatus value from a raw payment result string. resultStatus stays empty when
 * the input is null or the key or its closing brace is missing.
 */
package com.quatetro.vehicleclient.utils;

/**
 * 支付宝支付结果: resultStatus={..};memo={..};result={..}
 */
public class Result {
    private static final String KEY_STATUS = "resultStatus={";

    public String resultStatus = "";

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        int start = raw.indexOf(KEY_STATUS);
        if (start >= 0) {
            start += KEY_STATUS.length();
            // For example, "resultStatus={42};memo={}" puts start just after the '{' and end at
            // the first '}' after it, so resultStatus becomes "42".
            int end = raw.indexOf('}', start);
            if (end >= 0) {
                resultStatus = raw.substring(start, end);
            }
        }
    }
}
