/*
 * Shows the signed-in user's shopping cart and starts checkout for it. A cart request fills the
 * full item list and resets the running price and item totals; loadMoreData then copies items six
 * at a time into the list the adapter draws. Network callbacks and the adapter's quantity callback
 * write shared fields (retailPlanCats, retailPlanCar, Pay_Sum, Pay_Num, placeOrder), then post a
 * message whose code tells handler what to redraw or launch. onCreateView must run before any
 * load, because the callbacks use viewHold and adapter. Checkout checks the optional referee
 * phone, asks the server for an order id, and opens the payment screen with that id and the
 * displayed total.
 */
package com.quatetro.vehicleclient.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.app.Constants;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpHelper;
import com.quatetro.vehicleclient.market.activity.ShopCarAdapter;
import com.quatetro.vehicleclient.market.activity.ShopInfoActivity;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.model.bean.response.PlaceOrder;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanCar;
import com.quatetro.vehicleclient.model.bean.response.RetailPlanCarS;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.MyXListView;
import me.maxwin.view.SwipeListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCar extends Fragment {
	/** 网络处理 */
	private final int Car_Info_RE = 4001; // 刷新购物车列表
	/**
	 * Message code posted after local paging, so handler redraws the list and ends the load-more
	 * spinner.
	 */
	private final int Car_Info_MO = 4002; // 加载更多
	private final int Car_Clear_SC = 4003; // 删除指定商品
	/**
	 * Message code posted by the adapter's quantity callback, so handler redraws only the total
	 * and count texts.
	 */
	private final int Car_Money = 4004;
	private final int Car_ClearAll_SC = 4006; // 清空购物车
	/**
	 * Message code posted when the order-id request returns result 0; handler then opens the
	 * payment screen.
	 */
	private final int Car_GetId_SC = 4007;
	/**
	 * Passed to the payment screen as the "sType" extra.
	 */
	private final String TGA = "商品购物";
	/** 基本对象 */
	private ViewHold viewHold;
	/** 适配器 */
	private ShopCarAdapter adapter;
	/** 订单变量 */
	private PlaceOrder placeOrder;
	/** 购物车实体 */
	private RetailPlanCarS retailPlanCats;
	/**
	 * The adapter's backing list, holding only the items paged in so far; retailPlanCats keeps
	 * every item from the last response.
	 */
	private List<RetailPlanCar> retailPlanCar;
	/** 支付 */
	private double Pay_Sum;
	/**
	 * Pay_Sum and Pay_Num are reset to 0 on each successful cart load and recomputed from all cart
	 * items, including ones not yet paged in; the adapter callback then adjusts them.
	 */
	private int Pay_Num;
	/**
	 * Used only to delay refresh and load-more by 2000 ms; messages that redraw views go to
	 * handler instead.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set from placeOrder when handler starts payment.
	 */
	private String orderId;
	private List<String> orders;
	/** 回调变量 */
	private onMarketCarNumChangeListener carNumChangelistener;

	/** 购物车数量变化回调 */
	public interface onMarketCarNumChangeListener {
		/**
		 * Receives the item-count text every time the count view changes.
		 */
		public void MarketCarNumChange(String counts);
	}

	/** 传递设置监听器 */
	public void setOnMarketCarNumChangeListener(
			onMarketCarNumChangeListener listener) {
		// Holds a single listener; a later call replaces the earlier one.
		carNumChangelistener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();
		// "123456" is the fallback when no phone is stored; the cart is requested only when the
		// value read differs from it.
		String PhoneNum = PreferenceUtils.getString("phone", "123456");
		if (PhoneNum != "123456") {
			loadCarData(PhoneNum);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 键盘管理控制类
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The adapter is built on this same list object, so later add and clear calls on it appear
		// after notifyDataSetChanged.
		retailPlanCar = new ArrayList<RetailPlanCar>();
		viewHold = new ViewHold();
		View view = inflater.inflate(R.layout.shop_car_fr, null);
		orders = new ArrayList<String>();
		// Cleared so that a Car_GetId_SC message cannot reuse an order left over from an earlier
		// view.
		this.placeOrder = null;
		/** 初始化控件 */
		viewHold.Shop_Amount = (TextView) view.findViewById(R.id.shop_amount);
		viewHold.Shop_Money_Sum = (TextView) view
				.findViewById(R.id.pay_money_sum);
		viewHold.payButton = (Button) view.findViewById(R.id.pay_car_btn);
		viewHold.Shop_Person_Name = (TextView) view
				.findViewById(R.id.person_name2);
		viewHold.listView = (SwipeListView) view.findViewById(R.id.listView1);
		adapter = new ShopCarAdapter(retailPlanCar, getActivity());
		viewHold.listView.setAdapter(adapter);
		// Load-more stays off until loadMoreData finds more items than are shown.
		viewHold.listView.setPullLoadEnable(false);
		adapter.setonPayMoneyTogetherListener(new ShopCarAdapter.onPayMoneyTogetherListener() {
			@Override
			public void payMoneySum(int num, double price) {
				// Only num 1 or num of -1 or less changes the totals. For example, num -2 with
				// price 15.5 lowers Pay_Sum by 31.0 and Pay_Num by 2. Any other num changes
				// nothing, but Car_Money is still posted.
				if (num == 1) {
					Pay_Sum = sum(Pay_Sum, price);
					Pay_Num = Pay_Num + 1;
				} else if (num <= -1) {
					Pay_Sum = sum(Pay_Sum, num * price);
					Pay_Num = Pay_Num + num;
				}
				handler.obtainMessage(Car_Money, price).sendToTarget();
			}
		});
		XlistviewListener listener = new XlistviewListener();
		viewHold.listView.setMyXListViewListener(listener);
		viewHold.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent iteminfoIntent = new Intent(getActivity(),
								ShopInfoActivity.class);
						Bundle bundle = new Bundle();
						// The clicked position is shifted down by one before indexing
						// retailPlanCar.
						bundle.putString(
								"RetailPlanId",
								(retailPlanCar.get(position - 1))
										.getRetailPlan().getId() + "");
						iteminfoIntent.putExtras(bundle);
						startActivity(iteminfoIntent);
					}
				});
		viewHold.Shop_Amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every text change, including the handler's setText after each load, so
				// the listener sees each new count.
				if (carNumChangelistener != null) {
					carNumChangelistener.MarketCarNumChange(viewHold.Shop_Amount.getText().toString());
				}
			}
		});
		viewHold.payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String PhoneNum = PreferenceUtils.getString("phone", "123456");
				// Uses the same fallback as onResume to decide whether the user is signed in.
				if (PhoneNum == "123456") {
					ToastUtil.showMessage(getActivity(), "请先登录再进行操作");
				} else {
					// 1.判断是否有输入代购人
					if (viewHold.Shop_Person_Name.getText().length() != 0) {
						// 判断数字
						boolean isTrue = checkNum(viewHold.Shop_Person_Name
								.getText().toString());
						
						// 非有效号码
						if (isTrue == false) {
							// The referee field is optional; when filled, it must pass checkNum
							// (exactly 11 digits) or checkout stops here.
							ToastUtil
									.showMessage(getActivity(), "请输入有效的手机号");
							return;
						}
					}

					// 2.获取当前登录号码
					String UserPhone = PreferenceUtils.getString("phone", "");
					// Checks the displayed count text, so a cart showing "0" gets the prompt
					// dialog instead of an order request.
					if (viewHold.Shop_Amount.getText().toString().equals("0")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("\n主人，您还未选购，快去商城逛逛吧！");
						builder.setPositiveButton("好的",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.show();
					} else {
						getPayCarOrderId(UserPhone);
					}
				}
			}
		});
		return view;
	}

	/**
	 * POSTs the user's phone and the referee field as body parameters. Result 0 stores the parsed
	 * order in placeOrder and posts Car_GetId_SC; result -13 shows a toast; any other result does
	 * nothing.
	 */
	public void getPayCarOrderId(String UserPhone) {
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", UserPhone));
		mValuePairs.add(new BasicNameValuePair("refereePhone", viewHold.Shop_Person_Name.getText().toString()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(mValuePairs);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_GetOrderId, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("-->", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						placeOrder = GsonHelper.jsonToObject(response.result,
								PlaceOrder.class);
						// 存在
						if (placeOrder.getResult() == 0) {
							handler.obtainMessage(Car_GetId_SC).sendToTarget();
						}
						// 不存在
						if (placeOrder.getResult() == -13) {
							ToastUtil.showMessage(getActivity(), "订单不存在");
						}
					}
				});
	}

	/**
	 * Asks the same order-id endpoint by GET with only the phone; paycallback handles the answer
	 * the same way as getPayCarOrderId.
	 */
	public void GetCarMoneyOrderId(String UserPhone) {
		HttpHelper httpHelper = HttpHelper.getInstance();
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", UserPhone));
		httpHelper.doGet(paycallback, Constants.Url.URL_GETMarketCar_GetOrderId,
				mValuePairs);
	}

	/**
	 * Asks for confirmation, then POSTs the phone to the clear-all endpoint and reads the "result"
	 * string from the JSON reply.
	 */
	public void clearCar(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认");
		builder.setMessage("你确认要清空购物车吗?");
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String UserPhone = PreferenceUtils.getString("phone",
						"");
				List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
				mValuePairs.add(new BasicNameValuePair("phone", UserPhone));
				RequestParams params = new RequestParams();
				params.addBodyParameter(mValuePairs);
				HttpUtils utils = new HttpUtils();
				utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_ClearAll,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.e("-->", msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								String reString = response.result;
								// Stays empty if the reply cannot be parsed, so neither branch
								// below runs.
								String result = "";
								try {
									JSONObject object = new JSONObject(
											reString);
									result = object.getString("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 删除操作执行成功
								if (result.equals("0")) {
									handler.obtainMessage(Car_ClearAll_SC)
											.sendToTarget();
								}
								if (result.equals("-4")) {
									ToastUtil.showMessage(getActivity(),
											"内部服务器错误");
								}
							}
						});
			}
		});
		builder.show(); // 显示AlertDialog
	}

	/**
	 * Uses the same confirm-and-POST flow as clearCar against the single-item endpoint, sending a
	 * fixed retailPlanId and posting Car_Clear_SC on result 0.
	 */
	public void clearCarById(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认");
		builder.setMessage("你确认要清空购物车吗?");
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String UserPhone = PreferenceUtils.getString("phone",
						"");
				List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
				mValuePairs.add(new BasicNameValuePair("phone", UserPhone));
				mValuePairs.add(new BasicNameValuePair("retailPlanId", "1169"));
				RequestParams params = new RequestParams();
				params.addBodyParameter(mValuePairs);
				HttpUtils utils = new HttpUtils();
				utils.send(HttpRequest.HttpMethod.POST, Constants.Url.URL_GETMarketCar_Clear, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.e("-->", msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								String reString = response.result;
								String result = "";
								try {
									JSONObject object = new JSONObject(
											reString);
									result = object.getString("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 删除操作执行成功
								if (result.equals("0")) {
									handler.obtainMessage(Car_Clear_SC)
											.sendToTarget();
								}
								if (result.equals("-4")) {
									ToastUtil.showMessage(getActivity(),
											"内部服务器错误");
								}
							}
						});
			}
		});
		builder.show(); // 显示AlertDialog
	}

	/**
	 * GETs the cart for this phone; callBack parses the reply and refreshes the totals and the
	 * list.
	 */
	public void loadCarData(String PhoneNum) {
		HttpHelper httpHelper = HttpHelper.getInstance();
		List<NameValuePair> mValuePairs = new ArrayList<NameValuePair>();
		mValuePairs.add(new BasicNameValuePair("phone", PhoneNum));
		httpHelper.doGet(callBack, Constants.Url.URL_GETMarketCar_Get, mValuePairs);
	}

	/**
	 * Appends the next loadCount items from retailPlanCats to retailPlanCar and needs a loaded
	 * cart. Example with 14 items, 6 shown and loadCount 6: 12 < 14, so items 6 to 11 are added
	 * and load-more stays on. On the next call, 18 is not below 14, so items 12 and 13 are added
	 * and load-more is turned off.
	 */
	private void loadMoreData(int loadCount) {
		int total = retailPlanCats.getCartItems().size();
		if (total == 0) {
			return;
		}
		int lastCount = retailPlanCar == null ? 0 : retailPlanCar.size();
		if (lastCount + loadCount < total) {
			for (int i = lastCount; i < lastCount + loadCount; i++) {
				RetailPlanCar plan = retailPlanCats.getCartItems().get(i);
				retailPlanCar.add(plan);
			}
			viewHold.listView.setPullLoadEnable(true);
		} else {
			for (int i = lastCount; i < total; i++) {
				RetailPlanCar plan = retailPlanCats.getCartItems().get(i);
				retailPlanCar.add(plan);
			}
			viewHold.listView.setPullLoadEnable(false);
		}
	}

	/**
	 * Created with the fragment, so messages are handled on the looper of the thread that built
	 * the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Car_Info_RE: {
				// Redraws the totals and the list, ends both spinners, and stamps the refresh time
				// as "yyyy-MM-dd HH:mm".
				viewHold.Shop_Money_Sum.setText(Pay_Sum + "");
				viewHold.Shop_Amount.setText(Pay_Num + "");
				System.currentTimeMillis();
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINESE);
				String time = format.format(System.currentTimeMillis());
				adapter.notifyDataSetChanged();
				viewHold.listView.stopRefresh();
				viewHold.listView.stopLoadMore();
				viewHold.listView.setRefreshTime(time);
			}
				break;
			case Car_Info_MO: {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					viewHold.listView.stopLoadMore();
				}
			}
				break;
			case Car_Money: {
				viewHold.Shop_Money_Sum.setText(Pay_Sum + "");
				viewHold.Shop_Amount.setText(Pay_Num + "");
			}
				break;
			// shouldCash is parsed from the displayed total text, so it carries the value last
			// drawn by Car_Money or Car_Info_RE.
			case Car_GetId_SC: {
				if (placeOrder != null) {
					orderId = String.valueOf(placeOrder.getId());
					Intent intent = new Intent(getActivity(),
							ShopPayActivity.class);
					// 传递订单号
					intent.putExtra("orderId", orderId);
					// 传递当前金额
					intent.putExtra("shouldCash",
							Double.valueOf(viewHold.Shop_Money_Sum.getText()
									.toString()));
					// 传递购买类型
					intent.putExtra("sType", TGA);
					// 购物模式来源
					intent.putExtra("payFrom", ShopPayActivity.PayFromShop);
					startActivity(intent);
				}
			}break;
			}
		}
	};
	/**
	 * Result 0 posts Car_GetId_SC, so handler can read placeOrder; result -13 shows a toast.
	 */
	RequestCallBack<String> paycallback = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			placeOrder = GsonHelper.jsonToObject(response.result,
					PlaceOrder.class);
			if (placeOrder.getResult() == 0) {
				handler.obtainMessage(Car_GetId_SC).sendToTarget();
			}
			// 不存在
			if (placeOrder.getResult() == -13) {
				ToastUtil.showMessage(getActivity(), "订单不存在");
			}
		}
	};
	/**
	 * On result 0, clears the shown list and totals. An empty or missing item list shows zeros;
	 * otherwise the totals are summed over every item and the first six are paged in. Car_Info_RE
	 * then writes Pay_Sum and Pay_Num to the texts. Result -5 shows a toast.
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("-->", msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String reString = response.result;
			retailPlanCats = GsonHelper.jsonToObject(reString,
					RetailPlanCarS.class);
			if (retailPlanCats.getResult() == 0) {
				retailPlanCar.clear();
				Pay_Sum = 0;
				Pay_Num = 0;
				// 当前购物车内还没有物品
				if (retailPlanCats.getCartItems() == null
						|| retailPlanCats.getCartItems().size() == 0) {
					viewHold.Shop_Amount.setText("0");
					viewHold.Shop_Money_Sum.setText("0.0");
				} else {
					getMoneySum(retailPlanCats);
					loadMoreData(6);
				}
				handler.obtainMessage(Car_Info_RE).sendToTarget();
			}
			if (retailPlanCats.getResult() == -5) {
				// 用户不存在
				ToastUtil.showMessage(getActivity(), "用户不存在");
			}
		}
	};

	/**
	 * Both actions wait 2 s on mHandler. Refresh requests the cart again from the server;
	 * load-more pages locally from retailPlanCats without a request.
	 */
	class XlistviewListener implements MyXListView.MyIXListViewListener {
		@Override
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String PhoneNum = PreferenceUtils.getString("phone",
							"123456");
					if (PhoneNum != "123456") {
						loadCarData(PhoneNum);
					}
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreData(6);
					Message msg = handler.obtainMessage();
					msg.what = Car_Info_MO;
					msg.obj = "";
					msg.sendToTarget();
				}
			}, 2000);
		}
	}

	/** 控件持有者 */
	class ViewHold {
		ShopCarAdapter adapter;
		// 布局容器
		SwipeListView listView;
		// 代购人手机号
		TextView Shop_Person_Name;
		// 总价格
		TextView Shop_Money_Sum;
		// 商品总数
		TextView Shop_Amount;
		// 支付
		Button payButton;
	}

	/**
	 * Accepts only exactly 11 ASCII digits: "12345678901" is true, while "1234567890a" and any
	 * 10-digit string are false.
	 */
	public boolean checkNum(String input) {
		// 只接受11位纯数字
		if (input.length() == 11) {
			boolean flag = true;
			for (int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				if (ch > '9' || ch < '0') {
					flag = false;
					break;
				}
			}
			return flag;
		} else {

			return false;
		}
	}

	/** 计算商品总价格 */
	private void getMoneySum(final RetailPlanCarS retailPlanCats) {
		// Adds count × cashPrice for each item to the current Pay_Sum and the count to Pay_Num, so
		// callers must reset both first, as callBack does. Example: count 3 at 19.9 adds 59.7 and
		// 3.
		if (retailPlanCats.getCartItems().size() != 0) {
			for (int i = 0; i < retailPlanCats.getCartItems().size(); i++) {
				RetailPlanCar reCar = new RetailPlanCar();
				if (retailPlanCats != null) {
					reCar = retailPlanCats.getCartItems().get(i);
				}
				if (reCar != null) {
					int num = reCar.getCount();
					double price = reCar.getRetailPlan().getCashPrice().doubleValue();
					Pay_Sum = sum(Pay_Sum, mul(num, price));
					Pay_Num = Pay_Num + num;
				}
			}
		}
	}

	/** 提供(相对)精确的减法运算 */
	public double sub(double v1, double v2) {
		// Going through Double.toString makes the subtraction use the decimal forms, so sub(0.3,
		// 0.1) returns 0.2.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/** 提供(相对)精确的加法运算 */
	public double sum(double v1, double v2) {
		// Adds the decimal forms, so sum(0.1, 0.2) returns 0.3 rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/** 提供(相对)精确的乘法运算 */
	public double mul(double v1, double v2) {
		// Multiplies the decimal forms and converts back, so mul(3, 19.9) returns 59.7.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}
