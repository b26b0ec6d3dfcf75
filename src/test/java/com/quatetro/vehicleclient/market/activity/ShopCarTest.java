package com.quatetro.vehicleclient.market.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.market.MallTest;

import java.util.concurrent.Callable;

import org.junit.Test;

/** J15: the cart: +/−, delete a line, clear all, referrer check, 结算 → ShopPayActivity. */
public class ShopCarTest extends MallTest {

    /**
     * Reads the item count and total as one string, such as "2件 328.0", so a single assertion
     * checks both.
     */
    static String sum(ShopCarActivity car) {
        return ((TextView) car.findViewById(R.id.shop_amount)).getText() + "件 " + ((TextView) car.findViewById(R.id.pay_money_sum)).getText();
    }

    /**
     * Polls the stub's cart until this plan's count is n. The label names the wait if the count
     * never gets there.
     */
    static void waitCount(final String phone, final long plan, final int n) throws Exception {
        waitFor(plan + " x" + n, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return count(phone, plan) == n;
            }
        });
    }

    @Test
    public void manageTheCartAndCheckOut() throws Exception {
        final String phone = loginLocated("13913130301");
        addToCart(phone, 11);
        addToCart(phone, 21);
        final ShopCarActivity car = start(ShopCarActivity.class);
        View screen = car.getWindow().getDecorView();
        waitText(screen, "小保养套餐");
        // Plan 11 costs 29.0, because one extra 精致洗车 raises 328.0 to 357.0. Plan 21 therefore
        // accounts for 299.0.
        assertEquals("2件 328.0", sum(car));

        inRow(screen, "精致洗车", R.id.numup).performClick();
        // The total is read only after the stub has recorded the change.
        waitCount(phone, 11, 2);
        assertEquals("3件 357.0", sum(car));
        inRow(screen, "精致洗车", R.id.numdown).performClick();
        waitCount(phone, 11, 1);
        assertEquals("2件 328.0", sum(car));
        inRow(screen, "小保养套餐", R.id.delete_car).performClick();
        press(alert("你确认要删除吗?"), AlertDialog.BUTTON_POSITIVE);
        waitCount(phone, 21, 0);
        // After a delete the total is polled rather than asserted at once.
        waitFor("the new total", new Callable<Boolean>() {
            public Boolean call() {
                return sum(car).equals("1件 29.0");
            }
        });

        ListView list = (ListView) car.findViewById(R.id.listView1);
        // Position 1 opens plan 11, the one line left, as the extra checked below shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("RetailPlanId"));

        // A seven-digit number must be refused with a toast before any pay screen opens.
        type(car, R.id.person_name, "1391313");
        tapText(car, "结算");
        assertEquals("请输入有效的手机号", lastToast());
        type(car, R.id.person_name, "13913130399");
        tapText(car, "结算");
        // nextStarted is null until the pay screen starts. The extras are checked inside the poll
        // once an intent appears.
        waitFor("the pay screen", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = nextStarted();
                if (next == null) return false;
                assertEquals(ShopPayActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("shop", next.getStringExtra("payFrom"));
                assertEquals("商品购物", next.getStringExtra("sType"));
                assertEquals(29.0, next.getDoubleExtra("shouldCash", 0), 0);
                return true;
            }
        });
        // Checkout creates an order for the cart total, 29.0, and leaves the stub cart empty.
        JsonObject order = stub("state?phone=" + phone).getAsJsonArray("shopOrders").get(0).getAsJsonObject();
        assertEquals(29.0, order.get("totalCashPrice").getAsDouble(), 0);
        assertEquals(0, stub("state?phone=" + phone).getAsJsonObject("cart").size());
    }

    @Test
    public void clearAllThenNothingToCheckOut() throws Exception {
        String phone = loginLocated("13913130302");
        addToCart(phone, 13);
        ShopCarActivity car = start(ShopCarActivity.class);
        waitText(car.getWindow().getDecorView(), "车内镀膜");
        tapText(car, "删除");
        // The first confirmation is declined with the neutral button. Clearing happens only
        // through the second one.
        press(alert("你确认要清空购物车吗?"), AlertDialog.BUTTON_NEUTRAL);
        tapText(car, "清空购物车");
        press(alert("你确认要清空购物车吗?"), AlertDialog.BUTTON_POSITIVE);
        waitCount(phone, 13, 0);
        waitFor("an empty cart", new Callable<Boolean>() {
            public Boolean call() {
                return !visibleText(car.getWindow().getDecorView()).contains("车内镀膜");
            }
        });
        // An emptied cart shows zero items and a zero total.
        assertEquals("0件 0.0", sum(car));
        tapText(car, "结算");
        // Checking out an empty cart only raises this alert and creates no order.
        alert("主人，您还未选购，快去商城逛逛吧!");
        assertEquals(0, stub("state?phone=" + phone).getAsJsonArray("shopOrders").size());
    }

    static String num(View screen, String title) {
        return ((TextView) inRow(screen, title, R.id.num1)).getText().toString();
    }

    @Test
    public void countsStayWhenRowsAreRedrawnAndComeBackWhenTheChangeIsLost() throws Exception {
        final String phone = loginLocated("13913130303");
        addToCart(phone, 11);
        addToCart(phone, 21);
        final ShopCarActivity car = start(ShopCarActivity.class);
        final View screen = car.getWindow().getDecorView();
        waitText(screen, "小保养套餐");
        inRow(screen, "精致洗车", R.id.numup).performClick();
        waitCount(phone, 11, 2);
        inRow(screen, "小保养套餐", R.id.delete_car).performClick();
        press(alert("你确认要删除吗?"), AlertDialog.BUTTON_POSITIVE);
        waitCount(phone, 21, 0);
        waitFor("the rows redrawn", new Callable<Boolean>() {
            public Boolean call() {
                return !visibleText(screen).contains("小保养套餐");
            }
        });
        // Only 精致洗车 remains, 2 × 29.0 = 58.0.
        assertEquals("2件 58.0", sum(car));
        assertEquals("2", num(screen, "精致洗车"));

        // The stub answers cart/up with 500 from here on, so the next +1 is lost.
        stub("fail?api=cart/up&status=500");
        inRow(screen, "精致洗车", R.id.numup).performClick();
        // The row and the total must fall back to the count the server holds, 2, not stay at 3.
        waitFor("the lost +1 given back", new Callable<Boolean>() {
            public Boolean call() {
                return sum(car).equals("2件 58.0") && num(screen, "精致洗车").equals("2");
            }
        });
        assertEquals(2, count(phone, 11));
    }
}
