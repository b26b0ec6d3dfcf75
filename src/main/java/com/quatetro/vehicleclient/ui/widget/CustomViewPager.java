/*
 * ViewPager whose finger swiping stays off until setScanScroll(true); pages can still be changed
 * from code.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指滑动的ViewPager（默认不可滑动，只能用代码切换页面）
 */
public class CustomViewPager extends ViewPager {

	private boolean scanScroll = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true：可以滑动；false：不可滑动 */
	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the short-circuit keeps super from seeing the event, so no drag starts
		// and touches fall through to the children.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}
