/*
 * Lists the coupons usable on the payment page, one row per coupon. Each row shows the end date,
 * the amount, and the coupon code, or the title when the code is empty. The list given to the
 * constructor is kept as the same reference, not copied, so getCount and getView always read it as
 * it currently stands.
 */
package com.quatetro.vehicleclient.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.PayCoupons;

import java.util.List;

/**
 * 支付页可用优惠券列表
 */
public class CouponAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PayCoupons> coupons;

	public CouponAdapter(Context context, List<PayCoupons> coupons) {
		this.inflater = LayoutInflater.from(context);
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot rather than the coupon if
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when there is no recycled view; with a null parent, the
			// layout params on the row's root element are not applied.
			convertView = inflater.inflate(R.layout.item_car_house_pay_coupons, null);
		}
		// The amount text has every ".00" substring removed, so "20.00" shows as "20", while any
		// other form is shown unchanged.
		PayCoupons coupon = coupons.get(position);
		((TextView) convertView.findViewById(R.id.pay_coupon_end_date)).setText("结束时间：" + coupon.end);
		((TextView) convertView.findViewById(R.id.pay_coupon_money)).setText(String.valueOf(coupon.money).replace(".00", ""));
		((TextView) convertView.findViewById(R.id.pay_coupon_code)).setText(TextUtils.isEmpty(coupon.code) ? coupon.title : coupon.code);
		return convertView;
	}
}
