/*
 * Robolectric tests that feed JSON payloads through the push SDK's sendPayload into the app's
 * registered receivers, then check what a user would see. While the single reported process is in
 * the foreground, a push raises an AlertDialog in the front activity; after inBackground(true)
 * marks it as cached, the push posts a system notification instead. push redirects any
 * OrderStatusReceiver registered from the current front activity so it receives that activity,
 * then drains the main looper so results exist before any assertion. confirm and notified each
 * turn the dialog or notification into the Intent it would start, which tests open or inspect.
 * Order and booking helpers come from ServiceOrderTest.
 */
package com.quatetro.vehicleclient.component.receiver;

import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.book;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.enter;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.loadTwoPages;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.open;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.order;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.pull;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.refreshing;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.reloaded;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.rows;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.shows;
import static com.quatetro.vehicleclient.component.activity.ServiceOrderTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.igexin.sdk.PushManager;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.ActiveMessageActivity;
import com.quatetro.vehicleclient.component.activity.CarHousePayPageActivity;
import com.quatetro.vehicleclient.component.activity.CurrentOrderActivity;
import com.quatetro.vehicleclient.component.activity.CurrentOrderDetailActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.OrderCompletePushActivity;
import com.quatetro.vehicleclient.component.activity.RecommendFriendsActivity;
import com.quatetro.vehicleclient.component.activity.ServiceAgreementActivity;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.control.manager.ClientNotificationManager;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.Collections;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** J30–J33: pushes delivered to PushReceiver as Getui delivers them, with the app in front or in the background. */
public class PushTest extends JobTest {

    /**
     * Nulls the static instance field before each test, so no ClientNotificationManager created
     * under an earlier test's application carries over into this one.
     */
    @Before
    public void forgetLastNotificationManager() {
        ReflectionHelpers.setStaticField(ClientNotificationManager.class, "instance", null);
    }

