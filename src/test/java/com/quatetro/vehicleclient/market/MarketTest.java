package com.quatetro.vehicleclient.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.market.activity.ShopCarActivity;
import com.quatetro.vehicleclient.market.activity.ShopInfoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J13: the 商城 tab lists products; 购买 adds one to the cart (guests are sent to log in). */
public class MarketTest extends MallTest {

    @Test
    public void browseAndAddToCart() throws Exception {
        ActivityController<MainActivity> c = openMain();
        MainActivity main = c.get();
        tap(main, R.id.layout_fragment_guanjia);
        View pages = main.findViewById(R.id.viewpager_mark);
        waitText(pages, "外观清洗+内饰吸尘");
        assertTrue(visibleText(pages).contains("精致洗车      2 | 外观清洗+内饰吸尘 | 29.0 | 58.0 | 320"));
        inRow(pages, "车内镀膜", R.id.shop_buy).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.shop_layout);
        assertEquals("您还没有登录，请登录后在操作", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        String phone = "13913130101";
        loginOver(c, phone);
        inRow(pages, "车内镀膜", R.id.shop_buy).performClick();
        AlertDialog added = alert("主人,您的商品加入购物车啦!");
        assertEquals(1, count(phone, 13));
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.shop_num)).getText().toString());
        press(added, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(main, R.id.shop_layout);
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());

        inRow(pages, "精致洗车", R.id.shop_item).performClick();
        Intent info = nextStarted();
        assertEquals(ShopInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("11", info.getStringExtra("RetailPlanId"));
    }
}
