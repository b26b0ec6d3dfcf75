/*
 * Runs the payment screen for one order: it reads the order id, amount and a return-screen flag
 * from the launching Intent. Each time the screen is shown, it refreshes the member profile and
 * the list of usable coupons. The coupon response is handed to a Handler, which rebuilds the
 * horizontal coupon list. Clicking a coupon row writes the chosen coupon into the activity's
 * fields. The radio group sets the pay type that the pay button acts on. Alipay payments fetch a
 * prepay order string from the server and run the SDK's PayTask on a worker thread, which posts
 * its result back to a second Handler; the other pay types check the cached balance and post a
 * payOrder request.
 */
package com.quatetro.vehicleclient.component.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.easymin.daijia.consumer.feimaxingclient.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.GsonHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Member;
import com.quatetro.vehicleclient.model.database.PayCoupons;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.ApiResult;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.Result;
import com.quatetro.vehicleclient.utils.SecurityUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.litesuits.http.data.Json;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.HorizontalListView;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Listens for clicks from the coupon toggle button and the pay button, which are told apart by
 * reference in onClick.
 */
public class CarHousePayPageActivity extends BaseActivity implements View.OnClickListener {

	private Uri imageFilePath;
    private HorizontalListView hListView;
    private HorizontalListViewAdapter hListViewAdapter;
    // 支付方式button
    private RadioGroup payTypeChoice;
    /**
     * Both the initial pay type and the payType value sent for balance payments.
     */
    private final String CASH_PAY = "balance";
    // 优惠券可用list
    private List<PayCoupons> coupons = new ArrayList<PayCoupons>();
    private ImageButton carPayCouponButton;
    // 可用优惠券多少张
    private TextView couponAmountTextView;
    private TextView payMoneyDetailTextView;
    private Button payMoneyButton;
    // 需要支付金额
    private Double payOrderMoney;
    private Long payOrderId;
    /**
     * Decides where a successful balance payment goes: 0 opens the current orders screen, 1 opens
     * the history screen, and any other value stays on this page.
     */
    private int tagType;
    /**
     * Set by the profile callback and null until the first successful response; the balance check
     * in onClick reads it.
     */
    private Member member;
    // 优惠券点击view
    private List<View> onclickViews = null;
    /**
     * Holds "ZFB", CASH_PAY or "sign", as set by the radio listener; "ZFB" takes the Alipay branch
     * and the other values go to payMoney as payType.
     */
    private String PayType = CASH_PAY;
    /**
     * True while the coupon list is visible; it starts true, so the first tap on the toggle hides
     * the list.
     */
    private boolean isOpen = true;
    // 支付使用的优惠券ID
    private Long payCouponId = null;
    // 支付优惠券金额
    private Double payCouponMoney = null;
    
