/*
 * Null-safe string checks, where null and whitespace-only strings count as blank, plus trimming
 * that turns null into an empty string.
 */
package com.quatetro.vehicleclient.utils;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }
}
