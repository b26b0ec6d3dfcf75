/*
 * Shows the user's coupons in a pull-to-refresh list, fetched ten at a time from the queryCoupons
 * endpoint using the phone number saved in preferences. The request callback stores the parsed
 * page in a field and notes whether it is the first page. It then posts messages to a handler that
 * runs on the thread that created the activity. Message 0 replaces or extends the shared coupon
 * list and stops the list's spinners, and messages 1 and 2 turn load-more off or on. The adapter
 * reads that same list on every call. Buttons open the bind and share screens, and tapping a row
 * opens one of two detail screens depending on the coupon's grouptag.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.model.database.MyCoupon;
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

/**
 * 我的优惠券
 */
public class MyCouponListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private MyAcoupondAdapter adapter;
	private XListView listView;
	private Button bingdingButton;
	private Button shareButton;
	private Handler mHandler;
	private List<MyCoupon> myCoupons = new ArrayList<MyCoupon>();
	/**
	 * Latest parsed page; it is cleared before each request, so message 0 treats null as a failed
	 * or empty load.
	 */
	private Page page;
	/**
	 * Zero-based page index sent as the page parameter; it is reset to 0 on start and refresh and
	 * incremented on load-more.
	 */
	private int start =0;
	/**
	 * Starts at 2, so message 0 leaves the list alone until a page has been parsed; 0 means
	 * replace the list and 1 means append to it.
	 */
	private int isFirst = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_list);
		
		listView = (XListView) findViewById(R.id.item_coupon_detail);
		listView.setXListViewListener(this);
		//关闭底部加载更多
		listView.setPullLoadEnable(false);
		adapter = new MyAcoupondAdapter(this);
		listView.setAdapter(adapter);
		bingdingButton = (Button) findViewById(R.id.binding_btn);
		bingdingButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btn_coupon_share);
		shareButton.setOnClickListener(this);
		mHandler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();
		//查询我的优惠券列表
		start = 0;
		// Runs on every return to this screen, for example after binding a coupon, so the list is
		// reloaded from page 0 each time.
		loadMyCoupons();
		
	}

	public void backAction(View v) {
		finish();
	}
	
	/**
	 * 查询我的优惠券列表
	 */
	private void loadMyCoupons(){
		String phone= PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("queryCoupons");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("page", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", "10"));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// Clearing this first stops a failed request from reusing the previous response in message
		// 0.
		page = null;
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				int code = httpResponse.getStatusLine().getStatusCode();  //获取返回码
				try {                                                             //处理查询结果
					if (code == 200) {
						String json = IoUtils.readInputStream(httpResponse.getEntity().getContent());
						ApiResult rs = Json.get().toObject(json, ApiResult.class); 
						// Only result 0 yields a page; any other result sends just message 0 with
						// page still null.
						if (rs.result == 0) {
							page = rs.getCoupons(Page.class);
							if(page.first){
								isFirst = 0;
							} else{
								isFirst = 1;
							}
							// Message 0 is queued before 1 or 2, so the list is updated before
							// load-more is toggled.
							handler.sendEmptyMessage(0);
							if(page.last){
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
			@Override  
			public void onExcepiont(Exception e) {
				handler.sendEmptyMessage(0);
			}  
		});
	}
	
	@Override
	public void onClick(View v) {
		//绑定优惠券
		if (v == bingdingButton) {
			Intent intent = new Intent();
			intent.setClass(this, BindingCouponActivity.class);
			startActivity(intent);
		}
		//分享优惠券
		else if(v == shareButton){
			Intent intent = new Intent();
			intent.setClass(this, RecommendFriendsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// The reload is deferred two seconds on mHandler; start is reset only when the request is
		// actually sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 0 ;
				loadMyCoupons();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: start goes from 0 to 1, and if that request fails, message 0 sees a
				// null page and sets start back to 0, so the next load-more asks for page 1 again.
				start ++ ;
				loadMyCoupons();
			}
		}, 2000);
	}
	
	/**
	 * Built with a callback and created at field initialisation, so it handles the network results
	 * on the thread that constructed the activity.
	 */
	android.os.Handler handler = new android.os.Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(page != null){
					if(isFirst == 0){
						// This assigns a new list instead of clearing the old one; it works
						// because the adapter always reads the myCoupons field rather than keeping
						// its own reference.
						myCoupons = page.getContent(MyCoupon.class);
					}else if(isFirst == 1){
						myCoupons.addAll(page.getContent(MyCoupon.class));
					}				
				} else if(start > 0){
					start --;
				}
				String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime(time);
				break; 
			case 1:
				listView.setPullLoadEnable(false);
				break;
			case 2:
				listView.setPullLoadEnable(true);
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired under the same name in onResume and onPause, so session
		// time is only counted while the screen is in the foreground.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 适配器
	 */
	class MyAcoupondAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		MyAcoupondAdapter(Context ctx){
			inflater = LayoutInflater.from(ctx);
		}
		
		public int getCount() {
			return myCoupons.size();
		}

		public Object getItem(int position) {
			return myCoupons.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returning false keeps rows from acting as list items; taps are handled instead by the
		 * listener that getView puts on each row.
		 */
		public boolean isEnabled(int position) {  
		     return false;  
		} 
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				// Inflated rows get a ViewHolder tag, so recycled rows skip the findViewById
				// lookups.
				convertView = inflater.inflate(R.layout.item_coupon, null);
				ViewHolder holder = new ViewHolder();
				holder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
				holder.couponStartDate=(TextView) convertView.findViewById(R.id.coupon_start_date);
				holder.couponEndDate=(TextView) convertView.findViewById(R.id.coupon_end_date);
				holder.couponState = (ImageView) convertView.findViewById(R.id.coupon_state);
				holder.couponAmount=(TextView) convertView.findViewById(R.id.coupon_amount);
				holder.couponCode = (TextView) convertView.findViewById(R.id.coupon_code);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			final MyCoupon coupon = myCoupons.get(position);
			//优惠券主题
			if(!TextUtils.isEmpty(coupon.getTitle())){
				holder.couponTitle.setText(coupon.getTitle());
			}else{
				holder.couponTitle.setText(getResources().getString(R.string.app_name)+"优惠券");
			}
			//优惠券开始时间、结束时间
			holder.couponStartDate.setText("开始时间："+coupon.getStart());
			holder.couponEndDate.setText("结束时间："+coupon.getEnd());
			//优惠码
			if(!TextUtils.isEmpty(coupon.getCode())){
				//判断优惠券类型
				if(coupon.getGrouptag() == null || "".equals(coupon.getGrouptag()) ){
					holder.couponCode.setText(coupon.getServicetag());
				}else{
					// The code line shows servicetag, followed by the grouptag in brackets when
					// grouptag is non-empty; for example, servicetag A and grouptag B give A劵【B】.
					holder.couponCode.setText(coupon.getServicetag()+"劵"+"【"+coupon.getGrouptag()+"】");
				}
			}
			//优惠券金额
			if(!TextUtils.isEmpty(coupon.getMoney())){
				// Drops a whole-number suffix, so 20.00 shows as 20 while 20.50 stays unchanged.
				holder.couponAmount.setText(coupon.getMoney().replace(".00", ""));
			}
			
			//状态：1：生效 2：使用完， 3：过期  4：禁用
			if(coupon.getStatus() == 1){//1：生效
				holder.couponState.setVisibility(View.GONE);
			}else if(coupon.getStatus() == 2){//2：使用完
				holder.couponState.setVisibility(View.VISIBLE);
				holder.couponState.setImageResource(R.drawable.coupon_used);
			}else if(coupon.getStatus() == 3){//3：过期
				holder.couponState.setVisibility(View.VISIBLE);
				holder.couponState.setImageResource(R.drawable.coupon_overdue);
			}else if(coupon.getStatus() == 4){//4：禁用
				holder.couponState.setVisibility(View.VISIBLE);
				holder.couponState.setImageResource(R.drawable.coupon_block);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断优惠券类型
					if(coupon.getGrouptag() == null || "".equals(coupon.getGrouptag()) ){
						Intent intent = new Intent(MyCouponListActivity.this, CouponItemByRegisterActivity.class);
						intent.putExtra("coupon", coupon);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MyCouponListActivity.this, CouponItemByGiveActivity.class);
						intent.putExtra("coupon", coupon);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's six child views so binding only sets their contents.
	 */
	final class ViewHolder {
		TextView couponTitle;
		TextView couponStartDate;
		TextView couponEndDate;
		ImageView couponState;
		TextView couponAmount;
		TextView couponCode;
	}
}
