/*
 * Shows the details of one current order. It fetches the order whose id comes in the launching
 * intent, fills in the driver, order and timeline views, and plots a driving route from the
 * driver's reported position to the location saved in preferences. It also lets the user refresh,
 * cancel the order or call the driver. onloadOrder runs the HTTP request, and its callback hands
 * the parsed order to handler, so all view updates happen in handleMessage. handleMessage also
 * starts the route search, whose result comes back through onGetDrivingRouteResult and is drawn as
 * an overlay. Each load writes orderStatue, currentOrderId and driverPhone, and onClick reads
 * them.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

public class CurrentOrderDetailActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

	/**
	 * Created once in onCreate and reused for every driver photo fetch.
	 */
	private ImageFetcher imageFetcher;
	private RoutePlanSearch routePlanSearch = null; // 搜索模块

	private TextView orderNumberTextView, orderAddressTextView, distanceTextView, currentOrderTimeTextView, currentOrderAcceptTimeTextView, currentArriveTextView, driverNumber,
			driverNameTextView;
	private Button refreshButton, cancleButton;
	private ImageButton calldriverButton;
	/**
	 * Set from the loaded order; stays null until the first successful load.
	 */
	private String driverPhone;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ProgressDialog progressDialog;
	private ImageView currentTimeIcon1, currentTimeIcon2, currentTimeIcon3, driverPhotoImageView;

	/**
	 * Order status from the last load; onClick uses it to decide whether cancelling is allowed (0
	 * or 1), refused (2) or ignored.
	 */
	private int orderStatue;
	/**
	 * Id of the loaded order, passed on to the cancel screen; null before any load completes.
	 */
	private Long currentOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_order_detail);
		AppManager.getAppManager().addActivity(this);
		imageFetcher = new ImageFetcher(this);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.current_service_driver_map);
		mBaiduMap = mMapView.getMap();

		// 开启定位图层
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setBuildingsEnabled(true); // 显示楼块效果
		// 初始化路线搜索模块
		routePlanSearch = RoutePlanSearch.newInstance();
		// Only drivingSearch is ever issued, so only onGetDrivingRouteResult does work; the
		// transit and walking callbacks are left empty.
		routePlanSearch.setOnGetRoutePlanResultListener(this);

		calldriverButton = (ImageButton) findViewById(R.id.call_appoint_driver);
		calldriverButton.setOnClickListener(this);
		driverPhotoImageView = (ImageView) findViewById(R.id.driver_photo_detail);
		currentTimeIcon1 = (ImageView) findViewById(R.id.current_time_icon_01);
		currentTimeIcon2 = (ImageView) findViewById(R.id.current_time_icon_02);
		currentTimeIcon3 = (ImageView) findViewById(R.id.current_time_icon_03);
		driverNameTextView = (TextView) findViewById(R.id.accept_order_driver_name);
		driverNumber = (TextView) findViewById(R.id.accept_order_driver_number);
		orderNumberTextView = (TextView) findViewById(R.id.current_order_numeber);
		distanceTextView = (TextView) findViewById(R.id.current_distance);
		orderAddressTextView = (TextView) findViewById(R.id.current_order_address);
		currentOrderTimeTextView = (TextView) findViewById(R.id.current_order_time);
		currentOrderAcceptTimeTextView = (TextView) findViewById(R.id.current_accept_time);
		currentArriveTextView = (TextView) findViewById(R.id.current_arrive_time);
		refreshButton = (Button) findViewById(R.id.current_order_refresh);
		refreshButton.setOnClickListener(this);
		cancleButton = (Button) findViewById(R.id.cancle_current_oreder);
		cancleButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the activity becomes visible again, for example after returning from
		// the dialer, so the data is refreshed without pressing the refresh button.
		onloadOrder();
	}

	public void backAction(View view) {
		this.finish();
	}

	/**
	 * The Handler is created in a field initializer, so it binds to the looper of the thread
	 * building the activity, normally the main thread, and the HTTP callback posts here so that
	 * views are touched only on that thread. Returning false lets the Handler's own handleMessage
	 * run after this callback.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject result = (JSONObject) msg.obj;
				currentOrderId = result.optLong("id");
				orderStatue = result.optInt("status");

				// The route search is only started here; its result arrives later through
				// onGetDrivingRouteResult.
				startCalcRoute(result.optDouble("driverLatitude"), result.optDouble("driverLongitude"));

				driverPhone = result.optString("driverPhone");

				// The photo is fetched only when a head URL is present; otherwise the image from
				// the layout stays.
				if (!StringUtils.isBlank(result.optString("driverHead")) && !StringUtils.isBlank(result.optString("driverHead"))) {
					imageFetcher.attachImage(result.optString("driverHead"), driverPhotoImageView, null, 0, new ImageFetchListener() {
						@Override
						public void onFetchAdded(ImageView imageView, String imgUrl) {
						}

						@Override
						public void onFetchProgressChanged(ImageView imageView, String imgUrl, int kBTotal, int kBReceived) {
						}

						@Override
						public void onFetchFailed(ImageView imageView, String imgUrl, Exception e) {
						}

						@Override
						public void onFetchCompleted(ImageView imageView, String imgUrl, Bitmap bm) {
							// The fetched bitmap is replaced by the round-cropped version before
							// it is shown.
							Bitmap croPhoto = Utils.getCroppedRoundBitmap(bm, 50);
							driverPhotoImageView.setImageBitmap(croPhoto);
						}
					});
				}
				if (StringUtils.isBlank(result.optString("driverName"))) {
					driverNameTextView.setText("");
				} else {
					driverNameTextView.setText(result.optString("driverName"));
				}
				if (StringUtils.isBlank(result.optString("driverWorkNo"))) {
					driverNumber.setText("");
				} else {
					// A work number such as "1024" is shown as "(1024)".
					driverNumber.setText("(" + result.optString("driverWorkNo") + ")");
				}
				if (StringUtils.isBlank(result.optString("orderNo"))) {
					orderNumberTextView.setText("订单号：");
				} else {
					orderNumberTextView.setText("订单号：" + result.optString("orderNo"));
				}
				// For status 5 the button label changes and the button is made unclickable, so
				// onClick's cancel branch cannot run.
				if (orderStatue == 5) {
					cancleButton.setText("订单已取消");
					cancleButton.setClickable(false);
				}
				// Reads the saved position with 0.0f defaults, unlike the -1 defaults used for the
				// route and the map centre.
				float lat = PreferenceUtils.getFloat("lat", 0.0f);
				float lng = PreferenceUtils.getFloat("lng", 0.0f);
				LatLng comparePoint = new LatLng(lat, lng);
				double distantc = 999.0;
				if (comparePoint != null) {
					LatLng driverLatLgn = new LatLng(result.optDouble("driverLatitude"), result.optDouble("driverLongitude"));
					// getDistance returns metres, and dividing by 1000 gives kilometres: 1234.5 m
					// becomes 1.2345.
					distantc = DistanceUtil.getDistance(comparePoint, driverLatLgn) / 1000;
				}
				// With exactly two fraction digits, 1.2345 formats as "1.23" and 2.0 as "2.00".
				// The separators follow the default locale.
				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				numberFormat.setMaximumFractionDigits(2);// 设置小数位数。
				numberFormat.setMinimumFractionDigits(2);// 不足两位时补零。
				String disString = numberFormat.format(distantc);

				if (disString == null) {
					distanceTextView.setText("距离：");
				} else {
					distanceTextView.setText("距离：" + disString + "KM");
				}
				if (StringUtils.isBlank(result.optString("bookAddress"))) {
					orderAddressTextView.setText("预约地址：");
				} else {
					orderAddressTextView.setText("预约地址：" + result.optString("bookAddress"));
				}
				// The three timeline slots (booked, accepted, arrived) switch to the highlighted
				// background and icon only when their time is present; otherwise they keep the
				// layout's look.
				if (!StringUtils.isBlank(result.optString("bookTime"))) {
					currentOrderTimeTextView.setBackgroundResource(R.drawable.current_time_content);
					currentTimeIcon1.setImageResource(R.drawable.current_time_icon);
					String orderTime = result.optString("bookTime");
					currentOrderTimeTextView.setText(orderTime);
				}
				if (!StringUtils.isBlank(result.optString("driverAccept"))) {
					currentOrderAcceptTimeTextView.setBackgroundResource(R.drawable.current_time_content);
					currentTimeIcon2.setImageResource(R.drawable.current_time_icon);
					String orderTime = result.optString("driverAccept");
					currentOrderAcceptTimeTextView.setText(orderTime);
				}
				if (!StringUtils.isBlank(result.optString("driverArrived"))) {
					currentArriveTextView.setBackgroundResource(R.drawable.current_time_content);
					currentTimeIcon3.setImageResource(R.drawable.current_time_icon);
					String orderTime = result.optString("driverArrived");
					currentArriveTextView.setText(orderTime);
				}
				// Centres the map on the saved position at zoom 16. A route result arriving later
				// calls zoomToSpan and can replace this view.
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(PreferenceUtils.getFloat("lat", -1), PreferenceUtils.getFloat("lng", -1)), 16.0f);
				mBaiduMap.setMapStatus(msu);
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void onloadOrder() {
		// Falls back to 0 when the intent carries no orderId.
		Long orderId = this.getIntent().getLongExtra("orderId", 0l);
		// The dialog is indeterminate and not cancelable, so both HTTP callbacks dismiss it.
		progressDialog = ProgressDialog.show(this, "提示", "正在加载订单信息", true, false);
		String url = HttpSender.getTargetV1URL("orderInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("orderId", String.valueOf(orderId)));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The token is computed over orderId and appKey before it is appended, so it is not part
		// of its own input.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse resp) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// On a non-200 status, a non-zero "result" or a parse failure, the dialog is still
				// dismissed and the views keep their previous content.
				if (resp.getStatusLine().getStatusCode() == 200) {
					try {
						String result = IoUtils.readInputStream(resp.getEntity().getContent());
						JSONObject jo = new JSONObject(result);
						if (jo.optInt("result") == 0) {
							JSONObject order = jo.optJSONObject("order");
							// obtainMessage ties the message to handler, and sendToTarget delivers
							// it as case 1 with the "order" object.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = order;
							message.sendToTarget();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.current_order_refresh:
			onloadOrder();
			break;
		case R.id.cancle_current_oreder:
			// Statuses 0 and 1 open the cancel screen with currentOrderId and close this one,
			// status 2 shows a toast refusing cancellation, and any other status does nothing.
			if (orderStatue == 0 || 1 == orderStatue) {
				Intent intent = new Intent();
				intent.setClass(this, CancelTheOrderActivity.class);
				intent.putExtra("orderId", currentOrderId);
				startActivity(intent);
				this.finish();
			} else if (orderStatue == 2) {
				Toast.makeText(this, "正在服务,不能取消", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.call_appoint_driver:
			// Only the state before the first load is skipped; optString gives an empty string,
			// not null, when the key is missing.
			if (driverPhone == null) {
				break;
			} else {
				Utils.call(this, driverPhone);
			}
			break;
		default:
			break;
		}
	}

	private void startCalcRoute(double driverLatitude, double driverLongitude) {
		float lat = PreferenceUtils.getFloat("lat", -1);
		float lng = PreferenceUtils.getFloat("lng", -1);
		LatLng myLocation = new LatLng(lat, lng);
		// The route runs from the driver (stNode) to the saved position (enNode), which matches
		// the start and terminal markers of the overlay.
		PlanNode enNode = PlanNode.withLocation(new LatLng(myLocation.latitude, myLocation.longitude));
		PlanNode stNode = PlanNode.withLocation(new LatLng(driverLatitude, driverLongitude));
		DrivingRoutePlanOption drivingRoutePlanOption = new DrivingRoutePlanOption();
		drivingRoutePlanOption.from(stNode);
		drivingRoutePlanOption.to(enNode);
		routePlanSearch.drivingSearch(drivingRoutePlanOption);
	}

	// 定制RouteOverly
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// The start marker sits on the driver's position, because the search starts there.
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			// The terminal marker sits on the user's saved position, which is the route's end.
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// 获取驾车线路规划结果
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}

		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			if (mBaiduMap != null) {
				if (result != null) {
					// Only the first route line of the result is drawn.
					DrivingRouteLine routeLine = result.getRouteLines().get(0);
					DrivingRouteOverlay drivingOverlay = new MyDrivingRouteOverlay(mBaiduMap);
					// Marker clicks on the map are routed to this overlay.
					mBaiduMap.setOnMarkerClickListener(drivingOverlay);
					drivingOverlay.setData(routeLine);
					drivingOverlay.addToMap();
					// zoomToSpan fits the camera to the whole route.
					drivingOverlay.zoomToSpan();
				}
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	/**
	 * 统计页面
	 */
	public void onResume() {
		super.onResume();
		// Page and session tracking start here and are paired with the matching end calls in
		// onPause.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计页面
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The route search and the map view are released before the base class is destroyed.
		routePlanSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

}
