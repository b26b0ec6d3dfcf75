/*
 * Checks the mall pay screen against the local stub server, whose state?phone= answer lists a
 * member's payments and shop orders. Each test logs in, builds a checkout intent and taps 确认支付 for
 * a channel. It then reads the stub's state for the payment records created and their status.
 * install registers a package with the shadow package manager, so a channel that first asks to
 * install its app can be taken past that dialog. waitPayments and waitToast poll through waitFor
 * until a count or toast matches.
 */
package com.quatetro.vehicleclient.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.component.activity.MyShopItemDetailActivity;
import com.quatetro.vehicleclient.market.MallTest;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J16: paying a mall order; Alipay, UnionPay and WeChat run to their unpaid answers. */
public class ShopPayTest extends MallTest {

    static void install(String pkg) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(pkg);
    }

    static JsonArray payments(String phone) throws Exception {
        // The state is fetched afresh on each call, so polling through it sees payments as the
        // stub records them.
        return stub("state?phone=" + phone).getAsJsonArray("payments");
    }

    static void waitPayments(final String phone, final int n) throws Exception {
        waitFor(n + " payments", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The count must match exactly; a count that is already past n keeps the wait
                // going.
                return payments(phone).size() == n;
            }
        });
    }

    static void waitToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    @Test
    public void payChannelsAnswerUnpaid() throws Exception {
        String phone = loginLocated("13913130401");
        ShopPayActivity pay = start(ShopPayActivity.class, checkout(phone, 11));
        String shown = visibleText(pay.getWindow().getDecorView());
        assertTrue(shown, shown.contains("您本次 商品购物 应支付金额 | 29.0元 |") && shown.contains("支付宝支付 |"));
        // Yu_Layout stays hidden on this shop checkout.
        assertEquals(View.GONE, pay.findViewById(R.id.Yu_Layout).getVisibility());

        // No channel is tapped first, so this is the channel selected on open; without its package
        // the screen asks to install and records no payment.
        tapText(pay, "确认支付");
        alert("手机没有安装支付宝,去安装?");
        assertEquals(0, payments(phone).size());
        // Once installed, PayTask answers unpaid unless setAnswerPaid(true) was called, so the
        // payment is UNPAID and the order stays WAIT_FOR_PAY.
        install("com.eg.android.AlipayGphone");
        tapText(pay, "确认支付");
        waitToast("您取消了支付操作");
        JsonObject p = payments(phone).get(0).getAsJsonObject();
        // The three fields are joined so a single assertion shows all of them on failure.
        assertEquals("alipay UNPAID 29.0", p.get("channel").getAsString() + " " + p.get("status").getAsString() + " " + p.get("amount").getAsDouble());
        assertEquals("WAIT_FOR_PAY", stub("state?phone=" + phone).getAsJsonArray("shopOrders").get(0).getAsJsonObject().get("status").getAsString());

        // No package is installed for this channel, yet its cancel alert comes and a second
        // payment is recorded.
        tap(pay, R.id.Yinlian_Layout);
        tapText(pay, "确认支付");
        alert("用户取消了支付");
        waitPayments(phone, 2);

        tap(pay, R.id.Weixin_Layout);
        tapText(pay, "确认支付");
        alert("手机没有安装微信,去安装?");
        // This channel, too, records its payment only after the install; it is the third one, read
        // at index 2.
        install("com.tencent.mm");
        tapText(pay, "确认支付");
        waitPayments(phone, 3);
        waitToast("暂不支持微信支付,支付未完成");
        assertEquals("weixin UNPAID", payments(phone).get(2).getAsJsonObject().get("channel").getAsString() + " "
                + payments(phone).get(2).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void paidOrderShowsSuccessAndCannotBePaidAgain() throws Exception {
        String phone = loginLocated("13913130402");
        Intent toPay = checkout(phone, 21);
        install("com.eg.android.AlipayGphone");
        ShopPayActivity pay = start(ShopPayActivity.class, toPay);
        // The paid answer is a static switch, so finally resets it even on failure and later tests
        // get the unpaid answer again.
        PayTask.setAnswerPaid(true);
        try {
            tapText(pay, "确认支付");
            waitToast("支付成功");
        } finally {
            PayTask.setAnswerPaid(false);
        }
        // The payment is completed on the stub by its id only after the success toast, and the
        // stub must answer result 0.
        assertEquals(0, stub("completePayment?id=" + payments(phone).get(0).getAsJsonObject().get("id").getAsString()).get("result").getAsInt());
        assertTrue(pay.isFinishing());
        Intent next = nextStarted();
        assertEquals(ShopPaySuccessActivity.class.getName(), next.getComponent().getClassName());
        ShopPaySuccessActivity done = start(ShopPaySuccessActivity.class, next);
        String shown = visibleText(done.getWindow().getDecorView());
        assertTrue(shown, shown.contains("支付成功 | 服务类型：商品购物 | 支付方式：支付宝支付 |"));
        tapText(done, "查看订单");
        assertEquals(MyShopItemDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Reusing the same checkout intent on the now paid order must be refused with 订单状态错误,
        // leaving the payment count at 1.
        pay = start(ShopPayActivity.class, toPay);
        tapText(pay, "确认支付");
        waitToast("订单状态错误");
        assertEquals(1, payments(phone).size());
    }

    /**
     * Each payFrom source reads its amount and type under its own extra names, so the caller
     * passes the keys; the order id is always 1.
     */
    static Intent payFor(String payFrom, String cashKey, double cash, String typeKey, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), ShopPayActivity.class).putExtra("payFrom", payFrom)
                .putExtra("orderId", 1L).putExtra(cashKey, cash).putExtra(typeKey, type);
    }

    /** Opens the coupon dialog, picks the member's one coupon (or none) and confirms; returns the amount shown. */
    static String withCoupon(ShopPayActivity pay, boolean pick) throws Exception {
        tap(pay, R.id.tv_pay_coupon);
        // The dialog opened by the tap is the latest one the shadow recorded.
        final Dialog coupons = ShadowDialog.getLatestDialog();
        final ListView list = (ListView) coupons.findViewById(R.id.lvCoupon);
        if (pick) {
            // waitShown idles the main looper between polls, which the list needs before its row
            // appears.
            HomeMapTest.waitShown("the member's coupon", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getChildCount() == 1;
                }
            });
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        // Confirm is pressed even when nothing was picked, so the no-coupon path also runs the
        // dialog's confirm.
        coupons.findViewById(R.id.btnConfirm).performClick();
        return ((TextView) pay.findViewById(R.id.Pay_Money)).getText().toString();
    }

    @Test
    public void couponDialogKeepsTheAmountRight() throws Exception {
        loginLocated("13913130403");
        Intent wash = payFor(ShopPayActivity.PayFromMyDetail, "shouldCash", 25.3, "sType", "上门洗车");
        // A screen destroyed before its coupons arrive must not upset the next one: 25.3 less the
        // 10.0 coupon shows 15.3元.
        Robolectric.buildActivity(ShopPayActivity.class, wash).create().start().stop().destroy(); // left before its coupons come
        assertEquals("15.3元", withCoupon(start(ShopPayActivity.class, wash), true));
        Intent insurance = payFor(ShopPayActivity.PayFromInsurance, "totalCost", 4850.35, "tagType", "车险团购");
        // With no coupon picked, the insurance amount stays whole, keeping its two decimals as
        // 4850.35元.
        assertEquals("4850.35元", withCoupon(start(ShopPayActivity.class, insurance), false));
    }
}
