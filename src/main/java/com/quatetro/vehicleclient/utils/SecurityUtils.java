/*
 * Signs request parameters. getToken copies the pairs, sorts them by name and joins them as
 * name=value separated by '&'. It then returns the lowercase hex MD5 of that text's UTF-8 bytes.
 */
package com.quatetro.vehicleclient.utils;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityUtils {

    /**
     * 根据参数生成token: 参数按名称排序后拼成 name=value&...,取其MD5
     */
    public static String getToken(List<NameValuePair> params) {
        // Sorting a copy leaves the caller's list in its original order.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // Names compare with String.compareTo, which is case-sensitive. Collections.sort
                // is stable, so equal names keep their input order.
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is appended as the text "null", and values are not URL-encoded. For
            // example, phone=1 and appKey=k give "appKey=k&phone=1".
            sb.append(pair.getName()).append('=').append(pair.getValue());
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0..255, so each byte yields exactly two hex
                // digits and the token is 32 characters long.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked. The Java platform is required to
            // provide MD5 and UTF-8.
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
