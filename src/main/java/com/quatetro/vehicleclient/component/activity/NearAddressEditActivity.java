/*
 * Lets the user pick an address near the saved location and returns it to the caller. Each onStart
 * reverse-geocodes the lat/lng kept in preferences, shows the street as the current position and
 * stores address and city back in preferences. Typing runs a nearby POI search around the same
 * point, and the results fill the AutoCompleteTextView's suggestions through poiNames and
 * poiResults. Choosing a suggestion, or tapping the current position, sets RESULT_OK with lat, lng
 * and address extras and finishes.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class NearAddressEditActivity extends BaseActivity implements View.OnClickListener,
    OnGetGeoCoderResultListener {
    /**
     * 当前位置
     */
    private TextView currentPosition;
    private AutoCompleteTextView location; // 搜索的地址栏
    private ArrayAdapter<String> adapter; // 搜索地址后的自动完成提示
    /**
     * Backing list of the suggestion adapter; the adapter's clear and add change this same list.
     */
    private List<String> poiNames = new LinkedList<String>(); // 包含搜索地址的集合
    /**
     * Kept alongside poiNames so that a chosen name can be mapped back to its coordinates.
     */
    private List<PoiInfo> poiResults = new LinkedList<PoiInfo>(); // 搜索结果的PoiInfo对象
    private PoiSearch mPoiSearch;
    private GeoCoder geoCoder;
    /**
     * Receives code 0 from the reverse-geocode callback, with the address text as obj, and shows
     * it in the label.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    currentPosition.setText("当前位置：" + msg.obj);
                    break;
            }
            return true;
        }
    });

    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // Failed or empty searches leave the previous suggestions in place.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            // Clearing the old adapter also empties poiNames, which then backs a new adapter
            // filled with the result names in search order.
            adapter.clear();
            poiNames.clear();
            poiResults.clear();
            poiResults.addAll(result.getAllPoi());
            adapter = new ArrayAdapter<String>(NearAddressEditActivity.this,
                R.layout.search_address_item, R.id.search_result, poiNames);
            for (PoiInfo poi : poiResults) {
                adapter.add(poi.name);
            }
            // The adapter swap and refresh are posted to the UI thread because they touch the
            // view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_address_edit);
        currentPosition = (TextView) findViewById(R.id.near_current_position);
        currentPosition.setOnClickListener(this);
        location = (AutoCompleteTextView) findViewById(R.id.near_search);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        adapter = new ArrayAdapter<String>(this, R.layout.search_address_item, R.id.search_result,
            poiNames);
        location.setAdapter(adapter);
        location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Iterates a copy, so a new search result that clears poiResults cannot change the
                // list mid-loop. The first POI whose name equals the tapped suggestion wins, so
                // duplicate names resolve to the earliest result.
                List<PoiInfo> pois = new LinkedList<PoiInfo>();
                pois.addAll(poiResults);
                for (PoiInfo info : pois) {
                    if (info.name.equals(adapter.getItem(position))) {
                        Intent intent = new Intent(NearAddressEditActivity.this, NearCarHouseKeeperActivity.class);
                        intent.putExtra("lat", info.location.latitude);
                        intent.putExtra("lng", info.location.longitude);
                        intent.putExtra("address", info.name);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            }
        });
        // Suggestions appear after one typed character.
        location.setThreshold(1);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // When no location is saved, both coordinates read as -1 and the search is
                    // centred there.
                    float lat = PreferenceUtils.getFloat("lat", -1);
                    float lng = PreferenceUtils.getFloat("lng", -1);
                    LatLng latLng = new LatLng(lat, lng);
                    PoiNearbySearchOption nearbyOption = new PoiNearbySearchOption();
                    nearbyOption.location(latLng);
                    nearbyOption.keyword(s.toString());
                    mPoiSearch.searchNearby(nearbyOption);
                } else {
                    // Emptied text drops every suggestion and stored POI, so a later tap cannot
                    // match a stale entry.
                    adapter.clear();
                    poiNames.clear();
                    poiResults.clear();
                }
            }
        });
    }

    public void backAction(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the shown position refreshes each time the screen comes back to
        // the foreground.
        reverseGeocode();
    }

    private void reverseGeocode() {
        float lat = PreferenceUtils.getFloat("lat", -1);
        float lng = PreferenceUtils.getFloat("lng", -1);
        LatLng latLng = new LatLng(lat, lng);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
        // Built from the street, then the street number: street "Main Rd" with number "8" gives
        // "Main Rd8". With no street the fallback text stays, and a number, if present, is
        // appended to it.
        String address = "未获取到位置信息";
        String road = component.street;
        if (!TextUtils.isEmpty(road)) {
            address = String.format("%s", road);
        }
        String streetNumber = component.streetNumber;
        if (!TextUtils.isEmpty(streetNumber)) {
            address = String.format("%s%s", address, streetNumber);
        }
        // Saved so that onClick can return the same text without another geocode.
        PreferenceUtils.putString("address", address);
        PreferenceUtils.putString("city", component.city);
        // Hands the text to handler, which updates the label on the thread it was created on.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = address;
        msg.sendToTarget();
    }

    // 返回地址信息
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.near_current_position) {
            float lat = PreferenceUtils.getFloat("lat", -1);
            float lng = PreferenceUtils.getFloat("lng", -1);
            String address = PreferenceUtils.getString("address", "");
            Intent intent = new Intent(NearAddressEditActivity.this, NearCarHouseKeeperActivity.class);
            // The floats are widened to double so these extras have the same type as those sent
            // for a chosen POI.
            intent.putExtra("lat", (double) lat);// 传递回当前纬度
            intent.putExtra("lng", (double) lng);// 传递回当前经度
            intent.putExtra("address", address);// 传递回地址信息
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面(仅有Activity的应用中SDK自动调用，不需要单独写)
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
