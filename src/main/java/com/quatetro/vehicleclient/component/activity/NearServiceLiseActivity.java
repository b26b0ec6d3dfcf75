/*
 * Shows a list of nearby service staff for the service type and coordinates passed in the
 * launching Intent. onCreate reads those extras and wires up the pull-to-refresh list, its adapter
 * and the order button. onStart, and a delayed onRefresh, call loadServicePerson, which sends an
 * HTTP GET, parses the returned staffs array into ServicePersonnel objects inside the callback,
 * then replaces the shared servicePersonnels list on the UI thread and notifies the adapter. The
 * adapter reads that same field to build each row and sends a tapped row to a detail screen or to
 * login, depending on a stored login flag.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;
import com.litesuits.http.data.Json;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

/**
 * 周边服务list页面
 */
public class NearServiceLiseActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener
{

	private XListView serviceListView;
	private ServiceLisrAdapter adapter;
	/**
	 * Shared by the network callback and the adapter. It is replaced as a whole on the UI thread
	 * rather than changed in place, and it starts empty, so the list shows zero rows until the
	 * first response arrives.
	 */
	private List<ServicePersonnel> servicePersonnels = new ArrayList<ServicePersonnel>();
	private Button orderButton;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	private ImageFetcher imageFetcher;
	/**
	 * Both coordinates fall back to 0 when the Intent lacks the extra, and they are reused
	 * unchanged for every reload.
	 */
	private double serviceLat;
	private double serviceLng;
	/**
	 * Service type from the Intent, used as the screen title and the request's type parameter, and
	 * forwarded to the detail and order screens.
	 */
	private String type;
	private TextView nav_title;

