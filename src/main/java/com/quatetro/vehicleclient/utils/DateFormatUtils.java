/*
 * Formats epoch milliseconds with a given pattern; a fresh SimpleDateFormat per call avoids
 * sharing one across threads.
 */
package com.quatetro.vehicleclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
