/*
 * Lets the user choose a location to hand back to the calling screen, either the stored current
 * position or a nearby place found by keyword. On each start, the stored lat/lng are
 * reverse-geocoded, and the result is saved as address and city and then shown through a handler
 * message. Each edit of the search box runs a nearby POI search around the same stored point. The
 * results fill the shared name and POI lists behind the dropdown. Picking a suggestion or tapping
 * the current position sets a RESULT_OK intent with lat, lng and address, then finishes.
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

public class ManuallyLocateActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
	private TextView currentPosition;
	private GeoCoder geoCoder;
	private PoiSearch mPoiSearch;
	private AutoCompleteTextView location;
	private ArrayAdapter<String> adapter;
	/**
	 * poiNames backs the dropdown adapter, so adding through the adapter also appends here;
	 * poiResults keeps the matching PoiInfo objects so a chosen name can be mapped back to its
	 * coordinates.
	 */
	private List<String> poiNames = new LinkedList<String>();
	private List<PoiInfo> poiResults = new LinkedList<PoiInfo>();
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// 获取POI检索结果
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// A failed search returns before clearing, so the previous suggestions stay
				// visible.
				return;
			}

			adapter.clear();
			poiNames.clear();
			poiResults.clear();
			poiResults.addAll(result.getAllPoi());
			// A new adapter is built over the same list that was just cleared, and adding each
			// name through it fills poiNames in the same order as poiResults.
			adapter = new ArrayAdapter<String>(ManuallyLocateActivity.this,
					R.layout.search_address_item, R.id.search_result, poiNames);
			for (PoiInfo info : poiResults) {
				adapter.add(info.name);
			}
			// Attaching the adapter and notifying both touch the view, so they are posted to the
			// UI thread.
			ManuallyLocateActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					location.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
			// 获取Place详情页检索结果
		}
	};
	private Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The string shown here is the one built in onGetReverseGeoCodeResult and sent
				// with what 0.
				currentPosition.setText("当前位置："+msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manually_locates);

		currentPosition=(TextView)findViewById(R.id.current_position);
		currentPosition.setOnClickListener(this);

		location = (AutoCompleteTextView) findViewById(R.id.location_search);

		geoCoder=GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		adapter = new ArrayAdapter<String>(this,
				R.layout.search_address_item, R.id.search_result, poiNames);
		location.setAdapter(adapter);
		// 创建监听事件
		location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Loops over a snapshot, so a search result that clears and refills poiResults
				// does not alter the list this loop is walking.
				List<PoiInfo> list = new LinkedList<PoiInfo>();
				list.addAll(poiResults);
				for (PoiInfo info : list) {
					// The match is by name, so if two POIs share a name, the first in result order
					// is the one returned.
					if (info.name.equals(adapter.getItem(position))) {
						//当最地址页面跳转到HomePageActivity的时候，给主页传递经纬度参数
						Intent intent=new Intent(ManuallyLocateActivity.this, HomePageActivity.class);
						intent.putExtra("lat", info.location.latitude);
						intent.putExtra("lng", info.location.longitude);
						intent.putExtra("address", info.name);
						setResult(RESULT_OK,intent);
						finish();
						break;
					}
				}
			}
		});
		// 设置每输入一个字符监听一下
		location.setThreshold(1);
		// 实例化搜索实例
		mPoiSearch = PoiSearch.newInstance();
		// 注册POI检索结果监听者
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		location.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			public void afterTextChanged(Editable s) {
				// An empty box clears the suggestions instead of searching.
				if (TextUtils.isEmpty(s.toString()) == false) {
					// With no stored coordinates both values default to -1, and the search is
					// centred on (-1, -1).
					float lat=PreferenceUtils.getFloat("lat", -1);
					float lng=PreferenceUtils.getFloat("lng", -1);
					LatLng latLgn=new LatLng(lat, lng);
					PoiNearbySearchOption poiNearbySearchOption=new PoiNearbySearchOption();
					poiNearbySearchOption.location(latLgn);
					poiNearbySearchOption.keyword(s.toString());
					// 异步搜索发起
					mPoiSearch.searchNearby(poiNearbySearchOption);
				} else {
					adapter.clear();
					poiNames.clear();
					poiResults.clear();
				}

			}

		});
	}

	/**
	 * 返回键
	 */
	public void backAction(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen refreshes the current-position
		// line.
		reverseGeocode();
	}

	/**
	 * 逆地理编码
	 */
	private void reverseGeocode() {
		float lat=PreferenceUtils.getFloat("lat", -1);
		float lng=PreferenceUtils.getFloat("lng", -1);
		LatLng latLng=new LatLng(lat, lng);
		ReverseGeoCodeOption reverseGeoCodeOption=new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(latLng);
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 详情见SearchResult类的错误码列表
			return;
		} else {
			// 获取反向地理编码结果
			ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
			// The text becomes street plus number, street alone, or the fallback text; for
			// example, street "Main Road" and number "12" give "Main Road12" with no separator,
			// and an empty street with a number appends the number to the fallback text.
			String currentLoaction = "未获取到位置信息";
			String streetName = component.street;
			if (!TextUtils.isEmpty(streetName)) {
				currentLoaction = String.format("%s",streetName);
			}
			String streetNumber = component.streetNumber;
			if (!TextUtils.isEmpty(streetNumber)) {
				currentLoaction = String.format("%s%s", currentLoaction,streetNumber);
			}
			// The stored address is what onClick later returns when the user picks the current
			// position.
			PreferenceUtils.putString("address",currentLoaction);
			PreferenceUtils.putString("city",component.city);
			Message message=handler.obtainMessage();
			message.what=0;
			message.obj=currentLoaction;
			message.sendToTarget();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.current_position) {
			// Returns the stored position rather than a new fix; the floats are boxed as Double so
			// the extras carry the same keys and number kind as the suggestion path.
			float lat=PreferenceUtils.getFloat("lat", -1);
			float lng=PreferenceUtils.getFloat("lng", -1);
			String address=PreferenceUtils.getString("address","");
			Intent intent=new Intent(this, HomePageActivity.class);
			intent.putExtra("lat", Double.valueOf(lat));
			intent.putExtra("lng", Double.valueOf(lng));
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
