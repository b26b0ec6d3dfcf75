/*
 * Stateless device and image helpers. They crop a bitmap into a round image and start a phone
 * call. They also check three fixed paths for an su file and report whether the app's process is
 * not in the foreground.
 */
package com.quatetro.vehicleclient.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class Utils {

    /**
     * 裁剪为直径 2*radius 的圆形图片
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bitmap, int radius) {
        // Example: radius 50 on a 300x200 bitmap gives side 200. src is then the centred square
        // (50,0)-(250,200), scaled into dst (0,0)-(100,100).
        int diameter = radius * 2;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Rect src = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        Rect dst = new Rect(0, 0, diameter, diameter);

        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The circle is drawn first as a mask. SRC_IN then keeps bitmap pixels only where the
        // circle is, and anti-aliasing smooths the rim.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 拨打电话
     */
    public static void call(Context context, String phone) {
        // ACTION_CALL dials immediately and requires the CALL_PHONE permission. Nothing is checked
        // here, so a missing permission surfaces as a SecurityException from startActivity.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // NEW_TASK allows a non-activity context, such as the application context, to start the
        // call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 手机是否已root
     */
    public static boolean getRootAhth() {
        // Only the existence of an su file at one of these paths counts; nothing is executed.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 应用是否在后台运行
     */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list, or no process named after the package, both count as running in the
        // background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than IMPORTANCE_FOREGROUND, including visible, counts
                    // as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
