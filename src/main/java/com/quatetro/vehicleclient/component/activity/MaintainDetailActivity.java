/*
 * Shows the title and description of a car-care service chosen by the "type" extra, with a button
 * that opens the nearby-car screen.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

/**
 * 汽车美容项目详情（手工打蜡、车内精洗），可查看附近车管家
 */
public class MaintainDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_detail);
		// Only the exact type "车内精洗" gets the interior-cleaning text; any other value, including
		// null, gets the waxing text.
		String type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.tv_maintain_detail_title)).setText(type);
		((TextView) findViewById(R.id.tv_maintain_detail_info)).setText("车内精洗".equals(type)
				? "对仪表台、座椅、车门内饰、地毯和顶棚进行深度清洁，去除污渍、异味和细菌，并护理真皮及塑料件。\n\n服务时长：约2小时"
				: "先彻底清洗车身，再由技师手工均匀上蜡并抛光，去除细微划痕和氧化层，在漆面形成保护膜。\n\n服务时长：约1.5小时");
	}

	public void findCar(View view) {
		startActivity(new Intent(this, MaintainInfoNearCarActivity.class));
	}

	public void backAction(View view) {
		finish();
	}
}
