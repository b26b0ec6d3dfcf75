/*
 * Runs a bottom-tab home screen by putting five fragments into a ViewPager, wiring four tab
 * layouts to click handling and colouring the selected tab's icon and label. onCreate must run
 * first, since it injects the views and builds the pager that every other method relies on. The
 * page listener starts the index fragment's map service on page 0 and stops it on every other
 * page. The mine tab reads a stored login flag and opens LoginActivity instead of switching pages
 * when the flag is false. Page 4 is reached only through toMaintain, because none of the four tabs
 * maps to it.
 */
package com.quatetro.vehicleclient.component.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.LoginActivity;
import com.quatetro.vehicleclient.market.MarketActivity;
import com.quatetro.vehicleclient.ui.fragment.FindFragment;
import com.quatetro.vehicleclient.ui.fragment.IndexFragment;
import com.quatetro.vehicleclient.ui.fragment.MaintainFragment;
import com.quatetro.vehicleclient.ui.fragment.PersonalCenterFragment;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MainModule extends BaseModule implements View.OnClickListener {
	
	@ViewInject(R.id.activity_main_menu)
	private LinearLayout layout_main;
	/**
	 * Scratch reference reused for each tab container in initView, so afterwards it holds only the
	 * mine layout.
	 */
	private LinearLayout layout;
	@ViewInject(R.id.layout_fragment_img_index)
	private ImageView img_index;
	@ViewInject(R.id.layout_fragment_img_find)
	private ImageView img_find;
	@ViewInject(R.id.layout_fragment_img_guanjia)
	private ImageView img_guanjia;
	@ViewInject(R.id.layout_fragment_img_mine)
	private ImageView img_mine;
	@ViewInject(R.id.activity_main_fragment)
	private ViewPager viewPager;
	@ViewInject(R.id.layout_fragment_textview_index)
	private TextView tv_index;
	@ViewInject(R.id.layout_fragment_textview_find)
	private TextView tv_find;
	@ViewInject(R.id.layout_fragment_textview_guanjia)
	private TextView tv_guanjia;

	@ViewInject(R.id.layout_fragment_textview_mine)
	private TextView tv_mine;

	private List<Fragment> myFragments;
	
	/**
	 * Refreshed from preferences on each mine-tab click rather than kept in sync.
	 */
	private boolean login;

	/**
	 * Null until initView runs, which is why resetSeekBar and setHandler check it.
	 */
	public IndexFragment indexFragment;
	/**
	 * Reused for the find and personal-center fragments, so it ends up holding the latter.
	 */
	private Fragment fragment;
	/**
	 * Kept on its own so toMarket can cast it and call resetViewPager.
	 */
	private Fragment marketFragment;

	private FragmentPagerAdapter pagerAdapter;

	public MainModule(Context context, View view) {
		super(context, view);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Injection has to come before initView, which dereferences the injected viewPager.
		ViewUtils.inject(this,moduleView);
		initView();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						//切换界面时判断是否是首页
						if (position == 0) {
							// Position 0 is indexFragment, so the seek bar is reset and the map
							// service restarted; any other page stops the service.
							indexFragment.resetSeekBar();
							indexFragment.startMapService();
						}else {
							indexFragment.stopMapService();
						}
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
		});

	}


	private void initView() {
		myFragments = new ArrayList<Fragment>();

		// The order of adds fixes the page indices: 0 index, 1 find, 2 market, 3 personal center,
		// 4 maintain. Each setCurrentItem call below depends on this order.
		indexFragment = new IndexFragment();

		myFragments.add(indexFragment);

		fragment = new FindFragment();
		myFragments.add(fragment);

		//市场
		marketFragment = new MarketActivity();
		myFragments.add(marketFragment);

		fragment = new PersonalCenterFragment();
		myFragments.add(fragment);

		myFragments.add(new MaintainFragment());

		// Throws ClassCastException unless moduleContext is a FragmentActivity.
		pagerAdapter = new FragmentPagerAdapter(((FragmentActivity) moduleContext).getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return myFragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				// Hands back the instances built once above instead of creating new ones.
				return myFragments.get(pos);
			}
		};
		// 缓存的帧数，默认是1
		viewPager.setOffscreenPageLimit(4);
		// With five pages and a limit of 4, every page is at most four steps from any other, so
		// all fragments stay alive while switching.
		viewPager.setAdapter(pagerAdapter);
		layout = (LinearLayout) moduleView.findViewById(R.id.layout_fragment_index);
		layout.setOnClickListener(this);

		layout = (LinearLayout) moduleView.findViewById(R.id.layout_fragment_find);
		layout.setOnClickListener(this);

		layout = (LinearLayout) moduleView.findViewById(R.id.layout_fragment_guanjia);
		layout.setOnClickListener(this);

		layout = (LinearLayout) moduleView.findViewById(R.id.layout_fragment_mine);
		layout.setOnClickListener(this);
	}


	/**
	 * Puts all four tabs back to the neutral icon and grey text; callers then recolour only the
	 * selected tab.
	 */
	protected void setBackground() {
		img_index.setImageResource(R.drawable.mainactivity_logo_index);
		tv_index.setTextColor(Color.parseColor("#404040"));
		
		img_find.setImageResource(R.drawable.mainactivity_logo_find);
		tv_find.setTextColor(Color.parseColor("#404040"));
		img_guanjia.setImageResource(R.drawable.market_pic);
		tv_guanjia.setTextColor(Color.parseColor("#404040"));

		img_mine.setImageResource(R.drawable.mainactivity_logo_mine);
		tv_mine.setTextColor(Color.parseColor("#404040"));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.layout_fragment_index:
			backHome();
			break;

		case R.id.layout_fragment_find:
			//隐藏菜单
			setHideMenu();

			// Nothing in this class calls setShowMenu, so after this tab the menu stays hidden
			// until another caller shows it again.
			setBackground();
			img_find.setImageResource(R.drawable.mainactivity_logo_find_color);
			tv_find.setTextColor(Color.parseColor("#F06105"));
			// Any exception from the switch is swallowed, so the highlight already applied stays
			// even when the page does not change.
			try {
				viewPager.setCurrentItem(1);
			} catch (Exception e) {
			}
			break;

			// 市场
		case R.id.layout_fragment_guanjia:

			toMarket();
			break;


		case R.id.layout_fragment_mine:

			// Defaults to false, in which case the tab colours stay as they were and only
			// LoginActivity is started.
			login = PreferenceUtils.getBoolean("login", false);
			if (login) {
				setBackground();
				img_mine.setImageResource(R.drawable.mainactivity_logo_guanjia_color);
				tv_mine.setTextColor(Color.parseColor("#F06105"));
				try {
					viewPager.setCurrentItem(3);
				} catch (Exception e) {
				}
			} else {
				Intent intent = new Intent(moduleContext, LoginActivity.class);
				moduleContext.startActivity(intent);
			}

			break;
		}
	}
	
	public void backHome(){
		setBackground();
		img_index.setImageResource(R.drawable.mainactivity_logo_index_color);
		tv_index.setTextColor(Color.parseColor("#F06105"));
		// When the page actually changes, onPageSelected also restarts the map service.
		viewPager.setCurrentItem(0);
		indexFragment.goMapView();
	}

	public void resetSeekBar(){
		if(indexFragment != null){
			indexFragment.resetSeekBar();
		}
	}


	public void setHandler(Handler handler) {
		if (indexFragment != null) {
			indexFragment.setHandler(handler);
		}
		
	}
	public void toMarket(){
		setBackground();
		img_guanjia.setImageResource(R.drawable.mainactivity_logo_mine_color);
		tv_guanjia.setTextColor(Color.parseColor("#F06105"));
		try {
			// The cast and resetViewPager sit inside the same try, so a failure in either is
			// swallowed as well.
			viewPager.setCurrentItem(2);
			((MarketActivity)marketFragment).resetViewPager();
		} catch (Exception e) {
		}
	}


	/**
	 * 跳转汽车服务
	 */
	public void toMaintain() {
		try {
			// Tab colours are left unchanged, because this page has no tab of its own.
			viewPager.setCurrentItem(4);
		} catch (Exception e) {
		}
	}


	private void setHideMenu(){
		// GONE also frees the menu's space in the layout instead of only hiding it.
		layout_main.setVisibility(View.GONE);
	}

	public void setShowMenu(){
		layout_main.setVisibility(View.VISIBLE);
	}
}
