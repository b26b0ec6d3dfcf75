/*
 * Checks three helper rules with JUnit: Result picks the resultStatus value out of a braced pay
 * answer, TimeUtil and DateFormatUtils turn a date into text and back through one pattern, and
 * SecurityUtils.getToken signs name-value pairs. Each test builds its input inline and shares no
 * state.
 */
package com.quatetro.vehicleclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** The rules the pay screens, the date labels and the signed requests rest on. */
public class RulesTest {

    @Test
    public void alipayResultStatusIsReadFromItsBraces() {
        assertEquals("9000", new Result("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}").resultStatus);
        // The key need not come first, and a memo with other text in its braces does not disturb
        // the read.
        assertEquals("6001", new Result("memo={用户中途取消};resultStatus={6001};result={}").resultStatus);
        // Empty and null answers both give an empty status, not null or an exception.
        assertEquals("", new Result("").resultStatus);
        assertEquals("", new Result(null).resultStatus);
    }

    @Test
    public void datesAreFormattedAndParsedBackInTheSamePattern() {
        long t = TimeUtil.parseTime("yyyy-MM-dd HH:mm", "2015-06-01 14:30");
        assertEquals("2015-06-01 14:30", DateFormatUtils.format(t, "yyyy-MM-dd HH:mm"));
        assertEquals("14:30", TimeUtil.getTime("HH:mm", t));
        // Text that does not fit the pattern gives 0 instead of throwing.
        assertEquals(0, TimeUtil.parseTime("yyyy-MM-dd HH:mm", "今天"));
    }

    @Test
    public void theTokenSignsTheParametersWhateverTheirOrder() {
        NameValuePair phone = new BasicNameValuePair("phone", "13900000000");
        NameValuePair key = new BasicNameValuePair("appKey", "YOUR_APP_KEY");
        String token = SecurityUtils.getToken(Arrays.asList(phone, key));
        assertEquals(token, SecurityUtils.getToken(Arrays.asList(key, phone)));
        assertEquals(32, token.length());
        // Changing one digit in a single value must change the token.
        assertNotEquals(token, SecurityUtils.getToken(Arrays.asList(key, new BasicNameValuePair("phone", "13900000001"))));
    }
}
