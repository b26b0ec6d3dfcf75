/*
 * Renders each coupon as a list row and opens a detail screen when the row is tapped. Rows are
 * recycled: the child views are looked up once at inflation, kept in a ViewHolder stored as the
 * row's tag, and refilled from the inherited data list on every call. The same group-tag test
 * decides both the code label's format and which of the two detail activities opens.
 */
package com.quatetro.vehicleclient.component.activity.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.CouponItemByGiveActivity;
import com.quatetro.vehicleclient.component.activity.CouponItemByRegisterActivity;
import com.quatetro.vehicleclient.model.database.MyCoupon;

public class MyCouponAdapter extends MyBaseAdapter<MyCoupon> {

	/**
	 * Kept so the bind and click code can resolve string resources and start activities.
	 */
	private Context context;
	
	public MyCouponAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row needs findViewById. A recycled row already carries its
		// holder in the tag, so the getTag call below works on both paths.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coupon, null);
			ViewHolder holder = new ViewHolder();
			holder.couponTitle = (TextView) convertView
					.findViewById(R.id.coupon_title);
			holder.couponStartDate = (TextView) convertView
					.findViewById(R.id.coupon_start_date);
			holder.couponEndDate = (TextView) convertView
					.findViewById(R.id.coupon_end_date);
			holder.couponState = (ImageView) convertView
					.findViewById(R.id.coupon_state);
			holder.couponAmount = (TextView) convertView.findViewById(R.id.coupon_amount);
			holder.couponCode = (TextView)convertView.findViewById(R.id.coupon_code);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final MyCoupon coupon = data.get(position);
		// An empty or null title falls back to the app name followed by a fixed coupon suffix.
		if(!TextUtils.isEmpty(coupon.getTitle())){
			holder.couponTitle.setText(coupon.getTitle());
		}else{			
			holder.couponTitle.setText(context.getResources().getString(R.string.app_name)+"优惠券");
		}
		holder.couponStartDate.setText("开始时间："+coupon.getStart());
		holder.couponEndDate.setText("结束时间："+coupon.getEnd());
		// The code label is set only when the coupon has a code. It shows the service tag, plus a
		// bracketed group tag when a non-empty group tag exists.
		if(!TextUtils.isEmpty(coupon.getCode())){
			if(coupon.getGrouptag()!=null&&!"".equals(coupon.getGrouptag())){
				holder.couponCode.setText(coupon.getServicetag()+"劵"+"【"+coupon.getGrouptag()+"】");
			}else{
				holder.couponCode.setText(coupon.getServicetag());
			}
		}
		if(!TextUtils.isEmpty(coupon.getMoney())){
			// Every ".00" occurrence is removed, so "12.00" shows as "12" while "12.50" stays as
			// it is.
			String couponMoney = coupon.getMoney().replace(".00", "");
			holder.couponAmount.setText(couponMoney);
		}
		// Status 1 hides the badge, and statuses 2, 3 and 4 each show their own drawable. The
		// visibility is set explicitly each time because a recycled row may still show the
		// previous coupon's badge.
		if (coupon.getStatus() == 1) {
			// 未使用
			holder.couponState.setVisibility(View.GONE);
		} else if (coupon.getStatus() == 2) {
			// 已使用
			holder.couponState.setVisibility(View.VISIBLE);
			holder.couponState.setImageResource(R.drawable.coupon_used);
		} else if (coupon.getStatus() == 3) {
			// 已过期
			holder.couponState.setVisibility(View.VISIBLE);
			holder.couponState.setImageResource(R.drawable.coupon_overdue);
		} else if (coupon.getStatus() == 4){
			//停用
			holder.couponState.setVisibility(View.VISIBLE);
			holder.couponState.setImageResource(R.drawable.coupon_block);
		}
		// The listener is set again on every bind so that it captures this position's final coupon
		// rather than the one the recycled row last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The coupon goes under the "coupon" extra. A non-empty group tag opens the
				// give-type detail screen, and any other coupon opens the register-type one.
				if(coupon.getGrouptag()!=null&&!"".equals(coupon.getGrouptag())){					
					Intent intent = new Intent(context,CouponItemByGiveActivity.class);
					intent.putExtra("coupon", coupon);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,CouponItemByRegisterActivity.class);
					intent.putExtra("coupon", coupon);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView couponTitle;
		TextView couponStartDate;
		TextView couponEndDate;
		ImageView couponState;
		TextView couponAmount;
		TextView couponCode;
	}
}
