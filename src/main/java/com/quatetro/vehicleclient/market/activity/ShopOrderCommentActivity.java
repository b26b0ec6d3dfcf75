/*
 * Shows an order-comment screen with a rating bar, a text field, three comment buttons and a
 * publish button. onCreate inflates the layout and then wires the listeners. The rating bar's
 * listener keeps the latest rating in a field. Tapping publish, or calling backAction, closes the
 * activity.
 */
package com.quatetro.vehicleclient.market.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.ui.base.BaseActivity;

public class ShopOrderCommentActivity extends BaseActivity implements View.OnClickListener{
	private RatingBar reBar;
	private float level;

	private Button btn_com1, btn_com2, btn_com3;
	private EditText et_conten;
	private Button btn_com_publish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_comment);
		initRatingBar();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout and returns
	 * null before it, which would make the setOnClickListener calls throw.
	 */
	private void initRatingBar(){
		et_conten = (EditText) findViewById(R.id.et_comment_con);
		btn_com1 = (Button) findViewById(R.id.btn_comment1);
		btn_com1.setOnClickListener(this);
		btn_com2 = (Button) findViewById(R.id.btn_comment2);
		btn_com2.setOnClickListener(this);
		btn_com3 = (Button) findViewById(R.id.btn_comment3);
		btn_com3.setOnClickListener(this);
		
		btn_com_publish = (Button) findViewById(R.id.btn_comment_publish);
		btn_com_publish.setOnClickListener(this);
		reBar = (RatingBar) findViewById(R.id.app_ratingbar);
		reBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Records every reported rating regardless of fromUser, so level stays 0 until the
				// first change and then holds the bar's latest value.
				level = rating;
			}
		});
	}
	/**
	 * The public signature with one View parameter matches what an XML onClick attribute requires.
	 */
	public void backAction(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_comment_publish:
			commentPublish();
			break;
		}
	}

	public void commentPublish() {
		finish();
	}
	
}
