/*
 * Formats milliseconds as text and parses text back to milliseconds, using a caller-given
 * SimpleDateFormat pattern with the China locale and the default time zone.
 */
package com.quatetro.vehicleclient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getTime(String pattern, long millis) {
        // A new formatter is created per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * @return 毫秒数, 无法解析时为0
     */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 is also a valid instant, the epoch, so callers cannot tell it apart from a failed
            // parse.
            return 0;
        }
    }
}
