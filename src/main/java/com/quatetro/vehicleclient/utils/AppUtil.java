/*
 * Asks the home launcher, by broadcast, to add a desktop shortcut that opens this app with its
 * label and icon.
 */
package com.quatetro.vehicleclient.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

public class AppUtil {

    /**
     * 在桌面创建应用的快捷方式
     */
    public static void createShortCut(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.loadLabel(context.getPackageManager()).toString());
        // Asks the launcher not to add a second shortcut if one already exists.
        shortcut.putExtra("duplicate", false);
        // The target is the app's launch intent, so tapping the shortcut opens its main entry.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, appInfo.icon));
        context.sendBroadcast(shortcut);
    }
}
