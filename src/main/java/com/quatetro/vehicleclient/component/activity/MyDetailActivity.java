/*
 * Shows the user's orders on two swipeable pages, today's orders and order history, with a sliding
 * cursor under two tab labels. On each resume, cOnLoad downloads today's orders, replaces the
 * CurrentOrder table with them and signals handler to load a slice of that table into cOrders.
 * Meanwhile, onLoad downloads one ten-row page of history and merges it into orders. The network
 * callbacks do not change the lists themselves; they send numbered messages or Runnables to
 * handler, whose callback updates the XListViews and adapters. Both adapters read cOrders and
 * orders directly, so those lists must only be swapped or grown before the matching
 * notifyDataSetChanged call.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.helper.HttpSender.HttpCallback;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.model.database.CurrentOrder;
import com.quatetro.vehicleclient.model.database.Order;
import com.quatetro.vehicleclient.model.database.Page;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.litesuits.http.data.Json;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for both tab labels; onClick only switches the pager page, and
 * MyOnPageChangeListener moves the cursor and recolors the labels.
 */
public class MyDetailActivity extends BaseActivity implements
		OnClickListener {

	private ViewPager myViewPager = null;
	/**
	 * Two pre-inflated pages: index 0 holds today's orders and index 1 holds history.
	 * MyPagerAdapter shows these same instances, which lets init find the list views inside them
	 * before the pager attaches them.
	 */
	private List<View> views = null;
	/**
	 * 原始页
	 */
	private int originalIndex = 0;
	/**
	 * ImageView
	 */
	private ImageView cursor = null;
	/**
	 * 动画图片宽度
	 */
	private int cursorWidth;
	/**
	 * 动画图片偏移量
	 */
	private int offset;
	/**
	 * 动画
	 */
	private Animation animation = null;

	private TextView currOrder;
	private TextView histOrder;
	private XListView currentOrder = null;
	private XListView historyOrder = null;
	private CurrentAdapter currentAdapter;
	private HistoryOrderAdapter historyAdapter;
	/**
	 * Rows shown by currentAdapter; handler messages 3 and 4 replace it with a leading slice of
	 * allCurrentOrders.
	 */
	private List<CurrentOrder> cOrders=new ArrayList<>();
	/**
	 * Rows shown by historyAdapter, replaced or extended one server page at a time by onLoad.
	 */
	private List<Order> orders;
	/**
	 * Only delays pull-to-refresh and load-more work by two seconds. It is assigned at the end of
	 * init, which is early enough because the list listeners that use it run only after user
	 * gestures.
	 */
	private Handler mHandler;
	/**
	 * Zero-based history page index sent as the page parameter; refresh and onResume reset it to
	 * 0, and load more raises it by one.
	 */
	private int start = 0;
	/**
	 * Number of steps of today's orders to show; refresh resets it to 1, and load more raises it
	 * before sending message 4.
	 */
	private int cOrderNum = 1;

	private Intent intent;

	private ProgressDialog progress;
	/**
	 * Full CurrentOrder table as read by message 3. Message 4 reuses this copy without reading the
	 * database again, so load more only reveals rows already cached.
	 */
	private List<CurrentOrder> allCurrentOrders;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * its callback runs there. Message 0 ends a history refresh, 1 and 2 turn history load more
	 * off and on, 3 reloads today's orders from the database, 4 shows more of them, and 5 only
	 * closes the progress dialog.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				String date = DateFormatUtils.format(System.currentTimeMillis(),"yyyy-MM-dd HH:mm");
				// Stops both indicators because message 0 follows either kind of history request,
				// refresh or load more.
				historyOrder.stopRefresh();
				historyOrder.stopLoadMore();
				historyOrder.setRefreshTime(date);
				// Sees the new history rows because onLoad posts the Runnable that swaps them to
				// this handler before it sends message 0, so that Runnable runs first.
				historyAdapter.notifyDataSetChanged();
				break;
			}
			case 1:
				historyOrder.setPullLoadEnable(false);
				break;
			case 2:
				historyOrder.setPullLoadEnable(true);
				break;
			case 3:
				if(progress.isShowing()){
					progress.dismiss();
				}
				// Reads the rows cOnLoad has just saved or, after a network failure, whatever the
				// table already held.
				allCurrentOrders=DBHelper.getInstance().
						findAll(CurrentOrder.class);
				if(allCurrentOrders!=null){
					// With 25 cached rows this shows the first 10 and enables load more; with 7
					// rows it shows all 7 and disables load more.
					if(allCurrentOrders.size()>=10){
						// subList returns a view backed by allCurrentOrders, not a copy, so that
						// list must not be structurally changed while cOrders refers to it.
						cOrders= allCurrentOrders.subList(0, 10);
						currentOrder.setPullLoadEnable(true);
					}else{
						cOrders=allCurrentOrders;
						currentOrder.setPullLoadEnable(false);
					}
					long now = System.currentTimeMillis();  
					DateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);  
					String date = dataformat.format((Long
				           .valueOf(System.currentTimeMillis())));  
					currentOrder.stopRefresh();
					currentOrder.stopLoadMore();
					currentOrder.setRefreshTime(date);
					currentAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if(allCurrentOrders!=null){
					// The limit is cOrderNum*10+10: after the first load more, cOrderNum is 2, so
					// up to 30 rows show; with 25 cached rows all 25 show and load more turns off.
					if(allCurrentOrders.size()>=(cOrderNum*10+10)){
						cOrders= allCurrentOrders.subList(0,cOrderNum*10+10);
						currentOrder.setPullLoadEnable(true);
					}else{
						cOrders=allCurrentOrders;
						currentOrder.setPullLoadEnable(false);
					}
					long now = System.currentTimeMillis();  
					DateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);  
					String date = dataformat.format((Long
				           .valueOf(System.currentTimeMillis())));  
					currentOrder.stopRefresh();
					currentOrder.stopLoadMore();
					currentOrder.setRefreshTime(date);
					currentAdapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// Message 5 comes from the two-second thread in onResume, so the dialog closes
				// even when message 3 never arrives, as after a non-200 status or a nonzero result
				// in cOnLoad.
				if(progress.isShowing()){
					progress.dismiss();
				}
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
		// Must run before setContentView, because Android rejects window feature requests once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_detail);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		intent = getIntent();
		/** 初始化动画 */
		this.cursor = (ImageView) findViewById(R.id.img_cursor);
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		// Sizes the cursor view to half the screen width, one tab's width for the two pages.
		lp.width = getResources().getDisplayMetrics().widthPixels / 2;
		cursor.setLayoutParams(lp);

		currOrder = (TextView) findViewById(R.id.tv_current_order);
		currOrder.setOnClickListener(this);
		histOrder = (TextView) findViewById(R.id.tv_history_order);
		histOrder.setOnClickListener(this);

		this.views = new ArrayList<View>();
		views.add(LayoutInflater.from(this).inflate(R.layout.message_notice,
				null));
		views.add(LayoutInflater.from(this).inflate(
				R.layout.favourable_activity, null));
		this.myViewPager = (ViewPager) findViewById(R.id.viewpager_my_detail);
		myViewPager.setAdapter(new MyPagerAdapter(views));
		myViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Runs after both pages are added, because initCursor divides the screen width by the page
		// count.
		this.initCursor(views.size());

		// An orderType extra of "history" starts on page 1; the page-change listener is already
		// set, so the cursor and tab colors follow.
		if ("history".equals(intent.getStringExtra("orderType"))) {
			myViewPager.setCurrentItem(1);
		}
		// Replaces the ArrayList from the field initializer; both lists must exist before the
		// adapters below, since getCount reads their sizes.
		cOrders = new LinkedList<CurrentOrder>();

		orders = new LinkedList<Order>();

		MyPagerAdapter tempviewPagerAdapter = (MyPagerAdapter) myViewPager
				.getAdapter();
		// Takes the page views from the adapter rather than from the pager's children, because no
		// page is attached yet.
		View currentOrderView = tempviewPagerAdapter.getItemAtPosition(0);

		View historyOrderView = tempviewPagerAdapter.getItemAtPosition(1);

		currentOrder = (XListView) currentOrderView
				.findViewById(R.id.message_notice_list);

		historyOrder = (XListView) historyOrderView
				.findViewById(R.id.favourable_activity_list);

		historyAdapter = new HistoryOrderAdapter(this);

		historyOrder.setAdapter(historyAdapter);

		historyOrder.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh requests page 0 again, and onLoad replaces the list when the
						// server marks that page as first.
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
						// start is raised inside the delayed Runnable, so two quick load-more
						// gestures each advance one page.
						start++;
						onLoad();
					}
				}, 2000);
			}
		});

		currentAdapter = new CurrentAdapter(this);

		currentOrder.setAdapter(currentAdapter);
		currentOrder.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cOrderNum = 1;
						// Refresh downloads today's orders again; message 3 then shows the first
						// ten rows.
						cOnLoad();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cOrderNum++;
						// Load more makes no network request; message 4 widens the slice of the
						// list already cached.
						handler.sendEmptyMessage(4);
					}
				}, 2000);
			}
		});
		 mHandler = new Handler();

	}

	/**
	 * 初始化动画
	 */
	private void initCursor(int count) {
		// cursorWidth is the decoded drawable's own pixel width, not the half-screen layout width
		// that init gives the view.
		this.cursorWidth = BitmapFactory.decodeResource(getResources(),R.drawable.cursor).getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers the cursor image inside one tab: with a 1080 px screen, two pages and a 200 px
		// image, offset is (540 - 200) / 2 = 170.
		offset = (dm.widthPixels / count - cursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// The image matrix sets the starting position inside the view; the animations in
		// onPageSelected then slide the whole view from there.
		matrix.setTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * Downloads today's orders for the stored phone number and caches them in the CurrentOrder
	 * table. A result of 0 first clears the table, then saves each entry of todayOrders that Gson
	 * converts, skipping any that come back null. Other statuses and results send nothing, and
	 * exceptions are swallowed without a message.
	 */
	private void cOnLoad() {
		String phone = PreferenceUtils.getString("phone","");
		String url = HttpSender.getTargetV1URL("todayOrder");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

		HttpSender.me().httpGet(url, params, new HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				int code = response.getStatusLine().getStatusCode();
				try {
					if (code== 200) {
						String jsonString;
						HttpEntity entity;
					   	entity = response.getEntity();
				        jsonString = IoUtils.readInputStream(entity
								.getContent());
				        JSONObject jo = new JSONObject(jsonString);
				        int rst = jo.optInt("result");
						JSONArray ja;
						if (rst == 0) {
								DBHelper.getInstance().getmDbUtils().
									deleteAll(CurrentOrder.class);
									ja = jo.optJSONArray("todayOrders");
								if (ja != null && ja.length()>0){
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jsonObject = ja.optJSONObject(i);
										CurrentOrder co = GsonHelper.jsonToObject(
												jsonObject.toString(),CurrentOrder.class);
										if (co != null){
											DBHelper.getInstance().getmDbUtils().save(co);
										}
									}
								}
							// Sent even when todayOrders is missing or empty, in which case the
							// list then shows the now empty table.
							handler.sendEmptyMessage(3);
						}
						}
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onExcepiont(Exception ex) {
				Toast.makeText(MyDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				// A network failure still sends message 3, so the list shows whatever the table
				// already held.
				handler.sendEmptyMessage(3);
			}
		});

	}

	/**
	 * 重置颜色
	 */
	public void changeColor() {
		// Resets both labels to the same gray; onPageSelected calls this before coloring the
		// selected tab.
		currOrder.setTextColor(Color.parseColor("#404040"));
		histOrder.setTextColor(Color.parseColor("#404040"));
	}

	/**
	 * Fetches history page start with ten rows per page. Every outcome except a non-200 status
	 * ends with message 0, so the refresh indicators stop. When the result is 0, page.last chooses
	 * message 1 or 2 to decide whether load more stays available.
	 */
	private void onLoad() {
			String phone = PreferenceUtils.getString("phone","");
			String url = HttpSender.getTargetV1URL("historyOrder");
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("page", String.valueOf(start)));
			params.add(new BasicNameValuePair("limit", "10"));
			params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
			
			HttpSender.me().httpGet(url, params, new HttpCallback() {
				
				@Override
				public void onResponse(HttpResponse response) {
					int code = response.getStatusLine().getStatusCode();
					try {
						if (code== 200) {
							String jsonString;
							HttpEntity entity;
						   	entity = response.getEntity();
					        jsonString = IoUtils.readInputStream(entity
									.getContent());
					        ApiResult result = Json.get().toObject(jsonString, ApiResult.class);
					        int rst = result.result;
							if (rst == 0) {
								Page page = result.getHistoryOrders(Page.class);
								List<Order> temp = page.getContent(Order.class);
								// The list change runs on handler's thread and is posted before
								// messages 1, 2 and 0, so it is done before those messages are
								// handled.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// 列表数据只在主线程中修改
										if(page.first) {
											// A first page replaces the list, e.g. after refresh
											// sets start to 0; later pages append their rows, up
											// to ten each.
											orders = temp;
										} else {
											orders.addAll(temp);
										}
									}
								});
								if(page.last) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);	
								}
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onExcepiont(Exception ex) {
					handler.sendEmptyMessage(0);
				}
			});

	}

	@Override
	public void onResume() {
		super.onResume();

		cOnLoad();
		// Asks for the first history page again, which replaces the list instead of adding to it.
		start = 0;
		onLoad();
		// Shown after both requests start. Message 5 from the thread below closes it after two
		// seconds, and message 3 can close it sooner.
		progress=ProgressDialog.show(this, "提示", "正在加载,请稍后...");
		new Thread() {  
            public void run() {  
              try { 
                sleep(2000);  
                handler.sendEmptyMessage(5);
              } catch (InterruptedException e) {  
                e.printStackTrace();  
              }  
            }  
          }.start(); 
	}

	public void backAction(View view) {
		this.finish();
	}

	/**
	 * 头标点击监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_current_order:
			myViewPager.setCurrentItem(0);
			break;
		case R.id.tv_history_order:
			myViewPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * 页卡切换监听
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// one is the distance between two cursor positions, offset + image + offset, which
			// equals one tab width: 170*2 + 200 = 540 in the initCursor example. two is the
			// position a third page would have.
			int one = offset * 2 + cursorWidth;
			int two = one * 2;
			// Builds a slide from the previous page's x to the new one's; going from page 0 to
			// page 1 slides from 0 to 540 in that example.
			switch (originalIndex) {
			case 0:
				if (arg0 == 1) {
					animation = new TranslateAnimation(0, one, 0, 0);
				}
				if (arg0 == 2) {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				break;
			case 1:
				if (arg0 == 0) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}
				if (arg0 == 2) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			case 2:
				if (arg0 == 1) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				if (arg0 == 0) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			}
			// setFillAfter keeps the cursor at the end position, since an Animation alone does not
			// move the view's layout.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			// Updated only after the animation is built, because the switch above needs the
			// previous index.
			originalIndex = arg0;
			changeColor();
			if (arg0 == 0) {
				currOrder.setTextColor(getResources().getColor(
						R.color.global_color));
			} else {
				histOrder.setTextColor(getResources().getColor(
						R.color.global_color));
			}
		}

	}

	/**
	 * Viewpager适配
	 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * The same view instances the activity keeps in views; this adapter never creates pages
		 * itself.
		 */
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by the view itself, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/**
		 * Lets init reach a page's views before the pager has instantiated it.
		 */
		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	/**
	 * 当前订单列表适配器
	 */
	class CurrentAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		// 构造器
		CurrentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			// Turns off the list's own item click handling; each row handles taps through the
			// listener set in getView.
			return false;
		}

		@Override
		public int getCount() {
			// Reads the activity's cOrders field on every call, so swapping that field and then
			// notifying the adapter is enough to change the rows.
			return cOrders.size();

		}

		@Override
		public Object getItem(int position) {
			return cOrders.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final cViewHolder holder;
			// Inflates the row and looks up its child views only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_mydetail_todayorder, null);

				holder = new cViewHolder();

				holder.orderMoney = (TextView) view
						.findViewById(R.id.item_order_money);
				holder.orderMoneyPayed = (TextView) view
						.findViewById(R.id.item_order_money_payed);
				holder.order_timeTextView = (TextView) view
						.findViewById(R.id.item_order_time);
				holder.order_numberTextView = (TextView) view
						.findViewById(R.id.item_order_number);
				holder.order_destinationTextView = (TextView) view
						.findViewById(R.id.item_order_destination);
				holder.order_serviceTypeTextView = (TextView) view
						.findViewById(R.id.item_order_service_type);
				holder.order_status = (TextView) view
						.findViewById(R.id.order_service_status);
				holder.order_servicePayLinearLayout = (FrameLayout) view // 支付
						.findViewById(R.id.order_pay_linearLayout);
				holder.order_money_payed = (LinearLayout) view // 已付金额
						.findViewById(R.id.ll_money_payed);
				holder.order_HavePayTextView = (TextView) view // 已付状态
						.findViewById(R.id.item_order_have_pay);
				holder.order_servicePayButton = (Button) view // 去付款按钮
						.findViewById(R.id.order_pay_btn);
				holder.order_ivIsComp = (TextView) view // 交易成功
						.findViewById(R.id.item_tv_have_pay);
				holder.ll_mydetail_paycash = (LinearLayout) view //未付款
						.findViewById(R.id.ll_mydetail_paycash);
				holder.ll_have_payed = (LinearLayout) view //已付款
						.findViewById(R.id.ll_have_payed);
				

				view.setTag(holder);
			} else {
				holder = (cViewHolder) view.getTag();
			}
			final CurrentOrder order = cOrders.get(position);
			holder.order_destinationTextView.setText(order.bookAddress);
			holder.order_numberTextView.setText(order.orderNo);
			if (!TextUtils.isEmpty(order.bookTime)){
				holder.order_timeTextView.setText(order.bookTime);
			}
			if (!TextUtils.isEmpty(order.tagName)){
				holder.order_serviceTypeTextView.setText(order.tagName);
			}
			// A paid order shows the paid amount and a success label and hides the pay area and
			// the unpaid amount.
			if (order.hasPayed == true){
				holder.order_servicePayLinearLayout.setVisibility(View.GONE);
				holder.order_HavePayTextView.setVisibility(View.GONE);
				holder.ll_have_payed.setVisibility(View.VISIBLE);
				holder.order_ivIsComp.setText(" 交易成功,等待接单");
				holder.ll_mydetail_paycash.setVisibility(View.GONE);
				holder.orderMoneyPayed.setText(""+order.shouldCash);
				holder.order_money_payed.setVisibility(View.VISIBLE);
			} else if (order.hasPayed == false) {
				holder.order_money_payed.setVisibility(View.GONE);
				holder.ll_have_payed.setVisibility(View.GONE);
				holder.order_HavePayTextView.setVisibility(View.VISIBLE);
				holder.order_HavePayTextView.setText("订单未完成");
				holder.ll_mydetail_paycash.setVisibility(View.VISIBLE);
				holder.orderMoney.setText(""+order.shouldCash);
				
				// An order with tagType 0 can be paid at any time; other types show the pay button
				// only once hasCompleted is true.
				if(order.tagType == 0){
					holder.order_servicePayLinearLayout.setVisibility(View.VISIBLE);
					holder.order_servicePayButton.setEnabled(true);
					holder.order_servicePayButton
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// ShopPayActivity receives the order id, amount and tag name, plus
								// payFrom set to the constant for this screen.
								Intent intentPay = new Intent(MyDetailActivity.this, ShopPayActivity.class);
								intentPay.putExtra("payFrom", ShopPayActivity.PayFromMyDetail);
								intentPay.putExtra("orderId", order.orderID);
								intentPay.putExtra("shouldCash", order.shouldCash);
								intentPay.putExtra("sType", order.tagName);
								startActivity(intentPay);
							}
						});
				} else {
					if(order.hasCompleted == false){ // 未完工，隐藏支付
						holder.order_servicePayLinearLayout.setVisibility(View.GONE);
					} else if(order.hasCompleted == true){ // 完成，则显示支付按钮
						holder.order_servicePayLinearLayout.setVisibility(View.VISIBLE);
						holder.order_servicePayButton.setEnabled(true);
						holder.order_servicePayButton
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentPay = new Intent(MyDetailActivity.this, ShopPayActivity.class);
									intentPay.putExtra("payFrom", ShopPayActivity.PayFromMyDetail);
									intentPay.putExtra("orderId", order.orderID);
									intentPay.putExtra("shouldCash", order.shouldCash);
									intentPay.putExtra("sType", order.tagName);
									startActivity(intentPay);
								}
							});
					}
				}
			}
			// A null status sets no status text, and values outside 1 to 5 leave it unchanged.
			// Status 5 also hides the pay area shown above, so this block must stay after the
			// payment branches.
			if(order.status!=null){
				if(order.status.intValue()==1){
					holder.order_status.setText("已经派单");
				}
				if(order.status.intValue()==2){
					holder.order_status.setText("正在服务");
				}
				if(order.status.intValue()==3){
					holder.order_status.setText("已经结算");
				}
				if(order.status.intValue()==4){
					holder.order_status.setText("单子已拒绝,等待其他车管家接单");
				}
				if(order.status.intValue()==5){
					holder.order_status.setText("已取消");
					holder.order_servicePayLinearLayout.setVisibility(View.GONE);
				}
			}
			

			// Opens the detail screen with only the order id; rows without an orderID ignore taps.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (order.orderID != null){
						Intent currentOrderIntent = new Intent();
						
						currentOrderIntent.putExtra("orderId", order.orderID);
						
						currentOrderIntent.setClass(MyDetailActivity.this,
								CurrentOrderDetailActivity.class);
						startActivity(currentOrderIntent);
						
					}
				}
			});
			return view;
		}
	}

	/**
	 * 历史订单列表适配器
	 */
	class HistoryOrderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		// 构造器
		HistoryOrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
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
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				// Reuses the row layout of today's orders; the steps below hide its unpaid parts.
				view = inflater.inflate(R.layout.item_mydetail_todayorder, null);

				holder = new ViewHolder();

				holder.orderMoney = (TextView) view
						.findViewById(R.id.item_order_money);
				holder.orderMoneyPayed = (TextView) view
						.findViewById(R.id.item_order_money_payed);
				holder.order_timeTextView = (TextView) view
						.findViewById(R.id.item_order_time);
				holder.order_numberTextView = (TextView) view
						.findViewById(R.id.item_order_number);
				holder.order_destinationTextView = (TextView) view
						.findViewById(R.id.item_order_destination);
				holder.orderFinish = (TextView) view
						.findViewById(R.id.tv_order_finishtime);
				holder.order_serviceTypeTextView = (TextView) view
						.findViewById(R.id.item_order_service_type);
				holder.order_status = (TextView) view
						.findViewById(R.id.order_service_status);
				holder.order_servicePayLinearLayout = (FrameLayout) view
						.findViewById(R.id.order_pay_linearLayout);
				holder.order_money_payed = (LinearLayout) view
						.findViewById(R.id.ll_money_payed);
				holder.order_HavePayTextView = (TextView) view
						.findViewById(R.id.item_order_have_pay);
				holder.order_servicePayButton = (Button) view
						.findViewById(R.id.order_pay_btn);
				holder.order_ivIsComp = (TextView) view
						.findViewById(R.id.item_tv_have_pay);
				holder.ll_mydetail_paycash = (LinearLayout) view //未付款
						.findViewById(R.id.ll_mydetail_paycash);
				holder.ll_have_payed = (LinearLayout) view //已付款
						.findViewById(R.id.ll_have_payed);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Order order = orders.get(position);
			// History rows are always drawn as paid, with totalCost in the paid-amount field.
			holder.order_HavePayTextView.setVisibility(View.GONE);
			holder.orderFinish.setText("完成时间:");
			holder.ll_have_payed.setVisibility(View.VISIBLE);
			holder.order_ivIsComp.setText(" 交易成功");
			if (!TextUtils.isEmpty(order.orderNo)) {
				holder.order_numberTextView.setText(order.orderNo);
			}
			holder.orderMoneyPayed.setText(order.totalCost+"");
			holder.order_money_payed.setVisibility(View.VISIBLE);
			holder.ll_mydetail_paycash.setVisibility(View.GONE);
			if (!StringUtils.isBlank(order.bookAddress)) {
				holder.order_destinationTextView.setText(order.bookAddress);
			}
			if (!StringUtils.isBlank(order.tagName)) {
				holder.order_serviceTypeTextView.setText(order.tagName);
			}
			if (!StringUtils.isBlank(order.finishTime)) {
				holder.order_timeTextView.setText(order.finishTime);
			}
			// A rated order shows the accepted state and no button. Otherwise, a missing driverId
			// shows the finished state, and an assigned driver shows the not-accepted state with
			// the pay button relabeled to open the rating screen.
			if (order.rate){ // 已验收
				holder.order_status.setText("已验收");
				holder.order_status.setTextColor(Color
						.parseColor("#11CD6E"));
				holder.order_servicePayLinearLayout.setVisibility(View.GONE);
			} else {
				if(order.driverId == null){ // 完工
					holder.order_status.setText("完工"); 
					holder.order_status.setTextColor(Color
							.parseColor("#11CD6E"));
					holder.order_servicePayLinearLayout.setVisibility(View.GONE);
				} else { // 订单需要验收
					holder.order_status.setText("未验收"); // 未验收
					holder.order_status.setTextColor(Color
							.parseColor("#ED5E49"));
					holder.order_servicePayLinearLayout.setVisibility(View.VISIBLE);
					holder.order_servicePayButton.setText("追加评价");
					holder.order_servicePayButton.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent evaIntent = new Intent();
							evaIntent.setClass(MyDetailActivity.this, EvaluationDriverActivity.class);
							// Passes the whole Order object, so Order must fit one of
							// Intent.putExtra's Serializable or Parcelable overloads; the row tap
							// below hands it to HistoryOrderDetailActivity the same way.
							evaIntent.putExtra("order", order);
							startActivity(evaIntent);
						}
					});
				}
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					Intent currentOrderIntent = new Intent();
					currentOrderIntent.putExtra("order", order);
					currentOrderIntent.setClass(MyDetailActivity.this,
							HistoryOrderDetailActivity.class);
					startActivity(currentOrderIntent);
				}
			});
			return view;
		}
	}

	/**
	 * Holder for history rows; it differs from cViewHolder only by orderFinish, the label for the
	 * finish time.
	 */
	final class ViewHolder {

		public TextView orderFinish;
		public TextView orderMoney;
		public TextView orderMoneyPayed;
		public TextView order_timeTextView;
		public TextView order_numberTextView;
		public TextView order_destinationTextView;
		public TextView order_serviceTypeTextView;
		public TextView driver_nameTextView;
		public TextView order_status;
		public FrameLayout order_servicePayLinearLayout; 
		public LinearLayout order_money_payed;
		public TextView order_HavePayTextView;
		public Button order_servicePayButton;
		public TextView order_ivIsComp;
		public LinearLayout ll_mydetail_paycash;
		public LinearLayout ll_have_payed;
	}

	/**
	 * Holder for rows of today's orders, cached in each row view's tag.
	 */
	final class cViewHolder {

		public TextView orderMoney;
		public TextView orderMoneyPayed;
		public TextView order_timeTextView;
		public TextView order_numberTextView;
		public TextView order_destinationTextView;
		public TextView order_serviceTypeTextView;
		public TextView driver_nameTextView;
		public TextView order_status;
		public FrameLayout order_servicePayLinearLayout; 
		public LinearLayout order_money_payed;
		public TextView order_HavePayTextView;
		public Button order_servicePayButton;
		public TextView order_ivIsComp;
		public LinearLayout ll_mydetail_paycash;
		public LinearLayout ll_have_payed;
	}
}
