/*
 * Tests the mall order list reached through 我的 → 商城订单, on MallTest's set-up. One order is paid
 * through the stub server and a second is left unpaid. The test then checks both tabs, the 去支付
 * button, and an order's detail screen, where the check boxes drive the 结算(n) count. assertPays is
 * shared for checking that a ShopPayActivity intent is a shop payment of a given amount.
 * refreshingNoMallOrdersStops checks that pulling an empty list ends its refresh.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.market.MallTest;
import com.quatetro.vehicleclient.market.activity.ShopOrderInfoActivity;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J36: 我的 → 商城订单: unpaid and paid mall orders, 去支付, and one order's lines with their check boxes. */
public class MallOrdersTest extends MallTest {

    /**
     * Checks the target screen, the "payFrom" extra "shop" and the "shouldCash" amount, with zero
     * tolerance.
     */
    static void assertPays(Intent next, double cash) {
        assertEquals(ShopPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shop", next.getStringExtra("payFrom"));
        assertEquals(cash, next.getDoubleExtra("shouldCash", 0), 0);
    }

    @Test
    public void mallOrdersFromPersonalCenter() throws Exception {
        final String phone = "13913130501";
        ActivityController<MainActivity> c = openMain();
        loginOver(c, phone);
        Intent paid = checkout(phone, 21);
        // The shadow package manager is told the payment app's package is installed before the pay
        // screen confirms.
        shadowInstall("com.eg.android.AlipayGphone");
        tapText(start(ShopPayActivity.class, paid), "确认支付");
        // The payment is completed by hand, after the stub has recorded it, by passing the id of
        // the first recorded payment. This makes the first order paid.
        waitFor("the payment", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stub("state?phone=" + phone).getAsJsonArray("payments").size() == 1;
            }
        });
        stub("completePayment?id=" + stub("state?phone=" + phone).getAsJsonArray("payments").get(0).getAsJsonObject().get("id").getAsString());
        // The second checkout is left unpaid. Its order id is kept to compare with what 去支付 sends.
        String unpaid = checkout(phone, 11).getStringExtra("orderId");

        tap(c.get(), R.id.layout_fragment_mine);
        c.get().findViewById(R.id.center_shop_order).performClick();
        Intent next = nextStarted();
        assertEquals(MyShopItemDetailActivity.class.getName(), next.getComponent().getClassName());
        MyShopItemDetailActivity orders = start(MyShopItemDetailActivity.class, next);
        View screen = orders.getWindow().getDecorView();
        waitText(screen, "小保养套餐");
        String shown = visibleText(screen);
        // The unpaid row shows quantity 1 at 29.0元. The paid one shows 299.0元 with 支付成功.
        assertTrue(shown, shown.contains("待支付 | 已支付 |") && shown.contains(" | 1 | 29.0元 | 待支付 | 去支付 |"));
        assertTrue(shown, shown.contains(" | 1 | 299.0元 | 支付成功 |"));
        tapText(orders, "已支付");
        // 已支付 switches the order pager to page 1.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager_shop_order_detail)).getCurrentItem());
        tapText(orders, "去支付");
        next = nextStarted();
        assertPays(next, 29.0);
        // 去支付 must pay the unpaid order, for its full 29.0.
        assertEquals(unpaid, next.getStringExtra("orderId"));

        ListView list = (ListView) orders.findViewById(R.id.orderListview);
        // performItemClick calls the list's item listener directly, with position and id 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShopOrderInfoActivity order = start(ShopOrderInfoActivity.class, nextStarted());
        waitText(order.getWindow().getDecorView(), "结算(1)");
        assertTrue(visibleText(order.getWindow().getDecorView()).contains("精致洗车 | 外观清洗+内饰吸尘 | 29.0 | 1 |"));
        // layout_market_order toggles the line's check box, and 结算 counts the ticked lines: 1
        // becomes 0.
        tap(order, R.id.layout_market_order);
        waitText(order.getWindow().getDecorView(), "结算(0)");
        tapText(order, "结算(0)");
        // Settling with nothing ticked only shows an alert, which is then dismissed with its
        // positive button.
        press(alert("您还没有选中商品呢？"), AlertDialog.BUTTON_POSITIVE);
        tap(order, R.id.layout_market_order);
        waitText(order.getWindow().getDecorView(), "结算(1)");
        // order_shop_select_layout toggles the same line, 0 to 1 and back.
        tap(order, R.id.order_shop_select_layout);
        waitText(order.getWindow().getDecorView(), "结算(0)");
        tap(order, R.id.order_shop_select_layout);
        waitText(order.getWindow().getDecorView(), "结算(1)");
        tapText(order, "结算(1)");
        // With one 29.0 line ticked, settling pays 29.0.
        assertPays(nextStarted(), 29.0);
        tap(order, R.id.order_shop_select_layout);
        ListView lines = (ListView) order.findViewById(R.id.xlistview_shoporder);
        // After unticking, a fresh row view from the adapter must show the "unselect" image, so
        // the tick state is kept in the adapter and not only in the old view.
        assertEquals("unselect", lines.getAdapter().getView(1, null, lines).findViewById(R.id.order_shop_select_img).getContentDescription());

        ListView paidOrders = (ListView) orders.findViewById(R.id.orderListview2);
        paidOrders.performItemClick(paidOrders.getChildAt(1), 1, 1);
        ShopOrderInfoActivity done = start(ShopOrderInfoActivity.class, nextStarted());
        waitText(done.getWindow().getDecorView(), "299.0");
        // A paid order's pay button reads 已完成.
        assertEquals("已完成", ((TextView) done.findViewById(R.id.btn_shoppay)).getText().toString());
    }

    @Test
    public void refreshingNoMallOrdersStops() throws Exception {
        loginLocated("13913130502");
        View list = start(MyShopItemDetailActivity.class).findViewById(R.id.orderListview);
        ServiceOrderTest.pull(list);
        assertTrue(ServiceOrderTest.refreshing(list));
        idleFor(2000);
        // The refresh header has to stop even though there are no orders.
        waitFor("the refresh to stop", () -> !ServiceOrderTest.refreshing(list));
    }

    static void shadowInstall(String pkg) {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(pkg);
    }
}
