/*
 * Robolectric tests of MainActivity's bottom tabs, its left drawer with the notice and promotion
 * lists, and the discover web page, all run against the local stub server. Small static helpers
 * read the main ViewPager's page, count a list's data rows, find its load-more footer and build
 * polling conditions for waitFor. settings() starts SplashActivity and waits until it has stored a
 * discovery URL and a latitude; loginAfterStart() runs it before logging in. Checks that depend on
 * a server answer call idleFor and then poll with waitFor instead of asserting at once.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.main.BaseModule;
import com.quatetro.vehicleclient.ui.fragment.PersonalCenterFragment;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the main screen's tabs and drawer (notices, promotions) and the discover page. */
public class MainScreenTest extends JobTest {

    /**
     * The tests expect 0 for 首页, 1 for 发现, 2 for the guanjia tab and 3 for 我的.
     */
    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.activity_main_fragment)).getCurrentItem();
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
     * unwrapping it counts only data rows and leaves out the pull-to-refresh header and the
     * load-more footer. The list must have such views, or the cast fails.
     */
    private static int rows(View list) {
        return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter().getCount();
    }

    private static View footer(View list) {
        ListView lv = (ListView) list;
        // The last adapter position is the footer, and HeaderViewListAdapter returns the footer
        // view itself for it rather than building a new one.
        return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
    }

    /**
     * The condition re-reads the view's text every time waitFor polls it, so it turns true once
     * the text appears.
     */
    private static Callable<Boolean> shows(final View v, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(v).contains(text);
            }
        };
    }

    /** The app settings and the location, as the splash screen fetches them. */
    static void settings() throws Exception {
        start(SplashActivity.class);
        // Both values must be present: a stored discovery URL and a latitude other than the -1
        // fallback, which means a location was saved.
        waitFor("the app settings and the location", new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceUtils.getString("discoveryUrl", "").isEmpty() && PreferenceUtils.getFloat("lat", -1) != -1;
            }
        });
    }

    /** Logs in after the splash screen, with network type names as a phone reports them (Robolectric's have none). */
    static String loginAfterStart(String phone) throws Exception {
        // The settings go first so the login runs with a location already stored.
        settings();
        return login(phone);
    }

    private static void touch(View v, int action, float x, float y) {
        // One event with down time and event time 0 and no meta state. It is used both for a
        // single tap and as one step of a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tabsSwitchPagesAndTheDrawerOpensAndCloses() throws Exception {
        MainActivity main = start(MainActivity.class);
        String bar = visibleText(main.findViewById(R.id.activity_main_menu));
        assertTrue(bar, bar.contains("首页") && bar.contains("发现") && bar.contains("商城") && bar.contains("我的"));
        // The guanjia tab shows pager page 2.
        tap(main, R.id.layout_fragment_guanjia);
        assertEquals(2, page(main));
        // When logged out, 我的 starts LoginActivity instead, and the pager stays on page 2, where
        // the last tab left it.
        tap(main, R.id.layout_fragment_mine);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, page(main));
        tap(main, R.id.layout_fragment_index);
        assertEquals(0, page(main));

        View drawer = main.findViewById(R.id.leftDrawer);
        assertEquals(View.GONE, drawer.getVisibility());
        tap(main, R.id.bt_index_slide);
        // The drawer is checked after 200 ms of idle time, so the work queued by the slide button
        // has run.
        idleFor(200);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // A touch-down 10 px to the right of the drawer's right edge lands outside it, and this
        // must close the drawer.
        touch(main.findViewById(R.id.drawer_layout), MotionEvent.ACTION_DOWN, drawer.getRight() + 10, 100);
        assertEquals(View.GONE, drawer.getVisibility());
        tap(main, R.id.bt_index_slide);
        tapText(main, "设置");
        // 设置 is started for a result, so the test reads it from getNextStartedActivityForResult
        // and not from nextStarted.
        assertEquals(SetUpActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void mineShowsThePersonalCenterWhenLoggedIn() throws Exception {
        // Logging in after the splash screen gives the personal center a phone number to show.
        String phone = loginAfterStart("13910100002");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.layout_fragment_mine);
        idleFor(200);
        assertEquals(3, page(main));
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 3 finds the 我的 fragment.
        PersonalCenterFragment mine = (PersonalCenterFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_main_fragment + ":3");
        assertTrue(visibleText(mine.getView()).contains(phone));
    }

    @Test
    public void drawerListsNoticesAndPromotionsAndOpensOne() throws Exception {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.bt_index_slide);
        idleFor(200);
        final View notices = main.findViewById(R.id.msgLv);
        waitFor("the notices", shows(notices, "国庆期间上门洗车服务正常进行，欢迎预约。"));
        assertTrue(visibleText(notices).contains("2015-09-28 10:00:00"));
        // The first page of notices holds 10 rows.
        assertEquals(10, rows(notices));
        final View more = ((ViewGroup) footer(notices)).getChildAt(0);
        assertEquals("查看更多", ((TextView) more).getText().toString());
        // The load-more button is clicked directly. The list must then grow to 11 rows, and the
        // button must hide.
        more.performClick();
        idleFor(2000);
        waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                return rows(notices) == 11 && more.getVisibility() == View.GONE;
            }
        });
        // A touch-down near the top, a move 240 px down and a touch-up make a drag far enough for
        // the header to start a refresh.
        touch(notices, MotionEvent.ACTION_DOWN, 10, 10);
        touch(notices, MotionEvent.ACTION_MOVE, 10, 250);
        touch(notices, MotionEvent.ACTION_UP, 10, 250);
        assertTrue(visibleText(notices).contains("正在刷新..."));
        idleFor(2000);
        // The refresh starts over from the first page, so the 11 rows drop back to 10.
        waitFor("the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return rows(notices) == 10 && !visibleText(notices).contains("正在刷新...");
            }
        });

        tapText(main, "活动");
        // The 活动 tab switches the drawer's inner contentVp pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.contentVp)).getCurrentItem());
        View promotions = main.findViewById(R.id.actLv);
        waitFor("the promotions", shows(promotions, "新用户注册送洗车券 | 新用户注册即送10元洗车券一张。 | 活动时间:2015-01-01~2099-12-31 | 进行中"));
        ((ListView) promotions).setSelection(3);
        idleFor(100);
        String text = visibleText(promotions);
        assertTrue(text, text.contains("夏日代驾半价 | 7月至8月一键代驾起步价半价。 | 活动时间:2015-07-01~2015-08-31 | 已结束"));
        View title = null;
        // Searches only the rows that are laid out. If more than one title matches, the last one
        // is kept.
        for (int i = 0; i < ((ViewGroup) promotions).getChildCount(); i++) {
            TextView t = (TextView) ((ViewGroup) promotions).getChildAt(i).findViewById(R.id.favourable_title);
            if (t != null && t.getText().toString().equals("夏日代驾半价")) title = t;
        }
        ((View) title.getParent()).performClick();
        Intent next = nextStarted();
        // The detail screen gets the promotion's id as a long extra named "favourable"; here that
        // id is 3.
        assertEquals(3L, next.getLongExtra("favourable", 0));
        FavourableActiveActivity detail = Robolectric.buildActivity(FavourableActiveActivity.class, next).setup().get();
        View page = detail.getWindow().getDecorView();
        waitFor("the promotion", shows(page, "夏日代驾半价"));
        assertTrue(visibleText(page).contains("活动时间：2015-07-01~2015-08-31 | 7月至8月一键代驾起步价半价。"));
    }

    @Test
    public void drawerNoticesStartOverOnResumeAndStopRefreshingOnAServerError() throws Exception {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.bt_index_slide);
        idleFor(200);
        View notices = main.findViewById(R.id.msgLv);
        // Loads 10 rows, then 11, through the shared list helpers.
        ServiceOrderTest.loadTwoPages(notices);
        ((BaseModule) ReflectionHelpers.getField(main, "menuModule")).onResume(); // the drawer module's own resume
        // Resuming starts the notices over, so the two pages become 10 rows again.
        assertEquals(10, ServiceOrderTest.reloaded(notices));
        // From this call on, the stub answers queryNotice with status 500.
        stub("fail?api=queryNotice&status=500");
        ServiceOrderTest.pull(notices);
        assertTrue(ServiceOrderTest.refreshing(notices));
        idleFor(2000);
        // The header has to leave its refreshing state even though the call failed.
        waitFor("the refresh to stop", () -> !ServiceOrderTest.refreshing(notices));
    }

    @Test
    public void discoverShowsTheSettingsPageAndClosesToHome() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Before the splash settings are fetched there is no discovery URL, so the toast shows as
        // soon as MainActivity starts.
        assertTrue(ShadowToast.showedToast("发现网络路径有误"));
        settings();
        // A new MainActivity is started so it reads the discovery URL that settings() stored.
        main = start(MainActivity.class);
        tap(main, R.id.layout_fragment_find);
        assertEquals(1, page(main));
        // The discover page hides the bottom menu bar.
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_menu).getVisibility());
        WebView web = (WebView) main.findViewById(R.id.web_view_find);
        // The WebView loads the discovery page from the local stub server on PORT.
        assertEquals("http://127.0.0.1:" + PORT + "/anfukeserver/page/discovery", shadowOf(web).getLastLoadedUrl());
        // Closing the page goes back to page 0 and shows the bar again.
        tap(main, R.id.img_close);
        assertEquals(0, page(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_menu).getVisibility());
    }
}
