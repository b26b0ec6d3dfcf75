/*
 * Shows the user's market orders on two swipeable pages, unpaid (placed or awaiting payment) and
 * paid, under a tab bar with a sliding indicator image. onCreate builds both XListViews and their
 * adapters over two shared lists, sizes the indicator, wires up the ViewPager and sends one GET
 * request for the phone number stored in preferences. The HTTP callback parses the reply into
 * mShopOrder and posts LoadData_SC to the main-thread handler. That handler splits the orders into
 * the two lists in place and notifies both adapters. Tapping a row opens order details, and unpaid
 * rows carry a pay button that starts ShopPayActivity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.market.activity.ShopOrderInfoActivity;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.model.bean.response.ShopOrder;
import com.quatetro.vehicleclient.model.bean.response.ShopOrderItem;
import com.quatetro.vehicleclient.model.bean.response.ShopOrderItemInfo;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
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

public class MyShopItemDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used only to post delayed runnables: the 1-second dialog dismissal and the 2-second
	 * pull-to-refresh reload.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Unpaid orders shown on page 0. orderAdapterFaiue holds this same instance, so the list is
	 * cleared and refilled in place, never replaced.
	 */
	private List<ShopOrderItem> mOrderItemFaiue;
	/**
	 * Paid orders shown on page 1, shared with orderAdapterSucess in the same way.
	 */
	private List<ShopOrderItem> mOrderItemSucess;
	private XListAdapterFaiue orderAdapterFaiue;
	private XListAdapterSucess orderAdapterSucess;
	/**
	 * Last parsed response. splitOrderByType reads it, so it must be set before LoadData_SC is
	 * handled.
	 */
	private ShopOrder mShopOrder;
	private XListView orderlistViewFaiue, orderlistViewSucess;
	private ProgressDialog progress;
	private ViewPager viewPager;
	private TextView Tv_ShopOrderNo, Tv_ShopOrderYes;
	private ImageView backImage;
	private int offset = 0;// 动画图片偏移量
	/**
	 * Current left x of the indicator, used as the start point of the next translation.
	 */
	private int nowleft;
	/**
	 * After initImage this is half the display width, the width of one tab slot.
	 */
	private int screenW;
	/**
	 * Indicator width, three quarters of a tab slot.
	 */
	private int pic_length;
	private List<View> viewList;
	/**
	 * Passed to ShopPayActivity as the "sType" extra.
	 */
	private final String TGA ="商品购物";
	/**
	 * Message code that makes handler rebuild both lists from mShopOrder.
	 */
	private final int LoadData_SC = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_shop_item_detail);
		// The lists must exist before initView, which hands them to the adapters and fills
		// viewList with the pages.
		mOrderItemFaiue = new ArrayList<ShopOrderItem>();
		mOrderItemSucess = new ArrayList<ShopOrderItem>();
		viewList = new ArrayList<View>();
		initView();
		// Must run before any page change, since onPageSelected uses screenW and nowleft.
		initImage();
		initViewPager();

		// Loads once at creation; later reloads come only from pull-to-refresh.
		loadOrderData();
	}

	private void initView() {
		Tv_ShopOrderNo = (TextView) findViewById(R.id.tv_shop_order_no);
		Tv_ShopOrderYes = (TextView) findViewById(R.id.tv_shop_order_yes);
		Tv_ShopOrderNo.setOnClickListener(this);
		Tv_ShopOrderYes.setOnClickListener(this);

		// 添加下拉列表
		View view01 = getLayoutInflater().inflate(R.layout.activity_order_shop_item_info_ad1, null);
		View view02 = getLayoutInflater().inflate(R.layout.activity_order_shop_item_info_ad2, null);
		// The order of viewList fixes page 0 as unpaid and page 1 as paid, matching the tab ids in
		// onClick and onPageSelected.
		viewList.add(view01);
		viewList.add(view02);
		orderlistViewFaiue = (XListView) view01.findViewById(R.id.orderListview);
		orderlistViewSucess = (XListView) view02.findViewById(R.id.orderListview2);

		// Pull-load is enabled and then disabled once the adapter is set, leaving only
		// pull-to-refresh active.
		orderlistViewFaiue.setPullLoadEnable(true);
		XlistviewListenerFaiure xlistener = new XlistviewListenerFaiure();
		orderlistViewFaiue.setXListViewListener(xlistener);
		orderAdapterFaiue = new XListAdapterFaiue(mOrderItemFaiue);
		orderlistViewFaiue.setAdapter(orderAdapterFaiue);
		orderlistViewFaiue.setPullLoadEnable(false);// 不加载更多

		orderlistViewFaiue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyShopItemDetailActivity.this, ShopOrderInfoActivity.class);
				Bundle bundle = new Bundle();
				// Subtracting one skips the XListView refresh header at position 0, so the first
				// order sits at position 1. The chosen item goes into a Bundle under
				// "shopOrderItem", and that Bundle goes into the intent under "shopOrder".
				bundle.putSerializable("shopOrderItem", mOrderItemFaiue.get(position - 1));
				intent.putExtra("shopOrder", bundle);
				startActivity(intent);
			}
		});

		orderlistViewSucess.setPullLoadEnable(true);
		XlistviewListenerSuccee xlistener2 = new XlistviewListenerSuccee();
		orderlistViewSucess.setXListViewListener(xlistener2);
		orderAdapterSucess = new XListAdapterSucess(mOrderItemSucess);
		orderlistViewSucess.setAdapter(orderAdapterSucess);
		orderlistViewSucess.setPullLoadEnable(false);// 不加载更多

		orderlistViewSucess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyShopItemDetailActivity.this, ShopOrderInfoActivity.class);
				Bundle bundle = new Bundle();
				// Same offset and extras as the unpaid list, but reading from the paid list.
				bundle.putSerializable("shopOrderItem", mOrderItemSucess.get(position - 1));
				intent.putExtra("shopOrder", bundle);
				startActivity(intent);
			}
		});

	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_shop_order_detail);
		ViewPagerAdaper viewPagerAdaper = new ViewPagerAdaper(viewList);
		viewPager.setAdapter(viewPagerAdaper);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Both tabs are reset to black first, so only the selected one keeps global_color.
				Tv_ShopOrderNo.setTextColor(Color.parseColor("#000000"));
				Tv_ShopOrderYes.setTextColor(Color.parseColor("#000000"));
				switch (position) {
				case 0:
					Tv_ShopOrderNo.setTextColor(getResources().getColor(
							R.color.global_color));
					viewPager.setCurrentItem(0);
					break;
				case 1:
					Tv_ShopOrderYes.setTextColor(getResources().getColor(
							R.color.global_color));
					viewPager.setCurrentItem(1);
					break;
				}
				// Slides the indicator from its last x to screenW*position. On a 1080-px screen
				// screenW is 540, so selecting page 1 moves it from 0 to 540. fillAfter keeps it
				// there after the 100 ms run.
				Animation animation = new TranslateAnimation(nowleft,
						screenW * position, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				animation.setRepeatMode(Animation.REVERSE);
				backImage.startAnimation(animation);
				// Stored so the next animation starts where this one ended.
				nowleft = screenW * position;
			}
		});
	}

	/**
	 * Takes a View so it matches a click-handler signature; it closes the activity.
	 */
	public void backAction(View view) {
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is shown on every resume and dismissed by message 0 one second later,
		// whether or not the order request has finished.
		progress = ProgressDialog.show(this, "提示", "正在加载,请稍后...");
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.obtainMessage(0).sendToTarget();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		// Selecting a tab sets the pager page. When the page actually changes, onPageSelected
		// recolors the tabs again and moves the indicator.
		Tv_ShopOrderNo.setTextColor(Color.parseColor("#000000"));
		Tv_ShopOrderYes.setTextColor(Color.parseColor("#000000"));
		switch (v.getId()) {
		case R.id.tv_shop_order_no:
			Tv_ShopOrderNo.setTextColor(getResources().getColor(
					R.color.global_color));
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_shop_order_yes:
			Tv_ShopOrderYes.setTextColor(getResources().getColor(
					R.color.global_color));
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Built on the thread that constructs the activity, so messages sent from the HTTP callback
	 * are handled there. Returning false passes each message on to Handler's default handling.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Guarded because the dialog may already have been closed.
				if (progress.isShowing()) {
					progress.dismiss();
				}
				break;
			case LoadData_SC:
				// The lists are refilled before notifyDataSetChanged so the adapters see the new
				// contents.
				splitOrderByType();
				long timeMillis = System.currentTimeMillis();
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
				String date = format.format(System.currentTimeMillis());
				// Each list view also stops its refresh header and shows this update's time,
				// formatted as "yyyy-MM-dd HH:mm".
				if (orderAdapterFaiue != null) {
					orderAdapterFaiue.notifyDataSetChanged();
					orderlistViewFaiue.stopRefresh();
					orderlistViewFaiue.setRefreshTime(date);
				}

				if (orderAdapterSucess != null) {
					orderAdapterSucess.notifyDataSetChanged();
					orderlistViewSucess.stopRefresh();
					orderlistViewSucess.setRefreshTime(date);
				}

				break;
			}
			return false;
		}
	});

	/**
	 * Shared by the initial load and both pull-to-refresh listeners. On failure the message is
	 * only logged, and the lists and refresh headers are left as they were.
	 */
	RequestCallBack<String> faiuRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			mShopOrder = GsonHelper.jsonToObject(response.result, ShopOrder.class);
			// Only a result code of 0 with a non-null item list triggers the update; any other
			// reply leaves the screen unchanged.
			if (mShopOrder != null && mShopOrder.getResult() == 0 && mShopOrder.getShopOrderItems() != null) {
				handler.obtainMessage(LoadData_SC).sendToTarget();
			}
		}
	};

	private void loadOrderData() {
		// The phone comes from preferences with "" as the default. typeStr is sent empty, and the
		// split into paid and unpaid happens locally in splitOrderByType.
		String ph = PreferenceUtils.getString("phone", "");
		HttpHelper helper = HttpHelper.getInstance();
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", ph));
		mValuePairs.add(new BasicNameValuePair("typeStr", ""));
		helper.doGet(faiuRequestCallBack, Constants.Url.URL_GETMarket_Order, mValuePairs);
	}

	/**
	 * Serves the two prebuilt pages from viewList by adding them to and removing them from the
	 * ViewPager, never inflating them. The page view itself is the key object, hence the identity
	 * check in isViewFromObject.
	 */
	class ViewPagerAdaper extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdaper(List<View> viewlist) {
			this.views = viewlist;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View contentView, int position, Object object) {
			((ViewPager) contentView).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View contentView, int position) {
			((ViewPager) contentView).addView(views.get(position));
			return views.get(position);
		}

		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	/**
	 * Pull-to-refresh on the unpaid page.
	 */
	class XlistviewListenerFaiure implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// After 2 seconds, reloads when the phone lookup returns an object other than the
			// "123456" literal passed as its default. A reload refreshes both pages.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (PreferenceUtils.getString("phone", "123456") != "123456") {
						loadOrderData();
					}

				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {

		}
	}

	/**
	 * Unpaid-order adapter. It reads the list passed in, mOrderItemFaiue, so changes to that list
	 * appear after notifyDataSetChanged.
	 */
	class XListAdapterFaiue extends BaseAdapter {

		private List<ShopOrderItem> list;

		public XListAdapterFaiue(List<ShopOrderItem> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is just the position.
			return arg0;
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHodle {
			TextView textName;
			TextView textNum;// 数量
			TextView textTime;// 时间
			TextView textMoney;// 金额
			TextView textState;
			Button payButton;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final ShopOrderItem orderItem = (ShopOrderItem) getItem(arg0);
			final ViewHodle hodle;
			// arg1 is null when no recycled row is available; then a row is inflated and a holder
			// is attached to it.
			if (arg1 == null) {
				hodle = new ViewHodle();
				arg1 = getLayoutInflater().inflate(R.layout.activity_order_shop_item_info_f, null);
				hodle.textMoney = (TextView) arg1.findViewById(R.id.shop_order_money);
				hodle.textTime = (TextView) arg1.findViewById(R.id.shop_order_time);
				hodle.textName = (TextView) arg1.findViewById(R.id.shop_order_name);
				hodle.textNum = (TextView) arg1.findViewById(R.id.shop_order_num);
				hodle.textState = (TextView) arg1.findViewById(R.id.shop_order_state);
				hodle.payButton = (Button) arg1.findViewById(R.id.shop_order_pay);
				arg1.setTag(hodle);
			} else {
				hodle = (ViewHodle) arg1.getTag();
			}

			// The name is the first entry's title, and the quantity is the sum of planCount over
			// all entries via getShopCount: entries with 2 and 3 show 5. An empty entry list shows
			// a fixed placeholder name and 0.
			if (orderItem.getItems().size() != 0) {
				hodle.textName.setText(orderItem.getItems().get(0).getTitle());
				hodle.textNum.setText(getShopCount(orderItem) + "");
			} else {
				hodle.textName.setText("充电宝(默认名)");
				hodle.textNum.setText("0");
			}
			hodle.textTime.setText(orderItem.getCreateTime());

			hodle.textMoney.setText(String.valueOf(orderItem.getTotalCashPrice()) + "元");

			// Status codes map to Chinese labels. PLACED and WAIT_FOR_PAY both show as awaiting
			// payment, the two statuses splitOrderByType puts in this list.
			if (orderItem.getStatus().equals("EXPIRED")) {
				hodle.textState.setText("已过期");
			}

			if (orderItem.getStatus().equals("PLACED")) {
				hodle.textState.setText("待支付");
			}
			if (orderItem.getStatus().equals("WAIT_FOR_PAY")) {
				hodle.textState.setText("待支付");
			}
			if (orderItem.getStatus().equals("PAID")) {
				hodle.textState.setText("支付成功");
			}
			if (orderItem.getStatus().equals("FAILED_TO_PAY")) {
				hodle.textState.setText("支付失败");
			}

			// The listener is set on every bind, so a recycled row's button pays for the order it
			// now shows, captured in the final orderItem.
			hodle.payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent payIntent = new Intent(MyShopItemDetailActivity.this,
							ShopPayActivity.class);

					// The id is sent as a String; the amount keeps the type of getTotalCashPrice.
					payIntent.putExtra("orderId", orderItem.getId() + "");
					payIntent.putExtra("shouldCash", orderItem.getTotalCashPrice());
					payIntent.putExtra("sType", TGA);
					payIntent.putExtra("payFrom", ShopPayActivity.PayFromShop);
					startActivity(payIntent);

				}
			});

			return arg1;
		}

	}

	/**
	 * Pull-to-refresh on the paid page, with the same delay and phone check; a reload refreshes
	 * both pages.
	 */
	class XlistviewListenerSuccee implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (PreferenceUtils.getString("phone", "123456") != "123456") {
						loadOrderData();
					}

				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {

		}
	}

	/**
	 * Paid-order adapter. It binds rows as the unpaid adapter does, but uses another layout and
	 * has no pay button.
	 */
	class XListAdapterSucess extends BaseAdapter {

		private List<ShopOrderItem> list;

		public XListAdapterSucess(List<ShopOrderItem> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHodle {
			TextView textName;
			TextView textNum;// 数量
			TextView textTime;// 时间
			TextView textMoney;// 金额
			TextView textState;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ShopOrderItem orderItem = (ShopOrderItem) getItem(arg0);
			ViewHodle hodle;
			if (arg1 == null) {
				hodle = new ViewHodle();
				arg1 = getLayoutInflater().inflate(R.layout.activity_order_shop_item_info, null);
				hodle.textMoney = (TextView) arg1.findViewById(R.id.shop_order_money);
				hodle.textTime = (TextView) arg1.findViewById(R.id.shop_order_time);
				hodle.textName = (TextView) arg1.findViewById(R.id.shop_order_name);
				hodle.textNum = (TextView) arg1.findViewById(R.id.shop_order_num);
				hodle.textState = (TextView) arg1.findViewById(R.id.shop_order_state);
				arg1.setTag(hodle);
			} else {
				hodle = (ViewHodle) arg1.getTag();
			}

			if (orderItem.getItems().size() != 0) {
				hodle.textName.setText(orderItem.getItems().get(0).getTitle());
				// Here the quantity is the number of entries, not the sum of planCount: entries
				// with 2 and 3 show 2.
				hodle.textNum.setText(orderItem.getItems().size() + "");
			} else {
				hodle.textName.setText("充电宝(默认名)");
				hodle.textNum.setText("0");
			}
			hodle.textTime.setText(orderItem.getCreateTime());

			hodle.textMoney.setText(String.valueOf(orderItem.getTotalCashPrice()) + "元");

			if (orderItem.getStatus().equals("EXPIRED")) {
				hodle.textState.setText("已过期");
			}

			if (orderItem.getStatus().equals("PLACED")) {
				hodle.textState.setText("待支付");
			}
			if (orderItem.getStatus().equals("WAIT_FOR_PAY")) {
				hodle.textState.setText("待支付");
			}
			if (orderItem.getStatus().equals("PAID")) {
				hodle.textState.setText("支付成功");
			}
			if (orderItem.getStatus().equals("FAILED_TO_PAY")) {
				hodle.textState.setText("支付失败");
			}

			return arg1;
		}
	}

	/**
	 * 根据订单的状态分割成两个集合
	 */
	private void splitOrderByType() {
		// The existing lists are cleared and refilled, never recreated, because each adapter keeps
		// its own reference. Only PLACED, WAIT_FOR_PAY and PAID orders are kept, so EXPIRED,
		// FAILED_TO_PAY and any other status appear on neither page.
		if (mOrderItemFaiue.size() != 0) {
			mOrderItemFaiue.clear();
		}
		if (mOrderItemSucess.size() != 0) {
			mOrderItemSucess.clear();
		}
		// Relies on mShopOrder and its item list being non-null, which onSuccess checks before
		// posting LoadData_SC.
		List<ShopOrderItem> shopOrderItems = mShopOrder.getShopOrderItems();
		for (int i = 0; i < shopOrderItems.size(); i++) {
			ShopOrderItem shopOrderItem = shopOrderItems.get(i);
			if (shopOrderItem.getStatus().equals("PLACED") || shopOrderItem.getStatus().equals("WAIT_FOR_PAY")) {
				mOrderItemFaiue.add(shopOrderItem);
			}
			if (shopOrderItem.getStatus().equals("PAID")) {
				mOrderItemSucess.add(shopOrderItem);
			}
		}
	}

	/**
	 * 获取商品的数量
	 */
	private int getShopCount(ShopOrderItem orderItem) {
		// An empty entry list gives 0.
		int count = 0;
		List<ShopOrderItemInfo> itemInfos = orderItem.getItems();
		for (ShopOrderItemInfo shopOrderItemInfo : itemInfos) {
			count += shopOrderItemInfo.getPlanCount();
		}
		return count;
	}

	private void initImage() {
		backImage = (ImageView) findViewById(R.id.image_shop_move);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;// 获取分辨率宽度
		// Half the width: 1080 becomes 540.
		screenW /= 2;
		// Integer division comes before the multiply: 540/4*3 = 135*3 = 405.
		pic_length = screenW / 4 * 3;
		// nowleft is set while offset still holds its initial 0, so the first animation starts
		// from x 0.
		nowleft = offset;
		// This margin centres the indicator in its slot: (540-405)/2 = 67.
		offset = (screenW - pic_length) / 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pic_length, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = offset;
		backImage.setLayoutParams(layoutParams);
	}
}
