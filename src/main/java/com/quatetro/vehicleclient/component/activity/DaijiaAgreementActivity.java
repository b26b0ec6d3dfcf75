/*
 * Shows the designated-driving service agreement as a fixed layout; the back button simply
 * finishes the activity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

/**
 * 代驾服务协议
 */
public class DaijiaAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daijia_agreement);
	}

	public void backAction(View view) {
		finish();
	}
}
