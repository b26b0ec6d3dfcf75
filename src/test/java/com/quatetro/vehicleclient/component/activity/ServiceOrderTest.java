/*
 * Tests service orders after booking: following a current order as its state changes, cancelling
 * with a reason, paying by Alipay or from the balance with a coupon, rating the staff, the
 * personal centre's order lists, and lists reloading on return. Orders are booked, topped up and
 * paid by direct HTTP calls to the stub's v1 REST path (v1, book, topUp). stub("orderState?…")
 * moves an order through accepted, arrived and waitpay. state and order read the stub's record for
 * a phone, so assertions compare screen text with server fields instead of fixed values. The
 * public static XListView helpers (rows, more, refreshing, pull, loadTwoPages, reloaded) are also
 * used by MainScreenTest and MallOrdersTest.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import me.maxwin.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18–J22: service orders after booking, moved along by the staff side (/stub/orderState). */
public class ServiceOrderTest extends JobTest {

    @Test
    public void followACurrentOrderAsTheStaffMovesIt() throws Exception {
        String phone = enter("13915150001");
        long id = book(phone, "一键代驾");
        // The order number is taken from the server's record, so the test does not depend on how
        // numbers are made.
        String no = order(phone, id).get("orderNo").getAsString();
        CurrentOrderActivity list = start(CurrentOrderActivity.class);
        waitForText(list, "订单号：" + no);
        shows(list, "车管家：请等待车管家接单", "预约地址：人民广场", "服务类型：一键代驾");
        // Moving the order to accepted returns the updated order, with the driver fields the
        // screens must show.
        JsonObject o = stub("orderState?orderId=" + id + "&status=accepted").getAsJsonObject("order");
        // The refresh is started by calling onRefresh directly instead of pulling. The idle time
        // lets its answer arrive.
        list.onRefresh();
        idleFor(2000);
        waitForText(list, "车管家：" + o.get("driverName").getAsString());
        tapRow(list, "订单号：" + no);
        CurrentOrderDetailActivity detail = open(CurrentOrderDetailActivity.class, nextStarted());
        waitForText(detail, "订单号：" + no);
        shows(detail, o.get("driverName").getAsString(), "(" + o.get("driverWorkNo").getAsString() + ")", "预约地址：人民广场", o.get("driverAccept").getAsString());
        // Waits until the map holds two overlays, which the test takes as the drawn driving route.
        waitFor("the driving route", () -> ((MapView) detail.findViewById(R.id.current_service_driver_map)).getMap().getOverlays().size() == 2);
        stub("orderState?orderId=" + id + "&status=arrived");
        tapText(detail, "刷新");
        // The arrival time shown must equal the driverArrived value the stub recorded.
        String arrived = order(phone, id).get("driverArrived").getAsString();
        waitFor("the arrival", () -> arrived.equals(((TextView) detail.findViewById(R.id.current_arrive_time)).getText().toString()));
        // Once staff have arrived, cancelling is refused with a toast.
        tapText(detail, "取消订单");
        assertEquals("正在服务,不能取消", lastToast());
        tap(detail, R.id.call_appoint_driver);
        // The call button starts an intent whose data is a tel: URI with the driver's phone.
        assertEquals("tel:" + o.get("driverPhone").getAsString(), nextStarted().getData().toString());
        stub("orderState?orderId=" + id + "&status=waitpay&cash=60");
    }

