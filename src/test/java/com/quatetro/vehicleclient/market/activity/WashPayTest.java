/*
 * Books 上门洗车 from the home map and pays it on the pay screen, checking the results against the
 * stub server's state?phone= answer. washOrder taps the wash stop on the seek bar and starts the
 * order pop-up it asks for. bookDay sets the date through the date dialog and the dialog after it.
 * pay taps 下单, starts the pay screen and checks its source and amount. The tests pay from a
 * recharged balance with a coupon, stop each channel at its unpaid answer, or book through the
 * one-key source, then read back payments, orders, coupons and balance.
 */
package com.quatetro.vehicleclient.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.DialogActivity;
import com.quatetro.vehicleclient.component.activity.RechargeActivity;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J9: booking 上门洗车 from the home map and prepaying it, with a coupon, from the balance or a payment service. */
public class WashPayTest extends JobTest {

    @Before
    public void device() {
        // MapViewFragment.type is static and outlives a test, so each one starts from the first
        // service.
        HomeMapTest.firstService();
    }

    static void installAlipay() {
        // The PackageInfo is built by hand, with the package name set on it and on its
        // ApplicationInfo alike.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    static void confirm(String message) throws Exception {
        // waitForDialog polls for that exact message; press then clicks the positive button and
        // idles the main looper.
        HomeMapTest.press(HomeMapTest.waitForDialog(message), AlertDialog.BUTTON_POSITIVE);
    }

    static JsonObject state(String phone) throws Exception {
        return stub("state?phone=" + phone);
    }

    static DialogActivity washOrder() throws Exception {
        // The same stop for down and up is a tap, which makes the home screen start the order
        // pop-up; its recorded intent is then started.
        HomeMapTest.seek(HomeMapTest.home(), "上门洗车", "上门洗车");
        return start(DialogActivity.class, nextStarted());
    }

    static void bookDay(DialogActivity order, Calendar day) {
        tap(order, R.id.fl_order_time);
        // The date dialog is the latest one after the tap; the dialog that follows it is then
        // confirmed too.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        HomeMapTest.press(date, DatePickerDialog.BUTTON_POSITIVE);
        HomeMapTest.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** 下单 on the order pop-up, up to the pay screen it opens. */
    static ShopPayActivity pay(DialogActivity order, String payFrom, String money) throws Exception {
        tapText(order, "下单");
        Intent pay = HomeMapTest.waitStarted();
        // payFrom names the source that opened the pay screen: PayFromOnLine for the map's wash
        // order, PayFromOneKey for the one-key booking.
        assertEquals(payFrom, pay.getStringExtra("payFrom"));
        ShopPayActivity screen = start(ShopPayActivity.class, pay);
        assertEquals("您本次 上门洗车 应支付金额", ((TextView) screen.findViewById(R.id.shop_type_name)).getText().toString());
        assertEquals(money, ((TextView) screen.findViewById(R.id.Pay_Money)).getText().toString());
        return screen;
    }

    @Test
    public void washIsPaidFromTheRechargedBalanceWithTheNewMembersCoupon() throws Exception {
        final String phone = login("13912120901");
        installAlipay();
        RechargeActivity recharge = start(RechargeActivity.class);
        // The first amount button and the 支付宝 choice give the confirm text with 100.0元.
        tap(recharge, R.id.recharge_btn1);
        tap(recharge, R.id.recharge_choose_ZFB);
        tap(recharge, R.id.recharge_btn);
        confirm("你确认要使用支付宝支付：100.0元吗?");
        // The recharge shows up as the member's only payment on the stub, which is then completed
        // there by its id.
        waitFor("the recharge started", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state(phone).getAsJsonArray("payments").size() == 1;
            }
        });
        long paymentId = state(phone).getAsJsonArray("payments").get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals(0, stub("completePayment?id=" + paymentId).get("result").getAsInt());
        // Logging in again makes the app fetch the account; the wait ends when the stored balance
        // preference reads "100.00".
        login(phone);
        waitFor("the recharged balance", new Callable<Boolean>() {
            public Boolean call() {
                return "100.00".equals(PreferenceUtils.getString("balance", ""));
            }
        });

