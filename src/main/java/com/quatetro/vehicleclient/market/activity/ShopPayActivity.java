/*
 * Runs the payment screen for orders that arrive from five entry points, told apart by the payFrom
 * intent extra, and pays them by stored balance, Alipay, UnionPay or the WX channel. onCreate
 * binds the views, reads the extras into orderMoney, tempMoney, sType and, for bookings, a request
 * holder, then fills the amount labels; onStart loads usable coupons, and picking one rewrites
 * orderMoney from tempMoney. On the pay button, booking flows first create the order on the
 * server; apart from shop orders, every flow then posts Order_SC to mHandler, which chooses a
 * channel method from pay_Type. Each channel method asks the server for payment data and passes it
 * to the payment SDK; balance and Alipay outcomes return through mHandler, which shows a toast,
 * closes the screen and opens the success screen. Shop orders take their own route through
 * PayMoneyToShop and payMoneyToShopType.
 */
package com.quatetro.vehicleclient.market.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.component.activity.RechargeActivity;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.UnionPayManager;
import com.quatetro.vehicleclient.control.manager.WxPayManager;
import com.quatetro.vehicleclient.market.adapter.CouponAdapter;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.model.database.PayCoupons;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.ui.widget.CouponDia;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.DoubleUtil;
import com.quatetro.vehicleclient.utils.FileUtil;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Result;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.TimeUtil;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.http.data.Json;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of the payFrom extra; initVariable and onClick compare against them to decide which
	 * extras to read and how the order id is obtained.
	 */
	public static String PayFromOneKey = "oneKeyBook";
	public static String PayFromOnLine = "onLineBook";
	public static String PayFromMyDetail = "myDetails";
	public static String PayFromShop = "shop";
	public static String PayFromInsurance = "insurance";
	/**
	 * Static, so one value is shared by every instance; initVariable sets it and it is read by the
	 * amount label, the coupon query's serviceTag and the success screen's extras.
	 */
	public static String sType;
	private Intent intent;

	/**
	 * Detail, shop and insurance flows take this from the intent, the online flow fills it from
	 * the server reply, and mHandler overwrites it with the bracket-stripped id before any channel
	 * runs.
	 */
	private String orderID;

	/**
	 * 支付方式控件
	 */
	private RelativeLayout Xinwei_Layout;
	private RelativeLayout Yinlian_Layout;
	private RelativeLayout Bao_Layout;
	private RelativeLayout Yu_Layout;

	/** 被选择的支付方式的小图标 */
	private ImageView Select_Pay;
	private TextView Select_Pay_Name;
	private TextView Shop_Type_Money;

	private TextView tvOrderMoney;

	/**
	 * 四个支付方式的勾勾
	 */
	private ImageView Xinwei_Pay;
	private ImageView Bao_Pay;
	private ImageView Yinlian_Pay;
	private ImageView Yu_Pay;

	private TextView Xinwei_Pay_Name;
	private TextView Bao_Pay_Name;
	private TextView Yinlian_Pay_Name;
	private TextView Yu_Pay_Name;
	/** 提交优惠券的折扣 */
	private TextView tvPaySub;

	/**
	 * what codes for mHandler: Order_SC starts payment for a known order id, and each Pay_ code
	 * reports a channel's outcome.
	 */
	private final int Order_SC = 3001;
	private final int Pay_YU = 2000;
	private final int Pay_ZFB = 2001;
	private final int Pay_WX = 2002;
	private final int Pay_YL = 2003;
	private final int Pay_ZFB_Shop = 2004;

	/** 支付的金额 */
	private String orderMoney = "0";
	/**
	 * Holds the undiscounted amount from the intent; coupon picks always subtract from this rather
	 * than from orderMoney, so only one discount is ever applied.
	 */
	private String tempMoney = "0";

	private Button Pay_Button;

	private TextView tvSType;

	/** 支付方式 */
	private String pay_Type = "Pay_Yu";

	private String phone;

	/** 余额 */
	private String balance;

	private Member member;

	/**
	 * Replaced by a new list on every successful coupon load and read by handler to decide between
	 * the empty tip and the adapter.
	 */
	private List<PayCoupons> coupons = new ArrayList<PayCoupons>();
	private String payFrom;

	private CouponAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_pay);
		// initImageView must run before initVariable, because the shop branch hides Yu_Layout and
		// sets the Alipay tick images; initTextOnView comes after both because it prints
		// orderMoney and sType.
		initImageView();
		initVariable();
		initTextOnView();
		ViewUtils.inject(this);
		couponDia = new CouponDia(this, "优惠券", new CouponDia.CouponListener() {
			@Override
			public void btnConfirmClick(PayCoupons mCoupon) {
				// A null pick means no coupon: the full amount is restored through a Float round
				// trip, so tempMoney "100" becomes orderMoney "100.0", and the discount label
				// shows zero.
				if (mCoupon == null) {
					dismissCouponDia();
					curCoupon = null;
					orderMoney = "" + Float.valueOf(tempMoney);
					tvOrderMoney.setText(orderMoney + "元");
					Shop_Type_Money.setText(orderMoney + "元");
					tvPaySub.setText("-" + 0 + "元");
				} else {
					curCoupon = mCoupon;
					if (curCoupon != null) {
						// The discount comes off tempMoney, so switching coupons never stacks:
						// with tempMoney 100, picking a 20 coupon shows 80, and then picking a 30
						// coupon shows 70, not 50.
						orderMoney = DoubleUtil.sub(Double.valueOf(tempMoney),
								curCoupon.money.doubleValue()) + "";
						tvOrderMoney.setText(orderMoney + "元");
						Shop_Type_Money.setText(orderMoney + "元");
						tvPaySub.setText("-" + curCoupon.money + "元");
					}

					dismissCouponDia();
				}
			}

			@Override
			public void btnCancelClick() {
				dismissCouponDia();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coupons are reloaded when the user comes back, for example from
		// the recharge screen; sType must already be set, which initVariable does in onCreate.
		loadMyCouponsForPay();
	}

	private CouponDia couponDia;
	private boolean isClickCoupon;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the dialog lets handler detect a destroyed screen and drop coupon replies that
		// arrive late.
		couponDia = null;
	}

	private void showCouponDia() {
		// The isShowing check keeps a second tap from calling show on a dialog that is already
		// open.
		if (couponDia != null && !couponDia.isShowing()) {
			couponDia.show();
		}
	}

	private void dismissCouponDia() {
		if (couponDia != null) {
			couponDia.dismiss();
		}
	}

	@OnClick(R.id.tv_pay_coupon)
	void onCouponClick(View v) {
		// The flag is set before the reload so that handler refreshes the existing adapter instead
		// of installing a new one; the dialog opens at once with whatever list it already holds
		// while the request runs.
		isClickCoupon = true;
		loadMyCouponsForPay();
		showCouponDia();
	}

	private PayCoupons curCoupon;

	private void initVariable() {
		this.intent = getIntent();
		payFrom = intent.getStringExtra("payFrom");
		phone = PreferenceUtils.getString("phone", "");
		balance = PreferenceUtils.getString("balance", "0.0");
		// The one-key booking keeps every field as a string for the form post; missing lat or lng
		// extras become "-1.0", and the staff count defaults to 1.
		if (PayFromOneKey.equals(payFrom)) {
			oneKeyBook = new OrderFromOneKey();
			oneKeyBook.phone = PreferenceUtils.getString("phone", "");
			oneKeyBook.bookPhone = intent.getStringExtra("bookPhone");
			oneKeyBook.latitude = String.valueOf(intent.getFloatExtra("lat",
					-1));
			oneKeyBook.longitude = String.valueOf(intent.getFloatExtra("lng",
					-1));
			oneKeyBook.staffNum = String.valueOf(intent.getIntExtra("num", 1));
			oneKeyBook.bookTime = intent.getStringExtra("time");
			// The picked time is replaced by String.valueOf of what TimeUtil.parseTime returns for
			// the yyyy-MM-dd HH:mm pattern, and that is what bookTime sends.
			oneKeyBook.bookTime = String.valueOf(TimeUtil.parseTime(
					"yyyy-MM-dd HH:mm", oneKeyBook.bookTime));
			oneKeyBook.address = intent.getStringExtra("address");
			oneKeyBook.sType = intent.getStringExtra("type");

			// Both fields start at the same amount here; only orderMoney changes later, when a
			// coupon is chosen.
			tempMoney = orderMoney = intent.getStringExtra("shouldCash");
			sType = oneKeyBook.sType;
		} else if (PayFromOnLine.equals(this.payFrom)) {
			// lat and lng stay floats so getOnLineOrderId can test them against the -1 default.
			onLineBook = new OrderFromOnLine();
			onLineBook.staffId = intent.getStringExtra("staffId");
			onLineBook.sType = intent.getStringExtra("sType");
			onLineBook.lat = intent.getFloatExtra("lat", -1);
			onLineBook.lng = intent.getFloatExtra("lng", -1);

			tempMoney = orderMoney = intent.getStringExtra("shouldCash");
			sType = onLineBook.sType;
		} else if (PayFromMyDetail.equals(this.payFrom)) {
			// The order already exists and its id arrives as a long; a missing extra gives "0".
			this.orderID = String.valueOf(intent.getLongExtra("orderId", 0));
			tempMoney = orderMoney = String.valueOf(intent.getDoubleExtra(
					"shouldCash", 0));
			sType = intent.getStringExtra("sType");
		} else if (PayFromShop.equals(this.payFrom)) {
			// Here the id arrives as a String extra, unlike in the detail and insurance flows.
			this.orderID = intent.getStringExtra("orderId");
			tempMoney = orderMoney = String.valueOf(intent.getDoubleExtra(
					"shouldCash", 0.00));
			sType = intent.getStringExtra("sType");

			// 禁止使用余额支付
			Yu_Layout.setVisibility(View.GONE);

			// The preset choice is Alipay, applied with the same steps as tapping Bao_Layout in
			// onClick, since the balance row is hidden for shop orders.
			changeImg();
			Bao_Pay.setImageResource(R.drawable.pay_type_down);
			Select_Pay.setImageResource(R.drawable.pay_bao);
			Select_Pay_Name.setText(Bao_Pay_Name.getText());
			pay_Type = "Pay_ZFB";

		} else if (PayFromInsurance.equals(this.payFrom)) {
			this.orderID = String.valueOf(intent.getLongExtra("orderId", 0));
			// Insurance orders take their amount from totalCost and their label from tagType, not
			// from shouldCash and sType.
			tempMoney = orderMoney = String.valueOf(intent.getDoubleExtra("totalCost", 0));

			sType = intent.getStringExtra("tagType");
		}
	}

	private void initTextOnView() {
		tvOrderMoney.setText(orderMoney + "元");
		tvSType.setText("您本次 " + sType + " 应支付金额");
		Shop_Type_Money.setText(orderMoney + "元");
	}

	/**
	 * 初始化全部控件
	 */
	private void initImageView() {
		Xinwei_Layout = (RelativeLayout) findViewById(R.id.Weixin_Layout);
		Xinwei_Layout.setOnClickListener(this);
		Yinlian_Layout = (RelativeLayout) findViewById(R.id.Yinlian_Layout);
		Yinlian_Layout.setOnClickListener(this);
		Bao_Layout = (RelativeLayout) findViewById(R.id.Bao_Layout);
		Bao_Layout.setOnClickListener(this);
		Yu_Layout = (RelativeLayout) findViewById(R.id.Yu_Layout);
		Yu_Layout.setOnClickListener(this);

		Select_Pay = (ImageView) findViewById(R.id.Pay_Select);
		Select_Pay_Name = (TextView) findViewById(R.id.Pay_Select_Name);
		tvOrderMoney = (TextView) findViewById(R.id.Pay_Money);

		Xinwei_Pay = (ImageView) findViewById(R.id.Pay_WeiXin_Check);
		Bao_Pay = (ImageView) findViewById(R.id.Pay_Bao_Check);
		Yinlian_Pay = (ImageView) findViewById(R.id.Pay_Yinlian_Check);
		Yu_Pay = (ImageView) findViewById(R.id.Pay_Yu_Check);

		Xinwei_Pay_Name = (TextView) findViewById(R.id.Pay_WeiXin_Name);
		Bao_Pay_Name = (TextView) findViewById(R.id.Pay_Bao_Name);
		Yinlian_Pay_Name = (TextView) findViewById(R.id.Pay_Yinlian_Name);
		Yu_Pay_Name = (TextView) findViewById(R.id.Pay_Yu_Name);

		tvPaySub = (TextView) findViewById(R.id.shop_type_submoney);

		Shop_Type_Money = (TextView) findViewById(R.id.shop_type_money);
		tvSType = (TextView) findViewById(R.id.shop_type_name);

		Pay_Button = (Button) findViewById(R.id.Pay_Button);
		Pay_Button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each payment-method row resets all four ticks through changeImg, ticks its own, copies
		// its icon and name into the summary and sets pay_Type; nothing is sent until Pay_Button.
		switch (v.getId()) {
		case R.id.Yu_Layout:
			changeImg();
			Yu_Pay.setImageResource(R.drawable.pay_type_down);
			Select_Pay.setImageResource(R.drawable.pay_yu);
			Select_Pay_Name.setText(Yu_Pay_Name.getText());
			pay_Type = "Pay_Yu";
			break;
		case R.id.Bao_Layout:
			changeImg();
			Bao_Pay.setImageResource(R.drawable.pay_type_down);
			Select_Pay.setImageResource(R.drawable.pay_bao);
			Select_Pay_Name.setText(Bao_Pay_Name.getText());
			pay_Type = "Pay_ZFB";
			break;
		case R.id.Weixin_Layout:
			changeImg();
			Xinwei_Pay.setImageResource(R.drawable.pay_type_down);
			Select_Pay.setImageResource(R.drawable.pay_weixin);
			Select_Pay_Name.setText(Xinwei_Pay_Name.getText());
			pay_Type = "Pay_WX";
			break;
		case R.id.Yinlian_Layout:
			changeImg();
			Yinlian_Pay.setImageResource(R.drawable.pay_type_down);
			Select_Pay.setImageResource(R.drawable.pay_yinlian);
			Select_Pay_Name.setText(Yinlian_Pay_Name.getText());
			pay_Type = "Pay_YL";
			break;
		case R.id.Pay_Button:
			// Booking flows must first create the order on the server, which posts Order_SC when
			// it succeeds; detail and insurance already hold orderID and post it directly; shop
			// orders skip mHandler and go to PayMoneyToShop with the current pay_Type. Any other
			// payFrom does nothing.
			if (PayFromOneKey.equals(payFrom)) {
				getOneKeyOrderId();
			} else if (PayFromOnLine.equals(payFrom)) {
				getOnLineOrderId();
			} else if (PayFromMyDetail.equals(payFrom)) {
				mHandler.obtainMessage(Order_SC, orderID).sendToTarget();
			} else if (PayFromShop.equals(payFrom)) {
				PayMoneyToShop(orderID, pay_Type);
			} else if (PayFromInsurance.equals(payFrom)) {
				mHandler.obtainMessage(Order_SC, orderID).sendToTarget();
			}
			break;
		}
	}

	/**
	 * Sets every tick to the unselected image so that exactly the one set afterwards shows as
	 * chosen.
	 */
	private void changeImg() {
		Xinwei_Pay.setImageResource(R.drawable.pay_type_up);
		Bao_Pay.setImageResource(R.drawable.pay_type_up);
		Yinlian_Pay.setImageResource(R.drawable.pay_type_up);
		Yu_Pay.setImageResource(R.drawable.pay_type_up);
	}

	/**
	 * Receives the signal from loadMyCouponsForPay; created with the activity, it applies the new
	 * list to the dialog on the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (couponDia == null) {// 页面已销毁
				return;
			}
			// An empty list only shows the dialog's tip and leaves any adapter in place.
			if (coupons.size() == 0) {
				couponDia.setTipVis();
			} else {
				couponDia.setTipGone();
				// After a tap on the coupon entry the existing adapter is refreshed, and nothing
				// is attached if none exists yet; loads triggered from onStart build a new
				// CouponAdapter over the current list.
				if (isClickCoupon) {
					if (adapter != null) {
						couponDia.notifyDataChange(adapter);
					}

					// The flag covers one reply only, so the next load from onStart builds a fresh
					// adapter again.
					isClickCoupon = false;
				} else {
					adapter = new CouponAdapter(getApplicationContext(),
							coupons);
					couponDia.setAdapter(adapter);
				}
			}
		}

	};

	/*
	 * 一键叫车的时候获取orderID
	 */
	private void getOneKeyOrderId() {

		// The progress dialog opens before the location check, so the early return below has to
		// dismiss it.
		final ProgressDialog dialog = ProgressDialog.show(ShopPayActivity.this,
				"", "预约中...", true, false);

		// Blank location or address fields stop the booking with an alert before any request is
		// sent.
		if (StringUtils.isBlank(this.oneKeyBook.latitude)
				|| StringUtils.isBlank(this.oneKeyBook.longitude)
				|| StringUtils.isBlank(this.oneKeyBook.address)) {
			dialog.dismiss();
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("位置获取失败").setPositiveButton("确定", null).show();
			return;
		}
		// 添加post参数
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("phone", this.oneKeyBook.phone));
		pairs.add(new BasicNameValuePair("bookPhone", this.oneKeyBook.bookPhone));
		pairs.add(new BasicNameValuePair("longitude", this.oneKeyBook.longitude));
		pairs.add(new BasicNameValuePair("latitude", this.oneKeyBook.latitude));
		pairs.add(new BasicNameValuePair("bookTime", this.oneKeyBook.bookTime));
		pairs.add(new BasicNameValuePair("bookAddr", this.oneKeyBook.address));
		pairs.add(new BasicNameValuePair("staffNum", this.oneKeyBook.staffNum));
		pairs.add(new BasicNameValuePair("sType", this.oneKeyBook.sType));
		pairs.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);

		final HttpUtils utils = new HttpUtils();
		// 发送请求
		utils.send(HttpRequest.HttpMethod.POST,
				Constants.Url.URL_ORDER_ONEKEYBOOK, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showMessage(ShopPayActivity.this, "下单失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// result stays empty if parsing fails, so after the error toast neither
						// branch below runs.
						String result = "";
						String msg = "";
						String Content = responseInfo.result;
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(Content);
							result = jsonObject.get("result").toString();
							msg = jsonObject.get("message").toString();
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(ShopPayActivity.this, "下单失败");
						}
						// Success carries orderIds, whose string form keeps the JSON brackets, for
						// example [123], which mHandler strips; code -29 shows the server's
						// message, and other codes show nothing.
						if (("0").equals(result)) {
							try {
								String Id = jsonObject.get("orderIds")
										.toString();
								mHandler.obtainMessage(Order_SC, Id)
										.sendToTarget();

							} catch (JSONException e) {
								ToastUtil.showMessage(ShopPayActivity.this,
										"下单失败");
							}
						} else {
							if (("-29").equals(result)) {
								ToastUtil.showMessage(ShopPayActivity.this, msg);
							}
						}
					}
				});
	}

	private void getOnLineOrderId() {

		/*
		 * 开始下单了...
		 */

		String phoneNumber = PreferenceUtils.getString("phone", "");

		// -1 is the getFloatExtra default used in initVariable, so it marks a coordinate that was
		// never passed in.
		if (this.onLineBook.lng == -1 || this.onLineBook.lat == -1) {
			Toast.makeText(this, "未获得位置信息", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = HttpSender.getTargetV1URL("onlineBook");

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("longitude", String
				.valueOf(this.onLineBook.lng)));
		params.add(new BasicNameValuePair("latitude", String
				.valueOf(this.onLineBook.lat)));
		params.add(new BasicNameValuePair("staffId", this.onLineBook.staffId));
		params.add(new BasicNameValuePair("sType", this.onLineBook.sType));
		params.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				// Non-200 replies and transport exceptions give the user no feedback; only a 200
				// reply is parsed.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						if (jo.optInt("result") == 0) {

							// The id is stored on the activity as well as posted, although
							// mHandler sets orderID again from the message.
							ShopPayActivity.this.orderID = jo
									.getString("orderId");

							mHandler.obtainMessage(Order_SC, orderID)
									.sendToTarget();
						} else {
							Toast.makeText(getApplicationContext(),
									jo.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "获取订单失败",
								Toast.LENGTH_SHORT).show();

					}
				}

			}

			@Override
			public void onExcepiont(Exception ex) {

			}
		});
	}

	/**
	 * Runs on the main thread and drives the payment sequence: Order_SC picks a channel from
	 * pay_Type, and the other codes react to a channel's result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Order_SC:
				String resultString = msg.obj.toString();
				// Strips JSON array brackets so an id from orderIds is usable: [123] becomes 123,
				// and [12,34] becomes 12,34.
				resultString = resultString.replace("[", "");
				resultString = resultString.replace("]", "");
				orderID = resultString;

				if (pay_Type.equals("Pay_Yu")) {
					double b = 0;
					double money = 0;
					// If parsing throws, any value not yet parsed stays 0 and the comparison still
					// runs; with balance 50 and orderMoney 30 the balance payment starts, with
					// balance 20 the recharge screen opens.
					try {
						b = Double.valueOf(balance);
						money = Float.valueOf(orderMoney);
					} catch (Exception e) {
						ToastUtil.showMessage(ShopPayActivity.this, "支付时出错");
					}
					if (b >= money) {
						PayMoneyByYu();
					} else {
						ToastUtil.showMessage(ShopPayActivity.this, "余额不足，请充值");
						Intent intent = new Intent(ShopPayActivity.this,
								RechargeActivity.class);
						startActivity(intent);
					}
				} else if (pay_Type.equals("Pay_ZFB")) {
					// The other channels each ask for confirmation in a dialog before they contact
					// the server.
					PayMoneyByZFB();
				} else if (pay_Type.equals("Pay_WX")) {
					PayMoneyByWX();
				} else if (pay_Type.equals("Pay_YL")) {
					PayMoneyByYL();
				}
				break;
			case Pay_YU:
				// The local balance is reduced without asking the server, so 50.0 minus 30.0
				// stores "20.0"; orderMoney already includes any coupon discount.
				float banlance_money = Float.valueOf(balance);
				float pay_money = Float.valueOf(orderMoney);
				String newmoney = String.valueOf(banlance_money - pay_money);
				PreferenceUtils.putString("balance", newmoney);
				// 支付成功
				ToastUtil.showMessage(ShopPayActivity.this, "支付成功");
				// finish() only schedules the close, so the success screen that follows still
				// starts and this screen is gone when the user leaves it.
				finish();
				goPaySuccessAtc("余额支付");
				break;
			case Pay_ZFB:
				// msg.obj is the raw string from PayTask.pay; Result extracts resultStatus, and
				// only 9000 counts as success. The other listed codes map to a toast, and unlisted
				// codes show nothing.
				Result result = new Result((String) msg.obj);
				if (result.resultStatus.equals("9000")) {
					ToastUtil.showMessage(ShopPayActivity.this, "支付成功");
					finish();
					goPaySuccessAtc("支付宝支付");
				} else {
					if (result.resultStatus.equals("4000")) {
						ToastUtil.showMessage(ShopPayActivity.this, "系统异常");
					} else if (result.resultStatus.equals("4001")) {
						ToastUtil.showMessage(ShopPayActivity.this, "数据格式不正确");
					} else if (result.resultStatus.equals("4003")) {
						ToastUtil.showMessage(ShopPayActivity.this,
								"您绑定的支付宝账户被冻结或不允许支付");
					} else if (result.resultStatus.equals("4004")) {
						ToastUtil.showMessage(ShopPayActivity.this, "您已解除绑定");
					} else if (result.resultStatus.equals("4005")) {
						ToastUtil.showMessage(ShopPayActivity.this, "绑定失败或没有绑定");
					} else if (result.resultStatus.equals("4006")) {
						ToastUtil.showMessage(ShopPayActivity.this, "订单支付失败");
					} else if (result.resultStatus.equals("4010")) {
						ToastUtil.showMessage(ShopPayActivity.this, "请重新绑定账户");
					} else if (result.resultStatus.equals("6000")) {
						ToastUtil.showMessage(ShopPayActivity.this, "支付服务正在进行升级操作");
					} else if (result.resultStatus.equals("6001")) {
						ToastUtil.showMessage(ShopPayActivity.this, "您取消了支付操作");
					} else if (result.resultStatus.equals("7001")) {
						ToastUtil.showMessage(ShopPayActivity.this, "网页支付失败");
					}

				}
				break;
			case Pay_WX:
				// When a Pay_WX or Pay_YL message arrives, success is shown without further
				// checks.
				ToastUtil.showMessage(ShopPayActivity.this, "支付成功");
				finish();
				goPaySuccessAtc("微信支付");
				break;
			case Pay_YL:
				ToastUtil.showMessage(ShopPayActivity.this, "支付成功");
				finish();
				goPaySuccessAtc("银联支付");
				break;
			}

		}

	};

	public void backAction(View view) {
		finish();
	}

	/**
	 * After confirmation, asks the server for a UnionPay transaction number, tn, and starts the
	 * UnionPay plug-in with it; setupUnionApk then checks the start code.
	 */
	private void PayMoneyByYL() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		builder.setMessage("你确认要使用银联支付：" + orderMoney + "元吗?");
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				/*
				 * 上面提示框点击确定之后进行的操作
				 */
				final ProgressDialog dialog = ProgressDialog.show(
						ShopPayActivity.this, null, "支付中...", true, false);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("appKey",
						"YOUR_APP_KEY"));
				// getToken runs while the list holds only phone and appKey, so the token is
				// derived from those two; orderId, totalCost, deviceType and the coupon are
				// appended after it.
				String token = SecurityUtils.getToken(pairs);
				pairs.add(new BasicNameValuePair("token", token));
				pairs.add(new BasicNameValuePair("orderId", orderID));
				pairs.add(new BasicNameValuePair("totalCost", orderMoney));
				pairs.add(new BasicNameValuePair("deviceType", "android"));
				// The coupon id goes with one request only: curCoupon is cleared here, while
				// orderMoney keeps the discounted amount for any later attempt.
				if (curCoupon != null) {
					pairs.add(new BasicNameValuePair("couponId", curCoupon.id
							+ ""));
					curCoupon = null;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter(pairs);
				HttpUtils utils = new HttpUtils();
				utils.send(HttpRequest.HttpMethod.POST,
						Constants.Url.URL_PAY_TYPE_UNION, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
								ToastUtil.showMessage(ShopPayActivity.this,
										"支付失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								String result = "";
								String Content = responseInfo.result;

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(Content);
									result = jsonObject.get("result")
											.toString();
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付过程出错");
								}
								// With result 0 the tn field goes to UPPayAssistEx.startPay; any
								// other code, or a reply that fails to parse, ends with a failure
								// toast.
								if (result.equals("0")) {
									String orderInfo = "";
									try {
										orderInfo = jsonObject.get("tn")
												.toString();
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil
												.showMessage(
														ShopPayActivity.this,
														"支付过程出错");
									}
									final String order = orderInfo;
									int ret = UPPayAssistEx.startPay(
											ShopPayActivity.this, null, null,
											order, "00");
									setupUnionApk(ret);
								} else {
									ToastUtil
											.showMessage(ShopPayActivity.this,
													"支付失败");
								}
							}

						});
			}
		});
		builder.show();
	}

	private void setupUnionApk(int ret) {
		// Only return codes 2 and -1 lead to the install prompt; other codes are ignored here. The
		// negative button, labelled 确定, starts the install, while the positive one, labelled 取消,
		// only closes the dialog.
		if (ret == 2 || ret == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");

			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UnionPayManager.installUnionApk(ShopPayActivity.this);
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.create().show();
		}
	}

	/**
	 * Uses the same request shape as the UnionPay method but posts to URL_PAY_TYPE_WX and expects
	 * prepay_id in the reply.
	 */
	private void PayMoneyByWX() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		builder.setMessage("你确认要使用微信支付：" + orderMoney + "元吗?");
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				/*
				 * 上面提示框点击确定之后进行的操作
				 */
				final ProgressDialog dialog = ProgressDialog.show(
						ShopPayActivity.this, null, "支付中...", true, false);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("appKey",
						"YOUR_APP_KEY"));
				String token = SecurityUtils.getToken(pairs);
				pairs.add(new BasicNameValuePair("token", token));
				pairs.add(new BasicNameValuePair("orderId", orderID));
				pairs.add(new BasicNameValuePair("totalCost", orderMoney));
				pairs.add(new BasicNameValuePair("deviceType", "android"));
				// As in the other channels, the chosen coupon is sent once and then dropped.
				if (curCoupon != null) {
					pairs.add(new BasicNameValuePair("couponId", curCoupon.id
							+ ""));
					curCoupon = null;
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter(pairs);
				HttpUtils utils = new HttpUtils();
				utils.send(HttpRequest.HttpMethod.POST,
						Constants.Url.URL_PAY_TYPE_WX, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
								ToastUtil.showMessage(ShopPayActivity.this,
										"支付失败");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								String result = "";
								String Content = responseInfo.result;

								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(Content);
									result = jsonObject.get("result")
											.toString();
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付过程出错");
								}
								if (result.equals("0")) {
									String orderInfo = "";
									try {
										orderInfo = jsonObject
												.get("prepay_id").toString();
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil
												.showMessage(
														ShopPayActivity.this,
														"支付过程出错");
									}
									final String order = orderInfo;

									// WxPayManager is initialised right before every request; the
									// result of the WX payment is not handled in this method.
									WxPayManager.getInstance().init();
									WxPayManager.getInstance().sendPayReq(order);
								} else {
									ToastUtil
											.showMessage(ShopPayActivity.this,
													"支付失败");
								}
							}

						});
			}
		});
		builder.show();
	}

	/**
	 * Balance payment skips the confirmation and progress dialogs and posts payType balance;
	 * result 0 posts Pay_YU, and -5, -23 and -13 each show a toast. Transport failures are only
	 * logged.
	 */
	private void PayMoneyByYu() {
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", phone));
		mValuePairs.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		String token = SecurityUtils.getToken(mValuePairs);
		mValuePairs.add(new BasicNameValuePair("token", token));
		mValuePairs.add(new BasicNameValuePair("orderId", orderID));
		mValuePairs.add(new BasicNameValuePair("payType", "balance"));
		if (curCoupon != null) {
			mValuePairs.add(new BasicNameValuePair("couponId", curCoupon.id
					+ ""));
			curCoupon = null;
		}
		mValuePairs.add(new BasicNameValuePair("totalCost", orderMoney));

		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_Pay_Type_YU, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String message = "";
						JSONObject object;
						try {
							object = new JSONObject(result);
							result = object.get("result").toString();
							message = object.get("message").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// If parsing fails, result still holds the raw reply text, so none of the
						// codes below match and nothing is shown.
						if (result.equals("0")) {
							mHandler.obtainMessage(Pay_YU).sendToTarget();
						}
						if (result.equals("-5")) {
							ToastUtil.showMessage(ShopPayActivity.this, message);
						}
						if (result.equals("-23")) {
							ToastUtil.showMessage(ShopPayActivity.this, "支付失败");
						}
						if (result.equals("-13")) {
							ToastUtil.showMessage(ShopPayActivity.this, "订单有误");
						}
					}
				});

	}

	private void PayMoneyByZFB() {
		// Alipay needs its app installed; otherwise a dialog offers a download page and no payment
		// request is made.
		boolean b = FileUtil.checkApkExist(this, "com.eg.android.AlipayGphone");
		if (!b) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提醒");
			builder.setMessage("手机没有安装支付宝,去安装?");
			builder.setNeutralButton("取消", null);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					/*
					 * 提示框点击确认之后的操作
					 */
					Uri uri = Uri
							.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.eg.android.AlipayGphone");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认");
			builder.setMessage("你确认要使用支付宝支付：" + orderMoney + "元吗?");
			builder.setNeutralButton("取消", null);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					/*
					 * 上面提示框点击确定之后进行的操作
					 */
					final ProgressDialog dialog = ProgressDialog.show(
							ShopPayActivity.this, null, "支付中...", true, false);

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("phone", phone));
					pairs.add(new BasicNameValuePair("appKey",
							"YOUR_APP_KEY"));
					String token = SecurityUtils.getToken(pairs);
					pairs.add(new BasicNameValuePair("token", token));
					pairs.add(new BasicNameValuePair("orderId", orderID));
					// totalCost carries orderMoney, which already includes any coupon discount.
					pairs.add(new BasicNameValuePair("totalCost", orderMoney));
					pairs.add(new BasicNameValuePair("deviceType", "android"));
					if (curCoupon != null) {
						pairs.add(new BasicNameValuePair("couponId", curCoupon.id
								+ ""));
						curCoupon = null;
					}
					RequestParams params = new RequestParams();
					params.addBodyParameter(pairs);

					HttpUtils utils = new HttpUtils();
					utils.send(HttpRequest.HttpMethod.POST,
							Constants.Url.URL_Pay_Type_ZFB, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									dialog.dismiss();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付失败");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									dialog.dismiss();
									String result = "";
									String Content = responseInfo.result;

									JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(Content);
										result = jsonObject.get("result")
												.toString();
									} catch (JSONException e) {
										e.printStackTrace();
										ToastUtil
												.showMessage(
														ShopPayActivity.this,
														"支付过程出错");
									}
									// A reply with result 0 must carry url, the order string
									// handed to PayTask; any other code shows a failure toast.
									if (result.equals("0")) {
										String orderInfo = "";
										try {
											orderInfo = jsonObject.get("url")
													.toString();
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtil
													.showMessage(
															ShopPayActivity.this,
															"支付过程出错");
										}

										final String order = orderInfo;
										// PayTask.pay blocks until the Alipay flow ends, so it
										// runs on a new thread, and the result string returns to
										// the main thread through mHandler as Pay_ZFB.
										new Thread() {
											public void run() {
												PayTask alipay = new PayTask(
														ShopPayActivity.this);

												String result = alipay
														.pay(order);

												Message msg = new Message();
												msg.what = Pay_ZFB;
												msg.obj = result;
												mHandler.sendMessage(msg);
											};
										}.start();
									} else {
										ToastUtil.showMessage(
												ShopPayActivity.this, "支付失败");
									}
								}

							});

				}
			});
			builder.show();
		}
	}

	/**
	 * 查询用户信息
	 */
	protected void onLoadMemberInfo(final Handler handler, Context contxt) {
		// Fetches the profile with a token built from phone and appKey, stores it as a Member row,
		// then sends what 201 to the caller's handler. Non-zero results, non-200 status and
		// exceptions send nothing.
		String phone = PreferenceUtils.getString("phone", "");

		String url = HttpSender.getTargetV1URL("myprofile");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {

					if (statusCode == 200) {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						JSONObject jo = new JSONObject(content);
						if (jo.optInt("result") == 0) {
							JSONObject data = jo.optJSONObject("user");
							// All Member rows are cleared first; if a row with the same memberID
							// is still found, its id is copied so saveOrUpdate overwrites that row
							// instead of adding one.
							DBHelper.getInstance().getmDbUtils()
									.deleteAll(Member.class);
							member = GsonHelper.jsonToObject(data.toString(),
									Member.class);
							Member dbM = DBHelper
									.getInstance()
									.findFirst(
											Selector.from(Member.class)
													.where("memberID", "=",
															member.memberID));
							if (dbM == null) {
								DBHelper.getInstance().getmDbUtils().save(member);
							} else {
								member.id = dbM.id;
								DBHelper.getInstance().getmDbUtils()
										.saveOrUpdate(member);
							}

							Message message = handler.obtainMessage();
							message.what = 201;
							message.sendToTarget();

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onExcepiont(Exception ex) {

			}
		});
	}

	private OrderFromOneKey oneKeyBook;

	/**
	 * Collects the one-key booking fields as strings because each one is sent as a form value; the
	 * empty defaults keep them non-null until initVariable fills them.
	 */
	final class OrderFromOneKey {
		String phone = "";
		String bookPhone = "";
		String longitude = "";
		String latitude = "";
		String bookTime = "";
		String address = "";
		String staffNum = "";
		String sType = "";
	}

	private OrderFromOnLine onLineBook;

	/**
	 * Created only in the online branch of initVariable; staffId and sType are forwarded unchanged
	 * in the booking request.
	 */
	final class OrderFromOnLine {
		String staffId = "";
		String sType = "";
		float lng;
		float lat;
	}

	final class OrderFromMyDetail {
		String orderId = "";
		String shouldCash = "";
	}

	/**
	 * The dispatch in this class compares the String constants above, not these values.
	 */
	public enum PayFrom {
		ONEKEYBOOK, ONLINEBOOK, MYDETAIL, SHOP, INSURANCE
	}

	/**
	 * Posts phone and serviceTag taken from sType; only a 200 reply with result 0 changes coupons,
	 * and any exception is printed and ignored.
	 */
	private void loadMyCouponsForPay() {
		String phoneNumber = PreferenceUtils.getString("phone", "");

		String url = HttpSender.getTargetV1URL("listValidCouponsPost");

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("serviceTag", sType.toString()));
		params.add(new BasicNameValuePair("appKey",
				"YOUR_APP_KEY"));
		HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				int statusCode = response.getStatusLine().getStatusCode();
				try {

					if (statusCode == 200) {
						String content = IoUtils.readInputStream(response
								.getEntity().getContent());
						ApiResult result = Json.get().toObject(content,
								ApiResult.class);

						if (result.result == 0) {
							// The new list is filled completely before it replaces coupons, and it
							// is left empty when the array check fails, so the dialog then shows
							// its tip.
							List<PayCoupons> temp = new LinkedList<PayCoupons>();

							JsonArray jsonArray = result.coupons
									.getAsJsonArray();
							if (jsonArray != null && !jsonArray.isJsonNull()) {
								for (JsonElement je : jsonArray) {
									PayCoupons payCoupons = Json.get()
											.toObject(je.toString(),
													PayCoupons.class);
									temp.add(payCoupons);
								}

							}
							coupons = temp;
							// Only successful loads notify handler; after a failure the previous
							// list and dialog state remain.
							handler.sendEmptyMessage(0);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				ex.printStackTrace();
			}
		});
	}

	/*
	 * 检查是否安装应用
	 */
	private boolean checkAppExist(String type, final String url,
			String packName) {
		// Returns whether packName is installed; when it is not, a dialog offers to open url, and
		// the caller abandons the payment.
		boolean b = FileUtil.checkApkExist(this, packName);
		if (!b) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提醒");
			builder.setMessage("手机没有安装" + type + ",去安装?");
			builder.setNeutralButton("取消", null);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			builder.show();
		}
		return b;
	}

	/**
	 * Maps pay_Type to the server's payType: Pay_WX to weixinpay, Pay_ZFB to alipay, Pay_YL to
	 * unionpay, anything else to balance. WX and Alipay first require their apps, and only
	 * shoppingOrderId and payType are sent, with no coupon, token or amount.
	 */
	private void PayMoneyToShop(String id, String type) {
		String payTape = "balance";
		if (type.equals("Pay_WX")) {
			payTape = "weixinpay";
			if (!checkAppExist("微信", "http://weixin.qq.com/",
					"com.tencent.mm")) {
				return;
			}
		}
		if (type.equals("Pay_ZFB")) {
			payTape = "alipay";
			if (!checkAppExist("支付宝",
					"http://android.myapp.com/myapp/detail.htm?apkName=com.eg.android.AlipayGphone",
					"com.eg.android.AlipayGphone")) {
				return;
			}
		}
		if (type.equals("Pay_YL")) {
			payTape = "unionpay";
		}
		if (type.equals("Pay_Yu")) {
			payTape = "balance";
		}
		final String paytype = payTape;

		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("shoppingOrderId", id));
		mValuePairs.add(new BasicNameValuePair("payType", payTape));

		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Pay, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String reString = responseInfo.result;
						JSONObject jsonObject = null;
						String result = "";
						try {
							jsonObject = new JSONObject(reString);
							result = jsonObject.getString("result");
						} catch (JSONException e) {
							ToastUtil.showMessage(ShopPayActivity.this,
									"支付过程出错");
							e.printStackTrace();
						}
						if (result.equals("0")) {
							// "123456" marks that none of url, tn or prepay_id was present, and
							// payMoneyToShopType tests for it; when several are present the later
							// check wins, so prepay_id beats tn, which beats url.
							String orderInfo = "123456";
							if (jsonObject.has("url")) {
								try {
									orderInfo = jsonObject.get("url")
											.toString();
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付过程出错");
								}
							}
							if (jsonObject.has("tn")) {
								try {
									orderInfo = jsonObject.get("tn").toString();
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付过程出错");
								}
							}
							if (jsonObject.has("prepay_id")) {
								try {
									orderInfo = jsonObject.get("prepay_id")
											.toString();
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(ShopPayActivity.this,
											"支付过程出错");
								}
							}

							final String order = orderInfo;
							payMoneyToShopType(paytype, order);
						}
						// Codes -1, -4 and -14 get specific toasts; any other non-zero code shows
						// nothing.
						if (result.equals("-1")) {
							ToastUtil.showMessage(ShopPayActivity.this, "参数错误");
						}
						if (result.equals("-4")) {
							ToastUtil.showMessage(ShopPayActivity.this,
									"内部服务器错误");
						}
						if (result.equals("-14")) {
							ToastUtil.showMessage(ShopPayActivity.this, "订单状态错误");
						}
					}
				});
	}

	/**
	 * Acts on the server's payType: alipay runs PayTask off the main thread and reports through
	 * Pay_ZFB, unionpay starts the plug-in, weixinpay sends a WxPayManager request, and balance
	 * needs no client step, so it only shows a toast and closes without opening the success
	 * screen.
	 */
	private void payMoneyToShopType(String type, String url) {
		if (type.equals("alipay")) {
			if (url.equals("123456")) {
				ToastUtil.showMessage(this, "支付出错");
				return;
			}
			new Thread() {
				public void run() {
					PayTask alipay = new PayTask(ShopPayActivity.this);

					String result = alipay.pay(url);

					Message msg = new Message();
					msg.what = Pay_ZFB;
					msg.obj = result;
					mHandler.sendMessage(msg);
				};
			}.start();
		}
		if (type.equals("unionpay")) {
			if (url.equals("123456")) {
				ToastUtil.showMessage(this, "支付出错");
				return;
			}
			final String order = url;
			// The same plug-in start used in PayMoneyByYL, followed by the same install check on
			// the returned code.
			int ret = UPPayAssistEx.startPay(this, null, null, order, "00");
			setupUnionApk(ret);
		}
		if (type.equals("balance")) {
			ToastUtil.showMessage(this, "支付成功");
			finish();
		}
		if (type.equals("weixinpay")) {
			if (url.equals("123456")) {
				ToastUtil.showMessage(this, "支付出错");
			} else {
				WxPayManager.getInstance().init();
				WxPayManager.getInstance().sendPayReq(url);
			}
		}
	}

	/*
	 * 跳转到支付成功的界面
	 */
	protected void goPaySuccessAtc(String payType) {
		// Passes the static sType and a readable label for the payment method to
		// ShopPaySuccessActivity.
		Intent intent = new Intent(ShopPayActivity.this,
				ShopPaySuccessActivity.class);
		intent.putExtra("sType", sType);
		intent.putExtra("payType", payType);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles any returned result that carries data, without checking requestCode, by reading
		// pay_result; a value other than success, fail or cancel leaves msg empty, and the dialog
		// still appears.
		if (data != null) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
