/*
 * Drives the staff detail screen through Robolectric, against the test server that JobTest logs
 * into and reads through stub. The detail helper starts the screen with a staff id, a service type
 * and the dialog flag, then waits for the name and for more than one list child, so each test
 * starts from a loaded screen. The first test checks the shown details, a pull-down refresh,
 * loading one more review from the footer and collecting twice. The second test books four ways:
 * logged out, logged in with an unpriced service, with a priced service, and with a service that
 * staff member does not offer.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.market.activity.ShopPaySuccessActivity;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J7: one staff member's details, reviews and collecting, and booking him from there. */
public class StaffDetailTest extends JobTest {

    /** The screen as a map marker or a list row opens it. */
    static TheDriverDetailActivity detail(long staffId, String type) throws Exception {
        // Only the id is set on the staff object passed in, yet the test expects a name and info
        // on screen, so the screen loads those for the id.
        ServicePersonnel staff = new ServicePersonnel();
        staff.id = staffId;
        final TheDriverDetailActivity detail = start(TheDriverDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TheDriverDetailActivity.class).putExtra("type", type).putExtra("driver", staff).putExtra("isDialog", true));
        // The wait needs both the name and more than one laid-out list child, so no test reads the
        // review list before it has filled.
        HomeMapTest.waitShown("the staff member", new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.detail_driver_name).length() > 0
                        && ((ListView) detail.findViewById(R.id.detail_driver_customer_eva)).getChildCount() > 1;
            }
        });
        return detail;
    }

    static String text(TheDriverDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void staffShowsInfoReviewsPageByPageAndCanBeCollected() throws Exception {
        final String phone = login("13912120701");
        final TheDriverDetailActivity detail = detail(11, "一键代驾");
        assertEquals("陈师傅  B011", text(detail, R.id.detail_driver_name));
        assertEquals("服务次数:150次    服务年限:6年    距离:6.2公里", text(detail, R.id.detail_driver_info));
        assertEquals("一键代驾", text(detail, R.id.nav_title));
        assertEquals("客户评价（11）", text(detail, R.id.detail_driver_eva));
        final ListView reviews = (ListView) detail.findViewById(R.id.detail_driver_customer_eva);
        // The adapter count includes rows the list adds around the reviews, so it need not equal
        // the 11 in the heading; after one more page it becomes 13.
        assertEquals(12, reviews.getAdapter().getCount());
        String rows = visibleText(reviews);
        assertTrue(rows, rows.contains("138****0011 | 守时 | 2015-10-11 20:00:00"));

        // A down at y 10, a move to y 400 and an up there, with rising event times, act as a
        // finger pulling the list down to start a refresh.
        long t = SystemClock.uptimeMillis();
        reviews.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        reviews.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        reviews.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
        // Idling 2100 ms lets the refresh finish; the check then builds adapter row 0, the header,
        // and looks for its last-updated text.
        idleFor(2100);
        HomeMapTest.waitShown("the first page, refreshed", new Callable<Boolean>() {
            public Boolean call() {
                return reviews.getAdapter().getCount() == 12 && visibleText(reviews.getAdapter().getView(0, null, reviews)).contains("最后更新");
            }
        });

        // Selecting the second-to-last adapter row scrolls far enough that the footer with its
        // load-more text is laid out and can be tapped.
        reviews.setSelection(reviews.getAdapter().getCount() - 2);
        HomeMapTest.waitShown("the end of the reviews", new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(reviews).contains("查看更多");
            }
        });
        tapText(detail, "查看更多");
        idleFor(2100);
        waitFor("the last review", new Callable<Boolean>() {
            public Boolean call() {
                return reviews.getAdapter().getCount() == 13;
            }
        });

        tapText(detail, "收藏");
        HomeMapTest.waitForToast("收藏车管家成功");
        // The server state holds the collected staff id 11 as the first favourite; a second tap
        // must not add it again but show the already-collected toast.
        assertEquals(11, stub("state?phone=" + phone).getAsJsonArray("favourites").get(0).getAsInt());
        tapText(detail, "收藏");
        HomeMapTest.waitForToast("该车管家已在收藏列表");
    }

    @Test
    public void bookingAStaffMemberPlacesTheOrderOrGoesToPay() throws Exception {
        // Booking while logged out only starts the login screen; after login the same detail
        // screen is tapped again.
        TheDriverDetailActivity detail = detail(9, "一键理赔");
        tapText(detail, "预约");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        final String phone = login("13912120702");
        tapText(detail, "预约");
        HomeMapTest.waitForToast("下单成功");
        // A claim booking places an order, which the server records with driver 9 and the tag
        // name, and opens the success screen with payType set to unpaid.
        Intent done = HomeMapTest.waitStarted();
        assertEquals(ShopPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("未付款", done.getStringExtra("payType"));
        JsonObject order = stub("state?phone=" + phone).getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(9, order.get("driverId").getAsInt());
        assertEquals("一键理赔", order.get("tagName").getAsString());

        // Prices are loaded first; booking washing with staff 10 then opens payment with the
        // online source, staff id "10" and an amount of "25".
        HomeMapTest.waitForPrices();
        tapText(detail(10, "上门洗车"), "预约");
        Intent pay = HomeMapTest.waitStarted();
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(ShopPayActivity.PayFromOnLine, pay.getStringExtra("payFrom"));
        assertEquals("10", pay.getStringExtra("staffId"));
        assertEquals("25", pay.getStringExtra("shouldCash"));

        // The same staff member 10 asked for claims is refused with a toast, so the services
        // offered depend on the staff member and not only on the type.
        tapText(detail(10, "一键理赔"), "预约");
        HomeMapTest.waitForToast("该车管家不提供一键理赔服务");
    }
}
