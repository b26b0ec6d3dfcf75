/*
 * Places an immediate one-person booking at the saved address for the service type passed in
 * "orderServiceType". onCreate loads the address, coordinates and phone from preferences. order()
 * then validates the input, in order: phone, then login, then location. "上门洗车" goes to
 * ShopPayActivity to pay first, using the locally stored price. Every other type posts straight to
 * the oneKeyBook endpoint, and on success ShopPaySuccessActivity opens with payType "未付款".
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.helper.DBHelper;
import com.quatetro.vehicleclient.control.helper.HttpSender;
import com.quatetro.vehicleclient.market.activity.ShopPayActivity;
import com.quatetro.vehicleclient.market.activity.ShopPaySuccessActivity;
import com.quatetro.vehicleclient.model.database.MessagePayCash;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.DateFormatUtils;
import com.quatetro.vehicleclient.utils.IoUtils;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.quatetro.vehicleclient.utils.StringUtils;
import com.quatetro.vehicleclient.utils.ToastUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 一键下单：在所选位置立即预约一位车管家（上门洗车需先支付）
 */
public class OneKeyOrderActivity extends BaseActivity {

	private String type, address;
	/**
	 * -1 marks a coordinate that could not be found; order() refuses to book while either one
	 * equals it.
	 */
	private float lat, lng;
	private EditText etPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_key_order);
		type = getIntent().getStringExtra("orderServiceType");
		address = PreferenceUtils.getString("address", "");
		// Prefers the coordinates chosen for the order and falls back to the last known location,
		// then to -1.
		lat = PreferenceUtils.getFloat("orderLat", PreferenceUtils.getFloat("lat", -1));
		lng = PreferenceUtils.getFloat("orderLng", PreferenceUtils.getFloat("lng", -1));
		((TextView) findViewById(R.id.tv_onekey_title)).setText(type);
		((TextView) findViewById(R.id.tv_onekey_address)).setText("服务地址：" + address);
		etPhone = (EditText) findViewById(R.id.et_onekey_phone);
		// The booking phone starts as the order phone, else the account phone, and can be edited
		// before ordering.
		etPhone.setText(PreferenceUtils.getString("orderPhone", PreferenceUtils.getString("phone", "")));
	}

	public void order(View view) {
		String bookPhone = StringUtils.trimToEmpty(etPhone.getText().toString());
		if (bookPhone.length() == 0) {
			ToastUtil.showMessage(this, "请输入手机号");
			return;
		}
		// A user who is not logged in is sent to LoginActivity with the typed phone, and nothing
		// is booked.
		if (!PreferenceUtils.getBoolean("login", false)) {
			startActivity(new Intent(this, LoginActivity.class).putExtra("phoneNumber", bookPhone));
			return;
		}
		if (lat == -1 || lng == -1 || StringUtils.isBlank(address)) {
			ToastUtil.showMessage(this, "未获取到位置信息");
			return;
		}
		if ("上门洗车".equals(type)) {
			// The price comes from the locally stored MessagePayCash row whose sType matches; if
			// there is no row, shouldCash is "0".
			MessagePayCash cash = DBHelper.getInstance().findFirst(Selector.from(MessagePayCash.class).where("sType", "=", type));
			Intent intent = new Intent(this, ShopPayActivity.class);
			intent.putExtra("payFrom", ShopPayActivity.PayFromOneKey);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("address", address);
			intent.putExtra("type", type);
			intent.putExtra("num", 1);
			intent.putExtra("bookPhone", bookPhone);
			// Here the booking time is a formatted minute string, while the direct booking below
			// sends epoch milliseconds.
			intent.putExtra("time", DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
			intent.putExtra("shouldCash", cash == null ? "0" : cash.shouldPay + "");
			startActivity(intent);
			finish();
			return;
		}
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		// "phone" is the logged-in account while "bookPhone" is the contact typed for this order,
		// and the two may differ.
		params.add(new BasicNameValuePair("phone", PreferenceUtils.getString("phone", "")));
		params.add(new BasicNameValuePair("bookPhone", bookPhone));
		params.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
		params.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
		params.add(new BasicNameValuePair("bookTime", String.valueOf(System.currentTimeMillis())));
		params.add(new BasicNameValuePair("bookAddr", address));
		params.add(new BasicNameValuePair("staffNum", "1"));
		params.add(new BasicNameValuePair("sType", type));
		params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
		// This builds the same address as Constants.Url.URL_ORDER_ONEKEYBOOK.
		HttpSender.me().httpPost(HttpSender.getTargetV1URL("oneKeyBook"), params, new HttpSender.HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					JSONObject jo = new JSONObject(IoUtils.readInputStream(response.getEntity().getContent()));
					// A missing result reads as -1, so any reply without result 0 is treated as a
					// failure.
					int result = jo.optInt("result", -1);
					if (result == 0) {
						ToastUtil.showMessage(OneKeyOrderActivity.this, "下单成功");
						startActivity(new Intent(OneKeyOrderActivity.this, ShopPaySuccessActivity.class)
								.putExtra("sType", type).putExtra("payType", "未付款"));
						finish();
					} else {
						ToastUtil.showMessage(OneKeyOrderActivity.this,
								result == -29 ? "对不起，附近没有车管家受理您的订单" : jo.optString("message", "下单失败"));
					}
				} catch (Exception e) {
					ToastUtil.showMessage(OneKeyOrderActivity.this, "下单失败");
				}
			}

			@Override
			public void onExcepiont(Exception ex) {
				ToastUtil.showMessage(OneKeyOrderActivity.this, "网络异常");
			}
		});
	}

	public void backAction(View view) {
		finish();
	}
}
