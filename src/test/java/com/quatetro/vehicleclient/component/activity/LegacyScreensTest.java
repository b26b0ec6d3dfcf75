/*
 * Robolectric tests start screens directly by explicit Intent and check what each shows and
 * starts: the legacy home page with its hotline and tabs, the manual-location and address-edit
 * searches, the nearby-butler map and list, the one-key order and the waiting page. Screens that
 * answer for a result are checked through their shadow result code and Intent. Where one screen
 * starts another, the test takes that Intent from nextStarted and starts the next screen with it.
 * Text checks read every visible text under the window's decor view. Address suggestions are
 * picked by calling the box's item click listener directly.
 */
package com.quatetro.vehicleclient.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiResult;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.JobTest;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.model.database.AppTelsInfo;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.fragment.HomeMapTest;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 17: the screens nothing in the app starts, started by their Intent as Android starts a declared screen. */
public class LegacyScreensTest extends JobTest {

    /**
     * Returns a Callable so the same check can be polled by waitFor or called once for an
     * immediate assert.
     */
    private static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return visibleText(a.getWindow().getDecorView()).contains(text);
            }
        };
    }

    private static Intent intent(Class<?> screen) {
        // An explicit Intent on the application context with no extras, the way a declared screen
        // is started from outside.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static BaiduMap markersShown(NearCarHouseKeeperActivity near, final int count) throws Exception {
        final BaiduMap map = ((MapView) near.findViewById(R.id.car_keeper_map)).getMap();
        // Waits until the map holds exactly count overlays, so a screen that adds markers late is
        // not checked too early.
        waitFor(count + " markers", new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == count;
            }
        });
        return map;
    }

    /** Types into an address search box and picks the first place it suggests. */
    private static void pickPlace(Activity a, int box, final String place) throws Exception {
        type(a, box, place);
        final AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(box);
        // The suggestion counts only when the adapter holds exactly one entry and that entry
        // equals the typed place.
        waitFor("the suggestion", new Callable<Boolean>() {
            public Boolean call() {
                return search.getAdapter().getCount() == 1 && place.equals(search.getAdapter().getItem(0));
            }
        });
        // Calling the listener with position 0 and null views acts as a tap on the first row
        // without a drawn dropdown.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** The map search's answer to 外滩: first a place whose name does not start with it, then one whose name does. */
    static PoiResult twoPlaces() {
        PoiResult result = new PoiResult();
        String[] names = {"上海外滩", "外滩观景台"};
        for (int i = 0; i < 2; i++) {
            PoiInfo poi = new PoiInfo();
            poi.name = names[i];
            // The latitude is 31.24 for 上海外滩 (i = 0) and 31.25 for 外滩观景台 (i = 1), so a returned
            // lat tells which place was picked.
            poi.location = new LatLng(31.24 + i / 100.0, 121.49);
            result.getAllPoi().add(poi);
        }
        return result;
    }

    /** Types 外滩, gets twoPlaces() from the map search, and taps the one suggestion the box keeps (外滩观景台 at 31.25). */
    static void pickTheSuggestionShown(Activity a, int box, OnGetPoiSearchResultListener search) throws Exception {
        final AutoCompleteTextView text = (AutoCompleteTextView) a.findViewById(box);
        text.setText("外滩");
        // Idling after setText lets the screen react to the text before the POI answer is handed
        // straight to its listener.
        idleFor(100);
        search.onGetPoiResult(twoPlaces());
        ((ArrayAdapter<?>) text.getAdapter()).getFilter().filter("外滩");
        waitFor("the one suggestion shown", () -> text.getAdapter().getCount() == 1);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private static String hotline(HomePageActivity home) {
        tapText(home, "呼叫");
        // Returns the message of the call dialog without closing it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void legacyHomeCallsTheHotlineAndAsksToLogIn() throws Exception {
        // Shared settings from MainScreenTest are put in place before the page starts.
        MainScreenTest.settings();
        HomePageActivity home = start(HomePageActivity.class, intent(HomePageActivity.class));
        assertTrue(shows(home, "首页 | 代驾 | 呼叫 | 充值 | 个人").call());
        tapText(home, "呼叫");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("拨打电话：4008001234", shadowOf(dialog).getMessage().toString());
        // Confirming the call dialog must start ACTION_CALL with a tel: Uri for the same number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        // Logged out, both the personal tab and the top-up tab lead to LoginActivity.
        tapText(home, "个人");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapText(home, "充值");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        ManuallyLocateActivity locate = start(ManuallyLocateActivity.class, intent(ManuallyLocateActivity.class));
        waitFor("the current place", shows(locate, "当前位置：人民大道200号"));
        pickPlace(locate, R.id.location_search, "人民广场");
        assertEquals(Activity.RESULT_OK, shadowOf(locate).getResultCode());
        Intent place = shadowOf(locate).getResultIntent();
        assertEquals("人民广场", place.getStringExtra("address"));
        // The returned lat must equal the stored lat preference, within 1e-6.
        assertEquals(PreferenceUtils.getFloat("lat", 0), place.getDoubleExtra("lat", 0), 1e-6);
        assertTrue(locate.isFinishing());
    }

    @Test
    public void legacyHomeShowsThePersonalCenterWhenLoggedIn() throws Exception {
        String phone = MainScreenTest.loginAfterStart("13910100011");
        HomePageActivity home = start(HomePageActivity.class, intent(HomePageActivity.class));
        tapText(home, "个人");
        // Logged in, the personal tab opens in place, so nothing is started and the phone number
        // is shown.
        assertEquals(null, nextStarted());
        assertTrue(shows(home, "个人资料").call() && shows(home, phone).call());
    }

    @Test
    public void nearbyButlersShowOnTheMapAndInTheList() throws Exception {
        NearCarHouseKeeperActivity near = start(NearCarHouseKeeperActivity.class,
                intent(NearCarHouseKeeperActivity.class).putExtra("orderServiceType", "上门洗车"));
        BaiduMap map = markersShown(near, 3);
        assertTrue(shows(near, "上门洗车").call() && shows(near, "当前位置：黄浦区人民大道200号").call());
        float zoom = map.getMapStatus().zoom;
        tapText(near, "+");
        // Tapping + raises the map zoom by exactly one level.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
        // clickMarker returns true when the marker is handled; logged out, it leads to
        // LoginActivity.
        assertTrue(map.clickMarker((Marker) map.getOverlays().get(0)));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        tapText(near, "列表");
        NearServiceLiseActivity list = start(NearServiceLiseActivity.class, nextStarted());
        waitFor("the butlers", shows(list, "李师傅"));
        String text = visibleText(list.getWindow().getDecorView());
        assertTrue(text, text.contains("王师傅") && text.contains("赵师傅 | (赵师傅) | 服务次数:45次") && text.contains("服务中"));
        // The list must leave out two butlers while showing the others, one of them marked as
        // serving.
        assertTrue(!text.contains("张师傅") && !text.contains("刘师傅"));
        tapText(list, "下单");
        Intent order = nextStarted();
        assertEquals(OneKeyOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the same service type the map screen was started with.
        assertEquals("上门洗车", order.getStringExtra("orderServiceType"));
    }

    /** Issue 36: a photo that arrives after its marker was drawn shows on the marker (the server's photos are white). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void butlersPhotosShowOnTheirMarkers() throws Exception {
        NearCarHouseKeeperActivity near = start(NearCarHouseKeeperActivity.class,
                intent(NearCarHouseKeeperActivity.class).putExtra("orderServiceType", "上门洗车"));
        final BaiduMap map = markersShown(near, 3);
        HomeMapTest.waitShown("the photos on the markers", new Callable<Boolean>() {
            public Boolean call() {
                // Every marker's pixel at (10, 10) must be white, the colour of the server's
                // photos, before the check passes.
                for (Overlay o : map.getOverlays()) if (((Marker) o).getIcon().getBitmap().getPixel(10, 10) != Color.WHITE) return false;
                return true;
            }
        });
    }

    @Test
    public void aSearchedAddressBecomesTheServiceAddress() throws Exception {
        // A controller is kept so the test can pause and resume the screen around delivering the
        // search result, as happens on a real return.
        ActivityController<NearCarHouseKeeperActivity> controller = Robolectric.buildActivity(NearCarHouseKeeperActivity.class,
                intent(NearCarHouseKeeperActivity.class).putExtra("orderServiceType", "一键代驾")).setup();
        NearCarHouseKeeperActivity near = controller.get();
        markersShown(near, 3);
        tap(near, R.id.near_keeper_address);
        Intent edit = shadowOf(near).getNextStartedActivityForResult().intent;
        NearAddressEditActivity search = start(NearAddressEditActivity.class, edit);
        waitFor("the current place", shows(search, "当前位置：人民大道200号"));
        pickPlace(search, R.id.near_search, "人民广场");
        controller.pause();
        // The search screen's own result code and Intent are handed back to the map screen.
        shadowOf(near).receiveResult(edit, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        controller.resume();
        waitFor("the new address", shows(near, "当前位置：人民广场"));
        // The markers are loaded again for the new address and still number three.
        markersShown(near, 3);
        // The defaults differ (0 and 1), so a missing orderLat preference cannot pass by chance.
        assertEquals(PreferenceUtils.getFloat("lat", 0), PreferenceUtils.getFloat("orderLat", 1), 1e-6);
        tapText(near, "下单");
        assertTrue(shows(start(OneKeyOrderActivity.class, nextStarted()), "服务地址：人民广场").call());
    }

    @Test
    public void aButlerIsBookedThroughTheOneKeyOrder() throws Exception {
        final String phone = MainScreenTest.loginAfterStart("13910100012");
        NearCarHouseKeeperActivity near = start(NearCarHouseKeeperActivity.class,
                intent(NearCarHouseKeeperActivity.class).putExtra("orderServiceType", "一键代驾"));
        BaiduMap map = markersShown(near, 3);
        Marker first = (Marker) map.getOverlays().get(0);
        map.clickMarker(first);
        Intent detail = nextStarted();
        assertEquals(TheDriverDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The driver handed to the detail screen is the one at the clicked marker's latitude.
        assertEquals(first.getPosition().latitude, ((ServicePersonnel) detail.getSerializableExtra("driver")).latitude, 1e-9);

        tapText(near, "下单");
        OneKeyOrderActivity order = start(OneKeyOrderActivity.class, nextStarted());
        assertTrue(shows(order, "一键代驾 | 服务地址：黄浦区人民大道200号").call());
        // An empty phone field only toasts and places no order.
        type(order, R.id.et_onekey_phone, "");
        tapText(order, "一键下单");
        assertEquals("请输入手机号", lastToast());
        type(order, R.id.et_onekey_phone, phone);
        tapText(order, "一键下单");
        // Polls the state until exactly one order exists, then checks its tag and address.
        waitFor("the order", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stub("state?phone=" + phone).getAsJsonArray("orders").size() == 1;
            }
        });
        JsonObject o = stub("state?phone=" + phone).getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("一键代驾", o.get("tagName").getAsString());
        assertEquals("黄浦区人民大道200号", o.get("bookAddress").getAsString());
        waitFor("the order confirmation", new Callable<Boolean>() {
            public Boolean call() {
                return "下单成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void waitAcceptOrderShowsTheWaitingPage() throws Exception {
        WaitAcceptOrderActivity wait = start(WaitAcceptOrderActivity.class, intent(WaitAcceptOrderActivity.class));
        assertTrue(shows(wait, "正在等待车管家接单").call());
    }

    @Test
    public void legacyHomeDialsTheHotlineOfItsCityAndStopsLocatingWhenClosed() throws Exception {
        List<AppTelsInfo> tels = new ArrayList<AppTelsInfo>();
        // Each row is city, company id, main flag and number; 上海市 has a row for company 1 and one
        // for company 2.
        Object[][] rows = {{"北京市", 2L, true, "4000000001"}, {"上海市", 1L, false, "4000000002"}, {"上海市", 2L, true, "4000000003"}};
        for (Object[] row : rows) {
            AppTelsInfo t = new AppTelsInfo();
            t.city = (String) row[0];
            t.companyID = (Long) row[1];
            t.isMain = (Boolean) row[2];
            t.tel = (String) row[3];
            tels.add(t);
        }
        DBHelper.getInstance().getmDbUtils().saveAll(tels);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, intent(HomePageActivity.class)).setup();
        idleFor(300); // the location's city (上海市) arrives after onStart; the page picks the hotline when shown again
        // Stopping and restarting the page shows it again, which makes it pick the hotline for the
        // city that has arrived.
        home.pause().stop().restart().start().resume();
        // The number expected is the 上海市 row of company 1, both before and after logging in.
        assertEquals("拨打电话：4000000002", hotline(home.get()));
        login("13910100013"); // company 1
        home.pause().stop().restart().start().resume();
        assertEquals("拨打电话：4000000002", hotline(home.get()));
        home.pause().stop().destroy();
        // Destroying the page must leave its location client stopped.
        assertFalse(home.get().locationClient.isStarted());
    }

    @Test
    public void theAddressSearchesReturnThePlaceWhoseSuggestionWasTapped() throws Exception {
        // The stored position sits near 外滩 before the search screens start.
        PreferenceUtils.putFloat("lat", 31.2363f);
        PreferenceUtils.putFloat("lng", 121.4802f);
        NearAddressEditActivity near = start(NearAddressEditActivity.class, intent(NearAddressEditActivity.class));
        pickTheSuggestionShown(near, R.id.near_search, near.poiListener);
        assertEquals("外滩观景台", shadowOf(near).getResultIntent().getStringExtra("address"));
        // 31.25 is the latitude twoPlaces gives 外滩观景台, so the tapped suggestion's own place is the
        // one returned.
        assertEquals(31.25, shadowOf(near).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
        ManuallyLocateActivity locate = start(ManuallyLocateActivity.class, intent(ManuallyLocateActivity.class));
        pickTheSuggestionShown(locate, R.id.location_search, locate.poiListener);
        assertEquals(31.25, shadowOf(locate).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void theButlerListLoadsNothingOnceLeftDuringAPullToRefresh() throws Exception {
        NearServiceLiseActivity list = start(NearServiceLiseActivity.class, intent(NearServiceLiseActivity.class)
                .putExtra("orderServiceType", "上门洗车").putExtra("serviceLat", 31.2363).putExtra("serviceLng", 121.4802));
        waitFor("the butlers", shows(list, "李师傅"));
        // Remembers the dialog shown last, so a dialog shown by the refresh after finish would
        // replace it.
        Dialog shown = ShadowDialog.getLatestDialog();
        list.onRefresh();
        list.finish();
        // 2.5 s gives the refresh time to answer; the same latest dialog afterwards means the
        // finished screen showed nothing new.
        idleFor(2500);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }
}
