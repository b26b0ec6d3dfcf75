/*
 * Shows the first-use service agreement; agreeing stores isAgreed and opens the main screen, while
 * declining just closes, leaving the flag unset.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

/**
 * 首次使用的服务协议：同意后进入首页
 */
public class ServiceAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
	}

	public void agree(View view) {
		PreferenceUtils.putBoolean("isAgreed", true);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	public void disagree(View view) {
		finish();
	}
}
