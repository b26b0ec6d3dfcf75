/*
 * Drives the product detail screen for a retail plan id in the Robolectric sandbox, then checks
 * what it shows and which screen, toast or dialog each tap leads to. open starts ShopInfoActivity
 * with the id under "RetailPlanId" and runs idleFor(2100) before handing it back. Each test then
 * reads the joined visible text, clicks the picture pager or taps 加入购物车, and inspects the next
 * started intent. turnTo moves a ViewPager without animation and finds the child at its scroll
 * position, so the tests can see what a page really shows.
 */
package com.quatetro.vehicleclient.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.market.MallTest;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J14: one product in detail, its gallery, its comments and 加入购物车. */
public class ShopInfoTest extends MallTest {

    static ShopInfoActivity open(String id) throws Exception {
        ShopInfoActivity info = start(ShopInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("RetailPlanId", id));
        // The screen fills in from its requests, so the idle gives them time; later parts that may
        // still lag are polled with waitText by the callers.
        idleFor(2100);
        return info;
    }

    @Test
    public void productInDetail() throws Exception {
        ShopInfoActivity info = open("11");
        View screen = info.getWindow().getDecorView();
        // Both labels are polled for before visibleText is read once, so the contains checks below
        // never run on a screen that is only half filled.
        waitText(screen, "用户评论(2)");
        waitText(screen, "有货");
        String shown = visibleText(screen);
        // The expected strings put " | " between neighbouring texts, so each contains checks a run
        // of adjacent views in order: name, stock, price, second price, comment count and points.
        assertTrue(shown, shown.contains("精致洗车 | 有货 | 29.0 |  58.0  | (2) | 购买返积分5 |"));
        assertTrue(shown, shown.contains("　　购买后30天内有效 |") && shown.contains("　　专业洗车师上门服务 |"));
        assertTrue(shown, shown.contains("用户评论(2) | 服务承诺 |") && shown.contains("张先生 | 2015-10-01 12:00 | 点评:洗得很干净"));
        assertTrue(shown, shown.contains("　　不满意免费重洗"));
        WebView web = (WebView) info.findViewById(R.id.wb_shop_info);
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_webview).getVisibility());
        // Only the end of the last loaded URL is compared, so the host and port of the local
        // server do not affect the check.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/anfukeserver/page/product"));

        ViewGroup pictures = (ViewGroup) info.findViewById(R.id.imagePager);
        // A click on the first picture must start ShopInfoImageActivity with the picture list
        // under "piclist".
        pictures.getChildAt(0).performClick();
        Intent gallery = nextStarted();
        assertEquals(ShopInfoImageActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getStringArrayListExtra("piclist").get(0).endsWith("/anfukeserver/upload/retail/11-1.png"));
        // The sandbox records started intents without opening them, so the gallery is started by
        // hand from the recorded intent.
        ShopInfoImageActivity big = start(ShopInfoImageActivity.class, gallery);
        assertTrue(((ViewGroup) big.findViewById(R.id.shop_imagepager)).getChildCount() > 0);
        tap(big, R.id.shop_image_close);
        assertTrue(big.isFinishing());

        // No login happens in this test, so adding to the cart ends in the toast and a start of
        // LoginActivity.
        tapText(info, "加入购物车");
        assertEquals("您还没有登录，请登录后在操作", lastToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addToCartFromDetail() throws Exception {
        // The returned phone keys the member's data on the stub, which count(phone, 21) reads
        // after the tap.
        String phone = loginLocated("13913130201");
        ShopInfoActivity info = open("21");
        waitText(info.getWindow().getDecorView(), "小保养套餐");
        tapText(info, "加入购物车");
        AlertDialog added = alert("主人,您的商品加入购物车啦!");
        assertEquals(1, count(phone, 21));
        // The dialog's positive button opens the cart screen and finishes the detail screen.
        press(added, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShopCarActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // Id 99 is expected to answer with the 不存在该商品 toast; it may come after open's idle, so it
        // is polled for.
        open("99");
        waitFor("the missing product", new Callable<Boolean>() {
            public Boolean call() {
                return "不存在该商品".equals(lastToast());
            }
        });
        // ShopInfoAdd started with no extras must still build exactly one root view in its content
        // frame.
        assertEquals(1, ((ViewGroup) start(ShopInfoAdd.class).findViewById(android.R.id.content)).getChildCount());
    }

    /** Turns the pager to the page as a swipe does; returns the view the page shows (null: the page is blank). */
    static View turnTo(ViewPager pager, int page) throws Exception {
        // With smooth scrolling off the pager jumps straight to the page. The shown page is the
        // child whose left edge equals scrollX: with 400 px pages, page 2 sits at left 800 when
        // scrollX is 800.
        pager.setCurrentItem(page, false);
        idleFor(200);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No child at the scroll offset means that page has no view.
        return null;
    }

    @Test
    public void twoPicturesGoRoundWithoutBlankPages() throws Exception {
        ShopInfoActivity info = open("12");
        waitText(info.getWindow().getDecorView(), "车内精护");
        ViewPager pictures = (ViewPager) info.findViewById(R.id.imagePager);
        turnTo(pictures, 1);
        // With two pictures the pager has a view on page 2, and its click reports index 0 with the
        // 2-entry list.
        turnTo(pictures, 2).performClick();
        Intent gallery = nextStarted();
        assertEquals(2, gallery.getStringArrayListExtra("piclist").size());
        assertEquals(0, gallery.getIntExtra("index", -1));

        // Opened at index 1, the full-size gallery must also still find a view on page 2.
        ShopInfoImageActivity big = start(ShopInfoImageActivity.class, gallery.putExtra("index", 1));
        assertTrue(turnTo((ViewPager) big.findViewById(R.id.shop_imagepager), 2) != null);
        // An empty picture list must build no pages at all.
        big = start(ShopInfoImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopInfoImageActivity.class)
                .putStringArrayListExtra("piclist", new ArrayList<String>()));
        assertEquals(0, ((ViewGroup) big.findViewById(R.id.shop_imagepager)).getChildCount());
    }
}
