/*
 * Drives a two-tab ViewPager header. On each page selection it recolours both tab labels, slides
 * the cursor image from the previous slot to the new one, and tells the listener which side is
 * shown. Slot width is the screen width divided by pageCount. originalIndex carries the previous
 * position between calls, so each animation starts where the last one ended.
 */
package com.quatetro.vehicleclient.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;

/**
 * 左右两个页卡切换：移动下划线，改变页签颜色，并通知切换到了哪一边
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	public interface PageChangeListener {
		void changeToLeft();

		void changeToRight();
	}

	private Context context;
	private int pageCount;
	private ImageView cursor;
	private TextView leftTab, rightTab;
	private PageChangeListener listener;
	/**
	 * Starts at 0, so the first animation assumes the cursor begins under the left tab.
	 */
	private int originalIndex = 0;

	public MyOnPageChangeListener(Context context, int pageCount, ImageView cursor, TextView leftTab,
			TextView rightTab, PageChangeListener listener) {
		this.context = context;
		this.pageCount = pageCount;
		this.cursor = cursor;
		this.leftTab = leftTab;
		this.rightTab = rightTab;
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		// Slot width in pixels; pageCount must not be 0. For example, a 1080-pixel screen with
		// pageCount 2 gives 540, so moving from page 0 to 1 translates the cursor from 0 to 540.
		int one = context.getResources().getDisplayMetrics().widthPixels / pageCount;
		int selected = context.getResources().getColor(R.color.global_color);
		// Only positions 0 and 1 highlight a tab; any other position leaves both labels grey.
		leftTab.setTextColor(position == 0 ? selected : Color.parseColor("#404040"));
		rightTab.setTextColor(position == 1 ? selected : Color.parseColor("#404040"));
		Animation animation = new TranslateAnimation(originalIndex * one, position * one, 0, 0);
		// A TranslateAnimation does not move the view itself. FillAfter keeps the cursor drawn at
		// its end point.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
		// Updated after the animation is built, so the next selection animates from this position.
		originalIndex = position;
		if (listener != null) {
			// Positions other than 0 and 1 call neither method.
			if (position == 0) {
				listener.changeToLeft();
			} else if (position == 1) {
				listener.changeToRight();
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
