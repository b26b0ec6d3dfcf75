/*
 * Reuses the registration coupon screen and only replaces its title. It shows the coupon's own
 * title when that is non-empty, and otherwise "赠送" + service tag + "劵". Without a coupon extra,
 * the parent's title stays.
 */
package com.quatetro.vehicleclient.component.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.MyCoupon;

/**
 * 赠送得到的优惠券详情（与注册所得的优惠券同一界面，标题不同）
 */
public class CouponItemByGiveActivity extends CouponItemByRegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyCoupon coupon = (MyCoupon) getIntent().getSerializableExtra("coupon");
		if (coupon != null) {
			((TextView) findViewById(R.id.tv_coupon_register_title)).setText(TextUtils.isEmpty(coupon.getTitle())
					? "赠送" + coupon.getServicetag() + "劵" : coupon.getTitle());
		}
	}
}
