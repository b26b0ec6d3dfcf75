/*
 * Shows a list of nearby service personnel, filled in when the hosting MainActivity sends a
 * message to the handler that the fragment gives it in onAttach. A message with what 1 carries the
 * list. The handler then builds the image fetcher, sets the title from MapViewFragment.type and
 * wires the XListView to the inner adapter, which reads the shared servicePersonnels field
 * directly. The handler looks up views inside the root view, so onCreateView must run before the
 * first message arrives. The two header buttons dial the stored service number or open the order
 * dialog, and each row opens a detail screen or the login screen.
 */
package com.quatetro.vehicleclient.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.DialogActivity;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.TheDriverDetailActivity;
import com.quatetro.vehicleclient.model.database.ServicePersonnel;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

import me.maxwin.view.XListView;

import org.droidparts.net.image.ImageFetchListener;
import org.droidparts.net.image.ImageFetcher;

/**
 * 描述：附近服务人员列表界面
 * 
 */
public class NearServiceListFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout btnLayout;
	private RelativeLayout callLayout;
	/**
	 * Backing data for the adapter, replaced as a whole by each what-1 message; getCount, getItem
	 * and getView all read this field rather than a copy.
	 */
	private List<ServicePersonnel> servicePersonnels;
	private ServiceLisrAdapter adapter;
	private XListView serviceListView;
	private ImageFetcher imageFetcher;
	/**
	 * Root view inflated in onCreateView; the handler calls findViewById on it, so it must already
	 * be set when a list message is handled.
	 */
	private View view;
    private TextView nav_title;
	
	/**
	 * Given to MainActivity in onAttach and runs on the main thread, so it can touch views
	 * directly; only what 1 is acted on, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					// Unchecked cast: the sender must put a List<ServicePersonnel> in obj, or a
					// ClassCastException is thrown here.
					servicePersonnels = (List<ServicePersonnel>) msg.obj;
				
					if (servicePersonnels != null) {
						// Every list message recreates the fetcher, the adapter and the refresh
						// listener, so the list is fully rebound to the newest data.
						imageFetcher = new ImageFetcher(getActivity());
						nav_title=(TextView)view.findViewById(R.id.near_list_nav_title);
						nav_title.setText(MapViewFragment.type);
						serviceListView = (XListView) view.findViewById(R.id.service_list);
						// The load-more footer is turned off, so only pull-to-refresh can trigger
						// the listener.
						serviceListView.setPullLoadEnable(false);
						adapter = new ServiceLisrAdapter(getActivity());
						serviceListView.setAdapter(adapter);

						serviceListView.setXListViewListener(new XListView.IXListViewListener() {

							@Override
							public void onRefresh() {
								// Refresh fetches nothing new: after 2000 ms it closes the header
								// and footer, stamps the current time as "yyyy-MM-dd HH:mm" and
								// redraws the list already held.
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										String date = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
										serviceListView.stopRefresh();
										serviceListView.stopLoadMore();
										serviceListView.setRefreshTime(date);
										adapter.notifyDataSetChanged();
									}
								}, 2000);
							}

							@Override
							public void onLoadMore() {

							}
						});

					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException during attach.
		MainActivity ma = (MainActivity) activity;
		ma.setHandler(mHandler);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the field so the handler can later find the list and title views inside it.
		view = inflater.inflate(R.layout.fragment_nearlist, null);
		btnLayout = (LinearLayout) view.findViewById(R.id.near_car_map_left_button);
		btnLayout.setOnClickListener(this);
		callLayout=(RelativeLayout)view.findViewById(R.id.near_car_map_left_call);
		callLayout.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.near_car_map_left_call:
			 // The number is read from the "serviceNum" preference; if it is unset, the empty
			 // default is still passed to Utils.call.
			 String phone = PreferenceUtils.getString("serviceNum", "");
			 Utils.call(getActivity(), phone);
			break;
		case R.id.near_car_map_left_button:
			// 跳转到下单界面
			Intent orderIntent = new Intent(getActivity(), DialogActivity.class);
			// Passes the same MapViewFragment.type that the handler shows as the title, so the
			// order form matches the listed service kind.
			orderIntent.putExtra("orderType", MapViewFragment.type);
			startActivity(orderIntent);
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public interface IRefreshListener {
		public void onRefresh(Intent intent);
	}

	/**
	 * Holds no data of its own, so assigning servicePersonnels and calling notifyDataSetChanged is
	 * enough to change what it shows.
	 */
	class ServiceLisrAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ServiceLisrAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		@Override
        public boolean isEnabled(int position) {
            return false;
        }


		@Override
		public int getCount() {
			return servicePersonnels.size();
		}

		@Override
		public Object getItem(int i) {
			return servicePersonnels.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Standard holder reuse: a new row is inflated and its child views cached in the tag,
			// while a recycled row gets them back from the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_near_driver, null);
				holder = new ViewHolder();
				holder.driver_nameTextView = (TextView) view.findViewById(R.id.near_name);
				holder.driver_numberTextView = (TextView) view.findViewById(R.id.near_number);
				holder.driver_messageTextView = (TextView) view.findViewById(R.id.near_driver_message);
				holder.driver_stateeTextView = (TextView) view.findViewById(R.id.near_state);
				holder.driver_photoImageView = (ImageView) view.findViewById(R.id.near_driver_photo);
				holder.rating_bar=(RatingBar)view.findViewById(R.id.rb_maintain_serv_rating);
				holder.driver_distance=(TextView)view.findViewById(R.id.tv_service_list_distance);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				final ServicePersonnel servicePersonnel = servicePersonnels.get(i);
				holder.driver_nameTextView.setText(servicePersonnel.name);
				holder.driver_numberTextView.setText("(" + servicePersonnel.workNo +")");
				// A value under 1000 is shown raw with "m" (850.0 gives "850.0m"); otherwise it is
				// divided by 1000 and formatted "#.0" with "km" (2345.0 gives 2.345, then "2.3km";
				// 1000.0 gives "1.0km").
				Double distance = servicePersonnel.distance;
				if(distance < 1000){
				    String ServiceDistance=String.valueOf(distance);
				    holder.driver_messageTextView.setText("服务次数:" +  servicePersonnel.sCount + "次" + "    " + "服务年限:" + servicePersonnel.sYear + "年");
				    holder.driver_distance.setText(ServiceDistance+"m");
				}else{
				    double distanceService=distance/1000;
				    DecimalFormat df=new DecimalFormat("#.0");
				    String ServiceDistance=String.valueOf(df.format(distanceService));
				    holder.driver_messageTextView.setText("服务次数:" +  servicePersonnel.sCount + "次" + "    " + "服务年限:" + servicePersonnel.sYear + "年");
				    holder.driver_distance.setText(ServiceDistance+"km");
				}
				// Status 0 is shown as idle in orange; any other value is shown as in service in
				// the eva_text colour.
				if (servicePersonnel.status == 0) {
					holder.driver_stateeTextView.setTextColor(Color.parseColor("#F26321"));
					holder.driver_stateeTextView.setText("空闲");
				} else {
					holder.driver_stateeTextView.setTextColor(getResources().getColor(R.color.eva_text));;
					holder.driver_stateeTextView.setText("服务中");
				}
				Double starLevel=servicePersonnel.star;
				// The rating bar is updated only when a star value is present.
				if(starLevel != null){
				    double star = starLevel;
				    holder.rating_bar.setRating((float)star);
				}
				// A fresh listener is set on every bind and captures this position's person, so a
				// recycled row always opens the item it currently shows.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
				    public void onClick(View view) {
						// The "login" preference flag decides the target: if logged in, the detail
						// screen gets the type, isDialog true and the person as an extra;
						// otherwise the login screen opens.
						boolean isLogin = PreferenceUtils.getBoolean("login", false);
						if (isLogin) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), TheDriverDetailActivity.class);
							intent.putExtra("type", MapViewFragment.type);
							intent.putExtra("isDialog", true);
							intent.putExtra("driver", servicePersonnel);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),LoginActivity.class);
							startActivity(intent);
						}
					}
				});

				// A photo is requested only for a non-blank URL; when the fetch completes, the
				// bitmap is replaced by a round crop made with radius argument 60.
				if (!StringUtils.isBlank(servicePersonnel.headImage)) {
					imageFetcher.attachImage(servicePersonnel.headImage,
							holder.driver_photoImageView, null, 0,
							new ImageFetchListener() {

								@Override
								public void onFetchAdded(ImageView view,
										String url) {

								}

								@Override
								public void onFetchProgressChanged(
										ImageView view, String url, int kBTotal,
										int kBReceived) {

								}

								@Override
								public void onFetchFailed(ImageView view,
										String url, Exception exc) {

								}

								@Override
								public void onFetchCompleted(ImageView view,
										String url, Bitmap bitmap) {
									view.setImageBitmap(Utils
											.getCroppedRoundBitmap(bitmap, 60));
								}
							});
				}

			} catch (Exception e) {

			}

			return view;
		}

		/**
		 * Caches the child views of one row view; it is stored as the row's tag so recycled rows
		 * skip findViewById.
		 */
		final class ViewHolder {
			public TextView driver_nameTextView; // 名字
			public TextView driver_numberTextView; // 工号
			public TextView driver_distanceTextView;// 距离
			public TextView driver_messageTextView; // 信息
			public TextView driver_stateeTextView; // 状态
			public ImageView driver_photoImageView; // 头像
			public RatingBar rating_bar;//分数
			public TextView driver_distance;
		}

	}

	

}