        final ShopPayActivity pay = pay(washOrder(), ShopPayActivity.PayFromOnLine, "25元");
        tap(pay, R.id.tv_pay_coupon);
        final Dialog coupons = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) coupons.findViewById(R.id.lvCoupon);
        // Rows appear only after a layout pass, so the wait idles the looper as it polls.
        HomeMapTest.waitShown("the member's coupon", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // The single row starts with the coupon's value, 10.0.
        assertTrue(visibleText(list).startsWith("10.0 | C"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        coupons.findViewById(R.id.btnConfirm).performClick();
        // 25 less the 10.0 coupon gives 15.0元, and the discount line shows -10.0元; before the
        // pick, the amount read 25元 with no decimal.
        assertEquals("15.0元", ((TextView) pay.findViewById(R.id.Pay_Money)).getText().toString());
        assertEquals("-10.0元", ((TextView) pay.findViewById(R.id.shop_type_submoney)).getText().toString());

        // No channel was tapped, and the success screen reports 余额支付, so this tap pays from the
        // balance.
        tap(pay, R.id.Pay_Button);
        HomeMapTest.waitForToast("支付成功");
        Intent done = HomeMapTest.waitStarted();
        String screen = visibleText(start(ShopPaySuccessActivity.class, done).getWindow().getDecorView());
        assertTrue(screen, screen.contains("支付成功 | 服务类型：上门洗车 | 支付方式：余额支付"));

        JsonObject account = state(phone);
        // 100.00 less the 15.00 paid leaves 85.00.
        assertEquals("85.00", account.getAsJsonObject("user").get("balance").getAsString());
        JsonObject order = account.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertTrue(order.get("hasPayed").getAsBoolean());
        // The order's driverId must equal the staffId the pay screen was started with.
        assertEquals(pay.getIntent().getStringExtra("staffId"), order.get("driverId").getAsString());
        assertEquals(15.0, order.get("totalCost").getAsDouble(), 0.001);
        // The used coupon's status is expected to be 2 after this payment.
        assertEquals(2, account.getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void washIsForTodayAndOtherChannelsStopAtTheUnpaidAnswer() throws Exception {
        final String phone = login("13912120902");
        DialogActivity order = washOrder();
        Calendar day = Calendar.getInstance();
        // Tomorrow, which a wash booking must refuse.
        day.add(Calendar.DAY_OF_MONTH, 1);
        bookDay(order, day);
        tapText(order, "下单");
        // The refusal is a toast alone; no screen is started.
        assertEquals("上门洗车仅限当天预约,请调整预约时间!", lastToast());
        assertEquals(null, nextStarted());
        bookDay(order, Calendar.getInstance());
        ShopPayActivity pay = pay(order, ShopPayActivity.PayFromOnLine, "25元");

        // A new member's balance is 0.00, so the default balance payment is refused and
        // RechargeActivity starts, while this pay screen stays open for other channels.
        tap(pay, R.id.Pay_Button);
        HomeMapTest.waitForToast("余额不足，请充值");
        assertEquals(RechargeActivity.class.getName(), HomeMapTest.waitStarted().getComponent().getClassName());
        // After Bao_Layout the screen asks to install 支付宝; only after installAlipay does the
        // confirm dialog with 25元 appear.
        tap(pay, R.id.Bao_Layout);
        tap(pay, R.id.Pay_Button);
        HomeMapTest.waitForDialog("手机没有安装支付宝,去安装?");
        installAlipay();
        tap(pay, R.id.Pay_Button);
        confirm("你确认要使用支付宝支付：25元吗?");
        HomeMapTest.waitForToast("您取消了支付操作");
        // Each later channel confirms with the amount and then answers unpaid its own way: a toast
        // for 微信, a dialog titled 支付结果通知 for 银联.
        tap(pay, R.id.Weixin_Layout);
        tap(pay, R.id.Pay_Button);
        confirm("你确认要使用微信支付：25元吗?");
        HomeMapTest.waitForToast("暂不支持微信支付,支付未完成");
        tap(pay, R.id.Yinlian_Layout);
        tap(pay, R.id.Pay_Button);
        confirm("你确认要使用银联支付：25元吗?");
        assertEquals("支付结果通知", shadowOf(HomeMapTest.waitForDialog("用户取消了支付")).getTitle().toString());

        JsonObject account = state(phone);
        StringBuilder channels = new StringBuilder();
        // Every recorded payment must be UNPAID for 25.0, and the channels must come in the order
        // they were tried.
        for (JsonElement p : account.getAsJsonArray("payments")) {
            assertEquals("UNPAID", p.getAsJsonObject().get("status").getAsString());
            assertEquals(25.0, p.getAsJsonObject().get("amount").getAsDouble(), 0.001);
            channels.append(p.getAsJsonObject().get("channel").getAsString()).append(' ');
        }
        assertEquals("alipay weixin unionpay ", channels.toString());
        // No order may be marked paid, and the balance stays 0.00.
        for (JsonElement o : account.getAsJsonArray("orders")) assertFalse(o.getAsJsonObject().get("hasPayed").getAsBoolean());
        assertEquals("0.00", account.getAsJsonObject("user").get("balance").getAsString());
    }

    @Test
    public void washWithNoFreeStaffNearbyIsBookedOneKeyAndRefused() throws Exception {
        final String phone = login("13912120903");
        HomeMapTest.waitForPrices();
        // The location and address go into the preferences the order pop-up is started with; the
        // stub finds no free staff there.
        PreferenceUtils.putFloat("lat", 30.0f);
        PreferenceUtils.putFloat("lng", 120.0f);
        PreferenceUtils.putString("address", "浙江省杭州市富阳区");
        // The pop-up is started directly with its orderType rather than through the map's seek
        // bar.
        DialogActivity order = start(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("orderType", "上门洗车"));
        // One tap of btn_ordernum_add doubles the amount to 50.0元, twice the single wash's 25.
        tap(order, R.id.btn_ordernum_add);
        tap(pay(order, ShopPayActivity.PayFromOneKey, "50.0元"), R.id.Pay_Button);
        HomeMapTest.waitForToast("对不起，附近没有车管家受理您的订单");
        // The refused booking must leave no order on the stub.
        assertEquals(0, state(phone).getAsJsonArray("orders").size());
    }
}
