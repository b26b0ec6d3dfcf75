/*
 * Shows nearby service staff on a map around the customer's position and keeps that position and
 * its address in preferences. Each resume either takes one new location fix with the location
 * client or reuses coordinates saved after the user picked an address in the editor screen. Either
 * way it queries the nearbyStaff endpoint with the position and the service type. The HTTP
 * callback parses the staff into lists and posts message 0 to the handler, which redraws the
 * markers and fits the map. Messages 1 and 2 update the address line. Marker taps open staff
 * details, or the login screen when the saved login flag is false.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.widget.ServiceOverlay;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.CloneUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 附近服务人员地图活动
 */
public class NearCarHouseKeeperActivity extends BaseActivity implements
        View.OnClickListener, BaiduMap.OnMarkerClickListener,
        OnGetGeoCoderResultListener {
    /**
     * Request code for the address editor; onActivityResult acts only on results with this code
     * and RESULT_OK.
     */
    public static final int NEAR_KEEPER_ADDRESS = 0xA1;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Service type from the "orderServiceType" extra; it is shown as the title, sent as the "type"
     * query parameter and passed on to every screen launched from here.
     */
    private String type;
    private TextView nav_title;
    private ProgressDialog progressDialog;

    private ServiceOverlay serviceOverlay;

    //定位信息
    public LocationClient locationClient;
    public BDLocation bdLocation;

    //人员数据
    private List<ServicePersonnel> servicePersonnels = new ArrayList<ServicePersonnel>();
    /**
     * List that is drawn and indexed by marker taps; each successful load replaces it with a fresh
     * copy.
     */
    private List<ServicePersonnel> showDrivers = new ArrayList<>();
    /**
     * Customer position, 0.0 until a fix or an edited address arrives; it is the centre used for
     * the bounds and is passed to the staff list screen.
     */
    private double customerLng = 0.0;
    private double customerLat = 0.0;
    //是否编辑过位置
    private boolean isEditAddress = false;
    /**
     * Created lazily in locateMe and reused for every reverse lookup.
     */
    private GeoCoder geoCoder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_car_house_keeper);

        this.type = getIntent().getStringExtra("orderServiceType");
        this.nav_title = (TextView) findViewById(R.id.near_map_nav_title);
        this.nav_title.setText(this.type);
        initView();
        // My-location display must be enabled for the setMyLocationData calls below to draw the
        // position dot.
        mMapView.getMap().setMyLocationEnabled(true);
        mMapView.getMap().setBuildingsEnabled(true);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setBuildingsEnabled(true);
        mBaiduMap.setOnMarkerClickListener(this);


        // Built after mBaiduMap is assigned because the overlay draws into that map.
        serviceOverlay = new ServiceOverlay(mMapView.getContext(), mBaiduMap);
        this.houseLocation = (Button) findViewById(R.id.house_location);
        this.houseLocation.setOnClickListener(this);

        this.near_car_map_right_btn = (Button) findViewById(R.id.near_car_map_right_btn);
        this.near_car_map_right_btn.setOnClickListener(this);
        this.serviceListShowButton = (Button) findViewById(R.id.service_list_show);
        this.serviceListShowButton.setOnClickListener(this);

        nearAddressTextView = (TextView) findViewById(R.id.near_keeper_address);
        nearAddressTextView.setOnClickListener(this);
    }

    private TextView nearAddressTextView;

    /**
     * Finds the map's built-in ZoomControls among the MapView children, hides them and wires the
     * layout's own plus and minus buttons instead; it must run before mBaiduMap is read from
     * mMapView.
     */
    private void initView() {
        mMapView = (MapView) findViewById(R.id.car_keeper_map);

        View zoom = null;
        int childCount = mMapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        mZoomInButton = (Button) findViewById(R.id.house_plus);
        mZoomInButton.setOnClickListener(this);
        mZoomOutButton = (Button) findViewById(R.id.house_prep);
        mZoomOutButton.setOnClickListener(this);
    }

    private Button mZoomInButton;
    private Button mZoomOutButton;

    /**
     * Zooms one level in, clamped to the map's maximum; for example, at zoom 18.5 with a maximum
     * of 19, 19.5 is clamped to 19.
     */
    private void performZoomIn() {
        float zoomMaxLevel = mBaiduMap.getMaxZoomLevel();
        float zoomLevel = mBaiduMap.getMapStatus().zoom + 1;
        if (zoomLevel > zoomMaxLevel) {
            zoomLevel = zoomMaxLevel;
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Zooms one level out, clamped to the minimum; for example, at zoom 4.5 with a minimum of 4,
     * 3.5 is raised to 4.
     */
    private void performZoomOut() {
        float zoomMinLevel = mBaiduMap.getMinZoomLevel();
        float zoomLevel = mBaiduMap.getMapStatus().zoom - 1;
        if (zoomLevel < zoomMinLevel) {
            zoomLevel = zoomMinLevel;
        }
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.animateMapStatus(u);
    }

    private Button houseLocation;
    private Button near_car_map_right_btn;
    private Button serviceListShowButton;

    @Override
    public void onClick(View view) {
        // Dispatches by view identity against the fields assigned in onCreate and initView.
        if (view == this.houseLocation) {
            locateMe();
        } else if (view == this.near_car_map_right_btn) {
            final Intent orderIntent = new Intent();
            orderIntent.putExtra("orderServiceType", this.type);
            orderIntent.setClass(this, OneKeyOrderActivity.class);
            startActivity(orderIntent);
        } else if (view == this.mZoomInButton) {
            performZoomIn();
        } else if (view == this.mZoomOutButton) {
            performZoomOut();
        } else if (view == this.serviceListShowButton) {
            final Intent serviceShowIntent = new Intent();
            serviceShowIntent.setClass(this, NearServiceLiseActivity.class);
            serviceShowIntent.putExtra("orderServiceType", this.type);
            // The list screen gets the current customer coordinates, which are still 0.0 if no fix
            // or edit has happened.
            serviceShowIntent.putExtra("serviceLat", customerLat);
            serviceShowIntent.putExtra("serviceLng", customerLng);
            startActivity(serviceShowIntent);
        } else if (view == nearAddressTextView) {
            final Intent nearAddressIntent = new Intent();
            nearAddressIntent.setClass(this, NearAddressEditActivity.class);
            // The chosen address comes back through onActivityResult with NEAR_KEEPER_ADDRESS.
            startActivityForResult(nearAddressIntent, NEAR_KEEPER_ADDRESS);
        }


    }

    @SuppressLint("CommitPrefEdits")
    private void locateMe() {
        isEditAddress=false;
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);
        }
        if (this.locationClient == null) {
            LocationClientOption locationClientOption = new LocationClientOption();
            locationClientOption.setCoorType("bd09ll");
            locationClientOption.setOpenGps(true);
            locationClientOption.setIsNeedAddress(false);
            locationClientOption.setNeedDeviceDirect(true);
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            this.locationClient = new LocationClient(this);
            this.locationClient.setLocOption(locationClientOption);
            this.locationClient.registerLocationListener(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Only GPS, network, cache and offline fixes count; a null or other result
                    // stops the client and posts message 2 without an address object.
                    if (location == null ||
                            !(location.getLocType() == BDLocation.TypeGpsLocation ||
                                    location.getLocType() == BDLocation.TypeNetWorkLocation ||
                                    location.getLocType() == BDLocation.TypeCacheLocation ||
                                    location.getLocType() == BDLocation.TypeOffLineLocation)) {
                        locationClient.stop();
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    // The fix uses bd09ll coordinates, as set on the option, so it can go to the
                    // map without conversion.
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    customerLat = location.getLatitude();
                    customerLng = location.getLongitude();
                    if (mBaiduMap != null) {
                        if (mMapView != null) {
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                            mBaiduMap.animateMapStatus(u);

                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(location.getRadius())
                                            // 此处设置开发者获取到的方向信息，顺时针0-360
                                    .direction(location.getDirection()).latitude(location.getLatitude())
                                    .longitude(location.getLongitude()).build();
                            mBaiduMap.setMyLocationData(locData);
                        }

                    }
                    // The result arrives in onGetReverseGeoCodeResult, which posts the built
                    // address as message 2.
                    if (geoCoder != null) {
                        //反地理编码
                        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                        reverseGeoCodeOption.location(latLng);
                        geoCoder.reverseGeoCode(reverseGeoCodeOption);
                    }
                    // The fix is written under both key pairs, just as onActivityResult does for
                    // an edited address.
                    PreferenceUtils.putFloat("lat", (float) location.getLatitude());
                    PreferenceUtils.putFloat("lng", (float) location.getLongitude());
                    PreferenceUtils.putFloat("orderLat", (float) location.getLatitude());
                    PreferenceUtils.putFloat("orderLng", (float) location.getLongitude());

                    // The staff query starts without waiting for the address lookup, so the two
                    // results can arrive in either order.
                    loadServicePerson(location.getLatitude(), location.getLongitude());
                    locationClient.stop();
                }

            });
        }
        this.locationClient.start();

    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Builds the address from district, street and street number, appending each only if it is
        // not blank; for example, district "A", street "B" and a blank number give "AB". A blank
        // district leaves the fallback text at the front, so street "B" alone gives "未获取到位置信息B".
        // The city is stored separately, and nothing is posted when the address detail is null.
        final ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
        if (addressComponent != null) {
            String addr = "未获取到位置信息";

            //获取城市
            final String city = addressComponent.city;
            if (StringUtils.isNotBlank(city)) {
                PreferenceUtils.putString("city", city);
            }

            //行政区域
            final String district = addressComponent.district;
            if (StringUtils.isNotBlank(district)) {
                addr = String.format("%s", district);
            }

            //街道
            final String street = addressComponent.street;
            if (StringUtils.isNotBlank(street)) {
                addr = String.format("%s%s", addr, street);
            }

            //门牌号
            final String streetNumber = addressComponent.streetNumber;
            if (StringUtils.isNotBlank(streetNumber)) {
                addr = String.format("%s%s", addr, streetNumber);
            }
            PreferenceUtils.putString("address", addr);
            // The text is set through the handler, so the view update runs in the handler's
            // callback on the thread that created it.
            final Message message = handler.obtainMessage();
            message.what = 2;
            message.obj = addr;
            message.sendToTarget();

        }
    }

    /**
     * 加载附近的服务人员
     *
     * @param latitude   纬度
     * @param longtitude 经度
     */
    private void loadServicePerson(final double latitude, final double longtitude) {
        try {
            // A failure to show the dialog is ignored so the request still goes out; the null
            // checks in the callbacks cover a dialog that was never created.
            progressDialog = ProgressDialog.show(this, null, "加载中...");
        } catch (Exception e) {


        }

        String url = HttpSender.getTargetV1URL("nearbyStaff");
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longtitude)));

        params.add(new BasicNameValuePair("type", this.type));
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

        HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse hr) {
                // The dialog is dismissed before the status is checked, so it closes whatever the
                // outcome.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final int responseCode = hr.getStatusLine().getStatusCode();
                try {
                    // A non-200 status posts nothing, so the map keeps its current markers.
                    if (responseCode == 200) {
                        final String body = IoUtils.readInputStream(hr.getEntity().getContent());
                        final ApiResult apiResult = Json.get().toObject(body, ApiResult.class);
                        // Only result 0 replaces the lists; any other result still posts message
                        // 0, which redraws the existing lists.
                        if (apiResult.result == 0) {
                            if (servicePersonnels != null) servicePersonnels.clear();
                            final JsonElement element = apiResult.staffs.getAsJsonArray();
                            // Each array element is decoded into a ServicePersonnel on its own and
                            // collected in temp.
                            final List<ServicePersonnel> temp = new LinkedList<>();
                            if (element != null && !element.isJsonNull()) {
                                final JsonArray driverArray = (JsonArray) element;
                                for (JsonElement je : driverArray) {
                                    final ServicePersonnel servicePersonnel = Json.get().toObject(je.toString(), ServicePersonnel.class);
                                    temp.add(servicePersonnel);
                                }
                            }
                            // CloneUtils.clone calls clone() on the LinkedList, giving two
                            // separate shallow copies, so the in-place reverse of showDrivers in
                            // the handler leaves the order of servicePersonnels unchanged.
                            servicePersonnels = (List<ServicePersonnel>) CloneUtils.clone(temp);
                            showDrivers = (List<ServicePersonnel>) CloneUtils.clone(temp);

                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {

                    // A read or parse failure still triggers a redraw with whatever the lists
                    // hold.
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onExcepiont(Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                handler.sendEmptyMessage(0);
            }
        });

    }


    /**
     * Created during construction of the activity, so it runs its callback on the main thread;
     * message 0 redraws the staff, and messages 1 and 2 set the address line.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (showDrivers != null) {
                        // The mMapView check makes responses that arrive after onDestroy nulls the
                        // view draw nothing.
                        if (mMapView != null) {
                            // Clearing removes every overlay, including earlier markers, before
                            // the current list is added again.
                            mBaiduMap.clear();
                            // Reverses in place, and onMarkerClick indexes into this reversed
                            // order; each further message 0 without a reload flips the order back.
                            Collections.reverse(showDrivers);
                            serviceOverlay.setDrivers(showDrivers);
                            serviceOverlay.addToMap();
                            LatLng latLng = new LatLng(customerLat, customerLng);
                            // The bounds come from the unreversed list plus the customer point; a
                            // null result leaves the camera where it is.
                            LatLngBounds bounds = ServiceOverlay.getBounds(servicePersonnels, latLng);
                            if (bounds != null) {
                                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
                            }
                        }
                    }
                    break;
                case 1: {
                    final String pos = (String) message.obj;
                    // Set from an address picked in the editor.
                    nearAddressTextView.setText(String.format("当前位置：%s", pos));
                    break;
                }
                case 2: {
                    final String pos = (String) message.obj;
                    // Set from reverse geocoding, or from a failed fix that posts no object.
                    nearAddressTextView.setText(String.format("当前位置：%s", pos));
                    break;
                }

            }
            return false;
        }
    });

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's z-index is used as the position in showDrivers, so the overlay's markers
        // must carry z-indexes that match that list order.
        final int index = marker.getZIndex();
        boolean isLogin = PreferenceUtils.getBoolean("login", false);
        if (isLogin) {
            final Intent intent = new Intent();
            intent.putExtra("orderServiceType", type);
            intent.setClass(NearCarHouseKeeperActivity.this, TheDriverDetailActivity.class);
            intent.putExtra("driver", showDrivers.get(index));
            startActivity(intent);
        }else {
            final Intent intent = new Intent();
            intent.setClass(NearCarHouseKeeperActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == NEAR_KEEPER_ADDRESS) {
            // Missing extras default to -1 and are stored and shown as they are.
            final double lat = data.getDoubleExtra("lat", -1);
            final double lng = data.getDoubleExtra("lng", -1);
            isEditAddress = true;
            //保存地址
            PreferenceUtils.putFloat("orderLat", (float) lat);
            PreferenceUtils.putFloat("orderLng", (float) lng);
            PreferenceUtils.putFloat("lat", (float) lat);
            PreferenceUtils.putFloat("lng", (float) lng);
            final LatLng latLng = new LatLng(lat, lng);
            if (mBaiduMap != null) {
                if (mMapView != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                    mBaiduMap.animateMapStatus(u);

                    // 构造定位数据
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(60).direction(0.5f).latitude(lat).longitude(lng).build();
                    // 设置定位数据
                    mBaiduMap.setMyLocationData(locData);
                }

            }
            String address = data.getStringExtra("address");
            PreferenceUtils.putString("address", address);
            // Message 1 carries the picked address, which may be null if the extra is absent.
            final Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = address;
            message.sendToTarget();
            Log.i("onekey", address);


        }
    }

    /**
     * =======================================
     * == 框架级事件==
     * =======================================
     */

    public void backAction(View v) {
        finish();

    }


    @Override
    public void onDestroy() {
        // mMapView is nulled after destroying it so the handler skips drawing for late responses.
        mMapView.onDestroy();
        mMapView = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (mMapView != null) mMapView.onPause();
        // The dialog is dismissed so it does not outlive the paused window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        if (isEditAddress) {
            // The coordinates come back from float preferences, so they have only float precision
            // when widened to double.
            final double lat = PreferenceUtils.getFloat("lat", 0);
            final double lng = PreferenceUtils.getFloat("lng", 0);
            customerLat = lat;
            customerLng = lng;
            loadServicePerson(lat, lng);

        } else {
            locateMe();
        }
        MobclickAgent.onPageStart("MainScreen");
    }
}
