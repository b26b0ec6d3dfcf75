/*
 * Shows a bottom-anchored, screen-wide dialog that lists coupons in a ListView and lets the user
 * pick at most one. The constructor inflates the layout and hands it to the inner ViewHolder,
 * which binds the views, sets the title and attaches the tap handlers. Callers supply a
 * BaseAdapter through setAdapter and show or hide the empty-list tip. Row taps keep one
 * highlighted row and its adapter item, and the confirm and cancel buttons report that item, or
 * nothing, to the CouponListener held by the dialog.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.model.database.PayCoupons;

public class CouponDia extends Dialog {
	 /**
	  * Filled by init in the constructor; setFullScreen and the public setters read its views, so
	  * they rely on init having run first.
	  */
	 public ViewHolder holder = new ViewHolder();
	 private Context context;
	 private CouponListener listener = null;
	 /**
	  * Chains to the full form with an empty title and no listener, so button taps do nothing
	  * until setListener is called.
	  */
	 public CouponDia(Context context) {
        this(context, "",null);
	 }
	 public CouponDia(Context context, String title,CouponListener listener) {
        this(context, R.style.Theme_Dialog_NoTitleBar, title,listener);
	 }
     /**
      * Order matters: holder.init must bind llDialog before setFullScreen sets its layout params.
      */
     public CouponDia(Context context, int theme, String title,
			CouponListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		View view = View.inflate(context, R.layout.dia_coupon, null);
		setContentView(view);
		holder.init(view, title);
		setBottomAnimation();
		setFullScreen();
	}
    private void setBottomAnimation() {
			Window window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.AnimationDialog);
	}
    /**
     * Sizes the dialog's root layout to the display's full pixel width and lets the height wrap
     * its content; a 1080-pixel-wide display gives a 1080-by-wrap layout.
     */
    private void setFullScreen(){
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(dm);
		 int width = dm.widthPixels;
		 android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
		 holder.llDialog.setLayoutParams(lp);
	 }
    /**
     * A null adapter, or a layout without the list view, leaves the list unchanged.
     */
    public void setAdapter(BaseAdapter adapter){
    	if(adapter!=null&& holder.couponLv!=null){
    		holder.couponLv.setAdapter(adapter);
    	}
    }
    public void setTipVis(){
    	holder.tvNoneCoupon.setVisibility(View.VISIBLE);
    }
    public void setTipGone(){
    	holder.tvNoneCoupon.setVisibility(View.GONE);
    }
    public void notifyDataChange(BaseAdapter adapter){
    	if(adapter!=null)
    		adapter.notifyDataSetChanged();
    }
    public class ViewHolder {
		private LinearLayout llDialog;
		private TextView dialogTitle;
		private ListView couponLv;
		private Button btnCancel;
		private Button btnConfirm;
		private TextView tvNoneCoupon;
		private View lastView;
		private boolean isSelected;
		private PayCoupons mCoupon;
		/**
		 * A null title ends up as an empty title in the two-argument form.
		 */
		public void init(View view) {
			init(view, null);
		}

		public void init(View view, String title) {
			llDialog = (LinearLayout)view.findViewById(R.id.ll_dialog);
			dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
			tvNoneCoupon = (TextView) view.findViewById(R.id.tvNoneCoupon);
			couponLv = (ListView) view.findViewById(R.id.lvCoupon);
			btnCancel = (Button) view.findViewById(R.id.btnCancel);
			btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			dialogTitle.setText(title);
			
			btnCancel.setOnClickListener(onClickListener);
			btnConfirm.setOnClickListener(onClickListener);
			couponLv.setOnItemClickListener(itemListener);
		}
		/**
		 * Keeps at most one highlighted row: tapping the highlighted row again clears it, tapping
		 * that same row when cleared reselects it, and tapping another row clears the previous one
		 * and selects the new one.
		 */
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					if (lastView != null && lastView == view) {
						if (isSelected) {
							view.setBackgroundResource(R.drawable.car_pay_coupons_unonclick_bg);
							isSelected = false;
						}else {
							isSelected = true;
							view.setBackgroundResource(R.drawable.car_pay_coupons_onclick_bg);
						}
					}else {
						if (lastView != null) {
							lastView.setBackgroundResource(R.drawable.car_pay_coupons_unonclick_bg);
						}
						view.setBackgroundResource(R.drawable.car_pay_coupons_onclick_bg);
						isSelected = true;
					}
					lastView = view;
					
					// mCoupon follows the selection and is taken from the adapter at the tapped
					// position, so confirm passes null when no row is selected.
					if (isSelected) {
						mCoupon = (PayCoupons) parent.getAdapter().getItem(position);
					}else {
						mCoupon = null;
					}
				}
				
			}
		};
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so one set later with setListener still
				// gets the clicks; with none set, taps are ignored.
				switch (v.getId()) {
				case R.id.btnConfirm:
				    if(listener!=null)
						listener.btnConfirmClick(mCoupon);
					break;
				case R.id.btnCancel:
					if(listener!=null)
					   listener.btnCancelClick();
					break;
				default:
					break;
				}
			}
		};
		/**
		 * A value of -1 keeps the layout's own background.
		 */
		public void setCancelRes(int resid) {
			if (resid != -1) {
				btnCancel.setBackgroundResource(resid);
			}
		}
		public void setConfirmRes(int resid) {
			if (resid != -1) {
				btnConfirm.setBackgroundResource(resid);
			}
		}
	}
	public CouponListener getListener() {
		return listener;
	}

	public void setListener(CouponListener listener) {
		this.listener = listener;
	}

	public interface CouponListener {
		abstract void btnConfirmClick(PayCoupons coupon);
		abstract void btnCancelClick();
	}
}
