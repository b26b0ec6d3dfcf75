/*
 * Shows one history order passed in the order intent extra and lets the user go on to evaluate its
 * driver. Orders without a driverId show a service type and finish time, with the driver, address
 * and time rows hidden; orders with a driver get those rows filled and an acceptance label. The
 * evaluate button is wired only for driver orders not yet rated, and opening the evaluation screen
 * closes this one.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.Order;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class HistoryOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView orderNumberTextView, consumptionTextView,
			seriviceDriverTextView, fromplaceTextView, toplaceTextView,
			appointTimeTextView, evaluationTextView;
	private TextView serving_tagetype;
	private TextView serving_finishtime;
	/**
	 * Taken from the order extra set by the history list and forwarded unchanged to the evaluation
	 * screen.
	 */
	private Order order;
	private Button evaButton;
	/**
	 * Hidden together for orders without a driver.
	 */
	private RelativeLayout rl1, rl2, rl3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history_detail);
		AppManager.getAppManager().addActivity(this);
		serving_tagetype = (TextView) findViewById(R.id.serving_tagetype);
		serving_finishtime = (TextView) findViewById(R.id.serving_finishtime);
		orderNumberTextView = (TextView) findViewById(R.id.order_number);
		consumptionTextView = (TextView) findViewById(R.id.consumption_detail);
		seriviceDriverTextView = (TextView) findViewById(R.id.serving_driver_name);
		fromplaceTextView = (TextView) findViewById(R.id.appointment_address_detail);
		toplaceTextView = (TextView) findViewById(R.id.destination_detail);
		appointTimeTextView = (TextView) findViewById(R.id.appointment_time_detail);
		evaluationTextView = (TextView) findViewById(R.id.evaluation_detail);
		evaButton = (Button) findViewById(R.id.history_eva_btn);
		rl1 = (RelativeLayout) findViewById(R.id.serving_hist_1);
		rl2 = (RelativeLayout) findViewById(R.id.serving_hist_2);
		rl3 = (RelativeLayout) findViewById(R.id.serving_hist_3);
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");
		// Hidden for rated orders or those without a driver; the click listener is attached only
		// when the button stays visible.
		if (order.rate || order.driverId == null) {
			evaButton.setVisibility(View.GONE);
		} else {
			evaButton.setOnClickListener(this);
		}
		orderNumberTextView.setText("订单号：  " + order.orderNo);
		consumptionTextView.setText(order.totalCost + "");
		// A null driverId marks an order with no driver, for which the driver, address and time
		// rows are hidden.
		if (order.driverId == null) {
			serving_tagetype.setText("服务类型:" + order.tagName);
			serving_finishtime.setText("完成时间:" + order.finishTime);
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
		} else {
			// Empty strings leave whatever text the layout defines instead of blanking the field.
			if (!TextUtils.isEmpty(order.driverName)) {
				seriviceDriverTextView.setText(order.driverName);
			}
			if (!TextUtils.isEmpty(order.bookAddress)) {
				fromplaceTextView.setText(order.bookAddress);
			}
			if (!TextUtils.isEmpty(order.targetAddress)) {
				toplaceTextView.setText(order.targetAddress);
			}
			appointTimeTextView.setText(order.bookTime);
			// Same acceptance labels and colours as the history list rows use.
			if (order.rate) {
				evaluationTextView.setText("已验收");
				evaluationTextView
						.setTextColor(getResources().getColor(R.color.evaed));
			} else {
				evaluationTextView.setText("未验收");
				evaluationTextView.setTextColor(getResources().getColor(
						R.color.uneva));
			}
		}
	}

	public void backAction(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_eva_btn:
			Intent intent = new Intent();
			intent.setClass(this, EvaluationDriverActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			// Closing this screen means back from the evaluation screen returns to the history
			// list, whose onStart reloads the orders.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryOrderDetailScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryOrderDetailScreen");
		MobclickAgent.onPause(this);
	}
}
