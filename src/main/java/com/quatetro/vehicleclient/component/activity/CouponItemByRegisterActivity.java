/*
 * Shows one coupon passed in the launching Intent under "coupon": its amount, end time, a title, a
 * type label taken from its service tag, and an order button whose text and clickability depend on
 * its status. Once the window has focus and views are measured, the amount block is lifted by half
 * the height of the white block. Pressing the button sets the "fromCoupon" preference flag and
 * then opens MainActivity.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.MyCoupon;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;

public class CouponItemByRegisterActivity extends BaseActivity implements View.OnClickListener {

	
	private LinearLayout liLayout;
	private RelativeLayout reLayout;
	private Button Btn_Order;
	
	private TextView Tv_Money;
	private TextView Tv_Time;
	private TextView Tv_Title;
	private TextView Tv_Type;
	private MyCoupon coupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon_item_register);
		// May be null if the extra is missing; every view update below is skipped in that case.
		coupon = (MyCoupon)getIntent().getSerializableExtra("coupon");
		liLayout = (LinearLayout) this.findViewById(R.id.layout_coupon_white);
		reLayout = (RelativeLayout) this.findViewById(R.id.layout_coupon_money);
		
		Tv_Money = (TextView) this.findViewById(R.id.tv_coupon_register_money);
		Tv_Time = (TextView) this.findViewById(R.id.tv_coupon_register_time);
		Tv_Title = (TextView) this.findViewById(R.id.tv_coupon_register_title);
		Tv_Type = (TextView) this.findViewById(R.id.tv_coupon_register_type);
		
		Btn_Order = (Button) this.findViewById(R.id.btn_coupon_register);
		Btn_Order.setOnClickListener(this);
		
		if(coupon != null){
			Tv_Money.setText(coupon.getMoney());
			Tv_Time.setText(coupon.getEnd());
			// The title is only set when the group tag is exactly empty; any other value, null
			// included, keeps the layout's default title.
			if("".equals(coupon.getGrouptag())){
				Tv_Title.setText("免费"+coupon.getServicetag()+"劵");
			}
			if(coupon.getServicetag().equals("上门洗车")){
				Tv_Type.setText("洗车劵");
			}
			if(coupon.getServicetag().equals("一键代驾")){
				Tv_Type.setText("代驾劵");
			}
			if(coupon.getServicetag().equals("车内精护")){
				Tv_Type.setText("精护劵");
			}
			if(coupon.getServicetag().equals("车内镀膜")){
				Tv_Type.setText("镀膜劵");
			}
			if(coupon.getServicetag().equals("预约保养")){
				Tv_Type.setText("保养劵");
			}
			if(coupon.getServicetag().equals("一键理赔")){
				Tv_Type.setText("理赔劵");
			}
			if(coupon.getServicetag().equals("车险团购")){
				Tv_Type.setText("车险劵");
			}
			
			// Statuses 2, 3 and 4 disable the button, 1 enables it, and any other status leaves
			// the button as the layout defines it.
			if(coupon.getStatus() == 2 || coupon.getStatus() == 3 || coupon.getStatus() == 4){
				Btn_Order.setText("该劵不可使用");
				Btn_Order.setClickable(false);
			}else if(coupon.getStatus() == 1){
				Btn_Order.setText("返回首页下单使用");
				Btn_Order.setClickable(true);
			}
		}
		
		
		
	}
	
	public void backActivity(View view)
	{
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Read here rather than in onCreate because heights are only measured after layout; this
		// runs on each focus change. For example, a height of 200 gives a bottom margin of 100.
		int high = liLayout.getHeight();
		RelativeLayout.LayoutParams params;
		params = (RelativeLayout.LayoutParams) reLayout.getLayoutParams();
		params.setMargins(0, 0, 0, high / 2);
		reLayout.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_coupon_register:
			Intent iMain = new Intent(this,MainActivity.class);
			// Written before startActivity so the flag is already stored when MainActivity starts.
			PreferenceUtils.putBoolean("fromCoupon", true);
			startActivity(iMain);
			break;
		
		}
	}
}
