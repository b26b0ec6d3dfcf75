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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.DialogActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.RechargeActivity;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: booking 上门洗车 from the home map and prepaying it, with a coupon, from the balance or a payment service. */
public class WashPayTest extends JobTest {

    @Before
    public void device() {
        HomeMapTest.located();
    }

    static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static AlertDialog confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        HomeMapTest.press(d, AlertDialog.BUTTON_POSITIVE);
        return d;
    }

    static JsonObject state(String phone) throws Exception {
        return stub("state?phone=" + phone);
    }

    /** The wash ordered from the seek bar's 上门洗车 stop, up to the pay screen. */
    static ShopPayActivity orderWash() throws Exception {
        MainActivity main = HomeMapTest.home();
        HomeMapTest.seek(main, 2, 2);
        DialogActivity order = start(DialogActivity.class, nextStarted());
        tapText(order, "下单");
        Intent pay = HomeMapTest.waitStarted();
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("7", pay.getStringExtra("staffId"));
        ShopPayActivity screen = start(ShopPayActivity.class, pay);
        assertEquals("您本次 上门洗车 应支付金额", ((TextView) screen.findViewById(R.id.shop_type_name)).getText().toString());
        assertEquals("25元", ((TextView) screen.findViewById(R.id.Pay_Money)).getText().toString());
        return screen;
    }

    @Test
    public void washIsPaidFromTheRechargedBalanceWithTheNewMembersCoupon() throws Exception {
        final String phone = login("13912120901");
        installAlipay();
        RechargeActivity recharge = start(RechargeActivity.class);
        tap(recharge, R.id.recharge_btn1);
        tap(recharge, R.id.recharge_choose_ZFB);
        tap(recharge, R.id.recharge_btn);
        confirm("你确认要使用支付宝支付：100.0元吗?");
        waitFor("the recharge started", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state(phone).getAsJsonArray("payments").size() == 1;
            }
        });
        long paymentId = state(phone).getAsJsonArray("payments").get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals(0, stub("completePayment?id=" + paymentId).get("result").getAsInt());
        login(phone);
        waitFor("the recharged balance", new Callable<Boolean>() {
            public Boolean call() {
                return "100.00".equals(PreferenceUtils.getString("balance", ""));
            }
        });

        final ShopPayActivity pay = orderWash();
        tap(pay, R.id.tv_pay_coupon);
        final Dialog coupons = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) coupons.findViewById(R.id.lvCoupon);
        HomeMapTest.waitShown("the member's coupon", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertTrue(visibleText(list).startsWith("10.0 | C"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        coupons.findViewById(R.id.btnConfirm).performClick();
        assertEquals("15.0元", ((TextView) pay.findViewById(R.id.Pay_Money)).getText().toString());
        assertEquals("-10.0元", ((TextView) pay.findViewById(R.id.shop_type_submoney)).getText().toString());

        tap(pay, R.id.Pay_Button);
        waitForToast("支付成功");
        Intent done = HomeMapTest.waitStarted();
        assertEquals(ShopPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        String screen = visibleText(start(ShopPaySuccessActivity.class, done).getWindow().getDecorView());
        assertTrue(screen, screen.contains("支付成功 | 服务类型：上门洗车 | 支付方式：余额支付"));

        JsonObject account = state(phone);
        assertEquals("85.00", account.getAsJsonObject("user").get("balance").getAsString());
        JsonObject order = account.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertTrue(order.get("hasPayed").getAsBoolean());
        assertEquals(7, order.get("driverId").getAsInt());
        assertEquals(15.0, order.get("totalCost").getAsDouble(), 0.001);
        assertEquals(2, account.getAsJsonArray("coupons").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void washIsForTodayAndOtherChannelsStopAtTheUnpaidAnswer() throws Exception {
        final String phone = login("13912120902");
        MainActivity main = HomeMapTest.home();
        HomeMapTest.seek(main, 2, 2);
        DialogActivity order = start(DialogActivity.class, nextStarted());
        tap(order, R.id.fl_order_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        HomeMapTest.press(date, DatePickerDialog.BUTTON_POSITIVE);
        HomeMapTest.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        tapText(order, "下单");
        assertEquals("上门洗车仅限当天预约,请调整预约时间!", lastToast());
        assertEquals(null, nextStarted());

        ShopPayActivity pay = orderWash();
        tap(pay, R.id.Pay_Button);
        waitForToast("余额不足，请充值");
        assertEquals(RechargeActivity.class.getName(), HomeMapTest.waitStarted().getComponent().getClassName());

        tap(pay, R.id.Bao_Layout);
        tap(pay, R.id.Pay_Button);
        waitFor("the offer to install Alipay", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && "手机没有安装支付宝,去安装?".equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        installAlipay();
        tap(pay, R.id.Pay_Button);
        waitFor("the Alipay confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return "你确认要使用支付宝支付：25元吗?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        confirm("你确认要使用支付宝支付：25元吗?");
        waitForToast("您取消了支付操作");

        tap(pay, R.id.Weixin_Layout);
        tap(pay, R.id.Pay_Button);
        waitFor("the WeChat confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return "你确认要使用微信支付：25元吗?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        confirm("你确认要使用微信支付：25元吗?");
        waitForToast("暂不支持微信支付,支付未完成");

        tap(pay, R.id.Yinlian_Layout);
        tap(pay, R.id.Pay_Button);
        waitFor("the UnionPay confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return "你确认要使用银联支付：25元吗?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        confirm("你确认要使用银联支付：25元吗?");
        waitFor("the UnionPay answer", new Callable<Boolean>() {
            public Boolean call() {
                return "用户取消了支付".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        assertEquals("支付结果通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        JsonObject account = state(phone);
        StringBuilder channels = new StringBuilder();
        for (JsonElement p : account.getAsJsonArray("payments")) {
            assertEquals("UNPAID", p.getAsJsonObject().get("status").getAsString());
            assertEquals(25.0, p.getAsJsonObject().get("amount").getAsDouble(), 0.001);
            channels.append(p.getAsJsonObject().get("channel").getAsString()).append(' ');
        }
        assertEquals("alipay weixin unionpay ", channels.toString());
        for (JsonElement o : account.getAsJsonArray("orders")) assertFalse(o.getAsJsonObject().get("hasPayed").getAsBoolean());
        assertEquals("0.00", account.getAsJsonObject("user").get("balance").getAsString());
    }
}
