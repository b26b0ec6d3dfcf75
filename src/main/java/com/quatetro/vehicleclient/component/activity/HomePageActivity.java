/*
 * Shows the home screen: a bottom bar of tab buttons over a ViewPager, plus a call button that
 * offers a service number chosen by city. onCreate sets up the update check, push service, buttons
 * and pager, then calls locateMe, whose Baidu location fix is passed to the GeoCoder; the
 * reverse-geocode callback stores the city name in a field. onStart reads that city, the stored
 * login flag and company id, and the AppTelsInfo rows from the database to pick callPhone, which
 * onClick shows in a dialog and passes to Utils.call. backgroud greys all four page tabs and the
 * pager scroll listener then highlights the tab for the current position. onDestroy releases the
 * location client and geocoder created earlier.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.model.database.AppTelsInfo;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.fragment.PersonalCenterFragment;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements
        View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * home_menu_call is not a page tab, so backgroud never changes its look; the other four map to
     * pager positions daijia 1, homepage 0, recharge 2 and personal 3.
     */
    private Button home_menu_call; // 呼叫
    private Button home_menu_daijia; // 代驾
    private Button home_menu_homepage; // 首页
    private Button home_menu_recharge; // 充值
    private Button home_menu_personal; // 个人
    /**
     * Filled only by onStart and kept across onStart calls, so the dialog shows whatever the last
     * pass chose, and it stays null until some row assigns it.
     */
    private String callPhone;

    public static final int ONE_KET_REQUESTCODE = 22;
    public static final int NEAR_DERVER_REQUESTCODE = 21;
    public static final int ONE_KEY_PHONE_REQUESTCODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        // 更新APP
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // With the Wi-Fi-only restriction turned off on the line above, the update check runs on
        // any connection.
        UmengUpdateAgent.update(this);
        // 推送
        PushManager.getInstance().initialize(this.getApplicationContext());
        PushManager.getInstance().setHeartbeatInterval(getApplicationContext(),
                60);
        // Created here with this activity as its listener, so locateMe's null check finds it set
        // and reuses it; reverse-geocode results arrive in onGetReverseGeoCodeResult.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        mViewPager = (ViewPager) findViewById(R.id.content);

        home_menu_call = (Button) findViewById(R.id.home_menu_call);
        home_menu_call.setOnClickListener(this);

        home_menu_daijia = (Button) findViewById(R.id.home_menu_daijia);
        home_menu_daijia.setOnClickListener(this);

        home_menu_homepage = (Button) findViewById(R.id.home_menu_homepage);
        home_menu_homepage.setOnClickListener(this);

        home_menu_recharge = (Button) findViewById(R.id.home_menu_recharge);
        home_menu_recharge.setOnClickListener(this);

        home_menu_personal = (Button) findViewById(R.id.home_menu_personal);
        home_menu_personal.setOnClickListener(this);

        // This is the one fragment added to mFragments, so getCount returns 1 and page position 0
        // is PersonalCenterFragment.
        Fragment personalCenterFragment = PersonalCenterFragment
                .newInstance();
        mFragments.add(personalCenterFragment);
        // The adapter reads the shared mFragments list on every call, so getItem(i) is the
        // fragment added at index i and getCount follows the list size.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int arg0) {
                return mFragments.get(arg0);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

        };
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            // Fires repeatedly while the pager moves and settles; each call greys every tab
            // through backgroud, then highlights the tab for arg0, the first page currently shown.
            // A position above 3 leaves all tabs grey.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                backgroud();
                switch (arg0) {
                    case 0:
                        home_menu_homepage
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.home_page_onicon),
                                        null, null);
                        home_menu_homepage.setTextColor(getResources()
                                .getColor(R.color.title_bg));
                        break;
                    case 1:
                        home_menu_daijia
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.home_page_daijia_onicon),
                                        null, null);
                        home_menu_daijia.setTextColor(getResources().getColor(
                                R.color.title_bg));
                        break;
                    case 2:
                        home_menu_recharge
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.home_page_recharge_onicon),
                                        null, null);
                        home_menu_recharge.setTextColor(getResources()
                                .getColor(R.color.title_bg));
                        break;
                    case 3:
                        home_menu_personal
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.home_page_personal_onicon),
                                        null, null);
                        home_menu_personal
                                .setTextColor(getResources().getColor(
                                        R.color.title_bg));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Runs last, after geoCoder exists, so the reverse-geocode request made by the location
        // listener has a listener to report to.
        locateMe();
    }

    @Override
    public void onClick(View v) {
        // 是否登录
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        // 拨打电话
        if (v == home_menu_call) {
            // Both the message and the positive button read callPhone when they run, so the number
            // is the one onStart last chose.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("拨打电话：" + callPhone);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消对话框
                            dialog.dismiss();
                            Utils.call(HomePageActivity.this, callPhone);
                        }
                    });
            // The empty handler is enough because AlertDialog closes itself when any of its
            // buttons is pressed.
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
        // 代驾
        else if (v == home_menu_daijia) {
            // Any exception from setCurrentItem is swallowed, so a failed switch leaves the pager
            // and the tab highlight as they were.
            try {
                mViewPager.setCurrentItem(1);
            } catch (Exception e) {
            }
        }
        // 首页
        else if (v == home_menu_homepage) {
            try {
                mViewPager.setCurrentItem(0);
            } catch (Exception e) {
            }
        }
        // 充值
        else if (v == home_menu_recharge) {
            try {
                //先登录
                if (isLogin) {
                    mViewPager.setCurrentItem(2);
                } else {
                    // Without login the pager does not move; LoginActivity is started and the bar
                    // is reset to show the home tab highlighted.
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, LoginActivity.class);
                    startActivity(loginIntent);
                    backgroud();
                    home_menu_homepage
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources().getDrawable(
                                            R.drawable.home_page_onicon),
                                    null, null);
                    home_menu_homepage.setTextColor(getResources()
                            .getColor(R.color.title_bg));
                }
            } catch (Exception e) {
            }
        }
        // 个人
        else if (v == home_menu_personal) {
            // Same login gate as recharge, but for page 3.
            try {
                // 看是否登录
                if (isLogin) {
                    mViewPager.setCurrentItem(3);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, LoginActivity.class);
                    startActivity(loginIntent);
                    backgroud();
                    home_menu_homepage
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    getResources().getDrawable(
                                            R.drawable.home_page_onicon),
                                    null, null);
                    home_menu_homepage.setTextColor(getResources()
                            .getColor(R.color.title_bg));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 获取市的id
        Long companyID = PreferenceUtils.getLong("compantID", 0L);
        // 登录情况下
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        // 先等到所有城市的信息（查询数据库）
        try {
            // On DbException the list keeps its previous content, empty on the first onStart, and
            // the loops below run over that.
            appTelsInfos = DBHelper.getInstance().getmDbUtils()
                    .findAll(AppTelsInfo.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // Logged in: a row of the located city wins at once if it is the same row (same id) as the
        // first row for the stored companyID and has a tel, or else if it is a main row with a
        // tel. Example: city A, rows [B main tel t1, A non-main id 5 tel t2], company row id 5;
        // row 1 sets t1, row 2 matches the company row, so t2 is kept and the method returns.
        if (isLogin) {
            // 遍历集合，拿到和当前地址城市名相同的城市电话
            for (int i = 0; i < appTelsInfos.size(); i++) {
                appTelsInfo = appTelsInfos.get(i);
                if (appTelsInfo.city.equals(city)) {
                    try {
                        // 获取当前市的电话,判断id
                        AppTelsInfo companyTels = DBHelper.getInstance()
                                .getmDbUtils()
                                .findFirst(
                                        Selector.from(AppTelsInfo.class)
                                                .where("companyID", "=",
                                                        companyID));
                        if (companyTels != null && appTelsInfo.id.equals(companyTels.id)
                                && appTelsInfo.tel != null) {
                            callPhone = appTelsInfo.tel;
                            return;
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // 获取当前城市的电话，判断是否是主号码
                    if (appTelsInfo.isMain && appTelsInfo.tel != null) {
                        callPhone = appTelsInfo.tel;
                        return;
                    }
                } else {
                    // 获取当前城市的电话，判断是否是主号码
                    if (appTelsInfo.isMain) {
                        callPhone = appTelsInfo.tel;
                    }
                }
            }
        } else {
            // 遍历集合，拿到和当前地址城市名相同的城市电话
            for (int i = 0; i < appTelsInfos.size(); i++) {
                appTelsInfo = appTelsInfos.get(i);
                if (appTelsInfo.city.equals(city)) {
                    // 判断是否是主号码
                    if (appTelsInfo.isMain && appTelsInfo.tel != null) {
                        callPhone = appTelsInfo.tel;
                        return;
                    } else if (appTelsInfo.tel != null) {
                        callPhone = appTelsInfo.tel;
                        return;
                    }
                } else {
                    // 判断是否是主号码
                    if (appTelsInfo.isMain && appTelsInfo.tel != null) {
                        callPhone = appTelsInfo.tel;
                    } else if (appTelsInfo.tel != null && callPhone == null) {
                        callPhone = appTelsInfo.tel;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // locationClient is always assigned by locateMe from onCreate; stopping it first ends the
        // location callbacks that call reverseGeoCode before the geocoder is destroyed.
        locationClient.stop();
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Puts the four page tabs into their unselected icon and recharg_black text; every caller then
     * highlights one tab afterwards.
     */
    private void backgroud() {
        home_menu_daijia.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.home_page_daijia_unicon),
                null, null);
        home_menu_daijia.setTextColor(getResources().getColor(
                R.color.recharg_black));
        home_menu_homepage.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.home_page_unicon), null,
                null);
        home_menu_homepage.setTextColor(getResources().getColor(
                R.color.recharg_black));
        home_menu_recharge.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources()
                        .getDrawable(R.drawable.home_page_recharge_unicon),
                null, null);
        home_menu_recharge.setTextColor(getResources().getColor(
                R.color.recharg_black));
        home_menu_personal.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.home_page_personal_unicon),
                null, null);
        home_menu_personal.setTextColor(getResources().getColor(
                R.color.recharg_black));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of started activities are not handled; the login flag is re-read in onClick and
        // onStart instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 埋点
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart here matches the onPageEnd call in onPause, which is
        // how Umeng pairs the two.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Shared with the pager adapter, which indexes into it directly.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;
    private ViewPager mViewPager;
    /************** 获取定位用 *******************/
    private GeoCoder geoCoder = null;
    private String city;
    /**
     * Starts empty so the onStart loops have nothing to visit if the first database read fails.
     */
    private List<AppTelsInfo> appTelsInfos = new ArrayList<>();
    /**
     * Loop cursor of onStart held as a field; it keeps the last row examined.
     */
    private AppTelsInfo appTelsInfo;
    public LocationClient locationClient;

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // When the address detail is null, city keeps its previous value, null before the first
        // result.
        ReverseGeoCodeResult.AddressComponent addressComponent = result
                .getAddressDetail();
        if (addressComponent != null) {
            city = addressComponent.city;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void locateMe() {
        // onCreate has already created the geocoder, so this branch only runs if the field was
        // null when locateMe is called.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
        }
        // The client and its listener are built once; later calls reuse them and only start the
        // client again.
        if (locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
            option.setOpenGps(true);
            // No address is requested from the location SDK; the city comes from the separate
            // GeoCoder reverse lookup.
            option.setIsNeedAddress(false);
            option.setNeedDeviceDirect(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationClient = new LocationClient(this);
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Only GPS, network, cache and offline fixes are used; a null location or any
                    // other type stops the client, so no further fixes arrive until start is
                    // called again.
                    if (location != null
                            && (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation
                            || location.getLocType() == BDLocation.TypeCacheLocation || location
                            .getLocType() == BDLocation.TypeOffLineLocation)) {
                        LatLng locationPoint = new LatLng(
                                location.getLatitude(), location.getLongitude());
                        // 反Geo搜索
                        if (geoCoder != null) {
                            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                            option.location(locationPoint);
                            // The result comes back asynchronously in onGetReverseGeoCodeResult,
                            // which sets city; onStart uses it only the next time it runs.
                            geoCoder.reverseGeoCode(option);
                        }
                    } else {
                        locationClient.stop();
                    }
                }
            });
        }
        // Called on every locateMe, whether the client was just built or reused.
        locationClient.start();
    }
}
