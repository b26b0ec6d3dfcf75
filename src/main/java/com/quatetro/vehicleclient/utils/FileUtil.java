/*
 * Reports whether a package is installed: the package manager's lookup throws
 * NameNotFoundException for an unknown name, which becomes false.
 */
package com.quatetro.vehicleclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class FileUtil {

    /**
     * 检查是否安装了指定包名的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
