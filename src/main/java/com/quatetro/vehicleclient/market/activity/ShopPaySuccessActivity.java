/*
 * Confirms an order or a payment, showing the service type and payment type from the intent. It
 * offers two ways out: view the order, or return to the existing main screen.
 */
package com.quatetro.vehicleclient.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.MainActivity;
import com.quatetro.vehicleclient.component.activity.MyDetailActivity;
import com.quatetro.vehicleclient.component.activity.MyShopItemDetailActivity;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

/**
 * 下单/支付成功：显示服务类型和支付方式，可查看订单或返回首页
 */
public class ShopPaySuccessActivity extends BaseActivity {

	private String sType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pay_success);
		sType = getIntent().getStringExtra("sType");
		String payType = getIntent().getStringExtra("payType");
		((TextView) findViewById(R.id.tv_pay_success_result)).setText("未付款".equals(payType) ? "下单成功" : "支付成功");
		((TextView) findViewById(R.id.tv_pay_success_type)).setText("服务类型：" + sType);
		((TextView) findViewById(R.id.tv_pay_success_paytype)).setText("支付方式：" + payType);
	}

	public void viewOrder(View view) {
		// Shop purchases ("商品购物") open the shop-item detail; every other service type opens the
		// service detail.
		startActivity(new Intent(this, "商品购物".equals(sType) ? MyShopItemDetailActivity.class : MyDetailActivity.class));
		finish();
	}

	public void backHome(View view) {
		// CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity: activities above it
		// are finished instead of a new main screen being created.
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	public void backAction(View view) {
		finish();
	}
}
