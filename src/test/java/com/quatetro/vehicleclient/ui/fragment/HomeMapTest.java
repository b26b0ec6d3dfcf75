/*
 * Drives the home screen: the splash up to MainActivity, its map fragment's Baidu map with staff
 * markers, the seek bar of service stops, the address bar, the nearby staff list, the advert and
 * the HTTP sender behind them. home warms up the HTTP client and starts the splash with the
 * agreement flag set. It then waits for the three service prices in the database, follows the
 * started intents to MainActivity and waits for markers. seek sends a down, an optional move and
 * an up to the seek bar at a stop's centre or a screen edge. The wait helpers poll through
 * waitFor; waitShown also advances the main looper, so views that appear only after layout can
 * show.
 */
package com.quatetro.vehicleclient.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.component.activity.AdvertActivity;
import com.quatetro.vehicleclient.component.activity.AppointDestinationActivity;
import com.quatetro.vehicleclient.component.activity.CarInsuranceGroupPurchaseActivity;
import com.quatetro.vehicleclient.component.activity.DialogActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.SplashActivity;
import com.quatetro.vehicleclient.component.activity.TheDriverDetailActivity;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.widget.MapServiceOverlay;
import com.quatetro.vehicleclient.ui.widget.SeekBarFrameLayout;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J4-J6 and the advert: the home map, its seek bar, the address bar and the nearby staff list. */
public class HomeMapTest extends JobTest {

    @Before
    public void device() {
        // The service is reset before each test, so no test inherits the stop a previous one
        // chose.
        firstService();
    }

    /** The service a fresh process starts with: the map keeps the chosen one in a static. */
    public static void firstService() {
        // The map reads this static as its starting stop.
        MapViewFragment.type = "上门洗车";
    }

