/*
 * Tests the car-care page, which is position 4 of MainActivity's pager and holds a
 * MaintainFragment, and the screens it opens: a service's detail, the nearby-staff list, the
 * small-maintenance pages, and MaintainBigPushActivity, where parts are ticked, counted and
 * priced. startNext checks that the next started intent targets the expected screen and then
 * starts that screen from it, so each step of a flow uses up one started intent, in order. Views
 * filled by the server are polled with waitFor. Changes that happen only inside the list are given
 * a short idleFor.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.ui.fragment.MaintainFragment;
import com.quatetro.vehicleclient.ui.widget.ViewFlow;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J17: car care and maintenance packages from MainActivity's page 4. */
public class MaintainTest extends JobTest {

    /**
     * Fails when a different screen was started. Otherwise it builds the expected screen from the
     * same intent, so the intent's extras reach it.
     */
    private static <T extends Activity> T startNext(Class<T> screen) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    @Test
    public void carCarePageShowsTheBannerAndOpensEachService() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.activity_main_fragment)).setCurrentItem(4);
        // The fragment is found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives it.
        final View page = ((MaintainFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_fragment + ":4")).getView();
        // The banner's adapter has items only after the server has answered.
        waitFor("the banner, once the server answers", new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) page.findViewById(R.id.viewflow_maintain)).getAdapter().getCount() > 0;
            }
        });
        // The coating tile only shows a toast and starts nothing.
        page.findViewById(R.id.layout_coating).performClick();
        assertEquals("此功能暂时不可用", lastToast());

        page.findViewById(R.id.layout_wash).performClick();
        MaintainDetailActivity detail = startNext(MaintainDetailActivity.class);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("车内精洗 | 对仪表台"));
        // The detail screen's button leads to the nearby-staff list. The 200 ms idle lets that
        // list fill before its text is read.
        tapText(detail, "查看附近车管家");
        MaintainInfoNearCarActivity near = startNext(MaintainInfoNearCarActivity.class);
        idleFor(200);
        assertTrue(visibleText(near.getWindow().getDecorView()).contains("测试0 | (1011211) | 服务次数:44次    服务年限:1年"));
        tap(near, R.id.near_car_button);
        assertEquals("下单成功", lastToast());

        // The small-maintenance tile opens MaintainBigActivity titled 小保养. Its second image opens
        // the package info box, and its button opens the package builder.
        page.findViewById(R.id.layout_maintain_small).performClick();
        MaintainBigActivity big = startNext(MaintainBigActivity.class);
        assertEquals("小保养", ((TextView) big.findViewById(R.id.maintain_big_title)).getText().toString());
        tap(big, R.id.maintain_big_img2);
        assertTrue(visibleText(startNext(MaintainInfoBoxActivity.class).getWindow().getDecorView()).contains("保养套餐包含以下项目"));
        tap(big, R.id.maintain_big_btn);
        startNext(MaintainBigPushActivity.class);
    }

    /** Issue 36: the banner keeps its two pictures when the page comes back. */
    @Test
    public void carCareBannerKeepsItsPicturesOnReturn() throws Exception {
        // Built with an ActivityController instead of start(), so the same activity can be paused
        // and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.activity_main_fragment)).setCurrentItem(4);
        final ViewFlow banner = (ViewFlow) ((MaintainFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_fragment + ":4")).getView().findViewById(R.id.viewflow_maintain);
        waitFor("the banner", new Callable<Boolean>() {
            public Boolean call() {
                // A side buffer of 2 is taken as the banner holding its two pictures.
                return banner.getSideBuffer() == 2;
            }
        });
        // A one-element array lets the anonymous observer set a flag that the test method reads,
        // since captured locals must be effectively final.
        final boolean[] again = {false};
        banner.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                again[0] = true;
            }
        });
        // Pausing and resuming reloads the banner. The observer sees the adapter change, and the
        // side buffer must still be 2 afterwards.
        main.pause().resume();
        waitFor("the banner again", new Callable<Boolean>() {
            public Boolean call() {
                return again[0];
            }
        });
        assertEquals(2, banner.getSideBuffer());
    }

    @Test
    public void packageBuilderCountsAndPricesTheTickedParts() throws Exception {
        MaintainBigPushActivity push = start(MaintainBigPushActivity.class);
        final ListView list = (ListView) push.findViewById(R.id.big_push_xlistview);
        // Gives the list time to fill before rows are ticked.
        idleFor(200);
        assertEquals("选好了(0)", text(push, R.id.maintain_big_push_num2));
        // Ticks the rows at child indexes 1 and 2. The count becomes 2, and the total price
        // becomes 2200.0.
        list.getChildAt(1).findViewById(R.id.big_push_item_check_layout).performClick();
        list.getChildAt(2).findViewById(R.id.big_push_item_check_layout).performClick();
        idleFor(200);
        assertEquals("选好了(2)", text(push, R.id.maintain_big_push_num2));
        assertEquals("2200.0", text(push, R.id.maintain_big_push_money));
        // Unticks row 1, so one part stays ticked, and then switches to the second category.
        list.getChildAt(1).findViewById(R.id.big_push_item_check_layout).performClick();
        tap(push, R.id.maintain_big_push_layout2);
        idleFor(200);
        assertEquals("星辰牌润化油", ((TextView) list.getChildAt(1).findViewById(R.id.big_push_item_name)).getText().toString());
        // Ticking the second category's first part brings the count back to 2, so ticks from the
        // first category are kept. The total is now 1200.0.
        list.getChildAt(1).findViewById(R.id.big_push_item_check_layout).performClick();
        idleFor(200);
        assertEquals("选好了(2)", text(push, R.id.maintain_big_push_num2));
        assertEquals("1200.0", text(push, R.id.maintain_big_push_money));
    }

    @Test
    public void aCategoryTappedAgainListsItsPartsOnce() throws Exception {
        MaintainBigPushActivity push = start(MaintainBigPushActivity.class);
        ListView list = (ListView) push.findViewById(R.id.big_push_xlistview);
        tap(push, R.id.maintain_big_push_layout1);
        // Data rows are the adapter's count minus its header and footer views. The first category
        // lists 10 parts.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        tap(push, R.id.maintain_big_push_layout2);
        // Tapping the second category twice must list its 5 parts once, not 10 appended.
        tap(push, R.id.maintain_big_push_layout2);
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
