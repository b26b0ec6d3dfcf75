/*
 * Shows the fixed layout that explains the items in a maintenance package; the back button
 * finishes the activity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.view.View;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

/**
 * 保养套餐包含的项目说明
 */
public class MaintainInfoBoxActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_info_box);
	}

	public void backAction(View view) {
		finish();
	}
}
