/*
 * Stream helpers: read a whole stream into one UTF-8 string, close a resource while swallowing any
 * failure, and turn a bitmap into a readable PNG stream held entirely in memory.
 */
package com.quatetro.vehicleclient.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /**
     * 读取输入流的全部内容(UTF-8)
     */
    public static String readInputStream(InputStream in) throws IOException {
        // Bytes are collected first and decoded once at the end. A multi-byte UTF-8 character
        // split across two 4096-byte reads therefore still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    public static void close(Closeable closeable) {
        // A null argument does nothing, and a failing close only prints its stack trace, so this
        // can run in a finally block without another try.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片转为PNG输入流
     */
    public static InputStream bitmap2InputStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores quality for this format; the encoded image
        // is held in memory in full.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