	Handler handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{

			}
			return false;
		}
	});

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_service_lise);
		imageFetcher = new ImageFetcher(this);
		this.type = getIntent().getStringExtra("orderServiceType");
		nav_title = (TextView) findViewById(R.id.near_list_nav_title);
		nav_title.setText(type);
		this.serviceLat = getIntent().getDoubleExtra("serviceLat", 0);
		this.serviceLng = getIntent().getDoubleExtra("serviceLng", 0);
		orderButton = (Button) findViewById(R.id.near_car_map_left_btn);
		orderButton.setOnClickListener(this);
		serviceListView = (XListView) findViewById(R.id.service_list);
		// Paging is off and onLoadMore does nothing, so only a pull-down refresh reloads the data.
		serviceListView.setPullLoadEnable(false);
		adapter = new ServiceLisrAdapter(this);
		serviceListView.setAdapter(adapter);
		mHandler = new Handler();
		serviceListView.setXListViewListener(this);

	}

	protected void onStart()
	{
		super.onStart();
		// Loading here rather than in onCreate fetches the list again each time the activity comes
		// back to the foreground, for example after returning from the detail or login screen.
		loadServicePerson(serviceLat, serviceLng);
	}

	public void backAction(View v)
	{
		finish();
	}

	private void loadServicePerson(double lat, double lng)
	{
		// The dialog is dismissed at the start of both onResponse and onExcepiont, so it closes on
		// success and on failure alike.
		progressDialog = ProgressDialog.show(this, null, "加载中...");
		String url = HttpSender.getTargetV1URL("nearbyStaff");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		// All list and view updates in this callback are posted through runOnUiThread rather than
		// made directly.
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback()
		{

			public void onResponse(HttpResponse response)
			{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				int statusCode = response.getStatusLine().getStatusCode();
				try
				{
					if (statusCode == 200)
					{
						String jsonDrivers = IoUtils.readInputStream(response
								.getEntity().getContent());
						ApiResult result = Json.get().toObject(jsonDrivers,
								ApiResult.class);
						// A result of 0 counts as success; any other value, or a non-200 status,
						// goes to onExcepiont(null), which only ends the refresh animation and
						// leaves the current list as it was.
						if (result.result == 0)
						{
							JsonArray jsonArray = result.staffs.getAsJsonArray();
							// Filled locally and handed over whole in the Runnable below, so the
							// adapter never reads a half-built list.
							final List<ServicePersonnel> temp = new LinkedList<ServicePersonnel>();
							if (jsonArray != null && !jsonArray.isJsonNull())
							{
								for (JsonElement je : jsonArray)
								{
									ServicePersonnel servicePersonnel = Json
											.get().toObject(je.toString(),
													ServicePersonnel.class);
									temp.add(servicePersonnel);
								}
							}
							runOnUiThread(new Runnable()
							{

								public void run()
								{
									servicePersonnels = temp;
									String date = DateFormatUtils.format(
											System.currentTimeMillis(),
											"yyyy-MM-dd HH:mm");
									adapter.notifyDataSetChanged();
									serviceListView.stopRefresh();
									serviceListView.stopLoadMore();
									// The header shows the time of the last completed attempt in
									// the yyyy-MM-dd HH:mm pattern.
									serviceListView.setRefreshTime(date);
								}
							});

						}
						else
							onExcepiont(null);
					}
					else
						onExcepiont(null);
				}
				catch (Exception e)
				{
					// A read or parse failure keeps the previous list on screen but still stops
					// the refresh and load-more indicators and updates the header time.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							String date = DateFormatUtils.format(
									System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm");
							adapter.notifyDataSetChanged();
							serviceListView.stopRefresh();
							serviceListView.stopLoadMore();
							serviceListView.setRefreshTime(date);
						}
					});
				}
			}

			public void onExcepiont(Exception ex)
			{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						String date = DateFormatUtils.format(System
								.currentTimeMillis(), "yyyy-MM-dd HH:mm");
						adapter.notifyDataSetChanged();
						serviceListView.stopRefresh();
						serviceListView.stopLoadMore();
						serviceListView.setRefreshTime(date);
					}
				});
			}
		});
	}

	public void onRefresh()
	{
		// The reload waits 2000 ms, and the isFinishing check stops a reload (and its progress
		// dialog) from starting on an activity that is already closing.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (!isFinishing())
					loadServicePerson(serviceLat, serviceLng);
			}
		}, 2000);
	}

	public void onLoadMore()
	{
	}

	class ServiceLisrAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		ServiceLisrAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		public boolean isEnabled(int position)
		{
			// Rows report themselves disabled, so taps are handled by the listener set on each row
			// view in getView rather than through the list's item clicks.
			return false;
		}

		public int getCount()
		{
			return servicePersonnels.size();
		}

		public Object getItem(int i)
		{
			return servicePersonnels.get(i);
		}

		public long getItemId(int i)
		{
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Only a new row inflates the layout and looks up its children; a recycled row gets
			// its cached views back from the tag.
			if (convertView == null)
			{

				convertView = inflater.inflate(R.layout.item_near_driver, null);
				holder = new ViewHolder();
				holder.driver_nameTextView = (TextView) convertView
						.findViewById(R.id.near_name);
				holder.driver_numberTextView = (TextView) convertView
						.findViewById(R.id.near_number);
				holder.driver_messageTextView = (TextView) convertView
						.findViewById(R.id.near_driver_message);
				holder.driver_stateeTextView = (TextView) convertView
						.findViewById(R.id.near_state);
				holder.driver_photoImageView = (ImageView) convertView
						.findViewById(R.id.near_driver_photo);
				holder.rating_bar = (RatingBar) convertView
						.findViewById(R.id.rb_maintain_serv_rating);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			try
			{
				final ServicePersonnel servicePersonnel = servicePersonnels
						.get(position);

				holder.driver_nameTextView.setText(servicePersonnel.name);
				Double distance = servicePersonnel.distance;
				// Distance is treated as metres. Below 1000 it is shown as is, e.g. 850.0 gives
				// "850.0米". Otherwise it is divided by 1000 and formatted to one decimal, e.g.
				// 2360.0 becomes 2.36 and shows as "2.4公里".
				if (distance < 1000.000)
				{
					String ServiceDistance = String.valueOf(distance);
					holder.driver_messageTextView.setText("服务次数:"
							+ servicePersonnel.sCount + "次    服务年限:"
							+ servicePersonnel.sYear + "    距离:"
							+ ServiceDistance + "米");

				}
				else
				{
					double distanceService = distance / 1000.00;
					DecimalFormat df = new DecimalFormat("#.0");
					String ServiceDistance = String.valueOf(df
							.format(distanceService));
					holder.driver_messageTextView.setText("服务次数:"
							+ servicePersonnel.sCount + "次    服务年限:"
							+ servicePersonnel.sYear + "    距离:"
							+ ServiceDistance + "公里");
				}
				holder.driver_numberTextView.setText("("
						+ servicePersonnel.name + ")");
				// A status of 0 shows the idle label in one colour; any other value shows the
				// in-service label in another.
				if (servicePersonnel.status == 0)
				{
					holder.driver_stateeTextView.setTextColor(getResources()
							.getColor(R.color.dri_state));
					holder.driver_stateeTextView.setText("空闲中");
				}
				else
				{
					holder.driver_stateeTextView.setTextColor(getResources()
							.getColor(R.color.eva_text));
					holder.driver_stateeTextView.setText("服务中");
				}
				// Setting the default photo first stops a recycled row from showing the previous
				// person's avatar while the new image loads or when headImage is blank.
				holder.driver_photoImageView
						.setImageResource(R.drawable.driver_photo);
				if (!StringUtils.isBlank(servicePersonnel.headImage))
				{
					imageFetcher.attachImage(servicePersonnel.headImage,
							holder.driver_photoImageView, null, 0,
							new ImageFetchListener()
							{
								public void onFetchAdded(ImageView imageView,
										String imgUrl)
								{

								}

								public void onFetchProgressChanged(
										ImageView imageView, String imgUrl,
										int kBTotal, int kBReceived)
								{

								}

								public void onFetchFailed(ImageView imageView,
										String imgUrl, Exception exception)
								{

								}

								public void onFetchCompleted(
										ImageView imageView, String imgUrl,
										Bitmap bm)
								{
									// Only successful fetches replace the image, with a
									// round-cropped bitmap from Utils; the other callbacks leave
									// the default photo.
									imageView
											.setImageBitmap(Utils
													.getCroppedRoundBitmap(bm,
															60));
								}

							});
				}
				Double starLevel = servicePersonnel.star;
				// The rating is set only when the server supplies a star value.
				if (starLevel != null)
				{
					double star = starLevel.doubleValue();
					holder.rating_bar.setRating((float) star);
				}
				// Each bind installs a new listener capturing this row's ServicePersonnel, so a
				// tap on a reused view opens the person currently shown in it.
				convertView.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{

						// Reads the stored login flag, defaulting to false. A user who is not
						// logged in is sent to LoginActivity without the selected person.
						boolean isLogin = PreferenceUtils.getBoolean("login",
								false);
						if (isLogin)
						{

							Intent intent = new Intent();
							intent.setClass(NearServiceLiseActivity.this,
									TheDriverDetailActivity.class);
							intent.putExtra("orderServiceType", type);
							// The selected person travels as an Intent extra, together with the
							// current service type.
							intent.putExtra("driver", servicePersonnel);
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent();
							intent.setClass(NearServiceLiseActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});

			}
			catch (Exception e)
			{

			}
			return convertView;
		}
	}

	/**
	 * Holds the child views found once per inflated row and stored as the row's tag for reuse.
	 */
	final class ViewHolder
	{
		public TextView driver_nameTextView;
		public TextView driver_distanceTextView;
		public TextView driver_messageTextView;
		public TextView driver_stateeTextView;
		public TextView driver_numberTextView;
		public ImageView driver_photoImageView;
		public RatingBar rating_bar;
	}

	public void onClick(View v)
	{

		// The activity is the click listener only for orderButton; it opens the one-key order
		// screen with the current service type.
		if (v == orderButton)
		{
			Intent orderIntent = new Intent();
			orderIntent.putExtra("orderServiceType", type);
			orderIntent.setClass(this, OneKeyOrderActivity.class);
			startActivity(orderIntent);
		}
	}

}
