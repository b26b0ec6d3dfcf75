/*
 * Replaces a ViewPager's internal scroller through reflection, so every page change animates over
 * a set duration; the default is 250 ms.
 */
package com.quatetro.vehicleclient.market;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 控制ViewPager切换页面的滑动时长
 */
public class ViewPagerScroller extends Scroller {

	private int scrollDuration = 250;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		this.scrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Both overloads pass scrollDuration, so callers cannot change the duration per scroll and
		// only setScrollDuration has an effect.
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	/** 把本Scroller设置为ViewPager的mScroller */
	public void initViewPagerScroll(ViewPager viewPager) {
		try {
			// The field is private to ViewPager, so it is looked up by name; if that fails, the
			// stack trace is printed and the pager keeps its own scroller.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