    /** Waits while the clock runs, for what shows only after a layout pass. */
    public static void waitShown(String what, final Callable<Boolean> condition) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each poll first moves the main looper 50 ms forward, so posted layout work runs
                // before the condition is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    /** Splash as the launcher starts it (agreed before), then the main screen it opens, with its staff on the map. */
    public static MainActivity home() throws Exception {
        warmUp();
        // Stored before the splash starts, so the flag is already set when the splash is created.
        PreferenceUtils.putBoolean("isAgreed", true);
        start(SplashActivity.class);
        // The splash stores the prices; the wait lasts until all three service types are in the
        // database.
        waitForPrices();
        // 3000 ms of clock pass so the splash gets to start its next screen.
        idleFor(3000);
        Intent next = nextStarted();
        while (!next.getComponent().getClassName().equals(MainActivity.class.getName())) next = nextStarted();
        // setup() creates, starts, resumes and shows the activity, so the map fragment has its
        // view before markers are read.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("staff on the map", new Callable<Boolean>() {
            public Boolean call() {
                return markers(main).size() > 0;
            }
        });
        // A short idle after the first markers lets the rest of the screen lay out.
        idleFor(200);
        return main;
    }

    /** The three services' prices that SplashActivity or LoginActivity keeps. */
    public static void waitForPrices() throws Exception {
        waitFor("the three prices", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // findAll may give null on an empty table, which the null check covers. The set
                // drops repeats, so two 上门洗车 rows and one 一键代驾 give size 2 and the wait goes on.
                List<MessagePayCash> l = DBHelper.getInstance().getmDbUtils().findAll(MessagePayCash.class);
                TreeSet<String> types = new TreeSet<String>();
                if (l != null) for (MessagePayCash m : l) types.add(m.sType);
                return types.size() == 3;
            }
        });
    }

    /** One request before the Splash's three at once: the sandbox's first load of the HTTP client outlasts its 1 s pool wait. */
    static void warmUp() throws Exception {
        // Either callback opens the latch, so a failure ends the wait too. await is bounded at 15
        // s and its result ignored, so a slow answer never fails the caller.
        final CountDownLatch answered = new CountDownLatch(1);
        HttpSender.me().httpGet(HttpSender.getTargetV1URL("appSetting"), null, new HttpSender.HttpCallback() {
            public void onResponse(HttpResponse response) {
                try {
                    // The body is read through and any error ignored; only the fact that an answer
                    // came matters here.
                    IoUtils.readInputStream(response.getEntity().getContent());
                } catch (Exception e) {
                }
                answered.countDown();
            }

            public void onExcepiont(Exception ex) {
                answered.countDown();
            }
        });
        answered.await(15, TimeUnit.SECONDS);
    }

    public static MapViewFragment map(MainActivity main) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position; position 0 of the content pager is the map.
        return (MapViewFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content_mapview_fgm + ":0");
    }

    static BaiduMap baiduMap(MainActivity main) {
        return ((MapView) map(main).getView().findViewById(R.id.driver_map)).getMap();
    }

    /** The ids of the staff whose markers the map shows. */
    public static TreeSet<Long> markers(MainActivity main) {
        TreeSet<Long> ids = new TreeSet<Long>();
        for (Overlay o : baiduMap(main).getOverlays())
            if (o.getExtraInfo() != null) ids.add(((ServicePersonnel) o.getExtraInfo().getSerializable("marker")).id);
        return ids;
    }

    static void waitForMarkers(final MainActivity main, final Long... ids) throws Exception {
        waitFor("the markers " + java.util.Arrays.toString(ids), new Callable<Boolean>() {
            public Boolean call() {
                // The sets must be equal, so one extra or one missing id keeps the wait going.
                return markers(main).equals(new TreeSet<Long>(java.util.Arrays.asList(ids)));
            }
        });
    }

    /** The screen's edges, where a finger can drag the seek bar's thumb to. */
    public static final String LEFT_END = "<", RIGHT_END = ">";

    /** A finger on the seek bar: down on a stop's name, up on another's or at an edge; the same name is a tap. */
    public static void seek(MainActivity main, String from, String to) {
        View bar = map(main).getView().findViewById(R.id.main_activity_myseekbarlayout);
        // All three events share the bar's vertical middle; only x changes between them.
        float x0 = at(bar, from), x = at(bar, to), y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A drag moves at t+300 and lifts at t+600. A tap (same name) sends down and up at the
        // same time with no move, and the up lands on the same x.
        if (!from.equals(to)) bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, from.equals(to) ? t : t + 600, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Where on the bar (the width of the screen) a name shows its middle, or an edge. */
    private static float at(View bar, String place) {
        if (place.equals(LEFT_END)) return 0;
        if (place.equals(RIGHT_END)) return bar.getWidth();
        View name = withText(bar, place);
        int[] inBar = new int[2], ofName = new int[2];
        bar.getLocationOnScreen(inBar);
        name.getLocationOnScreen(ofName);
        // Subtracting the bar's screen position makes x relative to the bar: a name at screen x
        // 260, 80 wide, in a bar at x 20 gives 260 - 20 + 40 = 280.
        return ofName[0] - inBar[0] + name.getWidth() / 2f;
    }

    /** The next screen the app starts, once it has started one. */
    public static Intent waitStarted() throws Exception {
        waitFor("a screen started", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so nextStarted below returns that same one.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return nextStarted();
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                // showedToast looks at every toast shown, not only the latest, so an earlier match
                // also ends the wait.
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static AlertDialog waitForDialog(final String message) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into "null", which never equals the
                // wanted text, so the wait goes on.
                return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // The latest dialog is fetched again; it is the one that just matched.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A button of a dialog pressed; its listener runs on the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void assertStarted(Class<? extends Activity> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void mapShowsNearbyStaffAndTheSeekBarLeadsToEachService() throws Exception {
        MainActivity main = home();
        // The wash stop starts with staff 7, 8 and 10 on the map.
        waitForMarkers(main, 7L, 8L, 10L);
        boolean here = false;
        // Besides the staff markers there must be one overlay with no staff info at latitude
        // 31.2363.
        for (Overlay o : baiduMap(main).getOverlays()) here |= o.getExtraInfo() == null && ((Marker) o).getPosition().latitude == 31.2363;
        assertTrue(here);
        String screen = visibleText(map(main).getView());
        // The sold count is matched by \d+, so any number passes.
        assertTrue(screen, Pattern.compile("30 \\| 50 \\| 返积分 5 \\| 已售 \\d+").matcher(screen).find());

        // A tap on 一键理赔 opens its order pop-up and, after 1100 ms of idle, shows the markers for
        // that stop.
        seek(main, "一键理赔", "一键理赔");
        Intent order = nextStarted();
        assertStarted(DialogActivity.class, order);
        assertEquals("一键理赔", order.getStringExtra("orderType"));
        assertTrue(visibleText(map(main).getView()).contains("代办理赔每次50元，定损后结算 | 返积分 10 | 已售 "));
        // The stop's move is told about a second after a tap, as seekBarTellsTheLastStopOnce
        // checks, so the clock is advanced past it.
        idleFor(1100);
        waitForMarkers(main, 8L, 9L);
        seek(main, "上门洗车", "上门洗车");
        assertEquals("上门洗车", nextStarted().getStringExtra("orderType"));
        idleFor(1100);

        // A drag between stops changes the stop and its markers but opens no order, so nothing is
        // started.
        seek(main, "上门洗车", "一键代驾");
        waitForMarkers(main, 7L, 9L, 11L);
        assertEquals(null, nextStarted());

        Marker staff = null;
        // The loop keeps the last staff marker; the check only needs its id to be among the
        // markers shown.
        for (Overlay o : baiduMap(main).getOverlays()) if (o.getExtraInfo() != null) staff = (Marker) o;
        baiduMap(main).clickMarker(staff);
        Intent detail = nextStarted();
        assertStarted(TheDriverDetailActivity.class, detail);
        assertEquals("一键代驾", detail.getStringExtra("type"));
        assertTrue(markers(main).contains(((ServicePersonnel) detail.getSerializableExtra("driver")).id));

        // A drag to the left edge lands on 车险团购, which starts its screen.
        seek(main, "一键代驾", LEFT_END);
        assertStarted(CarInsuranceGroupPurchaseActivity.class, nextStarted());
        idleFor(600);
        seek(main, "车险团购", "车险团购");
        // A second tap on 车险团购 is checked only after 1600 ms of clock.
        idleFor(1600);
        assertStarted(CarInsuranceGroupPurchaseActivity.class, nextStarted());
        // 商城 starts no screen; it turns the main pager to page 2. The index tab turns it back to
        // 0, and a drag to the right edge lands on 商城 again.
        seek(main, "商城", "商城");
        ViewPager pages = (ViewPager) main.findViewById(R.id.activity_main_fragment);
        assertEquals(2, pages.getCurrentItem());
        tap(main, R.id.layout_fragment_index);
        assertEquals(0, pages.getCurrentItem());
        seek(main, "上门洗车", RIGHT_END);
        assertEquals(2, pages.getCurrentItem());
        tap(main, R.id.layout_fragment_index);
        // Back on page 0 the wash stop's markers 7, 8 and 10 must return.
        waitForMarkers(main, 7L, 8L, 10L);
    }

    /** Issue 36: a second batch of staff keeps the marker of one without a photo and adds a newcomer's. */
    @Test
    public void nextStaffBatchAddsNewcomersToTheMap() throws Exception {
        // The overlay is built on a bare map with no activity. Batch 1 holds staff 1, batch 2
        // holds 1 and 2 at longitudes 121.48 and 121.49; after two addToMap calls there must be
        // exactly one overlay per staff.
        BaiduMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        MapServiceOverlay overlay = new MapServiceOverlay(RuntimeEnvironment.getApplication(), map);
        for (int n = 1; n <= 2; n++) {
            List<ServicePersonnel> batch = new ArrayList<ServicePersonnel>();
            for (long id = 1; id <= n; id++) {
                ServicePersonnel s = new ServicePersonnel();
                s.id = id;
                s.latitude = 31.23;
                s.longitude = 121.47 + id / 100.0;
                s.serviceTags = Arrays.asList("上门洗车");
                batch.add(s);
            }
            overlay.setDrivers(batch);
            overlay.addToMap();
        }
        assertEquals(2, map.getOverlays().size());
    }

    /** Issue 36: the last stop (商城) is told once, a tap's move a second later, as at the other stops. */
    @Test
    public void seekBarTellsTheLastStopOnce() throws Exception {
        // MainActivity is started bare, and the seek bar's listener is replaced to record each
        // call in order.
        MainActivity main = start(MainActivity.class);
        idleFor(200);
        final List<String> told = new ArrayList<String>();
        ((SeekBarFrameLayout) map(main).getView().findViewById(R.id.main_activity_myseekbarlayout)).setSeekBarChangedListener(
                new SeekBarFrameLayout.OnSeekChangedListener() {
                    public void changeTo(SeekBarFrameLayout.ChangeTo to) {
                        told.add("change " + to);
                    }

                    public void moveTo(SeekBarFrameLayout.MoveTo to) {
                        told.add("move " + to);
                    }
                });
        seek(main, "商城", "商城");
        // The change is told at once; the move comes only after 1100 ms.
        assertEquals("[change FIVE]", told.toString());
        idleFor(1100);
        assertEquals("[change FIVE, move FIVE]", told.toString());
        told.clear();
        // A drag past the last stop to the right edge tells both change and move at once, with no
        // idle in between.
        seek(main, "上门洗车", RIGHT_END);
        assertEquals("[change FIVE, move FIVE]", told.toString());
    }

    @Test
    public void addressBarChangesTheServiceAddress() throws Exception {
        MainActivity main = home();
        TextView address = (TextView) main.findViewById(R.id.tv_main_cAddress);
        // The bar starts with the located address.
        assertEquals("上海市黄浦区人民大道200号", address.getText().toString());
        address.performClick();
        Intent pick = nextStarted();
        assertStarted(AppointDestinationActivity.class, pick);
        final AppointDestinationActivity dest = start(AppointDestinationActivity.class, pick);
        assertEquals("当前位置：上海市黄浦区人民大道200号", ((TextView) dest.findViewById(R.id.tv_appoint_current)).getText().toString());
        type(dest, R.id.et_appoint_search, "来福士广场");
        final ListView places = (ListView) dest.findViewById(R.id.lv_appoint_result);
        // Search results fill the list later, so the wait is for an adapter holding exactly one
        // place.
        waitFor("the places found", new Callable<Boolean>() {
            public Boolean call() {
                return places.getAdapter() != null && places.getAdapter().getCount() == 1;
            }
        });
        // A null view is passed; only the position selects the place.
        places.performItemClick(null, 0, 0);
        assertTrue(dest.isFinishing());
        // Markers are cleared first, so the ones waited for below must be drawn again after the
        // result.
        baiduMap(main).clear();
        // The sandbox does not route results between activities, so the picker's result is handed
        // to main by hand.
        shadowOf(main).receiveResult(pick, shadowOf(dest).getResultCode(), shadowOf(dest).getResultIntent());
        assertEquals("来福士广场", address.getText().toString());
        waitForMarkers(main, 7L, 8L, 10L);
        // The map's target is expected at latitude 31.2363 within 0.001.
        assertEquals(31.2363, baiduMap(main).getMapStatus().target.latitude, 0.001);
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void listShowsNearbyStaffToOrderOrCallTheHotline() throws Exception {
        final MainActivity main = home();
        tap(main, R.id.bt_index_near);
        final ListView list = (ListView) main.findViewById(R.id.service_list);
        waitShown("the staff list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() >= 4;
            }
        });
        String rows = visibleText(list);
        assertTrue(rows, rows.contains("李师傅 | (A007) | 服务次数:"));
        assertTrue(rows, rows.contains("赵师傅 | (A010) | 服务次数:45次    服务年限:2年 | 服务中 | 2.6km"));
        assertEquals("上门洗车", ((TextView) main.findViewById(R.id.near_list_nav_title)).getText().toString());

        // Row 1 is clicked with no login, so LoginActivity is started.
        list.getChildAt(1).performClick();
        assertStarted(LoginActivity.class, nextStarted());
        // The left button opens the order pop-up for the current service; the call button dials
        // the hotline with ACTION_CALL.
        tap(main, R.id.near_car_map_left_button);
        Intent order = nextStarted();
        assertStarted(DialogActivity.class, order);
        assertEquals("上门洗车", order.getStringExtra("orderType"));
        tap(main, R.id.near_car_map_left_call);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        tap(main, R.id.bt_index_near);
        // A second tap on the near button turns the inner pager back to the map page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.content_mapview_fgm)).getCurrentItem());
    }

    @Test
    public void advertFromTheSettingsOpensOverTheHomeMap() throws Exception {
        // The advert URL points at the local stub's port; with it and a title stored, MainActivity
        // starts AdvertActivity as it opens.
        PreferenceUtils.putString("advertUrl0", "http://127.0.0.1:" + PORT + "/anfukeserver/upload/ad0.png");
        PreferenceUtils.putString("advertTitle", "洗车五折");
        start(MainActivity.class);
        Intent advert = nextStarted();
        assertStarted(AdvertActivity.class, advert);
        AdvertActivity screen = start(AdvertActivity.class, advert);
        // The screen's text is only the back mark and the title.
        assertEquals("< | 洗车五折 | ", visibleText(screen.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_advert0).getVisibility());
        // Only advertUrl0 is set, so the second image stays GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.img_advert1).getVisibility());
    }

    /** Issue 36: a query value with a space arrives whole, and each callback's thread ends once its toasts' time is over. */
    @Test
    public void requestsSendTheirValuesAndTheirThreadsEnd() throws Exception {
        // Each callback adds two entries, its thread then its answer, so n answers make size 2n
        // and answer k sits at index 2k+1.
        final List<Object> answers = new ArrayList<Object>(); // thread, answer
        HttpSender.HttpCallback keep = new HttpSender.HttpCallback() {
            public void onResponse(HttpResponse response) {
                try {
                    int status = response.getStatusLine().getStatusCode(); // like the app's callbacks, reads only an answer of 200
                    // A non-200 status is kept as the number and the body is not read.
                    add(Thread.currentThread(), status != 200 ? status : IoUtils.readInputStream(response.getEntity().getContent()));
                } catch (Exception e) {
                    add(Thread.currentThread(), e);
                }
            }

            public void onExcepiont(Exception ex) {
                add(Thread.currentThread(), ex);
            }

            void add(Thread t, Object answer) {
                // Callbacks run on the sender's threads while answered reads the list, so both
                // lock it.
                synchronized (answers) {
                    answers.add(t);
                    answers.add(answer);
                }
            }
        };
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The address value holds a space, and the reply must list staff 8 and 9 but not 7.
        for (String[] p : new String[][] {{"latitude", "31.2363"}, {"longitude", "121.4750"}, {"type", "一键理赔"}, {"address", "人民大道 200号"}})
            params.add(new BasicNameValuePair(p[0], p[1]));
        HttpSender.me().httpGet(HttpSender.getTargetV1URL("nearbyStaff"), params, keep);
        waitFor("the staff", answered(answers, 2));
        String staff = String.valueOf(answers.get(1));
        assertTrue(staff, staff.contains("\"id\":8") && staff.contains("\"id\":9") && !staff.contains("\"id\":7"));
        // The stub is told how to fail the next feedBack request before it is sent.
        stub("fail?api=feedBack&status=0");
        HttpSender.me().httpPost(HttpSender.getTargetV1URL("feedBack"), params, keep);
        waitFor("the failure", answered(answers, 4));
        // 5100 ms of clock pass for the toasts. The two callback threads, at indices 0 and 2, are
        // then joined for at most 3 s each and must be dead.
        idleFor(5100);
        for (int i = 0; i < 4; i += 2) {
            ((Thread) answers.get(i)).join(3000);
            assertFalse(((Thread) answers.get(i)).isAlive());
        }
        // Two 500 answers, left unread, take the list to sizes 6 and 8; the nearby request after
        // them must still be answered.
        for (int n = 6; n <= 8; n += 2) { // error answers left unread give their connections back
            stub("fail?api=feedBack&status=500");
            HttpSender.me().httpPost(HttpSender.getTargetV1URL("feedBack"), params, keep);
            waitFor("the error answer", answered(answers, n));
        }
        HttpSender.me().httpGet(HttpSender.getTargetV1URL("nearbyStaff"), params, keep);
        waitFor("the staff again", answered(answers, 10));
        // The repeated request's body must equal the first one's.
        assertEquals(staff, String.valueOf(answers.get(9)));
    }

    private static Callable<Boolean> answered(final List<Object> answers, final int size) {
        return new Callable<Boolean>() {
            public Boolean call() {
                synchronized (answers) {
                    // The size must match exactly, so a short count keeps the wait going.
                    return answers.size() == size;
                }
            }
        };
    }
}
