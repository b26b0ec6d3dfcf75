/*
 * Lets the user choose and save a usual destination. onCreate loads the stored member record and
 * prefills the field with its saved address. It also wires a nearby POI search that runs on every
 * text edit and refills the suggestion list; picking a suggestion stores that place's coordinates
 * in poiLatLng. onStart reverse-geocodes the stored position to show the current street, and
 * tapping that label copies it into the field along with the stored coordinates. Saving needs
 * non-blank text and a non-null poiLatLng. It posts the address and coordinates and closes the
 * screen when the server answers with result 0.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DestinationUploadActivity extends BaseActivity implements OnGetGeoCoderResultListener,View.OnClickListener {
	private TextView currentPosition;
	private GeoCoder geoCoder;
	private AutoCompleteTextView location;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list of suggestion names for the adapter, kept in the same order as poiResults.
	 */
	private List<String> poiNames = new LinkedList<>();
	/**
	 * PoiInfo objects from the latest successful search; a clicked suggestion is matched back to
	 * one of these by name.
	 */
	private List<PoiInfo> poiResults = new LinkedList<>();
	private PoiSearch mPoiSearch;
	/**
	 * Coordinates of the chosen destination. Null means nothing was chosen since the last edit,
	 * and desUpload refuses to save in that case.
	 */
	private LatLng poiLatLng = null;
	/**
	 * Street text from the last successful reverse geocode; stays null until one arrives.
	 */
	private String memberAddress = null;
	private ProgressDialog progressDialog;
	private Member member;
	private Button save_destination_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_destination_upload);
		AppManager.getAppManager().addActivity(this);
		currentPosition = (TextView) findViewById(R.id.destination_position);
		currentPosition.setOnClickListener(this);
		location = (AutoCompleteTextView) findViewById(R.id.destination_search);

		Long memberId = PreferenceUtils.getLong("memberID",0);
		member = DBHelper.getInstance().findFirst(Selector.from(Member.class).where("memberID", "=", memberId));
		// The literal text "null" is treated like a missing address, so it is never shown in the
		// field.
		if (member != null && member.usualAddress != null && !"null".equals(member.usualAddress)) {
			// onCreate runs on the UI thread, so runOnUiThread runs this at once. That is before
			// the text watcher is attached, so the prefill starts no search and leaves poiLatLng
			// null. A prefilled address therefore cannot be saved until a suggestion is picked or
			// the position label is tapped.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					location.setText(member.usualAddress);
				}
			});
		}

		save_destination_btn = (Button)findViewById(R.id.save_destination_btn);
		save_destination_btn.setOnClickListener(this);

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		adapter = new ArrayAdapter<>(this,R.layout.search_address_item,R.id.search_result,poiNames);
		location.setAdapter(adapter);
		location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinkedList<PoiInfo> infos = new LinkedList<PoiInfo>();
				infos.addAll(poiResults);
				// Only the first PoiInfo whose name equals the clicked item is used, so when names
				// repeat the earliest result's coordinates win. If nothing matches, poiLatLng
				// stays as the watcher left it.
				for (PoiInfo poiInfo : infos) {
					if (poiInfo.name.equals(adapter.getItem(position))) {
						poiLatLng = poiInfo.location;
						break;
					}
				}
			}
		});
		// Suggestions may drop down after a single typed character.
		location.setThreshold(1);

		mPoiSearch= PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		location.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including a programmatic setText, drops previously chosen
				// coordinates.
				poiLatLng = null;
				if (!TextUtils.isEmpty(s.toString())) {
					// The search is centred on the stored position, which falls back to 0,0 when
					// nothing is stored.
					float lat = PreferenceUtils.getFloat("lat", 0);
					float lng = PreferenceUtils.getFloat("lng", 0);
					LatLng latLng = new LatLng(lat, lng);
					PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
					poiNearbySearchOption.location(latLng);
					poiNearbySearchOption.keyword(s.toString());
					mPoiSearch.searchNearby(poiNearbySearchOption);
				} else {
					// Empty text clears the suggestions without searching.
					adapter.clear();
					poiNames.clear();
					poiResults.clear();
				}
			}
		});
	}
	public void backAction(View view)
	{
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The current street is refreshed each time the screen becomes visible.
		reverseGeocode();
	}

	private void reverseGeocode() {
		float lat = PreferenceUtils.getFloat("lat", 0);
		float lng = PreferenceUtils.getFloat("lng", 0);
		LatLng latLng = new LatLng(lat, lng);
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
		reverseGeoCodeOption.location(latLng);
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure the label keeps its old text and memberAddress is left unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
		// Street and number are joined with no separator, for example "X Road" and "12" give "X
		// Road12". When the street is empty, this placeholder text stands in its place.
		String addr = "未获取到位置信息";
		String street = addressComponent.street;
		if (!TextUtils.isEmpty(street)) {
			addr = String.format("%s",street);
		}

		String streetNumber = addressComponent.streetNumber;
		if (!TextUtils.isEmpty(streetNumber)) {
			addr = String.format("%s%s",addr,streetNumber);
		}

		final String address = addr;
		if (address != null) {
			memberAddress = address;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentPosition.setText("当前位置：" + address);
			}
		});


	}
	private void desUpload(){
		String information = location.getText().toString();
		information = StringUtils.trimToEmpty(information);
		// Text is trimmed first, so whitespace-only input counts as blank.
		if (StringUtils.isBlank(information)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入常用目的地").setPositiveButton("确定",null).show();
			return;
		}
		if (poiLatLng == null) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("经纬度获取失败，请重新输入目的地。").setPositiveButton("确定",null).show();
			return;
		}
		String phone = PreferenceUtils.getString("phone", "");
		// The dialog cannot be cancelled by the user, so each callback below must dismiss it.
		progressDialog = ProgressDialog.show(this,"提示","正在保存常用目的地",true,false);
		String url = HttpSender.getTargetV1URL("modifyUsualAddress");
		List<NameValuePair> params = new LinkedList<>();
		params.add(new BasicNameValuePair("phone",phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The token is computed from phone and appKey alone, before address and coordinates are
		// added, so only those two values feed it.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("address", information));
		params.add(new BasicNameValuePair("latitude",String.valueOf(poiLatLng.latitude)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(poiLatLng.longitude)));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On a non-200 status or a non-zero result, the dialog closes silently and the
				// screen stays open for another try.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						String resultString = IoUtils.readInputStream(response.getEntity().getContent());
						JSONObject jsonObject = new JSONObject(resultString);
						int result = jsonObject.optInt("result");
						if (result == 0) {
							Toast.makeText(DestinationUploadActivity.this, "常用目的地保存成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onExcepiont(Exception e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

	}
	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.destination_position) {
			// Here missing coordinates default to -1, unlike the 0 used for searching and
			// geocoding.
			float lat = PreferenceUtils.getFloat("lat", -1);
			float lng = PreferenceUtils.getFloat("lng", -1);
			LatLng latLng = new LatLng(lat, lng);
			// setText fires afterTextChanged, which nulls poiLatLng. For that reason the
			// coordinates must be assigned on the next line, after the text is set, not before it.
			location.setText(memberAddress);
			poiLatLng = latLng;

		} else if (i == R.id.save_destination_btn) {
			desUpload();

		}

	}
	/**
	 * Search results replace the suggestion lists. A failed or empty search leaves the previous
	 * suggestions in place.
	 */
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			//获取POI检索结果
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				//检索失败
				return;
			}
			adapter.clear();
			poiNames.clear();
			poiResults.clear();
			poiResults.addAll(result.getAllPoi());
			// The new adapter wraps the same poiNames list, so each add below appends to poiNames.
			// The names then line up with poiResults index by index.
			adapter = new ArrayAdapter<String>(DestinationUploadActivity.this,R.layout.search_address_item,R.id.search_result,poiNames);
			for(PoiInfo poiInfo : poiResults) {
				adapter.add(poiInfo.name);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The widget is given the new adapter on the UI thread so that the refreshed
					// list appears.
					location.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});

		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
			//获取Place详情页检索结果
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking starts here and is ended with the same page name in onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
