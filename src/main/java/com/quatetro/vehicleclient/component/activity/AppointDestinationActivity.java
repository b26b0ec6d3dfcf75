/*
 * Lets the user pick a location and returns it to the caller as lat, lng and address extras with
 * RESULT_OK. The starting point comes in through the intent. It serves both as the "current
 * position" choice and as the centre of the nearby keyword search. Each non-blank edit of the
 * search box fires a nearby POI search. onGetPoiResult replaces the pois list and the list adapter
 * together, so a tapped row's position indexes straight into pois. Choosing a row or the current
 * position both go through back, which finishes the screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务地址：当前位置或在附近搜索地点，返回 lat、lng、address
 */
public class AppointDestinationActivity extends BaseActivity implements OnGetPoiSearchResultListener {

	/**
	 * Starting coordinates from the intent, -1 when an extra is missing; used as the search centre
	 * and echoed back by useCurrent.
	 */
	private float lat, lng;
	private String address;
	private PoiSearch poiSearch;
	private ListView resultList;
	/**
	 * Row n of resultList is pois.get(n), so this list must be replaced together with the adapter.
	 */
	private List<PoiInfo> pois = new ArrayList<PoiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_destination);
		lat = getIntent().getFloatExtra("lat", -1);
		lng = getIntent().getFloatExtra("lng", -1);
		address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.tv_appoint_current)).setText("当前位置：" + address);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
		resultList = (ListView) findViewById(R.id.lv_appoint_result);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiInfo info = pois.get(position);
				back((float) info.location.latitude, (float) info.location.longitude, info.name);
			}
		});
		((EditText) findViewById(R.id.et_appoint_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					// The search is centred on the incoming point, not on a fresh location fix;
					// whitespace-only text sends nothing.
					poiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(lat, lng)).keyword(s.toString()));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		poiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Failed or null results leave the previous rows and pois untouched.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// Copied into a new list so the held pois is separate from the result's own list.
		pois = new ArrayList<PoiInfo>(result.getAllPoi());
		List<String> names = new ArrayList<String>();
		for (PoiInfo info : pois) {
			names.add(info.name);
		}
		resultList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	/** 使用当前位置 */
	public void useCurrent(View view) {
		back(lat, lng, address);
	}

	/**
	 * Written as float extras, the same way onCreate reads lat and lng, so a caller can read them
	 * back with getFloatExtra.
	 */
	private void back(float lat, float lng, String address) {
		Intent data = new Intent();
		data.putExtra("lat", lat);
		data.putExtra("lng", lng);
		data.putExtra("address", address);
		setResult(RESULT_OK, data);
		finish();
	}

	public void backAction(View view) {
		finish();
	}
}
