/*
 * Shows today's orders for the phone number kept in preferences in a pull-to-refresh list, with
 * pay and detail actions on each row. onStart and onRefresh call onLoad, which fetches the
 * "todayOrder" endpoint; a successful reply replaces every stored CurrentOrder row in the local
 * database and then messages the handler. The handler reads all CurrentOrder rows back into the
 * shared orders list, notifies the adapter and ends the list's refresh state. OrderAdapter reads
 * that same list, so rows always show the database contents, not the raw response.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.CurrentOrder;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentOrderActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView currentOrderList;
	private Handler mHandler;
	private OrderAdapter adapter;
	/**
	 * The list the adapter reads: the handler replaces it, onRefresh clears it, and both run on
	 * the main looper, so no two of them interleave.
	 */
	private List<CurrentOrder> orders = new ArrayList<>();
	
	
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper and can update
	 * views whatever thread sends the message.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			
			// findAll may yield null; swapping in an empty list keeps getCount from throwing. The
			// field is reassigned rather than refilled, which works because the adapter reads the
			// outer field on every call.
			orders = DBHelper.getInstance().findAll(CurrentOrder.class);
			if (orders == null) {
				orders = new ArrayList<>();
			}
			
			long time = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
			// Current time in "yyyy-MM-dd HH:mm" form, shown by the list as its last refresh time.
			String loadTime = sdf.format(System.currentTimeMillis());
			adapter.notifyDataSetChanged();
			currentOrderList.stopRefresh();
			currentOrderList.stopLoadMore();
			currentOrderList.setRefreshTime(loadTime);
			
			// Returning false lets the Handler's own handleMessage run too, which adds nothing
			// here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_order);
		AppManager.getAppManager().addActivity(this);
		currentOrderList = (XListView)findViewById(R.id.current_order_list);
		// Pull-up loading is off, so only pull-down refresh reaches the listener.
		currentOrderList.setPullLoadEnable(false);
		adapter = new OrderAdapter(this);
		currentOrderList.setAdapter(adapter);
		currentOrderList.setPullLoadEnable(false);
		currentOrderList.setXListViewListener(this);
		// Used only to delay the refresh work; it is created on the main thread, so its runnables
		// run there.
		mHandler = new Handler();
	}
	
	// 返回按钮点击方法
    public void backAction(View view) {
    	this.finish();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Reloading on every start means returning from the pay or detail page shows updated
    	// payment state.
    	onLoad();
    }
	
	private void onLoad() {
		
		// An empty string is sent when no phone is stored.
		String phoneNumber = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("todayOrder");
		List<NameValuePair> params = new LinkedList<>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse response) {
				
				int statusCode=response.getStatusLine().getStatusCode();
				
				try {

					// Only a 200 status with result 0 changes the database and sends the message;
					// other replies leave the stored orders and the list as they were.
					if (statusCode == HttpStatus.SC_OK) {

						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						if (jo.optInt("result") == 0) {
							// Deleting first makes the table match the reply exactly; a missing or
							// empty todayOrders array leaves it empty, so the list then shows no
							// rows.
							DBHelper.getInstance().getmDbUtils()
									.deleteAll(CurrentOrder.class);
							JSONArray ja = jo.optJSONArray("todayOrders");
							if (ja != null && ja.length() > 0) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsonObject = ja.optJSONObject(i);
									// Each element goes through Gson; an element that converts to
									// null is skipped instead of saved.
									CurrentOrder order = GsonHelper.jsonToObject(
											jsonObject.toString(),
											CurrentOrder.class);
									if (order != null){
										DBHelper.getInstance().getmDbUtils().save(
												order);
									}
								}
							}

							// Sent only after all saves, so the handler reads the complete new
							// set.
							Message message=handler.obtainMessage();
							message.sendToTarget();
						}
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onExcepiont(Exception e) {
				Toast.makeText(CurrentOrderActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				// Even on failure the handler reloads from the database, so the list shows orders
				// from the last successful load and the refresh indicator stops.
				handler.sendEmptyMessage(0);
			}
		});
		
	}


	@Override
	public void onRefresh() {
		// After 2000 ms the list is emptied and redrawn blank, then onLoad runs; rows return when
		// the handler refills the list from the database.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orders.clear();
				adapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 2000);
	}
	
	/**
	 * Adapter over the activity's orders field; it holds no copy of the data.
	 */
	class OrderAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		OrderAdapter(Context context){
			
			inflater = LayoutInflater.from(context);
		}
		

		
		@Override
		public boolean isEnabled(int position) {
			// Rows are not enabled as list items; taps are handled by the listener each row view
			// gets in getView.
			return false;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int i) {
			return orders.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row id is the order's orderID.
			return orders.get(i).orderID;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			
			ViewHolder viewHolder = null;
			
			// A view is inflated and its subviews looked up only when no recycled view is given;
			// the holder is kept in the view's tag for reuse.
			if (view == null) {
				
				view = inflater.inflate(R.layout.item_current_order, null);
				
				viewHolder = new ViewHolder();
				
				viewHolder.driver_nameTextView = (TextView)view.findViewById(R.id.item_order_driver);
				viewHolder.order_timeTextView = (TextView)view.findViewById(R.id.item_order_time);
				viewHolder.order_numberTextView = (TextView)view.findViewById(R.id.item_order_number);
				viewHolder.order_destinationTextView = (TextView)view.findViewById(R.id.item_order_destination);
				viewHolder.order_serviceTypeTextView = (TextView)view.findViewById(R.id.item_order_service_type);
				
				viewHolder.order_servicePayLinearLayout = (FrameLayout)view.findViewById(R.id.order_pay_linearLayout);
				viewHolder.order_HavePayTextView = (TextView)view.findViewById(R.id.item_order_have_pay);
				viewHolder.order_servicePayButton = (Button)view.findViewById(R.id.order_pay_btn);
				
				view.setTag(viewHolder);
			}
			viewHolder = (ViewHolder)view.getTag();
			
			final CurrentOrder order = orders.get(i);
			
			if(!TextUtils.isEmpty(order.driverName)){
				viewHolder.driver_nameTextView.setText("车管家："+order.driverName);
			}else{
				viewHolder.driver_nameTextView.setText("车管家：请等待车管家接单");
				viewHolder.driver_nameTextView.setTextColor(getResources().getColor(R.color.uneva));
			}
			
			viewHolder.order_destinationTextView.setText("预约地址："+order.bookAddress);
			viewHolder.order_numberTextView.setText("订单号："+order.orderNo);
			if(!TextUtils.isEmpty(order.bookTime)){
				viewHolder.order_timeTextView.setText("预约时间："+order.bookTime);
			}else{
				viewHolder.order_timeTextView.setText("预约时间：");
			}
			
			if(!TextUtils.isEmpty(order.tagName)){
				viewHolder.order_serviceTypeTextView.setText("服务类型："+order.tagName);
			}
			
			// Payment area by state: paid shows the paid label and hides the pay area. Unpaid with
			// tagType 0 shows the pay button. tagType 1 not completed hides both. tagType 1
			// completed and unpaid shows the pay button; e.g. tagType 1, hasCompleted true,
			// hasPayed false takes the last branch.
			if(order.hasPayed){
				viewHolder.order_HavePayTextView.setVisibility(View.VISIBLE);
				viewHolder.order_servicePayLinearLayout.setVisibility(View.GONE);
			}else {
				
				if(order.tagType==0&&(!order.hasPayed)){
					
					viewHolder.order_HavePayTextView.setVisibility(View.GONE);
					viewHolder.order_servicePayLinearLayout.setVisibility(View.VISIBLE);
					viewHolder.order_servicePayButton.setEnabled(true);
					
					viewHolder.order_servicePayButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Checked again at click time against the order object bound to this
							// row.
							if (!order.hasPayed) {
								Intent currentOrderIntent = new Intent();
								currentOrderIntent.putExtra("orderId",
										order.orderID);
								currentOrderIntent.putExtra("totalCost",
										order.shouldCash);
								currentOrderIntent.setClass(
										CurrentOrderActivity.this,
										CarHousePayPageActivity.class);
								startActivity(currentOrderIntent);
							}
						}
					});
					
				}else if(order.tagType==1&&(!order.hasCompleted)){
					
					viewHolder.order_HavePayTextView.setVisibility(View.GONE);
					viewHolder.order_servicePayLinearLayout.setVisibility(View.GONE);
					
				}else if(order.tagType==1&&order.hasCompleted&&(!order.hasPayed)){
					viewHolder.order_HavePayTextView.setVisibility(View.GONE);
					viewHolder.order_servicePayLinearLayout.setVisibility(View.VISIBLE);
					viewHolder.order_servicePayButton.setEnabled(true);
					viewHolder.order_servicePayButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							if (!order.hasPayed) {
								Intent currentOrderIntent = new Intent();
								currentOrderIntent.putExtra("orderId",
										order.orderID);
								currentOrderIntent.putExtra("totalCost",
										order.shouldCash);
								// Only this branch passes tagType to the pay page.
								currentOrderIntent.putExtra("tagType", order.tagType);
								currentOrderIntent.setClass(
										CurrentOrderActivity.this,
										CarHousePayPageActivity.class);
								startActivity(currentOrderIntent);
							}
						
						}
					
					});
					
				}
			
				
				
			}
			
			// Row taps open details: a tagType 0 order needs a driver and payment first, a tagType
			// 1 order only a driver; any other tagType does nothing.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(order.tagType==0){
						
						if(order.driverId!=null&&order.hasPayed){
							
							Intent currentOrderIntent = new Intent();
							currentOrderIntent.putExtra("orderId",order.orderID);
							currentOrderIntent.setClass(
									CurrentOrderActivity.this,
									CurrentOrderDetailActivity.class);
							startActivity(currentOrderIntent);
							
						}
						
					}else if(order.tagType==1){
						if(order.driverId != null){
							Intent currentOrderIntent = new Intent();
							currentOrderIntent.putExtra("orderId",order.orderID);
							currentOrderIntent.setClass(
									CurrentOrderActivity.this,
									CurrentOrderDetailActivity.class);
							startActivity(currentOrderIntent);
						} 					
					}
				}
			});
			
			return view;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing under the name "SplashScreen" pairs with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * 现有订单布局类
	 * */
	final class ViewHolder {
		
		/**
		 * Subviews of one row, looked up once per inflated view and reused through the view's tag.
		 */
		public TextView driver_nameTextView;
		public TextView order_timeTextView;
		public TextView order_numberTextView;
		public TextView order_destinationTextView;
		public TextView order_serviceTypeTextView;
		public TextView order_HavePayTextView;
		public FrameLayout order_servicePayLinearLayout;
		public Button order_servicePayButton;
		
	}

}
