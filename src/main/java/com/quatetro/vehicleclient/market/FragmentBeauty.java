/*
 * Shows a pull-to-refresh list of retail plans fetched from the server for the stored phone number
 * with category "1". onResume reads the phone and requests the data. On success the whole response
 * is kept in mRetailPlan, the shown list is cleared and refilled with the first six plans, and a
 * handler message refreshes the adapter and stops the refresh indicator. Loading more appends the
 * next six plans from the cached response without a new request, and keeps load-more on only while
 * plans remain.
 */
package com.quatetro.vehicleclient.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.market.activity.ShopInfoAdd;
import com.quatetro.vehicleclient.model.bean.response.RetailPlan;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanRes;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentBeauty extends Fragment {

	private XListView listView;
	private ListviewAdapter adapter;
	/**
	 * Same list instance the adapter is built over in onCreateView; it is cleared and appended in
	 * place, never replaced, so the adapter sees each change after notifyDataSetChanged.
	 */
	private List<RetailPlan> retailPlans;
	/**
	 * Last parsed server response; loadMoreData pages through its full plan list.
	 */
	private RetailPlanRes mRetailPlan;
	private Handler mHandler = new Handler();
	/**
	 * Kept here so onCreateView can pass it to the adapter, because setDiaListener does nothing
	 * while the adapter is still null.
	 */
	ListviewAdapter.DiaListener mlListener;

	public ListviewAdapter.DiaListener getListener() {
		return mlListener;
	}

	public void setListener(ListviewAdapter.DiaListener mlListener) {
		this.mlListener = mlListener;
	}

	/**
	 * Forwards only a non-null listener, and only once onCreateView has built the adapter; calls
	 * made earlier have no effect.
	 */
	public void setDiaListener(ListviewAdapter.DiaListener mPopClickListener) {
		if (mPopClickListener != null) {
			if (adapter != null) {
				adapter.setListener(mPopClickListener);
			}
		}
	}

	// placeholder until the stored phone number is read in onResume
	private String phone = "123456"; 
	private static final int MSG_DATA_Refresh = 1001;
	private static final int MSG_DATA_More = 1002;

	private LinearLayout layout;
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is requested again whenever the fragment comes back to
		// the foreground.
		phone = PreferenceUtils.getString("phone", "");
		loadData(phone);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		retailPlans = new ArrayList<RetailPlan>();
		View view = inflater.inflate(R.layout.fragment1, null);
		layout=(LinearLayout)view.findViewById(R.id.layout);
		listView = (XListView) view.findViewById(R.id.listView1);
		adapter = new ListviewAdapter(retailPlans, getActivity());
		listView.setAdapter(adapter);
		// Applies any listener stored by setListener before the view existed.
		setDiaListener(mlListener);
		
		// Load-more stays off until loadMoreData finds more plans than fit in one page.
		listView.setPullLoadEnable(false);
		XlistviewListener xLister = new XlistviewListener();
		listView.setXListViewListener(xLister);
		layout.setVisibility(View.GONE);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
			    intent.setClass(getActivity(), ShopInfoAdd.class);
			    startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Copies the next count plans from the cached response, starting at the shown list's current
	 * size, and prefixes each image path with the common image URL. Example: with 15 plans cached
	 * and 6 shown, 6+6=12<15 copies indexes 6–11 and keeps load-more on; the next call gives
	 * 18>=15, copies 12–14 and turns it off.
	 */
	private void loadMoreData(int count) {
		int cout =retailPlans==null?0:retailPlans.size();
		int all=mRetailPlan.getRetailPlans().size();
		
		// Strict less-than, so a page that lands exactly on the end (6 shown, 6 more, 12 total)
		// takes the else branch and disables load-more.
		if ((cout+count)<all) {
			for (int i = cout; i < cout+count; i++) {
			    RetailPlan r=mRetailPlan.getRetailPlans().get(i);
			    r.setImgPath(Constants.Url.COMMON_IMG_URL+r.getImgPath());
			    retailPlans.add(r);
			}
			listView.setPullLoadEnable(true);
		}else{
			for (int i = cout; i < all; i++) {
				 RetailPlan r=mRetailPlan.getRetailPlans().get(i);
				 r.setImgPath(Constants.Url.COMMON_IMG_URL+r.getImgPath());
				 retailPlans.add(r);
			}
			listView.setPullLoadEnable(false);
		}
		
		
	}

	private void loadData(String phone) {
		HttpHelper httpHelper = HttpHelper.getInstance();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("categoryId", "1"));
		httpHelper.doGet(callBack, Constants.Url.URL_RETAIL_PLANS,
				nameValuePairs);
	}

	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String s) {
			Log.e("-->", s);
			listView.stopRefresh();
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			mRetailPlan = GsonHelper.jsonToObject(response.result,
					RetailPlanRes.class);
			// Only result code 0 with a non-empty plan list replaces the rows; any other response
			// keeps the old rows and just stops the refresh indicator.
			if (mRetailPlan.getResult() == 0
					&& mRetailPlan.getRetailPlans() != null
					&& mRetailPlan.getRetailPlans().size() != 0) {
				// Emptying the list makes loadMoreData start from index 0, so it shows the first
				// page again.
				if (retailPlans.size()!=0) {
					retailPlans.clear();
				}
				
				loadMoreData(6);
				handler.obtainMessage(MSG_DATA_Refresh).sendToTarget();
				
			} else {
				listView.stopRefresh();
			}
		}
	};


	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Both codes tell the adapter the shared list changed. Refresh also stops the pull
			// indicator and stamps the time as yyyy-MM-dd HH:mm, while load-more stops the footer
			// indicator.
			switch (msg.what) {
			case MSG_DATA_Refresh:
				long currentTimeMillis = System.currentTimeMillis();
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.CHINESE);
				String date = format.format(currentTimeMillis);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.setRefreshTime(date);
				}
				break;
			case MSG_DATA_More:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
					
					
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			return false;
		}
		
	}
	
	class XlistviewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Skipped while phone still holds its initial field value, that is, before
					// onResume has stored the preference value.
					if (!"123456".equals(phone)) {
						loadData(phone);
					}
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Pages through the cached response with no network call, then MSG_DATA_More
					// updates the adapter; the handler does not read msg.obj.
					loadMoreData(6);
					Message msg = handler.obtainMessage();
					msg.what = MSG_DATA_More;
					msg.obj = "";
					msg.sendToTarget();
				}
			}, 2000);
		}
	}
}
