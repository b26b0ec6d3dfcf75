/*
 * Tests one-key ordering through DialogActivity. The home map's seek bar opens it with the address
 * and, once logged in, the phone already filled in; the user sets the number of people and a time,
 * picked with a date dialog and then a time dialog, and posts the order. After that the test
 * checks the orders the stub server kept. The second test goes through the refusals in order: no
 * phone, then not logged in, then no staff nearby.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.market.activity.ShopPaySuccessActivity;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J8: one-key order for 一键理赔 / 一键代驾 from the seek bar, paid later. */
public class OneKeyOrderTest extends JobTest {

    /**
     * Runs before each test, so every test starts from HomeMapTest's first-service set-up.
     */
    @Before
    public void device() {
        HomeMapTest.firstService();
    }

    static JsonArray orders(String phone) throws Exception {
        return stub("state?phone=" + phone).getAsJsonArray("orders");
    }

    @Test
    public void driverIsOrderedFromTheSeekBarAndTheServerKeepsTheOrder() throws Exception {
        final String phone = login("13912120801");
        MainActivity main = HomeMapTest.home();
        HomeMapTest.seek(main, "一键代驾", "一键代驾");
        DialogActivity order = start(DialogActivity.class, nextStarted());
        // Uses today's date in the form the dialog shows, because the date dialog is confirmed
        // without changing the day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("一键代驾", ((TextView) order.findViewById(R.id.textview_dialog_title)).getText().toString());
        assertEquals("上海市黄浦区人民大道200号", ((TextView) order.findViewById(R.id.tv_order_address)).getText().toString());
        assertEquals(phone, ((TextView) order.findViewById(R.id.et_order_phone)).getText().toString());
        // Two adds and one sub must leave 2人.
        tap(order, R.id.btn_ordernum_add);
        tap(order, R.id.btn_ordernum_add);
        tap(order, R.id.btn_ordernum_sub);
        assertEquals("2人", ((TextView) order.findViewById(R.id.tv_order_num)).getText().toString());

        // Confirming the date dialog opens the time dialog. The time is set to 23:30 before it is
        // confirmed.
        tap(order, R.id.fl_order_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        HomeMapTest.press(date, DatePickerDialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 30);
        HomeMapTest.press(time, TimePickerDialog.BUTTON_POSITIVE);
        assertEquals(today + " 23:30", ((TextView) order.findViewById(R.id.tv_order_time)).getText().toString());
        tapText(order, "下单");
        HomeMapTest.waitForToast("下单成功");
        Intent done = HomeMapTest.waitStarted();
        assertEquals(ShopPaySuccessActivity.class.getName(), done.getComponent().getClassName());
        ShopPaySuccessActivity result = start(ShopPaySuccessActivity.class, done);
        String screen = visibleText(result.getWindow().getDecorView());
        assertTrue(screen, screen.contains("下单成功 | 服务类型：一键代驾 | 支付方式：未付款"));

        JsonArray kept = orders(phone);
        // The stub keeps two orders, matching the 2人 count. Each has the same tag, time and
        // address, and status 0.
        assertEquals(2, kept.size());
        for (int i = 0; i < 2; i++) {
            JsonObject o = kept.get(i).getAsJsonObject();
            assertEquals("一键代驾", o.get("tagName").getAsString());
            assertEquals(today + " 23:30", o.get("bookTime").getAsString());
            assertEquals("上海市黄浦区人民大道200号", o.get("bookAddress").getAsString());
            assertEquals(0, o.get("status").getAsInt());
        }
    }

    @Test
    public void orderNeedsAPhoneALoginAndStaffNearby() throws Exception {
        // Stores a location where the order will later be refused because no staff is nearby.
        PreferenceUtils.putFloat("lat", 30.0f);
        PreferenceUtils.putFloat("lng", 120.0f);
        PreferenceUtils.putString("address", "浙江省杭州市富阳区");
        DialogActivity order = start(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("orderType", "一键理赔"));
        // Nobody is logged in, so the phone field starts empty.
        assertEquals("", ((TextView) order.findViewById(R.id.et_order_phone)).getText().toString());
        tapText(order, "下单");
        HomeMapTest.waitForDialog("请输入手机号");
        type(order, R.id.et_order_phone, "13912120803");
        tapText(order, "下单");
        // With a phone but no login, ordering starts LoginActivity and passes the typed number as
        // "phoneNumber".
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13912120803", login.getStringExtra("phoneNumber"));

        final String phone = login("13912120803");
        tapText(order, "下单");
        // The refusal comes in a dialog titled 下单失败.
        assertEquals("下单失败", shadowOf(HomeMapTest.waitForDialog("对不起，附近没有车管家受理您的订单")).getTitle().toString());
        // A refused order leaves nothing on the server.
        assertEquals(0, orders(phone).size());
    }
}
