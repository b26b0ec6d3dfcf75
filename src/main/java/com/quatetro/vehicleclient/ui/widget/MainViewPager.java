/*
 * ViewPager that adds pages with addViewInLayout instead of addView while its own measure pass
 * runs, so adding a page does not request another layout.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主页ViewPager：页面Fragment里还有Fragment的ViewPager。support-v4 r7的ViewPager在测量中加入页面时立即测量它，
 * 内层ViewPager因此在FragmentManager执行事务时再次执行事务；这里把新页面留给本次测量的后续步骤去测量。
 */
public class MainViewPager extends ViewPager {

	private boolean measuring;

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} finally {
			// Reset in finally so an exception during measuring cannot leave later addView calls
			// in the layout-only path.
			measuring = false;
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (measuring) {
			// Params are converted here because addViewInLayout receives them as given.
			addViewInLayout(child, index, checkLayoutParams(params) ? params : generateLayoutParams(params));
		} else {
			super.addView(child, index, params);
		}
	}
}
