/*
 * Shows one service staff member's details in a window sized to part of the screen, lets the user
 * book or collect that person, and lists customer ratings in a pull-to-refresh list. onStart
 * requests the staff profile, and the reply goes to handler as message 0, which fills in the name,
 * distance, stars, avatar and the first ratings page. Rating requests, list-toggle and navigation
 * steps reach handler as numbered messages, so those view changes and edits to the shared
 * evaluationInfos list run on the main thread. The booking button either reads a stored cash
 * amount and opens the payment screen, or posts an order and opens the success screen, and both
 * paths finish this activity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonObject;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.market.activity.ShopPaySuccessActivity;
import com.quatetro.vehicleclient.model.database.EvaluationInfo;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;
import org.json.JSONObject;

/**
 * Serves as the listener for pull-to-refresh and load-more on the ratings list, and as the click
 * listener for the two buttons wired up in onCreate.
 */
public class TheDriverDetailActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private TextView detail_driver_name, detail_driver_info, serviceType, detail_driver_eva;
	private ImageView detail_driver_photo,serviceTypeImageView;
	private ImageView detail_driver_star_01, detail_driver_star_02, detail_driver_star_03, detail_driver_star_04,
			detail_driver_star_05;
	private Button detail_driver_add, detail_driver_appoint;

	private ImageFetcher imageFetcher;
	private EvaluationAdapter adapter;
	
	/**
	 * EvaluationAdapter reads this list directly. It is replaced when a first page arrives and
	 * appended to otherwise, so the adapter must be notified after each change.
	 */
	private List<EvaluationInfo> evaluationInfos;
	private XListView customerEvaList;
	private ProgressDialog progressDialog;
	private ServicePersonnel servicePersonnel;
	private String type;
	private Intent intent;
	/**
	 * Zero-based page index sent as the page parameter of the ratings query. onRefresh resets it
	 * to 0, and onLoadMore increments it before each request.
	 */
	private int start = 0;
	/**
	 * Used only to delay the refresh and load-more requests. The numbered messages go to the
	 * separate handler field.
	 */
	private Handler mHandler;
	/**
	 * Cash amount forwarded to the payment screen. It stays empty when no stored row matches the
	 * service type.
	 */
	private String shouldCash = "";

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_driver_detail);
		intent = getIntent();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_driver_detial);
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		// Sizes the content to 80% of the screen width and 70% of its height, centered. For
		// example, a 1080x1920 screen gives 864x1344 pixels. The cast requires the parent to be a
		// FrameLayout.
		params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
		params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
		params.gravity = Gravity.CENTER;
		ll.setLayoutParams(params);
		// Called only above the HONEYCOMB level. When it runs, tapping outside the window closes
		// the activity.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
			setFinishOnTouchOutside(true);
		}
		
		evaluationInfos = new LinkedList<EvaluationInfo>();
		
		serviceTypeImageView = (ImageView) findViewById(R.id.service_type);
		detail_driver_photo = (ImageView) findViewById(R.id.detail_driver_photo);

		detail_driver_name = (TextView) findViewById(R.id.detail_driver_name);

		detail_driver_add = (Button) findViewById(R.id.detail_driver_add);
		detail_driver_add.setOnClickListener(this);
		detail_driver_appoint = (Button) findViewById(R.id.detail_driver_appoint);
		detail_driver_appoint.setOnClickListener(this);

		detail_driver_star_01 = (ImageView) findViewById(R.id.detail_driver_star_01);
		detail_driver_star_02 = (ImageView) findViewById(R.id.detail_driver_star_02);
		detail_driver_star_03 = (ImageView) findViewById(R.id.detail_driver_star_03);
		detail_driver_star_04 = (ImageView) findViewById(R.id.detail_driver_star_04);
		detail_driver_star_05 = (ImageView) findViewById(R.id.detail_driver_star_05);

		detail_driver_info = (TextView) findViewById(R.id.detail_driver_info);
		detail_driver_eva = (TextView) findViewById(R.id.detail_driver_eva);
		customerEvaList = (XListView) findViewById(R.id.detail_driver_customer_eva);
		serviceType = (TextView) findViewById(R.id.nav_title);

		imageFetcher = new ImageFetcher(this);

		adapter = new EvaluationAdapter(this);
		customerEvaList.setAdapter(adapter);

		customerEvaList.setXListViewListener(this);
		mHandler = new Handler();
		// The driver extra must be present, because every request built below reads
		// servicePersonnel.id.
		servicePersonnel = (ServicePersonnel) intent.getSerializableExtra("driver");
		type = intent.getStringExtra("type");
		if (!StringUtils.isBlank(type))// 服务类型
			serviceType.setText(type);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so returning to this activity requests the profile and ratings
		// again.
		onloadService();
	}

	public void backAction(View view) {
		finish();
	}

	private void onloadService() {
		// -1 is the default when no location is stored, and in that case it is sent as-is.
		float lat = PreferenceUtils.getFloat("lat", -1);
		float lng = PreferenceUtils.getFloat("lng", -1);
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		String url = HttpSender.getTargetV1URL("staffInfo");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("staffId", String.valueOf(servicePersonnel.id)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The reply is parsed only for status codes 200 through 304 with a result of 0. Any other
		// reply, or a parse error, just closes the dialog and leaves the views as they were.
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (200 <= response.getStatusLine().getStatusCode() && response.getStatusLine().getStatusCode() <= 304) {
					try {
						String content = IoUtils.readInputStream(response.getEntity().getContent());
						ApiResult result = Json.get().toObject(content, ApiResult.class);
						if(result.result==0){
							// Hands the parsed result to handler so the views are filled on the
							// main thread rather than in the HTTP callback.
							Message message=handler.obtainMessage();
							message.what=0;
							message.obj=result;
							message.sendToTarget();
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it dispatches on the main
	 * looper and every case below runs there. Returning false lets the Handler's own handleMessage
	 * run as well, and that method does nothing here.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onloadRate after its list update, and by its failure path. It refreshes the
			// adapter, ends both the pull-down and load-more animations, and stamps the refresh
			// time.
			case 9:
				String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd hh:mm");
				adapter.notifyDataSetChanged();
				customerEvaList.stopRefresh();
				customerEvaList.stopLoadMore();
				customerEvaList.setRefreshTime(time);
				break;
			case 0:
				ApiResult result=(ApiResult) msg.obj;
				// The fields shown come from the server reply, but the free/busy label just below
				// is chosen from the servicePersonnel passed in the intent.
				final JsonObject serviceJsonObject=result.staff.getAsJsonObject();
				//服务状态
				if(servicePersonnel.status==0){
					serviceTypeImageView.setImageResource(R.drawable.service_free_label);
				}else{//　忙
					serviceTypeImageView.setImageResource(R.drawable.service_busy_label);
				}
				
				detail_driver_name.setText(serviceJsonObject.get("name").getAsString()+"  "+serviceJsonObject.get("workNo").getAsString());
				Double serviceDistance=serviceJsonObject.get("distance").getAsDouble();
				
				// Distances under 1000 are shown raw in metres. Larger ones are divided by 1000
				// and printed with one decimal, so 2345 becomes 2.345 and prints as 2.3
				// kilometres.
				if(serviceDistance<1000){//米为单位
					detail_driver_info.setText("服务次数:" + serviceJsonObject.get("sCount").toString() + "次    服务年限:"
							+ serviceJsonObject.get("sYear").toString() + "年    距离:" + serviceDistance + "米");
				}else{//千米
					double distance=serviceDistance.doubleValue()/1000;
					DecimalFormat df = new DecimalFormat("#.0");
					String distanceService=String.valueOf(df.format(distance));
					detail_driver_info.setText("服务次数:"+serviceJsonObject.get("sCount").toString()+"次    服务年限:"+serviceJsonObject.get("sYear").toString()+"年    距离:"+distanceService+"公里");
				}
				
				//星级
				ImageView[] starts={detail_driver_star_01,detail_driver_star_02,detail_driver_star_03,detail_driver_star_04,detail_driver_star_05};
				Double starLevel=serviceJsonObject.get("star").getAsDouble();
				if(starLevel!=null){
					if(starLevel==0){
						detail_driver_star_01.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_02.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_03.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_04.setImageResource(R.drawable.map_info_bright_star);
						detail_driver_star_05.setImageResource(R.drawable.map_info_bright_star);
					}
					// Whole stars are lit first. A leftover fraction of 0.5 or more adds a half
					// star in the next slot. For example, 3.6 lights slots 0 to 2 and puts the
					// half star in slot 3, while 3.4 lights three stars only.
					int star=starLevel.intValue();
					for(int j=0;j<star;j++){
						ImageView imageView=starts[j];
						imageView.setImageResource(R.drawable.map_info_bright_star);
					}
					if((starLevel-star)>=0.5){
						ImageView imageView=starts[star];
						imageView.setImageResource(R.drawable.map_info_ban_star);
					}
				}
				
				//获取头像
				new Thread(new Runnable() {
					@Override
					public void run() {
						getDriverPhoto(serviceJsonObject.get("headImage").getAsString());
					} 
				}).start();
				
				//客户评价
				Page page = result.getRateData(Page.class);
				detail_driver_eva.setText("客户评价（" + page.totals + "）");
				
				List<EvaluationInfo> evaluations = page.getContent(EvaluationInfo.class);
				// A first page replaces the list reference and a later page is appended. In both
				// cases the adapter is notified because it reads evaluationInfos directly.
				if (page.first) {
					evaluationInfos = evaluations;
					adapter.notifyDataSetChanged();
				} else {
					evaluationInfos.addAll(evaluations);
					adapter.notifyDataSetChanged();
				}
				// Load-more is turned off on the last page so no further page is requested.
				if (page.last) {
					customerEvaList.setPullLoadEnable(false);
				} else {
					customerEvaList.setPullLoadEnable(true);
				}
				break;
			case 3:
				// Reached from getShouldCash. It opens the payment screen with the staff id, the
				// stored location, the cash amount and the service type, then closes this window.
				Intent intent = new Intent(TheDriverDetailActivity.this, ShopPayActivity.class);
				intent.putExtra("payFrom", ShopPayActivity.PayFromOnLine);
				intent.putExtra("staffId", String.valueOf(servicePersonnel.id));
				float lat = PreferenceUtils.getFloat("lat", -1);
				float lng = PreferenceUtils.getFloat("lng", -1);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("shouldCash", shouldCash);
				intent.putExtra("sType", type);
				startActivity(intent);
				TheDriverDetailActivity.this.finish();
				break;
			// Cases 4 and 5 come from onloadRate and switch load-more off or on depending on
			// whether the page was the last one.
			case 4:
				customerEvaList.setPullLoadEnable(false);
				break;
			case 5:
				customerEvaList.setPullLoadEnable(true);
				break;
			case 6:
				String date = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd hh:mm");
				customerEvaList.stopRefresh();
				customerEvaList.stopLoadMore();
				customerEvaList.setRefreshTime(date);
				break;
			case 7:
				// Sent after a successful booking in appoint. It opens the success screen with the
				// payType label set here, then finishes this activity.
				Intent appontIntent = new Intent(TheDriverDetailActivity.this,ShopPaySuccessActivity.class);
				appontIntent.putExtra("sType", type);
				appontIntent.putExtra("payType", "未付款");
				startActivity(appontIntent);
				TheDriverDetailActivity.this.finish();
				break;
			}
			return false;
		}
	});

	/**
	 * Each position indexes evaluationInfos directly, so the list must hold every row the list
	 * view counts.
	 */
	class EvaluationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		EvaluationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return evaluationInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its views are cached in a ViewHolder tag only when no recycled
			// view is given. Recycled rows reuse the holder already attached.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_evaluation, null);
				ViewHolder holder = new ViewHolder();
				holder.eva_customer_name = (TextView) convertView.findViewById(R.id.eva_customer_name);
				holder.evaluation_time = (TextView) convertView.findViewById(R.id.evaluation_time);
				holder.eva_content = (TextView) convertView.findViewById(R.id.eva_content);
				holder.detail_driver_star_01 = (ImageView) convertView.findViewById(R.id.detail_driver_star_01);
				holder.detail_driver_star_02 = (ImageView) convertView.findViewById(R.id.detail_driver_star_02);
				holder.detail_driver_star_03 = (ImageView) convertView.findViewById(R.id.detail_driver_star_03);
				holder.detail_driver_star_04 = (ImageView) convertView.findViewById(R.id.detail_driver_star_04);
				holder.detail_driver_star_05 = (ImageView) convertView.findViewById(R.id.detail_driver_star_05);
				convertView.setTag(holder);
			}
	
			ViewHolder holder = (ViewHolder) convertView.getTag();
			EvaluationInfo customerEvaluation = evaluationInfos.get(position);
			
			//获取评价人电话
			if (!TextUtils.isEmpty(customerEvaluation.phone)) {
				// Masks the phone number by keeping its first three characters and everything from
				// index 7 on. For example, 12345678901 becomes 123****8901. This needs a value of
				// at least seven characters.
				String phone = customerEvaluation.phone;
				phone = phone.substring(0, 3) + "****" + phone.substring(7);
				holder.eva_customer_name.setText(phone);
			}else{
				holder.eva_customer_name.setText("");
			}
			
			//获取评价时间
			if(!TextUtils.isEmpty(customerEvaluation.created))
				holder.evaluation_time.setText(customerEvaluation.created);
			else
				holder.evaluation_time.setText("");
			
			//获取评价内容
			if(!TextUtils.isEmpty(customerEvaluation.content))
				holder.eva_content.setText(customerEvaluation.content);
			else
				holder.eva_content.setText("");
				
			ImageView[] starts = { holder.detail_driver_star_01, holder.detail_driver_star_02, holder.detail_driver_star_03,
					holder.detail_driver_star_04, holder.detail_driver_star_05 };
			// 设置客户评价星级
			Double starLevel = servicePersonnel.star;
			if (starLevel != null) {
				if (starLevel == 0) {
					holder.detail_driver_star_01.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_02.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_03.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_04.setImageResource(R.drawable.map_info_bright_star);
					holder.detail_driver_star_05.setImageResource(R.drawable.map_info_bright_star);
				}
				int star = starLevel.intValue();
				for (int j = 0; j < star; j++) {
					ImageView imageView = starts[j];
					imageView.setImageResource(R.drawable.map_info_bright_star);
				}
				if ((starLevel - star) >= 0.5) {
					ImageView imageView = starts[star];
					imageView.setImageResource(R.drawable.map_info_ban_star);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can skip repeated findViewById calls on recycled rows.
	 */
	final class ViewHolder {
		public TextView eva_customer_name;
		public TextView evaluation_time;
		public TextView eva_content;
		public ImageView detail_driver_star_01, detail_driver_star_02, detail_driver_star_03, detail_driver_star_04,
				detail_driver_star_05;
	}

	// 加载服务人员头像
	private void getDriverPhoto(String url) {
		// A null url skips the fetch and leaves the photo view as it was.
		if (url != null) {
			imageFetcher.attachImage(url, detail_driver_photo, null, 0, new ImageFetchListener() {
				@Override
				public void onFetchAdded(ImageView image, String uniqueKey) {
				}

				@Override
				public void onFetchProgressChanged(ImageView image, String uniqueKey, int totalSizeKB, int loadedKB) {
				}

				@Override
				public void onFetchFailed(ImageView image, String uniqueKey, Exception e) {
				}

				@Override
				public void onFetchCompleted(ImageView image, String uniqueKey, Bitmap loadedBitmap) {
					// Shows the loaded bitmap after passing it through
					// Utils.getCroppedRoundBitmap. The other listener callbacks do nothing, so a
					// failed fetch leaves the view unchanged.
					image.setImageBitmap(Utils.getCroppedRoundBitmap(loadedBitmap, 60));
				}
			});
		}
	}
	
	//下单
	private void appoint() {
		float lat = PreferenceUtils.getFloat("lat", -1);
		float lng = PreferenceUtils.getFloat("lng", -1);
		String phoneNumber = PreferenceUtils.getString("phone", "");
		// Both coordinates must be stored, since -1 is the default when none was saved. If either
		// is missing, booking stops with a toast and no request is sent.
		if(lat==-1||lng==-1){
			Toast.makeText(this, "未获得位置信息", Toast.LENGTH_SHORT).show();
		}else{
			// The dialog is indeterminate and not cancelable, so the user waits until one of the
			// callbacks dismisses it.
			progressDialog = ProgressDialog.show(this, "提示", "正在下单", true, false);
			String url = HttpSender.getTargetV1URL("onlineBook");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phoneNumber));
			params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
			params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
			params.add(new BasicNameValuePair("staffId", String.valueOf(servicePersonnel.id)));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			params.add(new BasicNameValuePair("sType", type));
			HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
				@Override
				public void onResponse(HttpResponse response) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					int status = response.getStatusLine().getStatusCode();
					try {
						// Only status 200 is parsed. A result of 0 sends message 7 to move to the
						// success screen, and any other result shows the server's message field.
						if(status == 200){
							String content = IoUtils.readInputStream(response.getEntity().getContent());
							JSONObject jo = new JSONObject(content);
							if (jo.optInt("result") == 0) {
								Toast.makeText(TheDriverDetailActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(7);
							} else {
								Toast.makeText(TheDriverDetailActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {}
				}
				
				@Override
				public void onExcepiont(Exception ex) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						// The failure toast appears only if the dialog was still showing when the
						// exception arrived.
						Toast.makeText(TheDriverDetailActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}
	}
	
	private void addDriver() {
		String phone = PreferenceUtils.getString("phone", "");
		// The dialog is non-cancelable, so the screen is blocked until the collect request calls
		// back.
		progressDialog = ProgressDialog.show(this, "提示", "正在收藏该车管家", true, false);
		String url = HttpSender.getTargetV1URL("collect");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("staffId", String.valueOf(servicePersonnel.id)));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey",  "YOUR_APP_KEY"));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						String str = IoUtils.readInputStream(response.getEntity().getContent());
						JSONObject jo = new JSONObject(str);
						// Results 0 and -17 each show their own toast, and both then send message
						// 2 to handler. Any other result shows nothing.
						if (jo.optInt("result") == 0) {
							Toast.makeText(TheDriverDetailActivity.this, "收藏车管家成功", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(2);
						}else if(jo.optInt("result") == -17){
							Toast.makeText(TheDriverDetailActivity.this, "该车管家已在收藏列表", Toast.LENGTH_SHORT).show();
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	// 客户评价
	private void onloadRate() {
		// Requests ratings page number start, with 10 entries per page, for the same staff id.
		String url = HttpSender.getTargetV1URL("queryRate");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("staffId", String.valueOf(servicePersonnel.id)));
		params.add(new BasicNameValuePair("page", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey",  "YOUR_APP_KEY"));

		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int status = response.getStatusLine().getStatusCode();
				try {
					if (status == 200) {
						String content = IoUtils.readInputStream(response.getEntity().getContent());
						ApiResult result = Json.get().toObject(content, ApiResult.class);
						if (result.result == 0) {
							Page page = result.getRateData(Page.class);
							List<EvaluationInfo> evaluations = page.getContent(EvaluationInfo.class);
							// The list change is posted first, then messages 4 or 5 and 9 are
							// queued behind it. They run in that order on the main thread, so case
							// 9 notifies the adapter only after the list holds the new page.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 列表数据只在主线程中修改
									if (page.first) {
										evaluationInfos = evaluations;
									} else {
										evaluationInfos.addAll(evaluations);
									}
								}
							});
							if (page.last) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(5);
							}
							handler.sendEmptyMessage(9);// 发送结果到主线程刷新UI
						}
					}
				} catch (Exception e) {}
			}

			@Override
			public void onExcepiont(Exception ex) {
				// On a network failure, message 9 only stops the refresh indicators. The list and
				// start are left as they were.
				handler.sendEmptyMessage(9);
			}
		});
	}
	
	//获取上门洗车需要支付的现金
	private void getShouldCash(){
		try {
			// Finds the first local MessagePayCash row whose sType equals the current type.
			// Without a match, shouldCash keeps its previous value.
			MessagePayCash msg=DBHelper.getInstance().getmDbUtils().findFirst(Selector.from(MessagePayCash.class).where("sType", "=", type));
			if(msg!=null){
				shouldCash = "" + msg.shouldPay;
			}
			// Message 3 opens the payment screen even when no row matched. A DbException skips the
			// navigation entirely.
			handler.sendEmptyMessage(3);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Both list actions wait 2000 ms before sending the request. Refresh goes back to page 0.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				onloadRate();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next page index before requesting it.
				start++;
				onloadRate();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_driver_appoint:
			// Booking requires the stored login flag. Without it, the login screen opens and this
			// window stays open.
			if (PreferenceUtils.getBoolean("login", false)) {
				// One specific service type string takes the online-payment path through
				// getShouldCash. Any other type books directly, but only when servicePersonnel is
				// set.
				if("上门洗车".equals(type)){//在线支付
					getShouldCash();
				}else if (servicePersonnel != null) {  //下单
					appoint();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.detail_driver_add:
			// Collecting runs without the login check that the booking button uses.
			addDriver();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page-tracking start pairs with the onPageEnd call in onPause, which uses the same
		// page name.
		MobclickAgent.onPageStart("SplashScreen"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}
}
