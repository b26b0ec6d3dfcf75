/*
 * Exercises the ticket, coupon, invite, recharge, account and points screens against the local
 * test server, reading and changing server state through stub and calling its REST paths directly
 * through api. A screen is opened by tapping a view and then starting the next queued intent as
 * that activity. Text, toasts and dialogs are reached through waitFor polling, and dialogs are
 * answered only after their message is checked. The helpers at the end wait for and pull XListView
 * lists, search the view tree for text and its clickable parent, and type one character at a time.
 * Each test logs in with a different phone number.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.main.adapter.MyCardPackageAdapter;
import com.quatetro.vehicleclient.model.database.MyCardPackage;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J23-J27: coupons and gift cards, binding by code, invitations, balance and recharge, points. */
public class WalletTest extends JobTest {

    // J23: home page and 卡券包 open the tickets; a gift card is bound by a tap; "返回首页下单使用" brings the running home screen back (MainActivity must be singleTask)
    @Test
    public void ticketsShowCouponsAndGiftCardsAndTheirDetails() throws Exception {
        // mainAs waits for a stored location before logging in, and the controller is kept so the
        // home screen can later be stopped and brought back.
        ActivityController<MainActivity> home = mainAs("13916160001");
        MainActivity main = home.get();
        tapFor(main, R.id.bt_index_invitation);
        MyTicketActivity ticket = opened(MyTicketActivity.class);
        shows(ticket, "新用户洗车券");
        assertTrue(visibleText(ticket.getWindow().getDecorView()).contains("上门洗车 | 开始时间："));
        // Switching to the wash tab changes the add button to the gift-card label and lists the
        // unbound gift card.
        tap(ticket, R.id.tv_ticket_wash);
        assertEquals("添加礼品券", ((TextView) ticket.findViewById(R.id.btn_ticket_addticket)).getText().toString());
        shows(ticket, "礼品卡号:GIFT1616");
        tapRow(ticket, "礼品卡号:GIFT1616");
        // The card is unbound, so tapping its row asks to bind; the positive answer sends the
        // bind, after which server state holds the gift wash coupon.
        answer("礼品卡未绑定,现在绑定?", AlertDialog.BUTTON_POSITIVE);
        toast("绑定成功");
        assertTrue(stub("state?phone=13916160001").toString().contains("礼品卡洗车券"));
        // cardAdapter is read by reflection because the test must wait for the first card's status
        // to turn 1 once the bind reply updates the list.
        final MyCardPackageAdapter cards = ReflectionHelpers.getField(ticket, "cardAdapter");
        waitFor("the card listed as bound", new Callable<Boolean>() {
            public Boolean call() {
                return ((MyCardPackage) cards.getItem(0)).status == 1;
            }
        });
        idleFor(100);
        // The bound card's row must have no click listener left, so tapping it cannot ask to bind
        // a second time.
        assertFalse(((View) find(ticket.getWindow().getDecorView(), "礼品卡号:GIFT1616").getParent()).hasOnClickListeners());
        // The tickets are opened again from the mine tab, where the bound card now shows under its
        // gift-card name.
        tapFor(main, R.id.layout_fragment_mine);
        tapFor(main, R.id.center_ticket);
        ticket = opened(MyTicketActivity.class);
        shows(ticket, "上门洗车劵【洗车礼品卡】");
        tapRow(ticket, "礼品卡洗车券");
        CouponItemByGiveActivity give = opened(CouponItemByGiveActivity.class);
        String text = visibleText(give.getWindow().getDecorView());
        assertTrue(text, text.contains("礼品卡洗车券 | 洗车劵 | ") && text.contains("25.00 | 返回首页下单使用"));
        tapRow(ticket, "新用户洗车券");
        CouponItemByRegisterActivity register = opened(CouponItemByRegisterActivity.class);
        assertTrue(visibleText(register.getWindow().getDecorView()).contains("免费上门洗车劵 | 洗车劵 | "));
        tapFor(register, R.id.btn_coupon_register);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean("fromCoupon", false));
        // Pausing, stopping, restarting and resuming the kept controller brings the running home
        // screen back; reading fromCoupon with default true proves it was stored as false, not
        // merely removed, and the pager must be on page 0.
        home.pause().stop().restart().resume();
        assertFalse(PreferenceUtils.getBoolean("fromCoupon", true));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.activity_main_fragment)).getCurrentItem());
    }

    // J24: empty fields are refused before any request, a wrong code shows the server message, a bound coupon is listed once
    @Test
    public void bindingByCodeRefusesEmptyFieldsShowsServerMessageAndListsTheCouponOnce() throws Exception {
        MainActivity main = mainAs("13916160002").get();
        tapFor(main, R.id.layout_fragment_mine);
        tapFor(main, R.id.center_coupon);
        // The coupon list is kept as a controller so it can be paused and stopped while binding
        // runs and restarted afterwards.
        ActivityController<MyCouponListActivity> list = Robolectric.buildActivity(MyCouponListActivity.class, nextStarted()).setup();
        shows(list.get(), "新用户洗车券");
        tapFor(list.get(), R.id.binding_btn);
        list.pause().stop();
        BindingCouponActivity bind = opened(BindingCouponActivity.class);
        assertEquals("绑定优惠券", ((TextView) bind.findViewById(R.id.tv_bind_card_title)).getText().toString());
        // Capturing the latest dialog before the tap lets the test prove the empty-field check
        // shows a toast and opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(bind, R.id.binding_coupon_btn);
        assertEquals("有非法字符，重新输入", lastToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        type(bind, R.id.binding_coupon_account, "wash1616");
        tap(bind, R.id.binding_coupon_btn);
        // With an account but no password, the refusal comes as an alert dialog message rather
        // than a toast.
        assertEquals("请输入密码", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        type(bind, R.id.binding_coupon_password, "1616-9999-1616");
        tap(bind, R.id.binding_coupon_btn);
        toast("优惠券不存在或密码错误");
        type(bind, R.id.binding_coupon_password, "");
        // keyIn appends one character at a time, so the twelve digits come back grouped in fours
        // as 1616-0001-1616.
        keyIn(bind, R.id.binding_coupon_password, "161600011616");
        assertEquals("1616-0001-1616", ((EditText) bind.findViewById(R.id.binding_coupon_password)).getText().toString());
        tap(bind, R.id.binding_coupon_btn);
        toast("绑定成功");
        // A successful bind finishes the screen; the restarted list must show the new coupon
        // exactly once, which indexOf equal to lastIndexOf checks.
        assertTrue(bind.isFinishing());
        list.restart().resume();
        shows(list.get(), "洗车代金券");
        String text = visibleText(list.get().getWindow().getDecorView());
        assertEquals(text.indexOf("洗车代金券"), text.lastIndexOf("洗车代金券"));

        MyTicketActivity ticket = start(MyTicketActivity.class);
        tap(ticket, R.id.tv_ticket_wash);
        tapFor(ticket, R.id.btn_ticket_addticket);
        Intent toBind = nextStarted();
        // From the wash tab the add button opens binding with binStatus 1, which shows the
        // gift-card title and uses the wash password field.
        assertEquals(1, toBind.getIntExtra("binStatus", 0));
        bind = start(BindingCouponActivity.class, toBind);
        assertEquals("绑定礼品券", ((TextView) bind.findViewById(R.id.tv_bind_card_title)).getText().toString());
        type(bind, R.id.binding_coupon_account, "GIFT1617");
        keyIn(bind, R.id.binding_wash_password, "161716171617");
        // Clearing toasts first keeps the success wait from being met by the identical success
        // toast of the earlier bind.
        ShadowToast.reset();
        tap(bind, R.id.binding_coupon_btn);
        toast("绑定成功");
        assertTrue(stub("state?phone=13916160002").toString().contains("礼品卡代驾券"));
    }

    // J25: getPromotion fills the invite; the share stand-in answers "not shared", so shareSuccess is never sent
    @Test
    public void inviteShowsCodeAndGiftAndTheShareAnswer() throws Exception {
        mainAs("13916160004");
        MyTicketActivity ticket = start(MyTicketActivity.class);
        tapFor(ticket, R.id.btn_coupon_share);
        final RecommendFriendsActivity invite = opened(RecommendFriendsActivity.class);
        // The expected code is read from server state, so the screen must show exactly the code
        // the server assigned.
        final String code = stub("state?phone=13916160004").get("inviteCode").getAsString();
        waitFor("the invite code", new Callable<Boolean>() {
            public Boolean call() {
                return code.equals(((TextView) invite.findViewById(R.id.tv_order_complete_recomm)).getText().toString());
            }
        });
        assertEquals("20", ((TextView) invite.findViewById(R.id.tv_order_complete_response)).getText().toString());
        tap(invite, R.id.share_friends_towx);
        // The trailing space is part of the expected toast text, and the server's share list must
        // stay empty.
        toast("分享失败 ");
        assertEquals(0, stub("state?phone=13916160004").getAsJsonArray("shares").size());
    }

    // J26: Alipay recharge ends at the SDK's unpaid answer; once the payment service reports it, the account lists it
    @Test
    public void rechargeByAlipayEndsUnpaidAndTheAccountShowsThePaidRecharge() throws Exception {
        String phone = "13916160005";
        MainActivity main = mainAs(phone).get();
        tapFor(main, R.id.layout_fragment_mine);
        tapFor(main, R.id.center_account);
        final MyAccountActivity account = opened(MyAccountActivity.class);
        waitFor("no records", new Callable<Boolean>() {
            public Boolean call() {
                // A GONE records list means the account has no records yet; the balance then reads
                // 0.00.
                return account.findViewById(R.id.item_account_detail).getVisibility() == View.GONE;
            }
        });
        assertEquals("0.00", ((TextView) account.findViewById(R.id.tv_account_balance)).getText().toString());
        tapText(account, "充值");
        RechargeActivity recharge = opened(RechargeActivity.class);
        shows(recharge, "0.00元");
        // recharge_btn2 picks the preset that the confirm dialog later shows as 300.0.
        tap(recharge, R.id.recharge_btn2);
        tap(recharge, R.id.recharge_btn);
        // With no Alipay package installed, the confirm asks to install; the positive answer
        // starts an intent whose data names the Alipay package.
        answer("手机没有安装支付宝,去安装?", AlertDialog.BUTTON_POSITIVE);
        assertTrue(nextStarted().getData().toString().contains("apkName=com.eg.android.AlipayGphone"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        // Installing this package in the shadow package manager makes the next tap find Alipay and
        // go on to the amount confirmation.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        tap(recharge, R.id.recharge_btn);
        answer("你确认要使用支付宝支付：300.0元吗?", AlertDialog.BUTTON_POSITIVE);
        toast("您取消了支付操作");
        // The payment is recorded as alipay, UNPAID, 300.0 and the balance stays 0.00 until
        // completePayment marks it paid on the server.
        JsonObject pay = payments(phone).get(0).getAsJsonObject();
        assertEquals("alipay UNPAID 300.0", pay.get("channel").getAsString() + " " + pay.get("status").getAsString() + " " + pay.get("amount"));
        assertEquals("0.00", stub("state?phone=" + phone).getAsJsonObject("user").get("balance").getAsString());
        stub("completePayment?id=" + pay.get("id"));
        tapFor(main, R.id.center_account);
        MyAccountActivity again = opened(MyAccountActivity.class);
        // The reopened account lists the completed recharge with its running balance, and its
        // detail shows the payment id as the serial number.
        shows(again, "支付宝充值 | +300.0 | 余额：300.00");
        tapRow(again, "支付宝充值");
        MyAccountDetailActivity detail = opened(MyAccountDetailActivity.class);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("流  水 号: | " + pay.get("id") + " | 充值方式： | 支付宝充值 | 充值金额： | 300.0"));
    }

    // J26: amount checks send nothing; WeChat and UnionPay end unpaid
    @Test
    public void rechargeRefusesBadAmountsAndWechatAndUnionPayEndUnpaid() throws Exception {
        String phone = "13916160006";
        mainAs(phone);
        RechargeActivity recharge = start(RechargeActivity.class);
        shows(recharge, phone);
        Dialog before = ShadowDialog.getLatestDialog();
        // Each pair is an entered amount and the toast expected for it: empty, a letter, a decimal
        // and 99 below the 100 minimum; none may open a dialog or create a payment.
        String[][] checks = {{"", "请选择或输入金额"}, {"12a", "充值的金额只能输入数字"}, {"150.5", "充值的金额只能输入数字"}, {"99", "最少需要充值100元"}};
        for (String[] c : checks) {
            type(recharge, R.id.recharge_money, c[0]);
            tap(recharge, R.id.recharge_btn);
            assertEquals(c[1], lastToast());
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(0, payments(phone).size());
        // recharge_btn1 and recharge_btn3 select the presets that the confirms show as 100.0 and
        // 500.0.
        tap(recharge, R.id.recharge_choose_WX);
        tap(recharge, R.id.recharge_btn1);
        tap(recharge, R.id.recharge_btn);
        answer("你确认要使用微信支付：100.0元吗?", AlertDialog.BUTTON_POSITIVE);
        toast("暂不支持微信支付,支付未完成");
        tap(recharge, R.id.recharge_choose_YL);
        tap(recharge, R.id.recharge_btn3);
        tap(recharge, R.id.recharge_btn);
        answer("你确认要使用银联支付：500.0元吗?", AlertDialog.BUTTON_POSITIVE);
        // The latest dialog after confirming UnionPay is the paying dialog; once it hides, 500 ms
        // of idling must bring no newer dialog.
        final Dialog paying = ShadowDialog.getLatestDialog();
        waitFor("the UnionPay answer", new Callable<Boolean>() {
            public Boolean call() {
                return !paying.isShowing();
            }
        });
        idleFor(500);
        assertEquals(paying, ShadowDialog.getLatestDialog());
        String text = payments(phone).toString();
        // The pattern requires the WeChat payment before the UnionPay one in the list, each UNPAID
        // with its own amount.
        assertTrue(text, text.matches(".*\"weixin\".*\"UNPAID\".*100\\.0.*\"unionpay\".*\"UNPAID\".*500\\.0.*"));
    }

    // J27: an order paid on the server earns points, listed with their detail
    @Test
    public void pointsHistoryShowsEarnedPointsAndTheirDetail() throws Exception {
        String phone = "13916160007";
        ActivityController<MainActivity> controller = mainAs(phone);
        MainActivity main = controller.get();
        // The order, its Alipay prepayment and its completion go straight to the server, so the
        // points come from the server side and not through the UI.
        JsonObject book = api("onlineBook?phone=" + phone + "&staffId=12&latitude=39.9&longitude=116.39&sType=" + URLEncoder.encode("上门洗车", "UTF-8"));
        api("alipay/prepayOrder?phone=" + phone + "&orderId=" + book.get("orderId"));
        stub("completePayment?id=" + payments(phone).get(0).getAsJsonObject().get("id"));
        tapFor(main, R.id.layout_fragment_mine);
        // The home controller is paused and resumed on the mine tab before waiting for the stored
        // myPoint to become 5, the points earned by the paid wash order.
        controller.pause().resume();
        waitFor("the points total", new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(PreferenceUtils.getString("myPoint", null));
            }
        });
        tapFor(main, R.id.center_points);
        MyJFActivity points = opened(MyJFActivity.class);
        shows(points, "消费返积分 | +5.0 | 剩余积分：5");
        assertEquals("5", ((TextView) points.findViewById(R.id.tv_account_jf)).getText().toString());
        tapRow(points, "消费返积分");
        MyJFDetailActivity detail = opened(MyJFDetailActivity.class);
        // The detail must name the order by the number the server gave it.
        String orderNo = stub("state?phone=" + phone).getAsJsonArray("orders").get(0).getAsJsonObject().get("orderNo").getAsString();
        String text = visibleText(detail.getWindow().getDecorView());
        assertTrue(text, text.contains("消费返积分") && text.contains("+5.0") && text.contains("订单" + orderNo));
    }

    // J25: resumed twice, the invite answers a share once
    @Test
    public void aResumedInviteAnswersAShareOnce() throws Exception {
        String phone = login("13916160010");
        ActivityController<RecommendFriendsActivity> invite = Robolectric.buildActivity(RecommendFriendsActivity.class).setup();
        // Each round empties the code and resumes, so the shows wait proves the resume itself
        // refilled it; the later single toast count checks that two resumes still answer one share
        // once.
        for (int i = 0; i < 2; i++) {
            ((TextView) invite.get().findViewById(R.id.tv_order_complete_recomm)).setText("");
            invite.pause().resume();
            shows(invite.get(), stub("state?phone=" + phone).get("inviteCode").getAsString());
        }
        ShadowToast.reset();
        tap(invite.get(), R.id.share_friends_towx);
        idleFor(100);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // J26: a paid Alipay recharge adds to the cached balance once, to the last known balance when the profile did not load
    @Test
    public void aPaidAlipayRechargeAddsToTheBalanceOnce() throws Exception {
        login("13916160012");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // setAnswerPaid makes the Alipay SDK answer paid; the finally resets it so later tests get
        // the unpaid answer again.
        PayTask.setAnswerPaid(true);
        try {
            RechargeActivity recharge = start(RechargeActivity.class);
            shows(recharge, "0.00元");
            tap(recharge, R.id.recharge_btn2);
            paid(recharge, "300.0");
            // After the first payment the cached balance is 0 + 300 = 300.0.
            assertEquals("300.0", PreferenceUtils.getString("balance", ""));
            // The profile call now fails with result -1, so the second recharge adds 100 to the
            // last known 300.0, giving 400.0.
            stub("fail?api=myprofile&status=200&result=-1");
            paid(start(RechargeActivity.class), "100.0");
            assertEquals("400.0", PreferenceUtils.getString("balance", ""));
        } finally {
            PayTask.setAnswerPaid(false);
        }
    }

    /**
     * Confirms the Alipay amount, waits until the success alert is the latest dialog and showing,
     * then dismisses it; money must match the confirm text exactly, as in 300.0.
     */
    private static void paid(RechargeActivity recharge, String money) throws Exception {
        tap(recharge, R.id.recharge_btn);
        answer("你确认要使用支付宝支付：" + money + "元吗?", AlertDialog.BUTTON_POSITIVE);
        waitFor("the paid answer", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() && "支付宝充值成功!".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        });
        answer("支付宝充值成功!", AlertDialog.BUTTON_POSITIVE);
    }

    // J26: good and refused pages of the account records: the list stops waiting, keeps its rows once and loads the next page
    @Test
    public void accountRecordsSurviveARefusedPage() throws Exception {
        String phone = login("13916160013");
        // 21 recharges of 100 are prepaid and completed, giving 21 account records; the first page
        // settles at 10.
        for (int i = 0; i < 21; i++) api("pay/alipay/prepay?phone=" + phone + "&money=100");
        for (JsonElement p : payments(phone)) stub("completePayment?id=" + p.getAsJsonObject().get("id"));
        XListView list = (XListView) start(MyAccountActivity.class).findViewById(R.id.item_account_detail);
        settles(list, 10);
        // The expected rows pair with the three load-more taps: 20 after the second page, still 20
        // when the page is refused, then 21 on the next tap.
        int[] rows = {20, 20, 21};
        for (int i = 0; i < rows.length; i++) {
            if (i == 1) stub("fail?api=queryPayment&status=200&result=-1");
            // The footer is built fresh, its load-more text found and clicked, and 2100 ms of
            // idling lets the load finish.
            withText(bar(list, false), "查看更多").performClick();
            idleFor(2100);
            settles(list, rows[i]);
        }
    }

    // J24, J27: a refresh that the server refuses ends, and the coupons and points stay listed
    @Test
    public void couponAndPointRefreshesEndWhenRefused() throws Exception {
        String phone = login("13916160014");
        JsonObject book = api("onlineBook?phone=" + phone + "&staffId=12&latitude=39.9&longitude=116.39&sType=" + URLEncoder.encode("上门洗车", "UTF-8"));
        api("alipay/prepayOrder?phone=" + phone + "&orderId=" + book.get("orderId"));
        stub("completePayment?id=" + payments(phone).get(0).getAsJsonObject().get("id"));
        Activity[] screens = {start(MyCouponListActivity.class), start(MyJFActivity.class)};
        int[] lists = {R.id.item_coupon_detail, R.id.lv_acount_jifen};
        String[] apis = {"queryCoupons", "queryPointsRecords"};
        // Each list first settles at one row; a refused refresh must then end and leave that one
        // row listed.
        for (int i = 0; i < 2; i++) {
            XListView list = (XListView) screens[i].findViewById(lists[i]);
            settles(list, 1);
            stub("fail?api=" + apis[i] + "&status=200&result=-1");
            pull(list);
            idleFor(2100);
            settles(list, 1);
        }
    }

    /** The list's pull-to-refresh header row, or its load-more footer row, as a person sees them once scrolled there. */
    private static View bar(XListView list, boolean header) {
        // Building the view at position 0 or at the last position gives the header or footer row,
        // so its text can be read even when that row is not laid out.
        return list.getAdapter().getView(header ? 0 : list.getAdapter().getCount() - 1, null, list);
    }

    /** Waits until the list shows no refresh or load under way and holds that many rows, and checks it is shown. */
    private static void settles(final XListView list, final int rows) throws Exception {
        waitFor(rows + " rows, loading ended", new Callable<Boolean>() {
            public Boolean call() {
                // Rows count without header and footer views; for example 12 adapter rows with one
                // header and one footer count as 10.
                String text = visibleText(bar(list, true)) + visibleText(bar(list, false));
                return !text.contains("正在刷新...") && !text.contains("正在加载...")
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Pulls the list down past its refresh height, as a finger does. */
    private static void pull(XListView list) {
        long t = SystemClock.uptimeMillis();
        // All three events share one time stamp; a down at y 0 and a move and up at y 400 pull
        // past the refresh height, so the header must read the refreshing text right after.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        assertTrue(visibleText(bar(list, true)).contains("正在刷新..."));
    }

    private static ActivityController<MainActivity> mainAs(String phone) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the location", new Callable<Boolean>() {
            public Boolean call() {
                // -1 is returned while no latitude is stored, so the wait ends once a location has
                // been saved and only then logs in.
                return PreferenceUtils.getFloat("lat", -1) != -1;
            }
        });
        login(phone);
        return main;
    }

    private static JsonArray payments(String phone) throws Exception {
        return stub("state?phone=" + phone).getAsJsonArray("payments");
    }

    private static JsonObject api(String call) throws Exception {
        // Calls the server's member REST path on the test port and reads the whole body with the
        // \A delimiter before parsing it as one JSON object.
        InputStream in = new URL("http://127.0.0.1:" + PORT + "/anfukeserver/member/api/rest/v1/" + call).openStream();
        return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    private static void tapFor(Activity a, int id) {
        while (nextStarted() != null) continue;
        tap(a, id);
    }

    private static <T extends Activity> T opened(Class<T> screen) {
        // Asserts the next started intent targets the given class, then starts that activity with
        // the intent so its extras reach the screen.
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    private static void shows(final Activity a, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // Polls the whole decor view's visible text until it contains the string.
                return visibleText(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    private static void toast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast must equal the text exactly, not merely contain it.
                return text.equals(lastToast());
            }
        });
    }

    private static void answer(String message, int button) {
        // The latest dialog must be an AlertDialog on screen with this exact message; after the
        // click the main looper is idled so the click's work runs before the test goes on.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void keyIn(Activity a, int id, String text) {
        // Appending each character separately gives the EditText one change per character.
        for (char c : text.toCharArray()) ((EditText) a.findViewById(id)).append(String.valueOf(c));
    }

    private static void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search in child order, returning the first TextView whose text contains the
        // string, or null when none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
