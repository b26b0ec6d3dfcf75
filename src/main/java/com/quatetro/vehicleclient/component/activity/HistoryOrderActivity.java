/*
 * Shows the order history for the phone number stored in preferences as a paged pull-to-refresh
 * list, and opens a detail screen for a tapped order. onLoad fetches one page of ten over HTTP
 * using the shared start page index. Its callback hands the parsed orders to the main-thread
 * handler, which replaces or appends them, switches load-more off on the last page and then stops
 * the list's indicators and redraws. Refresh resets start to zero and load-more increments it,
 * each after a two-second delay, and every onStart reloads from page zero.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Order;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.litesuits.http.data.Json;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryOrderActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView historyOrderList;
	private List<Order> orders = new ArrayList<Order>();
	private OrderAdapter adapter;
	/**
	 * Zero-based page index sent as the page parameter; reset to 0 on start and refresh,
	 * incremented on load-more.
	 */
	private int start = 0;
	/**
	 * Created on the main thread when the activity is built, so its messages and posted runnables
	 * run there in FIFO order. What 0 ends a load by stopping the refresh and load-more
	 * indicators, stamping the time and redrawing; 1 disables pull-to-load-more and 2 enables it.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String date = DateFormatUtils.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm");
				historyOrderList.stopRefresh();
				historyOrderList.stopLoadMore();
				historyOrderList.setRefreshTime(date);
				// Runs after the posted list update because both go through this handler's queue,
				// so the adapter sees the new orders.
				adapter.notifyDataSetChanged();
				break;
			case 1:
				historyOrderList.setPullLoadEnable(false);
				break;
			case 2:
				historyOrderList.setPullLoadEnable(true);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		AppManager.getAppManager().addActivity(this);
		historyOrderList = (XListView) findViewById(R.id.history_order_list);
		historyOrderList.setXListViewListener(this);
		// Load-more stays off until a response reports a page that is not the last.
		historyOrderList.setPullLoadEnable(false);
		adapter = new OrderAdapter(this);
		historyOrderList.setAdapter(adapter);
		// Used only to delay refresh and load-more by two seconds; onLoad's results go through
		// handler instead.
		mHandler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each return to this screen, for example back from the detail screen, reloads from the
		// first page and replaces the list.
		start = 0;
		onLoad();
	}

	public void backAction(View v) {
		finish();
	}

	/**
	 * Requests page start with limit 10 for the stored phone. The callback only touches the list
	 * and views through handler. Message 0 is sent on every outcome (success, non-200 status,
	 * non-zero result, parse exception or transport error), so the indicators stop in each case.
	 */
	private void onLoad() {
		String phoneNumber = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("historyOrder");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("page", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {
					if (statusCode == 200) {
						String str = IoUtils.readInputStream(response.getEntity()
								.getContent());
						ApiResult apiResult = Json.get().toObject(str,
								ApiResult.class);
						// A result of 0 means success; any other value leaves the current list
						// untouched.
						if (apiResult.result == 0) {
							Page page = apiResult.getHistoryOrders(Page.class);
							List<Order> temp = page.getContent(Order.class);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 列表数据只在主线程中修改
									if (page.first) {
										// A first page replaces the list object, which the adapter
										// picks up because it reads the orders field on each call;
										// later pages append, so page 0 then page 1 gives up to 20
										// rows.
										orders = temp;
									} else {
										orders.addAll(temp);
									}
								}
							});
							// Sent after the post, so the load-more state changes before message 0
							// redraws.
							if (page.last) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onExcepiont(Exception e) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	private Handler mHandler;

	@Override
	public void onRefresh() {
		// The delay keeps the refresh header showing for at least two seconds before the request
		// starts; start is reset inside the runnable, not at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0;
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented only when the delayed runnable runs, so the first load-more moves
				// from page 0 to page 1.
				start++;
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds orders to rows, reading the activity's orders field on every call, so a replaced list
	 * takes effect at the next notifyDataSetChanged.
	 */
	class OrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		OrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not selectable through the list; taps are handled by the listener set on
			// each row view in getView.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their ViewHolder; new ones are inflated and tagged once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_history_order, null);
				ViewHolder holder = new ViewHolder();
				holder.order_numberTextView = (TextView) convertView
						.findViewById(R.id.item_history_order_number);
				holder.consumption_amountTextView = (TextView) convertView
						.findViewById(R.id.item_consumption_detail);
				holder.order_destinationTextView = (TextView) convertView
						.findViewById(R.id.item_des_detail);
				holder.evaluationTextView = (TextView) convertView
						.findViewById(R.id.item_eva_detail);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final Order order = orders.get(position);
			if (!TextUtils.isEmpty(order.orderNo)) {
				holder.order_numberTextView.setText("订单号： " + order.orderNo);
			} else {
				holder.order_numberTextView.setText("订单号： ");
			}
			holder.consumption_amountTextView.setText(order.totalCost + "");
			// Tag type 2 rows show the service type with bookAddress and the finish time in hint
			// colour; all others show the destination and an acceptance status taken from rate.
			if (order.tagType == 2) {
				holder.order_destinationTextView.setText("服务类型:车险团购"
						+ order.bookAddress);
				holder.evaluationTextView.setText("完成时间:" + order.finishTime);
				holder.evaluationTextView.setTextColor(getResources().getColor(
						R.color.hint_text));
			} else {
				if (!TextUtils.isEmpty(order.bookAddress)) {
					holder.order_destinationTextView.setText("目的地："
							+ order.bookAddress);
				} else {
					holder.order_destinationTextView.setText("目的地：");
				}
				if (order.rate) {
					holder.evaluationTextView.setText("验收:已验收");
					holder.evaluationTextView.setTextColor(getResources().getColor(
							R.color.evaed));
				} else {
					holder.evaluationTextView.setText("验收:未验收");
					holder.evaluationTextView.setTextColor(getResources().getColor(
							R.color.uneva));
				}
			}
			// Reset on every bind so a recycled row opens the order now at this position; the
			// order goes to the detail screen as the order extra.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent currentOrderIntent = new Intent();
					currentOrderIntent.putExtra("order", order);
					currentOrderIntent.setClass(HistoryOrderActivity.this,
							HistoryOrderDetailActivity.class);
					startActivity(currentOrderIntent);
				}
			});
			return convertView;
		}
	}

	final class ViewHolder {
		public TextView order_numberTextView;
		public TextView consumption_amountTextView;
		public TextView order_destinationTextView;
		public TextView evaluationTextView;
	}
}
