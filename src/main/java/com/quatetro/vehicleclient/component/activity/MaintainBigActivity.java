/*
 * Shows a detail screen titled from the "type" intent extra and routes taps from its panels. The
 * activity itself is the single click listener for every panel and dispatches on view id. Each of
 * the three image panels opens MaintainInfoBoxActivity, and the order button opens
 * MaintainBigPushActivity. carBtn is registered too but has no case, so its taps reach default and
 * do nothing.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

public class MaintainBigActivity extends BaseActivity implements View.OnClickListener{

	private String title;
	private LinearLayout imgLayout1;
	private LinearLayout imgLayout2;
	private LinearLayout imgLayout3;
	private LinearLayout orderBtn;
	
	private TextView big_title;
	
	private LinearLayout carBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_big);
		// Read before initView, which writes it into the title view.
		title = getIntent().getStringExtra("type");
		initView();
	}

	private void initView(){
		big_title=(TextView) findViewById(R.id.maintain_big_title);
		big_title.setText(title);
		
		carBtn=(LinearLayout) findViewById(R.id.maintain_big_car);
		carBtn.setOnClickListener(this);
		
		orderBtn = (LinearLayout) findViewById(R.id.maintain_big_btn);
		orderBtn.setOnClickListener(this);
		
		
		imgLayout1=(LinearLayout) findViewById(R.id.maintain_big_img1);
		imgLayout1.setOnClickListener(this);
		
		imgLayout2=(LinearLayout) findViewById(R.id.maintain_big_img2);
		imgLayout2.setOnClickListener(this);
		
		imgLayout3=(LinearLayout) findViewById(R.id.maintain_big_img3);
		imgLayout3.setOnClickListener(this);
	}
	
	/**
	 * Closes this screen, returning to whichever activity started it.
	 */
	public void backAction(View view) {
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.maintain_big_img1:
			// All three image cases start the same activity without extras, so the target cannot
			// tell which image was tapped.
			Intent img1=new Intent(MaintainBigActivity.this,MaintainInfoBoxActivity.class);
			startActivity(img1);
			break;
		case R.id.maintain_big_img2:
			Intent img2=new Intent(MaintainBigActivity.this,MaintainInfoBoxActivity.class);
			startActivity(img2);
			break;
		case R.id.maintain_big_img3:
			Intent img3=new Intent(MaintainBigActivity.this,MaintainInfoBoxActivity.class);
			startActivity(img3);
			break;
		case R.id.maintain_big_btn:
			Intent intent=new Intent(MaintainBigActivity.this,MaintainBigPushActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