    @Test
    public void orderAcceptedAndStaffArrivedOpenTheOrderDetail() throws Exception {
        // Signs in a new phone and books a car-wash order; the returned id is what each push below
        // carries in data, and what every resulting Intent must hold as orderId.
        String phone = enter("13915150011");
        long id = book(phone, "上门洗车");
        // Puts a screen in front so the foreground pushes below have an activity in which to raise
        // their dialog.
        start(CurrentOrderActivity.class);
        push("{\"type\":\"ORDER_ACCEPT\",\"title\":\"订单提醒\",\"description\":\"车管家已接单\",\"data\":" + id + "}");
        // Foreground path: the accepted-order dialog's positive button starts the order detail,
        // with the order id as a long extra.
        Intent detail = confirm("订单提醒", "车管家已接单");
        assertEquals(id, detail.getLongExtra("orderId", 0));
        // Opening the detail from that Intent must show the order number the server stub keeps for
        // this id.
        waitForText(open(CurrentOrderDetailActivity.class, detail), "订单号：" + order(phone, id).get("orderNo").getAsString());
        push("{\"type\":\"ARRIVE_PLACE\",\"title\":\"订单提醒\",\"description\":\"车管家已到达\",\"data\":" + id + "}");
        assertEquals(id, confirm("订单提醒", "车管家已到达").getLongExtra("orderId", 0));
        // Background path: the same two pushes now post notification 1 instead; the arrival text
        // is longer than the payload's description, so the notification text is not copied from
        // description.
        inBackground(true);
        push("{\"type\":\"ORDER_ACCEPT\",\"title\":\"订单提醒\",\"description\":\"车管家已接单\",\"data\":" + id + "}");
        assertEquals(id, notified("车管家已接单", CurrentOrderDetailActivity.class).getLongExtra("orderId", 0));
        push("{\"type\":\"ARRIVE_PLACE\",\"title\":\"订单提醒\",\"description\":\"车管家已到达\",\"data\":" + id + "}");
        assertEquals(id, notified("车管家已到达预约地点", CurrentOrderDetailActivity.class).getLongExtra("orderId", 0));
        // Once logged out, a background order push posts nothing; cancelAll first empties the
        // shade so the zero count covers this push alone.
        PreferenceUtils.putBoolean("login", false);
        notifications().cancelAll();
        push("{\"type\":\"ORDER_ACCEPT\",\"title\":\"订单提醒\",\"description\":\"车管家已接单\",\"data\":" + id + "}");
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void newNoticeOrPromotionLeadsToTheMessagesScreenOrLoginOrTheAgreement() throws Exception {
        start(CurrentOrderActivity.class);
        // Each row is isAgreed, login and the screen that both the notice dialog and the promotion
        // notification lead to: messages when agreed and logged in, login when agreed but logged
        // out, and the agreement when not agreed.
        Object[][] cases = {{true, true, ActiveMessageActivity.class}, {true, false, LoginActivity.class}, {false, false, ServiceAgreementActivity.class}};
        for (Object[] c : cases) {
            PreferenceUtils.putBoolean("isAgreed", (Boolean) c[0]);
            PreferenceUtils.putBoolean("login", (Boolean) c[1]);
            push("{\"type\":\"NEW_NOTICE\",\"title\":\"公告\",\"description\":\"春节期间正常服务\"}");
            assertEquals(((Class<?>) c[2]).getName(), confirm("公告", "春节期间正常服务").getComponent().getClassName());
            // Within one case the notice is checked in the foreground and the promotion in the
            // background; switching back at the end makes the next case's notice raise a dialog
            // again.
            inBackground(true);
            push("{\"type\":\"NEW_ACTIVITY\",\"title\":\"活动\",\"description\":\"洗车五折\"}");
            notified("您有新的优惠活动", (Class<?>) c[2]);
            inBackground(false);
        }
        // With both flags set again, a foreground promotion dialog must open the messages screen
        // and its loaded content must appear.
        PreferenceUtils.putBoolean("isAgreed", true);
        PreferenceUtils.putBoolean("login", true);
        push("{\"type\":\"NEW_ACTIVITY\",\"title\":\"活动\",\"description\":\"洗车五折\"}");
        waitForText(open(ActiveMessageActivity.class, confirm("活动", "洗车五折")), "夏日代驾半价");
    }

    @Test
    public void serviceFinishedPushLeadsToPayment() throws Exception {
        String phone = enter("13915150013");
        long id = book(phone, "上门洗车");
        start(CurrentOrderActivity.class);
        // WAIT_PAY carries an object in data rather than a bare id; its orderId and totalCost both
        // reach the pay screen as extras.
        String json = "{\"type\":\"WAIT_PAY\",\"title\":\"服务完成\",\"description\":\"请支付25元\",\"data\":{\"orderId\":" + id + ",\"totalCost\":25.0}}";
        push(json);
        Intent pay = confirm("服务完成", "请支付25元");
        assertEquals(id, pay.getLongExtra("orderId", 0));
        shows(open(CarHousePayPageActivity.class, pay), "25.0元");
        inBackground(true);
        // Two background pushes are sent, the second with a total of 30.0; notification 1 then
        // holds the later payload's total.
        push(json);
        push(json.replace("25.0", "30.0"));
        Intent later = notified("服务已完成，请支付", CarHousePayPageActivity.class);
        assertEquals(id, later.getLongExtra("orderId", 0));
        assertEquals(30.0, later.getDoubleExtra("totalCost", 0), 0);
    }

    @Test
    public void recommendFriendsPushAndTheOrderCompleteScreenOpenTheInviteScreen() throws Exception {
        // This payload uses eventType instead of type; its notification is posted under the id
        // R.string.app_name and shows the push's own title and text, unlike the id-1 notifications
        // with a fixed title that notified reads.
        String json = "{\"eventType\":1,\"title\":\"邀请好友\",\"description\":\"邀请好友得洗车券\"}";
        push(json);
        Notification n = shadowOf(notifications()).getNotification(R.string.app_name);
        assertEquals("邀请好友", shadowOf(n).getContentTitle());
        assertEquals("邀请好友得洗车券", shadowOf(n).getContentText());
        assertEquals(RecommendFriendsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // With the order-complete screen in front, the same payload starts the invite screen
        // directly, and that screen's share button starts it as well.
        OrderCompletePushActivity complete = start(OrderCompletePushActivity.class);
        push(json);
        open(RecommendFriendsActivity.class, nextStarted());
        tap(complete, R.id.btn_complele_share);
        open(RecommendFriendsActivity.class, nextStarted());
    }

    /** Issue 36: the client's notification can be taken back. */
    @Test
    public void cancelNotificationRemovesThePushedNotice() throws Exception {
        // In the background the notice becomes the only notification, and cancelNotification on
        // the shared manager must remove it.
        inBackground(true);
        push("{\"type\":\"NEW_NOTICE\",\"title\":\"公告\",\"description\":\"春节期间正常服务\"}");
        assertEquals(1, shadowOf(notifications()).size());
        ClientNotificationManager.getInstance().cancelNotification();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void messagesStartOverOnATabOrResumeAndKeepTheirRowsWhenARefreshIsRefused() throws Exception {
        // setup runs the messages screen through its lifecycle to a resumed, visible state before
        // the notice tab is tapped.
        ActivityController<ActiveMessageActivity> c = Robolectric.buildActivity(ActiveMessageActivity.class).setup();
        View notices = c.get().findViewById(R.id.message_notice_list);
        tap(c.get(), R.id.tvTag2);
        // Two pages are loaded first, so a refresh that reset the list would visibly drop rows.
        loadTwoPages(notices);
        // The next queryNotice call is answered with HTTP 200 but result -1; the pull starts a
        // refresh, idleFor lets its delayed work run, and afterwards the list still holds 11 rows,
        // so a refused refresh keeps what was loaded.
        stub("fail?api=queryNotice&status=200&result=-1");
        pull(notices);
        assertTrue(refreshing(notices));
        idleFor(2000);
        waitFor("the refresh to stop", () -> !refreshing(notices));
        assertEquals(11, rows(notices));
        // Tapping the same tab again reloads from scratch to 10 rows, and so does a pause and
        // resume after another two pages.
        tap(c.get(), R.id.tvTag2);
        assertEquals(10, reloaded(notices));
        loadTwoPages(notices);
        XListView favours = c.get().findViewById(R.id.favourable_activity_list);
        // Clearing the favourable list's refresh time lets the final wait see the last-update text
        // appear again from the reply to the resume.
        favours.setRefreshTime(null);
        c.pause().resume();
        assertEquals(10, reloaded(notices));
        // the activities' answer to the resume comes too, before the next test
        waitFor("the activities", () -> visibleText(favours.getAdapter().getView(0, null, favours)).contains("最后更新："));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void push(String json) {
        // Forgets dialogs from earlier pushes, so the getLatestAlertDialog call in confirm can
        // only return one that this push raised.
        ShadowAlertDialog.reset();
        // Read before the loop; when no activity is current, no receiver is redirected.
        final Activity front = AppManager.getAppManager().currentActivity();
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            final BroadcastReceiver r = w.broadcastReceiver;
            // Android hands a registered receiver the activity that registered it, Robolectric the sender's context
            if (r instanceof OrderStatusReceiver && front != null && w.context == front.getBaseContext()) w.broadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context c, Intent i) {
                    r.onReceive(front, i);
                }
            };
        }
        // Hands the JSON to the app the way the push service would; idling the main looper then
        // runs the broadcast and anything it posts, so dialogs and notifications exist when push
        // returns.
        PushManager.getInstance().sendPayload(app(), json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the dialog the push raised in the front screen, taps 确定 and returns the screen it starts. */
    static Intent confirm(String title, String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle());
        assertEquals(message, shadowOf(d).getMessage());
        // The positive button's handler starts the next screen; idling lets that start be recorded
        // before nextStarted reads it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    static ActivityManager activities() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    static void inBackground(boolean background) {
        // Replaces the shadow's process list with one entry for this package, cached for
        // background and foreground otherwise; the setting stays until it is changed, which is why
        // tests switch it back.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app().getPackageName();
        p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(activities()).setProcesses(Collections.singletonList(p));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Checks the system notification the push posted and returns the screen it opens. */
    static Intent notified(String text, Class<?> screen) {
        // Reads notification 1, checks its fixed title and the given text, and returns the Intent
        // saved in its PendingIntent so callers can check extras.
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("点击查看详情", shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), opens.getComponent().getClassName());
        return opens;
    }
}