    /**
     * Created during activity construction, so it runs on the main thread; only message 0, sent
     * after the coupon list loads, is acted on.
     */
    Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initUI(CarHousePayPageActivity.this, coupons);
				// Three loaded coupons, for example, give "（3张）".
				couponAmountTextView.setText("（" + coupons.size() + "张）");
				break;
			}
			return true;
		}
	});
    
    private static final int ZFB = 1; //支付宝支付
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Parsed before the switch for every message, so any message posted here must carry a
			// String in obj.
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case ZFB:
				if (resultObj.resultStatus.equals("9000")) {
					Toast.makeText(CarHousePayPageActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent rechargeIntent = new Intent();
					rechargeIntent.setClass(CarHousePayPageActivity.this, HistoryOrderActivity.class);
					CarHousePayPageActivity.this.startActivity(rechargeIntent);
					CarHousePayPageActivity.this.finish();
				} else if(resultObj.resultStatus.equals("4000")){
					Toast.makeText(CarHousePayPageActivity.this, "系统异常",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4001")){
					Toast.makeText(CarHousePayPageActivity.this, "数据格式不正确",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4003")){
					Toast.makeText(CarHousePayPageActivity.this, "您绑定的支付宝账户被冻结或不允许支付",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4004")){
					Toast.makeText(CarHousePayPageActivity.this, "您已解除绑定",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4005")){
					Toast.makeText(CarHousePayPageActivity.this, "绑定失败或没有绑定",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4006")){
					Toast.makeText(CarHousePayPageActivity.this, "订单支付失败",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("4010")){
					Toast.makeText(CarHousePayPageActivity.this, "请重新绑定账户",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("6000")){
					Toast.makeText(CarHousePayPageActivity.this, "支付服务正在进行升级操作",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("6001")){
					Toast.makeText(CarHousePayPageActivity.this, "您取消了支付操作",
							Toast.LENGTH_SHORT).show();
				} else if(resultObj.resultStatus.equals("7001")){
					Toast.makeText(CarHousePayPageActivity.this, "网页支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_house_pay_page);
		
        // Missing extras fall back to an order id of 0, an amount of 0.0 and a tagType of 0.
        payOrderId = getIntent().getLongExtra("orderId", 0L);
        payOrderMoney = getIntent().getDoubleExtra("totalCost", 0D);
        tagType = getIntent().getIntExtra("tagType", 0);
		
		carPayCouponButton = (ImageButton) findViewById(R.id.car_pay_coupon);
		carPayCouponButton.setOnClickListener(this);
		hListView = (HorizontalListView) findViewById(R.id.coupons_list);
		payMoneyButton = (Button) findViewById(R.id.pay_money_btn);
		payMoneyButton.setOnClickListener(this);
		couponAmountTextView = (TextView) findViewById(R.id.coupon_amount_can_pay);
		payMoneyDetailTextView = (TextView) findViewById(R.id.pay_money_detail);
		// An amount of 25.5 is shown as "25.5元", using Double's own text form.
		payMoneyDetailTextView.setText(payOrderMoney + "元");
		onclickViews = new ArrayList<View>();
		
		payTypeChoice = (RadioGroup) findViewById(R.id.pay_type_choice);
		final RadioButton payTypeButton01 = (RadioButton) findViewById(R.id.pay_type_choice_01);
        
        final RadioButton payTypeButton02 = (RadioButton) findViewById(R.id.pay_type_choice_02);
        final RadioButton payTypeButton03 = (RadioButton) findViewById(R.id.pay_type_choice_03);
        
        // PayType keeps its CASH_PAY default until this listener first fires.
        payTypeChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkID) {
                if(checkID == payTypeButton01.getId()) {
                    PayType = "ZFB";
                } else if(checkID == payTypeButton02.getId()) {
                    PayType = CASH_PAY;
                } else if(checkID == payTypeButton03.getId()) {
                    PayType = "sign";
                }
                
            }
        });
		
	}

	@Override
	protected void onStart() {
		// Profile and coupons are fetched again on every start, for example after returning from
		// another screen, so the balance and the coupon list stay current.
		super.onStart();
		onLoadMemberInfo(handler, getApplicationContext());
		loadMyCouponsForPay();
	}

	/**
	 * Sends a signed GET to "myprofile". On result 0 it replaces the stored Member rows with the
	 * parsed "user" object, sets member, and then sends message 201 to the handler passed in.
	 */
	protected void onLoadMemberInfo(final Handler handler, Context contxt) {
		String phone = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("myprofile");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// The token is computed from phone and appKey only, because it is taken before the token
		// pair itself is appended.
		String token = SecurityUtils.getToken(params);
		params.add(new BasicNameValuePair("token", token));

		// 获取用户信息
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse resp) {
				int code = resp.getStatusLine().getStatusCode();
				try {
					if (code == 200) {
						String json = IoUtils.readInputStream(resp.getEntity()
								.getContent());
						JSONObject jo = new JSONObject(json);
						// A non-200 status or a nonzero result leaves member as it was, which may
						// still be null.
						if (jo.optInt("result") == 0) {
							JSONObject data = jo.optJSONObject("user");
							try {
								// 先清除表
								DBHelper.getInstance().getmDbUtils()
										.deleteAll(Member.class);
								// 保存最新用户信息
								member = GsonHelper.jsonToObject(data.toString(),
										Member.class);
								Member dbM = DBHelper
										.getInstance()
										.findFirst(
												Selector.from(Member.class)
														.where("memberID", "=",
																member.memberID));
								if (dbM == null) {
									DBHelper.getInstance().getmDbUtils()
											.save(member);
								} else {
									// xutils 通过id来更新
									member.id = dbM.id;
									DBHelper.getInstance().getmDbUtils()
											.saveOrUpdate(member);
								}
								Message message = handler.obtainMessage();
								message.what = 201;
								message.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Transport failures give no feedback and leave member unchanged.
			@Override
			public void onExcepiont(Exception e) {
			}

		});
	}

	/**
	 * Returns null until a profile response has been handled successfully.
	 */
	protected Member getCurrentMember() {
		return member;
	}
	/**
	 * Builds a fresh adapter over the given list each time it is called, rather than updating the
	 * existing one.
	 */
	public void initUI(Context context, List<PayCoupons> coupons) { 
			hListView = (HorizontalListView) findViewById(R.id.coupons_list);
			hListViewAdapter = new HorizontalListViewAdapter(context, coupons);
	        hListView.setAdapter(hListViewAdapter);
	        hListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载用户优惠券信息 让用户选择
	 */
	private void loadMyCouponsForPay() {
		// Unlike the profile and payment requests, this GET carries no token, only phone and
		// appKey.
		String phoneNumber = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("listValidCouponsPost");
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phoneNumber));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));

		// 发送网络请求
		HttpSender.me().httpGet(url, params, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse resp) {
				int code = resp.getStatusLine().getStatusCode();
				try {
					if (code == 200) {
						String content = IoUtils.readInputStream(resp
								.getEntity().getContent());
						com.litesuits.http.data.Json json = com.litesuits.http.data.Json.get();
						// The body is mapped onto ApiResult with the litesuits Json helper; result
						// 0 means the coupon list is present.
						ApiResult result = json.toObject(content, ApiResult.class);
						if (result.result == 0) {// 获取优惠卷成功
							List<PayCoupons> temp = new LinkedList<PayCoupons>();
							// 获取所有优惠卷信息
							JsonArray jsonArray = result.coupons.getAsJsonArray();
							if (jsonArray != null && !(jsonArray.isJsonNull())) {
								for (JsonElement je : jsonArray) {
									PayCoupons payCoupons = Json.get().toObject(je.toString(), PayCoupons.class);
									temp.add(payCoupons);
								}
							}
							//赋值
							coupons = temp;
							// The UI update is routed through handler, which runs on the main
							// thread that created it.
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onExcepiont(Exception e) {
			}

		});
	}
	
	
	/**
	 * 返回按钮点击事件
	 * 
	 * @param view
	 */
	public void backAction(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		System.out.println("onclick carhouse pay activity");
		if (v == carPayCouponButton) {
			// Hiding the list keeps the chosen coupon. Only reopening it clears payCouponId and
			// payCouponMoney and reloads the coupons, so a coupon has to be picked again.
			if (isOpen) {
				isOpen = false;
				carPayCouponButton.setImageResource(R.drawable.car_pay_add);
				hListView.setVisibility(View.GONE);
			} else {
				isOpen = true;
				loadMyCouponsForPay();
				payCouponId = null;
				payCouponMoney = null;
				carPayCouponButton.setImageResource(R.drawable.car_pay_reduction);
				hListView.setVisibility(View.VISIBLE);
			}
		} else if (v == payMoneyButton) {
			// Alipay skips the balance check entirely.
			if (PayType.equals("ZFB")) {
				System.out.println("onclick carhouse pay activity  ZFB");
				PayMoneyZFB();
			} else {
				System.out.println("onclick carhouse pay activity  " + PayType);
				
				// Both "balance" and "sign" need a loaded member whose balance is at least the
				// full amount. For example, "30" against 25.5 passes, while "20" or a blank
				// balance gets the insufficient-balance toast. The coupon discount is not
				// subtracted here.
				if (getCurrentMember() == null) {
					Toast.makeText(this, "当前客户余额不足", Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(getCurrentMember().balance)
						|| Double.parseDouble(getCurrentMember().balance) < payOrderMoney) {
					Toast.makeText(this, "当前客户余额不足", Toast.LENGTH_SHORT).show();
				} else {
					payMoney();		
				}		
			}
		}
	}
	/**
	 * 支付
	 */
	private void payMoney() {
		String phone = PreferenceUtils.getString("phone", "");
		String url = HttpSender.getTargetV1URL("payOrder");
		List<NameValuePair> pairs = new LinkedList<NameValuePair>();
		pairs.add(new BasicNameValuePair("phone", phone));
		pairs.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		String token = SecurityUtils.getToken(pairs);
		pairs.add(new BasicNameValuePair("token", token));
		// The order fields are added after the token, so they are not part of its input.
		pairs.add(new BasicNameValuePair("orderId", String.valueOf(payOrderId)));
		pairs.add(new BasicNameValuePair("payType", PayType));
		pairs.add(new BasicNameValuePair("totalCost", String.valueOf(payOrderMoney)));
		if (payCouponId != null) {
			pairs.add(new BasicNameValuePair("couponId", String.valueOf(payCouponId)));
		}

		HttpSender.me().httpPost(url, pairs, new HttpSender.HttpCallback() {

			@Override
			public void onResponse(HttpResponse resp) {
				int code = resp.getStatusLine().getStatusCode();
				try {
					if (code == 200) {
						
						String json = IoUtils.readInputStream(resp.getEntity().getContent());
						JSONObject jo = new JSONObject(json);
						System.out.println("onclick carhouse pay result:  " + jo.optInt("result"));
						if (jo.optInt("result") == 0) {
							
							Toast.makeText(CarHousePayPageActivity.this, "下单成功",Toast.LENGTH_SHORT).show();
							if (tagType == 0) {
								Intent rechargeIntent = new Intent();
								rechargeIntent.setClass(CarHousePayPageActivity.this, CurrentOrderActivity.class);
								CarHousePayPageActivity.this.startActivity(rechargeIntent);
								CarHousePayPageActivity.this.finish();
							} else if (tagType == 1) {
								Intent rechargeIntent = new Intent();
								rechargeIntent.setClass(CarHousePayPageActivity.this, HistoryOrderActivity.class);
								CarHousePayPageActivity.this.startActivity(rechargeIntent);
								CarHousePayPageActivity.this.finish();
							}
							
						}else if (jo.optInt("result") == -5) {
							Toast.makeText(CarHousePayPageActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
							PreferenceUtils.putBoolean("login", false);
							PreferenceUtils.putBoolean("isAgreed", false);
							AppManager.getAppManager().finishAllActivity();
						}else {
							Toast.makeText(CarHousePayPageActivity.this, jo.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onExcepiont(Exception e) {
				Toast.makeText(CarHousePayPageActivity.this, "失败" + e.getMessage()+e.getCause(), Toast.LENGTH_SHORT).show();
			}

		});
	}
	/**
	 * Asks for confirmation first, showing the amount less the chosen coupon. On confirmation it
	 * posts to "alipay/prepayOrder", and a result of 0 supplies the order string in "url" that is
	 * handed to PayTask.
	 */
	private void PayMoneyZFB(){
		final String phone = PreferenceUtils.getString("phone", "");
		String payMoney = String.valueOf(payOrderMoney);
		if (payOrderMoney != null && payCouponMoney != null) {
			// The subtraction applies only when both values are present; 50.0 with a 10.0 coupon
			// shows "40.0", and with no coupon the full 50.0 is shown.
			payMoney = String.valueOf(payOrderMoney - payCouponMoney);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认");
		builder.setMessage("你确认要使用支付宝支付：" + payMoney + "元吗?");
		// A null listener means this button only closes the dialog.
		builder.setNeutralButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog cannot be cancelled, so both callbacks dismiss it first.
				final ProgressDialog dialog2 = ProgressDialog.show(
						CarHousePayPageActivity.this, null, "支付中...", true, false);
				String url = HttpSender.getTargetV1URL("alipay/prepayOrder");
				List<NameValuePair> pairs = new LinkedList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
				String token = SecurityUtils.getToken(pairs);
				pairs.add(new BasicNameValuePair("token", token));
				pairs.add(new BasicNameValuePair("orderId", String.valueOf(payOrderId)));
				pairs.add(new BasicNameValuePair("totalCost", String.valueOf(payOrderMoney)));
				if (payCouponId != null) {
					pairs.add(new BasicNameValuePair("couponId", String.valueOf(payCouponId)));
				}
				pairs.add(new BasicNameValuePair("deviceType", "android"));
				HttpSender.me().httpPost(url, pairs, new HttpSender.HttpCallback() {

					@Override
					public void onResponse(HttpResponse resp) {
						// Dismissed before the status check, so a non-200 reply still removes the
						// spinner, although it shows no message.
						dialog2.dismiss();
						InputStream in = null;
						int code = resp.getStatusLine().getStatusCode();
						if (code == 200) {
							try {
								String json = IoUtils.readInputStream(resp
										.getEntity().getContent());
								JSONObject jo = new JSONObject(json);
								if (jo.optInt("result") == 0) {
									// getString throws when "url" is missing, which leads to the
									// catch block and the "支付失败" toast.
									final String order = jo.getString("url");
									// PayTask.pay blocks until the Alipay flow ends, so it runs on
									// its own thread and its result is posted to mHandler with
									// what set to ZFB.
									new Thread() {
										public void run() {
											// 调用支付接口
											PayTask alipay = new PayTask(
													CarHousePayPageActivity.this);
											String result = alipay.pay(order);
											Message msg = new Message();
											msg.what = ZFB;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									}.start();
								} else {
									Log.d(getClass().getName() + "#PayMoneyZFB",
											"jo.optInt(result) :" + jo.optInt("result"));
									Toast.makeText(CarHousePayPageActivity.this, "支付失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.d(getClass().getName() + "#PayMoneyZFB","exception:" + e.toString());
								Toast.makeText(CarHousePayPageActivity.this, "支付失败",
										Toast.LENGTH_SHORT).show();
							} finally {
								IoUtils.close(in);
							}
						}
					}

					@Override
					public void onExcepiont(Exception e) {
						dialog2.dismiss();
						Log.d(getClass().getName() + "#PayMoneyZFB","onExcepiont:" + e.toString());
						Toast.makeText(CarHousePayPageActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		builder.show();
	}
	/**
	 * 优惠券数据适配器
	 */
	class HorizontalListViewAdapter extends BaseAdapter{
		  
        private Context mContext;  
        private LayoutInflater mInflater;  
        private List<PayCoupons> mCoupons;  
          
  
        public HorizontalListViewAdapter(Context context, List<PayCoupons> coupons){  
            mContext = context;  
            // Keeps the list reference it is given; getCount and getView read it directly.
            this.mCoupons = coupons;
            mInflater=(LayoutInflater)mContext.  
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);          
        }  
  
        @Override  
        public int getCount() {  
            return mCoupons.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
            // Returns the position rather than the coupon; getView reads mCoupons itself.
            return position;  
        }  
  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }  
  
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	ViewHolder holder = null;
  			// Recycled row views carry their ViewHolder in the tag, so the three TextViews are
  			// looked up only when a row is first inflated.
  			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_car_house_pay_coupons, null);
				holder.couponEndDate = (TextView) convertView.findViewById(R.id.pay_coupon_end_date);
				holder.couponAmount = (TextView) convertView.findViewById(R.id.pay_coupon_money);
				holder.couponCode = (TextView) convertView.findViewById(R.id.pay_coupon_code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
  			final PayCoupons coupon =  mCoupons.get(position);
  				holder.couponEndDate.setText("结束时间："+coupon.end);
  			// When a coupon's code is empty, the code TextView is left with whatever text it
  			// already had.
  			if (!TextUtils.isEmpty(coupon.code)) {
  				holder.couponCode.setText(coupon.code);
			}
  			// Any ".00" in the money's text form is removed before display.
  			String couponMoney = String.valueOf(coupon.money).replace(".00", "");
  			holder.couponAmount.setText(couponMoney);
  			// A new listener is set on each bind. A click resets every earlier row's background
  			// and the coupon fields, then records this coupon's id and money and highlights this
  			// row.
  			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onclickViews != null) {
						for (View view : onclickViews) {
							payCouponId = null;
							payCouponMoney = null;
							view.setBackgroundResource(R.drawable.car_pay_coupons_unonclick_bg);
						}
					}
					payCouponId = coupon.id;
					payCouponMoney = coupon.money;
					v.setBackgroundResource(R.drawable.car_pay_coupons_onclick_bg);
					onclickViews.add(v);
				}
			});
            return convertView;  
        }
        
      /**
       * Holds one row's three TextViews so a recycled view can be bound without new findViewById
       * calls.
       */
      class ViewHolder{
            TextView couponAmount;
            TextView couponCode;
            TextView couponEndDate;
        }
	}
}
