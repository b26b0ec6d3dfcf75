/*
 * Shows the details of one account record passed in by the screen that opens it. onCreate binds
 * the text views, registers the activity with AppManager and reads the record from the intent
 * extra. It then calls showRecord, which fills labels, values and the amount colour based on the
 * record type. onResume and onPause report page views and time spent to the analytics agent.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.control.manager.AppManager;
import com.quatetro.vehicleclient.model.database.AccountRecord;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的账户交易详情
 */
public class MyAccountDetailActivity extends BaseActivity{
	
	private TextView account_detail_number_title;
	private TextView account_detail_number;
	private TextView account_detail_type_title;
	private TextView account_detail_type;
	private TextView account_detail_amount_title;
	private TextView account_detail_amount;
	private TextView account_detail_time_title;
	private TextView account_detail_time;
	private TextView account_detail_balance;
	private TextView account_detail_memo;
	
	/**
	 * Set once in onCreate from the intent and read only by showRecord. Its recordType decides
	 * which set of labels is shown.
	 */
	private AccountRecord record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_detail);
		AppManager.getAppManager().addActivity(this);
		
		account_detail_number_title= (TextView) findViewById(R.id.account_detail_number_title);
		account_detail_number= (TextView) findViewById(R.id.account_detail_number);
		account_detail_type_title= (TextView) findViewById(R.id.account_detail_type_title);
		account_detail_type= (TextView) findViewById(R.id.account_detail_type);
		account_detail_amount_title= (TextView) findViewById(R.id.account_detail_amount_title);
		account_detail_amount= (TextView) findViewById(R.id.account_detail_amount);
		account_detail_time_title= (TextView) findViewById(R.id.account_detail_time_title);
		account_detail_time= (TextView) findViewById(R.id.account_detail_time);
		account_detail_balance= (TextView) findViewById(R.id.account_detail_balance);
		account_detail_memo= (TextView) findViewById(R.id.account_detail_memo);
		
		// The extra under the key "record" must hold an AccountRecord. Any other type makes the
		// cast fail, and showRecord reads the record without a null check.
		record = (AccountRecord) getIntent().getSerializableExtra("record");
		
		//显示交易详情
		showRecord();
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void backAction(View v){
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 显示交易详情
	 */
	private void showRecord(){
		// Only recordType 0 (payment) and 1 (recharge) are handled. Any other value leaves every
		// view with the text it has in the layout.
		if(record.recordType == 0){                 //交易记录
			account_detail_number_title.setText("订  单 号:");
			// A missing number shows the placeholder "无". The other empty fields below are set to
			// an empty string instead of keeping their layout text.
			if(!TextUtils.isEmpty(record.orderNo)){
				account_detail_number.setText(record.orderNo);
			}else{
				account_detail_number.setText("无");
			}
			
			account_detail_type_title.setText("支付方式：");
			if(!TextUtils.isEmpty(record.payType)){
				account_detail_type.setText(record.payType);
			}else{
				account_detail_type.setText("");
			}
			
			account_detail_amount_title.setText("支付金额：");
			// money is turned into text by appending an empty string, so it appears in its default
			// string form with no formatting. The colour marks it as a payment, while the recharge
			// branch uses dri_state.
			account_detail_amount.setText(record.money+"");
			account_detail_amount.setTextColor(getResources().getColor(R.color.uneva));
			
			account_detail_time_title.setText("支付时间：");
			if(!TextUtils.isEmpty(record.created)){
				account_detail_time.setText(record.created);
			}else{
				account_detail_time.setText("");
			}
			
			if(!TextUtils.isEmpty(record.balance)){
				account_detail_balance.setText(record.balance);
			}else{
				account_detail_balance.setText("");
			}
			if(!TextUtils.isEmpty(record.memo)){
				account_detail_memo.setText(record.memo);
			}else{
				account_detail_memo.setText("");
			}
			
		}else if(record.recordType == 1){           //充值记录
			// Recharge records show the serial number from followNo rather than orderNo. The rest
			// mirrors the payment branch, with recharge labels.
			account_detail_number_title.setText("流  水 号:");
			if(!TextUtils.isEmpty(record.followNo)){
				account_detail_number.setText(record.followNo);
			}else{
				account_detail_number.setText("无");
			}
			
			account_detail_type_title.setText("充值方式：");
			if(!TextUtils.isEmpty(record.payType)){
				account_detail_type.setText(record.payType);
			}else{
				account_detail_type.setText("");
			}
			
			account_detail_amount_title.setText("充值金额：");
			account_detail_amount.setText(record.money+"");
			account_detail_amount.setTextColor(getResources().getColor(R.color.dri_state));
			
			account_detail_time_title.setText("充值时间：");
			if(!TextUtils.isEmpty(record.created)){
				account_detail_time.setText(record.created);
			}else{
				account_detail_time.setText("");
			}
			
			if(!TextUtils.isEmpty(record.balance)){
				account_detail_balance.setText(record.balance);
			}else{
				account_detail_balance.setText("");
			}
			
			if(!TextUtils.isEmpty(record.memo)){
				account_detail_memo.setText(record.memo);
			}else{
				account_detail_memo.setText("");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with onPageEnd in onPause under the same page name, so the two
		// names must be changed together.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
