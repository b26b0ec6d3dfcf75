/*
 * Posts and cancels the app's status-bar notifications through a lazily created singleton that
 * holds the system NotificationManager. Each show method builds an Intent to the given activity
 * class, carrying an order ID and total cost where supplied. It wraps that Intent in a
 * PendingIntent, builds the notification through a chain of overloads that fill in the default
 * ticker, title and icon, and posts it. All three post under the same ID, so each new notification
 * replaces the one before it.
 */
package com.quatetro.vehicleclient.control.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ClientApp;

public class ClientNotificationManager {
    static ClientNotificationManager instance;

    /**
     * The first call must come after ClientApp.getCtx() can return a context, since the
     * constructor uses it.
     */
    public static ClientNotificationManager getInstance() {
        if (instance == null) {
            instance = new ClientNotificationManager();
        }
        return instance;
    }

    /**
     * 系统通知管理器
     */
    private NotificationManager notificationManager;
    
    /**
     * 定义订单ID常量
     */
    public static final String EXTRA_ORDERID = "orderId";

    /**
     * 定义订单金额常量
     */
    public static final String EXTRA_TOTAL_COST = "totalCost";

    /**
     * 定义上下文
     */
    private Context appContext;

    private ClientNotificationManager() {
        // 设置上下文
        appContext = ClientApp.getCtx();

        // 初始化 NotificationManager对象
        notificationManager = (NotificationManager) appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * 定义客户端通知 ID
     */
    final static int ID_CLIENT = 1;

    /**
     * 创建支付完成通知
     *
     * @param context     context.当前调用的实例
     * @param orderNumber 通知内容
     * @param orderId     ID
     * @param totalCost   总金额
     * @param cls         跳转类
     */
    public void showCompleteNotify(Context context, String orderNumber, long orderId, Double totalCost, Class<?> cls) {
        // totalCost is unboxed into a double parameter, so it must not be null.
        Intent it = createIntent(context, cls, orderId, totalCost);
        Notification notification = setupNotification(context, orderNumber, it);
        notificationManager.notify(ID_CLIENT, notification);
    }

    /**
     * 新订单信息通知
     *
     * @param context 当前调用的实例
     * @param product 通知内容
     * @param cls     跳转类
     * @param orderID 订单ID
     */
    public void showOrderNotify(Context context, String product, Class<?> cls, long orderID) {
        Intent it = createIntent(context, cls, orderID);
        Notification notification = setupNotification(context, product, it);
        // Only new-order notifications get the default sound and vibration; the other show methods
        // leave defaults unset.
        notification.defaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE;
        notificationManager.notify(ID_CLIENT, notification);
    }


    /**
     * 显示通知栏
     *
     * @param context 当前调用的实例
     * @param product 通知内容
     * @param cls     跳转类
     */
    public void showActiveNotify(Context context, String product, Class<?> cls) {
        Intent it = createIntent(context, cls);
        Notification notification = setupNotification(context, product, it);
        notificationManager.notify(ID_CLIENT, notification);
    }

    private Notification setupNotification(Context context, String product,
                                           Intent it) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same
        // target and replaces its extras with this Intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                it, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = buildNotificationCompat(context, product,
                contentIntent);
        // Tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }


    private Intent createIntent(Context context, Class<?> cls) {
        // 此处的 FLAG_ACTIVITY_CLEAR_TOP 设在一个未使用的 Intent 上
        new Intent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return new Intent(context, cls);
    }

    /**
     * @param context 当前调用的实例
     * @param cls     跳转类
     * @param orderId 订单ID
     * @return 携带订单ID的 Intent
     */
    private Intent createIntent(Context context, Class<?> cls, long orderId) {
        // Overloads layer extras: this one adds "orderId" as a long, and the next adds "totalCost"
        // as a double on top.
        Intent it = createIntent(context, cls);
        it.putExtra(EXTRA_ORDERID, orderId);
        return it;
    }

    private Intent createIntent(Context context, Class<?> cls, long orderId, double totalCost) {
        Intent it = createIntent(context, cls, orderId);
        it.putExtra(EXTRA_TOTAL_COST, totalCost);
        return it;
    }

    /**
     * Supplies the notification_tips string as the ticker; the 3-argument overload supplies
     * lg_launcher as the icon and the 4-argument one notification_title as the title.
     */
    private Notification buildNotificationCompat(Context context, String product, String title, int icon, PendingIntent contentIntent) {
        return buildNotificationCompat(context, context.getString(R.string.notification_tips), product, title, icon, contentIntent);
    }

    private Notification buildNotificationCompat(Context context, String product, int icon, PendingIntent contentIntent) {
        return buildNotificationCompat(context, product, context.getString(R.string.notification_title), icon, contentIntent);
    }

    private Notification buildNotificationCompat(Context context, String product,
                                                 PendingIntent contentIntent) {
        return buildNotificationCompat(context, product, R.drawable.lg_launcher, contentIntent);
    }

    public Notification buildNotificationCompat(Context context, String ticket,
                                                String product, String title, int icon,
                                                PendingIntent contentIntent
                                                ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(icon);
        builder.setTicker(ticket);
        // Stamps the notification with the current time.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(product);
        builder.setContentIntent(contentIntent);
        return builder.getNotification();
    }

    public void cancelNotification() {
        // Removes only the notification with ID_CLIENT, which every show method uses.
        notificationManager.cancel(ID_CLIENT);
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

}
