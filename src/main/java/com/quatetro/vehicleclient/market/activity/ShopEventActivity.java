/*
 * Shows two pages in a ViewPager, a message list and an event list, switched by two tab texts at
 * the top or by swiping. A thin bar under the tabs slides to the selected half of the screen. A
 * tab click or a page change colors the chosen tab, selects its page and rebuilds that page's list
 * from fixed strings. Only the message list has pull refresh and load-more, and both end at once
 * with the list stamped with the current time.
 */
package com.quatetro.vehicleclient.market.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

/**
 * 类描述：活动界面
 */
@SuppressLint("SimpleDateFormat")
public class ShopEventActivity extends Activity implements View.OnClickListener {
	private List<View> viewList; // view数组
	private ViewPager viewPager;
	private TextView textMessage;
	private TextView textEvent;
	private ImageView BackColor;
	/**
	 * X offset in pixels where the bar's last animation ended; the next slide starts here.
	 */
	private int nowleft; // 滑动后的左边位置
	/**
	 * Screen width in pixels; the bar spans half of it, and each page index moves it by half.
	 */
	private int ScreenLength;
	/**
	 * Used only for the empty delayed posts in XlistviewListener.
	 */
	private Handler mHandler = new Handler();

	private XListView messageListView, eventListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event);
		initBackColor(); // 初始化底部滑动色条
		initText(); // 初始化顶部按钮
		initViewPager(); // 初始化中间内容
		// Runs last because the click handler needs the tabs, viewPager and messageListView set up
		// above; it selects the first tab and fills the message list.
		textMessage.performClick(); // 点击消息按钮
	}

	private void initViewPager() {
		// 初始化View数组
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Both pages are inflated once and reused by the adapter, and the list views are looked up
		// inside them: page 0 holds messages and page 1 holds events.
		viewList = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_event_item1, null);
		viewList.add(view);
		view = inflater.inflate(R.layout.activity_event_item2, null);
		viewList.add(view);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		MyViewPagerListener listener = new MyViewPagerListener();
		viewPager.setOnPageChangeListener(listener);
		messageListView = (XListView) viewList.get(0).findViewById(R.id.listView1);
		eventListView = (XListView) viewList.get(1).findViewById(R.id.actLv);
	}

	private void initText() {
		textMessage = (TextView) findViewById(R.id.msgTv);
		textEvent = (TextView) findViewById(R.id.notTv);
		textEvent.setOnClickListener(this);
		textMessage.setOnClickListener(this);
	}

	private void initBackColor() {
		BackColor = (ImageView) findViewById(R.id.backcolor);
		BackColor.setImageResource(R.drawable.move2);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenLength = dm.widthPixels;// 获取分辨率宽度
		// 色条占屏幕宽度的一半
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ScreenLength / 2, 2);
		para.leftMargin = 0;
		BackColor.setLayoutParams(para);
	}

	// 按钮点击滑动事件
	public void onClick(View v) {
		// 先全部设成黑色，再改变被找到的颜色
		textMessage.setTextColor(Color.parseColor("#000000"));
		textEvent.setTextColor(Color.parseColor("#000000"));
		// When the page changes, setCurrentItem also fires onPageSelected, which colors and loads
		// the same page again and is the only place the bar moves.
		switch (v.getId()) {
		case R.id.msgTv:
			textMessage.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(0);
			loadMessageData();
			break;
		case R.id.notTv:
			textEvent.setTextColor(getResources().getColor(R.color.global_color));
			viewPager.setCurrentItem(1);
			loadEventData();
			break;
		default:
			break;
		}
	}

	/**
	 * Every call sets a new adapter over six fixed strings, which resets the list and its scroll
	 * position, and attaches a new listener with load-more turned on.
	 */
	private void loadMessageData() {
		List<String> list = new ArrayList<String>();
		list.add("司法所地方");
		list.add("as大苏打");
		list.add("阿斯打扫打扫打扫打扫的");
		list.add("阿斯打扫打扫打扫打扫的");
		list.add("阿萨德岁的");
		list.add("阿斯打扫打扫打扫打扫的");
		MessageAdapter adapter = new MessageAdapter(list);
		messageListView.setAdapter(adapter);
		messageListView.setPullLoadEnable(true);
		XlistviewListener listener = new XlistviewListener();
		messageListView.setXListViewListener(listener);
	}

	/**
	 * Uses the same six strings but sets no refresh listener and does not enable load-more.
	 */
	private void loadEventData() {
		List<String> list = new ArrayList<String>();
		list.add("司法所地方");
		list.add("as大苏打");
		list.add("阿斯打扫打扫打扫打扫的");
		list.add("阿斯打扫打扫打扫打扫的");
		list.add("阿萨德岁的");
		list.add("阿斯打扫打扫打扫打扫的");
		EventAdapter adapter = new EventAdapter(list);
		eventListView.setAdapter(adapter);
	}

	/** 滑动页面切换 */
	class MyViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyViewPagerAdapter(List<View> viewlist) {
			this.views = viewlist;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}

	class MyViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Both tabs go black first, so only the selected one keeps the highlight color.
			textMessage.setTextColor(Color.parseColor("#000000"));
			textEvent.setTextColor(Color.parseColor("#000000"));
			// 按键弹出的方式切换页面
			switch (position) {
			case 0:
				textMessage.setTextColor(getResources().getColor(R.color.global_color));
				viewPager.setCurrentItem(0);
				loadMessageData();
				break;
			case 1:
				textEvent.setTextColor(getResources().getColor(R.color.global_color));
				viewPager.setCurrentItem(1);
				loadEventData();
				break;
			default:
				break;
			}
			// 移动底部条的tab外边趋势
			Animation animation = new TranslateAnimation(nowleft, ScreenLength / 2 * position, 0, 0);
			// 定义底部条的移动动画
			animation.setFillAfter(true);
			// Only this animation moves the bar; fill-after keeps it at ScreenLength / 2 *
			// position, for example 540 px for page 1 on a 1080 px screen, while its layout margin
			// stays 0.
			animation.setDuration(100);
			animation.setRepeatMode(Animation.REVERSE);
			BackColor.startAnimation(animation);// 开始切换
			// Recorded so the next slide starts where this one ended.
			nowleft = ScreenLength / 2 * position;// 更新推荐用动画的left
		}
	}

	class MessageAdapter extends BaseAdapter {
		private List<String> list;

		public MessageAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the title is filled in; textTime and textContent keep what the layout inflated.
			ViewHodle hodle;
			if (convertView == null) {
				hodle = new ViewHodle();
				convertView = getLayoutInflater().inflate(R.layout.activity_event_item1_info, null);
				hodle.textName = (TextView) convertView.findViewById(R.id.textTitle);
				hodle.textTime = (TextView) convertView.findViewById(R.id.textTime);
				hodle.textContent = (TextView) convertView.findViewById(R.id.textContent);
				convertView.setTag(hodle);
			} else {
				hodle = (ViewHodle) convertView.getTag();
			}
			hodle.textName.setText(list.get(position));
			return convertView;
		}

		class ViewHodle {
			TextView textName;
			TextView textTime;
			TextView textContent;
		}
	}

	// 活动
	class EventAdapter extends BaseAdapter {
		private List<String> list;

		public EventAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodle hodle;
			if (convertView == null) {
				hodle = new ViewHodle();
				convertView = getLayoutInflater().inflate(R.layout.activity_event_item1_info, null);
				hodle.textName = (TextView) convertView.findViewById(R.id.textView1);
				hodle.textTime = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(hodle);
			} else {
				hodle = (ViewHodle) convertView.getTag();
			}
			hodle.textName.setText(list.get(position));
			// Cleared on every bind so a recycled row shows no leftover text.
			hodle.textTime.setText("");
			return convertView;
		}

		class ViewHodle {
			TextView textName;
			TextView textTime;
		}
	}

	/**
	 * Ends both the refresh and the load-more state, then stamps the message list with the current
	 * time as yyyy-MM-dd HH:mm.
	 */
	private void finishRefresh() {
		long time = System.currentTimeMillis();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		String date = dateFormat.format(time);
		messageListView.stopRefresh();
		messageListView.stopLoadMore();
		messageListView.setRefreshTime(date);
	}

	class XlistviewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// The posted runnables are empty and finishRefresh is called right after posting, so
			// both actions end at once, not after 2000 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 2000);
			finishRefresh();
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, 2000);
			finishRefresh();
		}
	}
}
