/*
 * End-to-end tests of the main screen's market tab against the server stub. The first test browses
 * as a guest, checks that buying, the cart button and 结算 refuse or redirect, then logs in, adds a
 * product and checks out with a referrer phone. The second makes each tab's pull-to-refresh fail
 * in a different way and checks that the refresh hint stops. refreshFails drives a list with
 * synthetic touch events after stubbing a failing retailPlans reply.
 */
package com.quatetro.vehicleclient.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.market.activity.ShopCarActivity;
import com.quatetro.vehicleclient.market.activity.ShopInfoActivity;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J13 and the market's cart page (J15): products, 购买 (guests are sent to log in), 购物车 → 结算 (empty cart, referrer). */
public class MarketTest extends MallTest {

    @Test
    public void browseAddAndCheckOutInTheMarket() throws Exception {
        ActivityController<MainActivity> c = openMain();
        MainActivity main = c.get();
        tap(main, R.id.layout_fragment_guanjia);
        View pages = main.findViewById(R.id.viewpager_mark);
        waitText(pages, "外观清洗+内饰吸尘");
        // The expected string pins the row's texts and their order exactly as visibleText renders
        // them, spacing included.
        assertTrue(visibleText(pages).contains("精致洗车      2 | 外观清洗+内饰吸尘 | 29.0 | 58.0 | 320"));
        // As a guest, buy and the cart button each start LoginActivity, the cart button also
        // showing a toast, while 结算 in the cart tab only shows a toast.
        inRow(pages, "车内镀膜", R.id.shop_buy).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.shop_layout);
        assertEquals("您还没有登录，请登录后在操作", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapText(main, "购物车");
        tapText(main, "结算");
        assertEquals("请先登录再进行操作", lastToast());
        // The other tabs each load their own products, checked by one text apiece.
        tapText(main, "套餐");
        waitText(pages, "机油、三滤、刹车油更换");
        tapText(main, "精选");
        waitText(pages, "漆面镀膜，持久光亮");

        String phone = "13913130101";
        loginOver(c, phone);
        // After login, the stored shopNum reading 0 shows that the cart count was fetched for the
        // new session before the cart is used.
        waitFor("the cart count", new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(PreferenceUtils.getString("shopNum", null));
            }
        });
        tapText(main, "购物车");
        final TextView amount = (TextView) main.findViewById(R.id.shop_amount);
        // Waits on the text becoming an Editable rather than on its value, because with an empty
        // cart the value alone need not change.
        waitFor("the cart's answer shown", new Callable<Boolean>() {
            public Boolean call() {
                return amount.getText() instanceof Editable;
            }
        });
        tapText(main, "结算");
        // With nothing in the cart, 结算 raises the empty-cart alert instead of starting a screen.
        alert("主人，您还未选购，快去商城逛逛吧！");
        tapText(main, "精选");
        // Buying from the list adds plan 13 straight away: the stub's count and the shop_num badge
        // both read 1 while the alert is still shown, and its positive button opens the cart, as
        // the cart button then does too.
        inRow(pages, "车内镀膜", R.id.shop_buy).performClick();
        AlertDialog added = alert("主人,您的商品加入购物车啦!");
        assertEquals(1, count(phone, 13));
        assertEquals("1", ((TextView) main.findViewById(R.id.shop_num)).getText().toString());
        press(added, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.shop_layout);
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Tapping the row body rather than its buy button opens the detail, with the plan id
        // passed as a string extra.
        inRow(pages, "精致洗车", R.id.shop_item).performClick();
        Intent info = nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("11", info.getStringExtra("RetailPlanId"));

        tapText(main, "购物车");
        waitText(pages, "车内镀膜   1");
        assertEquals("1", ((TextView) main.findViewById(R.id.shop_amount)).getText().toString());
        // The referrer phone typed before 结算 must be saved on the first shop order, checkout must
        // empty the cart, and the pay screen must receive shouldCash 399.0 and payFrom shop.
        type(main, R.id.person_name2, "13913130199");
        tapText(main, "结算");
        waitFor("the pay screen", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = nextStarted();
                return next != null && next.getComponent().getClassName().equals(ShopPayActivity.class.getName())
                        && next.getDoubleExtra("shouldCash", 0) == 399.0 && "shop".equals(next.getStringExtra("payFrom"));
            }
        });
        assertEquals(0, count(phone, 13));
        assertEquals("13913130199", stub("state?phone=" + phone).getAsJsonArray("shopOrders").get(0).getAsJsonObject().get("refereePhone").getAsString());
        tap(main, R.id.Market_Image);
        // Market_Image returns the main pager to its first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.activity_main_fragment)).getCurrentItem());
    }

    /** Pulls the list down and lets go, as a person asks for a refresh; the refresh's answer fails as given. */
    static void refreshFails(ListView list, String failure) throws Exception {
        // Position 0 of the adapter is read once as the header whose first child shows the refresh
        // hint polled below.
        final TextView hint = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        stub("fail?api=retailPlans&" + failure);
        // Down at y 10, a move to y 250 and up at 250 make a 240-pixel pull, enough for the
        // refresh to start at once, as the assertion checks; all three events use time 0.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 250, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 250, 0));
        assertTrue(hint.getText().toString().startsWith("正在刷新..."));
        // idleFor advances the clock so delayed work from the failed reply can run; the wait then
        // ends once the hint no longer shows the refreshing text.
        idleFor(2000);
        waitFor("the refresh given up", new Callable<Boolean>() {
            public Boolean call() {
                return !hint.getText().toString().startsWith("正在刷新...");
            }
        });
    }

    @Test
    public void failedRefreshesStopSpinning() throws Exception {
        MainActivity main = openMain().get();
        tap(main, R.id.layout_fragment_guanjia);
        View pages = main.findViewById(R.id.viewpager_mark);
        waitText(pages, "漆面镀膜，持久光亮");
        // The first two tabs fail with HTTP 500 and the third with a 200 reply carrying result -4,
        // so both kinds of failure must end the refresh.
        refreshFails((ListView) inRow(pages, "车内镀膜", R.id.listView1), "status=500");
        tapText(main, "美容");
        waitText(pages, "车内精护");
        refreshFails((ListView) inRow(pages, "车内精护", R.id.listView1), "status=500");
        tapText(main, "套餐");
        waitText(pages, "机油、三滤、刹车油更换");
        refreshFails((ListView) inRow(pages, "大保养套餐", R.id.listView1), "status=200&result=-4");
    }
}