    @Test
    public void cancelAnOrderWithAReasonAndItLeavesTodaysList() throws Exception {
        String phone = enter("13915150002");
        // Two orders are booked and only the second is cancelled. The first shows that today's
        // list still loads afterwards.
        long kept = book(phone, "一键代驾"), id = book(phone, "一键代驾");
        stub("orderState?orderId=" + id + "&status=accepted");
        CurrentOrderDetailActivity detail = start(CurrentOrderDetailActivity.class,
                new Intent(application(), CurrentOrderDetailActivity.class).putExtra("orderId", id));
        waitForText(detail, "订单号：" + order(phone, id).get("orderNo").getAsString());
        tapText(detail, "取消订单");
        CancelTheOrderActivity cancel = open(CancelTheOrderActivity.class, nextStarted());
        assertEquals("请自定义输入或选择取消订单缘由", ((TextView) cancel.findViewById(R.id.cancle_order_text_04)).getHint());
        cancel.findViewById(R.id.cancle_order_text_04).requestFocus();
        // Confirming without a reason shows the hint text in an alert. The order stays at status
        // 1, which is accepted.
        tapText(cancel, "确认取消");
        assertEquals("请自定义输入或选择取消订单缘由", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idleFor(300);
        assertEquals(1, order(phone, id).get("status").getAsInt());
        // Choosing a preset reason lets the cancel go through. The screen finishes, and the status
        // becomes 5.
        tap(cancel, R.id.cancle_linearLayoutn_02);
        tapText(cancel, "确认取消");
        waitFor("the cancel", () -> cancel.isFinishing());
        assertEquals("提交成功", lastToast());
        assertEquals(5, order(phone, id).get("status").getAsInt());
        CurrentOrderActivity list = start(CurrentOrderActivity.class);
        waitForText(list, "订单号：" + order(phone, kept).get("orderNo").getAsString());
        // The cancelled order no longer appears on today's list.
        assertFalse(screen(list).contains(order(phone, id).get("orderNo").getAsString()));
    }

    @Test
    public void payAServiceOrderByAlipayThenFromTheBalanceWithACoupon() throws Exception {
        String phone = enter("13915150003");
        long id = book(phone, "上门洗车");
        CurrentOrderActivity list = start(CurrentOrderActivity.class);
        waitForText(list, "订单号：" + order(phone, id).get("orderNo").getAsString());
        tapText(list, "去支付");
        Intent payIntent = nextStarted();
        CarHousePayPageActivity pay = open(CarHousePayPageActivity.class, payIntent);
        // The pay page must show one coupon and the 上门洗车 price of 25.0元.
        waitForText(pay, "（1张）");
        shows(pay, "25.0元");
        tap(pay, R.id.pay_type_choice_01);
        tapText(pay, "支付");
        assertEquals("你确认要使用支付宝支付：25.0元吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Button -1 is AlertDialog.BUTTON_POSITIVE, which confirms the Alipay payment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        waitFor("Alipay's answer", () -> "您取消了支付操作".equals(lastToast()));
        // The payment the stub recorded stays UNPAID after the cancelled Alipay answer.
        assertEquals("UNPAID", state(phone).getAsJsonArray("payments").get(0).getAsJsonObject().get("status").getAsString());
        tap(pay, R.id.pay_type_choice_02);
        // With the balance chosen and 0.00 in it, paying is refused.
        waitFor("the balance", () -> balance("0.00"));
        tapText(pay, "支付");
        assertEquals("当前客户余额不足", lastToast());
        topUp(phone, 100);
        // A second page is opened from the same intent, so it loads the balance again after the
        // top-up of 100.
        CarHousePayPageActivity pay2 = open(CarHousePayPageActivity.class, payIntent);
        waitFor("the balance", () -> balance("100.00"));
        waitFor("the coupons", () -> ((HorizontalListView) pay2.findViewById(R.id.coupons_list)).getChildCount() == 1);
        ((HorizontalListView) pay2.findViewById(R.id.coupons_list)).getChildAt(0).performClick();
        tapText(pay2, "支付");
        // the toast comes before the next screen is started, on the answer's thread
        waitFor("the payment", () -> "下单成功".equals(lastToast()) && shadowOf(application()).peekNextStartedActivity() != null);
        assertEquals(CurrentOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(order(phone, id).get("hasPayed").getAsBoolean());
        // 100.00 − 85.00 = 15.00 was charged for the 25.0 order, so the coupon took 10 off. The
        // coupon then has status 2.
        assertEquals("85.00", state(phone).getAsJsonObject("user").get("balance").getAsString());
        assertEquals(2, state(phone).getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void payAfterServiceThenRateTheStaffWhoseReviewsShowIt() throws Exception {
        String phone = enter("13915150004");
        topUp(phone, 100);
        long id = book(phone, "一键代驾");
        // Moves the order through accepted and arrived to waitpay, at a cash price of 60.
        for (String s : new String[] {"accepted", "arrived", "waitpay&cash=60"}) stub("orderState?orderId=" + id + "&status=" + s);
        String no = order(phone, id).get("orderNo").getAsString();
        // The pay page is started directly with the order id, a total of 60.0 and tagType 1.
        CarHousePayPageActivity pay = start(CarHousePayPageActivity.class, new Intent(application(), CarHousePayPageActivity.class)
                .putExtra("orderId", id).putExtra("totalCost", 60.0).putExtra("tagType", 1));
        waitFor("the balance", () -> balance("100.00"));
        tapText(pay, "支付");
        // the toast comes before the next screen is started, on the answer's thread
        waitFor("the payment", () -> "下单成功".equals(lastToast()) && shadowOf(application()).peekNextStartedActivity() != null);
        HistoryOrderActivity history = open(HistoryOrderActivity.class, nextStarted());
        // The history list writes a space after 订单号：, which the current list does not.
        waitForText(history, "订单号： " + no);
        shows(history, "60.0", "目的地：人民广场", "验收:未验收");
        tapRow(history, "订单号： " + no);
        HistoryOrderDetailActivity detail = open(HistoryOrderDetailActivity.class, nextStarted());
        shows(detail, order(phone, id).get("driverName").getAsString(), "人民广场", "未验收");
        tapText(detail, "验收/评价");
        EvaluationDriverActivity rate = open(EvaluationDriverActivity.class, nextStarted());
        assertEquals("请输评论内容", ((TextView) rate.findViewById(R.id.eva_driver_text_07)).getHint());
        rate.findViewById(R.id.eva_driver_text_07).requestFocus();
        tapText(rate, "提交");
        // An empty comment is refused with its hint text in an alert.
        assertEquals("请输评论内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The phone is added to the comment so it can be found on the staff page.
        type(rate, R.id.eva_driver_text_07, "准时又细心 " + phone);
        tapText(rate, "提交");
        waitFor("the rating", () -> "评价成功".equals(lastToast()));
        assertTrue(order(phone, id).get("rate").getAsBoolean());
        // The staff detail screen gets a ServicePersonnel carrying only the driver's id from the
        // order and status 0, passed as "driver".
        ServicePersonnel staff = new ServicePersonnel();
        staff.id = order(phone, id).get("driverId").getAsLong();
        staff.status = 0;
        waitForText(start(TheDriverDetailActivity.class, new Intent(application(), TheDriverDetailActivity.class).putExtra("driver", staff)),
                "准时又细心 " + phone);
        // After rating, the history list shows the order as 已验收.
        waitForText(start(HistoryOrderActivity.class), "验收:已验收");
    }

    @Test
    public void myOrdersShowCurrentAndPastOrdersFromThePersonalCentre() throws Exception {
        String phone = enter("13915150005");
        topUp(phone, 100);
        long past = book(phone, "一键代驾");
        for (String s : new String[] {"accepted", "arrived", "waitpay&cash=50"}) stub("orderState?orderId=" + past + "&status=" + s);
        // The past order is paid from the balance by a direct call, so it counts as finished
        // before the lists load.
        v1("payOrder?phone=" + phone + "&orderId=" + past + "&payType=balance");
        long current = book(phone, "上门洗车");
        PreferenceUtils.putBoolean("isAgreed", true);
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.layout_fragment_mine);
        idleFor(300);
        tapText(main, "当前订单");
        MyDetailActivity mine = open(MyDetailActivity.class, nextStarted());
        waitForText(mine, order(phone, current).get("orderNo").getAsString());
        shows(mine, "25.0", "订单未完成", "上门洗车");
        tapText(mine, "去支付");
        // In this list, 去支付 opens ShopPayActivity and not the service pay page.
        assertEquals(ShopPayActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(mine, order(phone, current).get("orderNo").getAsString());
        waitForText(open(CurrentOrderDetailActivity.class, nextStarted()), "订单号：" + order(phone, current).get("orderNo").getAsString());
        tapText(main, "历史订单");
        Intent pastIntent = nextStarted();
        // 历史订单 sends orderType "history", and MyDetailActivity then opens on pager page 1.
        assertEquals("history", pastIntent.getStringExtra("orderType"));
        mine = open(MyDetailActivity.class, pastIntent);
        assertEquals(1, ((android.support.v4.view.ViewPager) mine.findViewById(R.id.viewpager_my_detail)).getCurrentItem());
        waitForText(mine, order(phone, past).get("orderNo").getAsString());
        shows(mine, "交易成功", "50.0", "未验收", "追加评价");
        tapText(mine, "追加评价");
        assertEquals(EvaluationDriverActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapRow(mine, order(phone, past).get("orderNo").getAsString());
        assertEquals(HistoryOrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRefusedCancelKeepsTheScreenAndSaysWhy() throws Exception {
        String phone = enter("13915150006");
        long id = book(phone, "一键代驾");
        for (String s : new String[] {"accepted", "arrived"}) stub("orderState?orderId=" + id + "&status=" + s);
        CancelTheOrderActivity cancel = start(CancelTheOrderActivity.class,
                new Intent(application(), CancelTheOrderActivity.class).putExtra("orderId", id));
        tapText(cancel, "确认取消");
        // Waits for either outcome, finishing or the toast, and the two asserts below then show
        // which one happened.
        waitFor("the answer", () -> cancel.isFinishing() || "正在服务,不能取消".equals(lastToast()));
        assertEquals("正在服务,不能取消", lastToast());
        assertFalse(cancel.isFinishing());
    }

    @Test
    public void todaysOrdersWithNoneShowAnEmptyList() throws Exception {
        enter("13915150007");
        CurrentOrderActivity list = start(CurrentOrderActivity.class);
        // The "last updated" header text shows the list has loaded, so checking that no order rows
        // appear means something.
        waitForText(list, "最后更新：");
        assertFalse(screen(list).contains("订单号："));
    }

    @Test
    public void historyListsReloadFromTheFirstPageOnReturn() throws Exception {
        String phone = enter("13915150008");
        topUp(phone, 20);
        // Eleven orders at 1 each, paid from a top-up of 20, give the 10 + 1 rows that
        // loadTwoPages expects.
        for (int i = 0; i < 11; i++) {
            long id = book(phone, "一键代驾");
            for (String s : new String[] {"accepted", "arrived", "waitpay&cash=1"}) stub("orderState?orderId=" + id + "&status=" + s);
            v1("payOrder?phone=" + phone + "&orderId=" + id + "&payType=balance");
        }
        ActivityController<HistoryOrderActivity> history = Robolectric.buildActivity(HistoryOrderActivity.class).setup();
        loadTwoPages(history.get().findViewById(R.id.history_order_list));
        // The history screen is stopped and restarted; MyDetailActivity below is only paused and
        // resumed. In both cases the list must reload to 10 rows.
        history.pause().stop().restart().resume();
        assertEquals(10, reloaded(history.get().findViewById(R.id.history_order_list)));
        ActivityController<MyDetailActivity> mine = Robolectric.buildActivity(MyDetailActivity.class,
                new Intent(application(), MyDetailActivity.class).putExtra("orderType", "history")).setup();
        loadTwoPages(mine.get().findViewById(R.id.favourable_activity_list));
        mine.pause().resume();
        assertEquals(10, reloaded(mine.get().findViewById(R.id.favourable_activity_list)));
    }

    public static void loadTwoPages(View list) throws Exception {
        // The list must hold exactly 11 items: 10 on the first page, then 1 more after 查看更多.
        waitFor("the first page", () -> rows(list) == 10);
        more(list);
        idleFor(2000);
        waitFor("the second page", () -> rows(list) == 11);
    }

    public static int reloaded(View list) throws Exception {
        // A count other than 11 means the reload has replaced both pages. The test then expects
        // the new count to be 10.
        waitFor("the reload", () -> rows(list) != 11);
        return rows(list);
    }

    /** Rows of an XListView, without its header and footer. */
    public static int rows(View list) {
        // The wrapped adapter leaves out the header and footer views, so only data rows are
        // counted.
        return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps an XListView's 查看更多. */
    public static void more(View list) {
        ListView lv = (ListView) list;
        ((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** Whether an XListView's header says 正在刷新... */
    public static boolean refreshing(View list) {
        ListView lv = (ListView) list;
        // Position 0 is the pull-to-refresh header, whose text changes to 正在刷新... while it
        // refreshes.
        return visibleText(lv.getAdapter().getView(0, null, lv)).contains("正在刷新...");
    }

    /** Scrolls an XListView to its top and pulls it down until it refreshes. */
    public static void pull(View list) throws Exception {
        ((ListView) list).scrollListBy(-10000);
        // Lets the scroll to the top settle before the drag starts.
        idleFor(100);
        // A touch-down at y 10, a move to y 250 and a touch-up there make a 240 px pull.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        }
    }

    @Test
    public void theCouponToggleWorksAfterTheCouponsFailedToLoad() throws Exception {
        enter("13915150009");
        // The valid-coupons call answers with status 500 for this test.
        stub("fail?api=listValidCouponsPost&status=500");
        CarHousePayPageActivity pay = start(CarHousePayPageActivity.class, new Intent(application(), CarHousePayPageActivity.class)
                .putExtra("orderId", 1L).putExtra("totalCost", 25.0));
        idleFor(300);
        // The first tap hides the coupon list. The second tap loads it again and shows one coupon,
        // so the toggle still works after the failure.
        tap(pay, R.id.car_pay_coupon);
        assertEquals(View.GONE, pay.findViewById(R.id.coupons_list).getVisibility());
        tap(pay, R.id.car_pay_coupon);
        waitForText(pay, "（1张）");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.coupons_list).getVisibility());
    }

    /** Logs in where the map found the phone (login needs a location) and forgets the screens the login started. */
    public static String enter(String phone) throws Exception {
        // The location is stored first, because logging in needs one.
        PreferenceUtils.putFloat("lat", 31.2335f);
        PreferenceUtils.putFloat("lng", 121.476f);
        login(phone);
        while (nextStarted() != null) ;
        return phone;
    }

    public static JsonObject v1(String pathAndQuery) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + PORT + "/anfukeserver/member/api/rest/v1/" + pathAndQuery).openStream();
        try {
            // With the delimiter \A, the Scanner returns the whole body as one token, which is
            // then parsed as a JSON object. The stream is closed in finally even if parsing fails.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** Set-up: books an order by a direct call, as DialogActivity's one-key booking posts it. */
    public static long book(String phone, String sType) throws Exception {
        // The service type and the address are URL-encoded, and the coordinates are the same ones
        // enter() stores. The first id in "orderIds" is returned.
        return v1("oneKeyBook?phone=" + phone + "&sType=" + URLEncoder.encode(sType, "UTF-8") + "&latitude=31.2335&longitude=121.476&bookAddr="
                + URLEncoder.encode("人民广场", "UTF-8")).getAsJsonArray("orderIds").get(0).getAsLong();
    }

    static void topUp(String phone, int money) throws Exception {
        // Splitting on double quotes and taking index 1 gives the first quoted part of the url
        // (for a"b"c that is b), which is then sent to completePayment to finish the top-up.
        String url = v1("pay/alipay/prepay?phone=" + phone + "&money=" + money).get("url").getAsString();
        stub("completePayment?id=" + url.split("\"")[1]);
    }

    static JsonObject state(String phone) throws Exception {
        return stub("state?phone=" + phone);
    }

    public static JsonObject order(String phone, long id) throws Exception {
        // A linear search of the stub's orders. It returns null when no order has the id.
        for (JsonElement o : state(phone).getAsJsonArray("orders")) if (o.getAsJsonObject().get("id").getAsLong() == id) return o.getAsJsonObject();
        return null;
    }

    static boolean balance(String b) {
        List<Member> m = DBHelper.getInstance().findAll(Member.class);
        // Compares the first local Member's balance as text, such as "100.00". It is false when
        // the table is empty.
        return m != null && !m.isEmpty() && b.equals(m.get(0).balance);
    }

    static android.app.Application application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the given intent.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public static String screen(Activity a) {
        return visibleText(a.getWindow().getDecorView());
    }

    public static void waitForText(final Activity a, final String text) throws Exception {
        // The screen is read again on every poll.
        waitFor(text, () -> screen(a).contains(text));
    }

    public static void shows(Activity a, String... texts) {
        // Each assertion's message is the whole screen text, so a failure shows what was on
        // screen.
        for (String t : texts) assertTrue(screen(a), screen(a).contains(t));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // A depth-first search for an exact match of the full text. The first match in child order
        // is returned, and null when nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
