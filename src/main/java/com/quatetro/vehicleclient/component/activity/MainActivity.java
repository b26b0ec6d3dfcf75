/*
 * Hosts the home screen inside a navigation drawer. onCreate inflates the layout, injects the
 * annotated views, builds a menu module over the left drawer and a main module over llMain, then
 * sets up the drawer. Public methods such as toMarket, backHome and showHome forward to the main
 * module by casting the BaseModule field to MainModule, so they depend on initModule having run.
 * The menu's favourites are loaded once, on the first drawer open, guarded by menuLoaded. onResume
 * and onActivityResult return the main module to its home state when a stored flag or a settings
 * result calls for it.
 */
package com.quatetro.vehicleclient.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.easymin.daijia.consumer.feimaxingclient.R;
import com.quatetro.vehicleclient.component.activity.main.BaseModule;
import com.quatetro.vehicleclient.component.activity.main.MainModule;
import com.quatetro.vehicleclient.component.activity.main.MenuModule;
import com.quatetro.vehicleclient.ui.base.BaseActivity;
import com.quatetro.vehicleclient.utils.PreferenceUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.drawer_layout)
	private DrawerLayout mDrawerLayout;
	@ViewInject(R.id.leftDrawer)
	private View leftDrawer;
	@ViewInject(R.id.llMain)
	private LinearLayout llMain;

	/**
	 * Typed as BaseModule, but every caller casts it to MainModule; the cast holds because
	 * initModule assigns a MainModule.
	 */
	private BaseModule mainModule;
	private BaseModule menuModule;

	/**
	 * Becomes true after the first drawer open so initFavour runs at most once per activity
	 * instance.
	 */
	private boolean menuLoaded;

	// 一键呼叫服务
	public static final int ONE_KEY_PHONE_REQUESTCODE = 20;
	// 附近服务网点
	public static final int NEAR_DERVER_REQUESTCODE = 21;
	// 一键订单
	public static final int ONE_KET_REQUESTCODE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);
		// Injection must come before initModule and initDrawer, which read leftDrawer, llMain and
		// mDrawerLayout; without it those fields stay null.
		ViewUtils.inject(this);
		initModule();
		initDrawer();

		menuLoaded = false;

		// A friendly auto update checker。
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setDeltaUpdate(false);// 增量更新关闭
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	/**
	 * 创建侧边菜单模块和主界面模块
	 */
	private void initModule() {
		menuModule = new MenuModule(this, leftDrawer);
		mainModule = new MainModule(this, llMain);

		// Both modules are handed containers bound by injection; the menu module is created first.
		menuModule.onCreate();
		mainModule.onCreate();
	}

	/**
	 * 初始化侧边导航栏
	 */
	private void initDrawer() {
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());
		// The drawer starts closed, so the user's first open is what triggers the listener's
		// one-time favourites load.
		mDrawerLayout.closeDrawer(leftDrawer);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is always consumed (flag is true): it finishes the activity when the
		// inherited isExit is set, otherwise it calls exitApp. Every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			if (MainActivity.this.isExit) {
				/* 退出程序 */
				finish();
			} else
				exitApp();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void toMarket() {
		// These forwarders do nothing when mainModule has not been created yet.
		if (mainModule != null)
			((MainModule) mainModule).toMarket();
	}

	public void toMaintain() {
		if (mainModule != null)
			((MainModule) mainModule).toMaintain();
	}

	public void setHandler(Handler h) {
		if (h != null && mainModule != null)
			((MainModule) mainModule).setHandler(h);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(leftDrawer);
	}

	/**
	 * Only the Market_Image id is handled, returning the main module to its home view; any other
	 * id falls through and is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Market_Image:
			((MainModule) mainModule).backHome();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code matches the one goSet uses; resultCode is not checked, only that some
		// result data came back.
		if (requestCode == SetUpActivity.RESULT && data != null) {
			backHome();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fromCoupon acts as a one-shot flag: it is cleared before showHome so later resumes do
		// not repeat the reset.
		boolean b = PreferenceUtils.getBoolean("fromCoupon", false);
		if (b) {
			PreferenceUtils.putBoolean("fromCoupon", false);
			showHome();
		}
	}

	/**
	 * 方法描述：跳转至设置界面
	 * 
	 * @param view
	 */
	public void goSet(View view) {
		Intent setUpActivity = new Intent(MainActivity.this,
				SetUpActivity.class);
		// SetUpActivity.RESULT doubles as the request code that onActivityResult tests for.
		startActivityForResult(setUpActivity, SetUpActivity.RESULT);

	}

	public void backHome() {
		((MainModule) mainModule).backHome();
		((MainModule) mainModule).resetSeekBar();
	}

	/**
	 * Same steps as backHome, plus setShowMenu on the main module.
	 */
	public void showHome() {
		((MainModule) mainModule).backHome();
		((MainModule) mainModule).resetSeekBar();
		((MainModule) mainModule).setShowMenu();
	}

	private class DrawerLayoutStateListener extends
			DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			if (!menuLoaded) {
				((MenuModule) menuModule).initFavour();
				menuLoaded = true;
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}
	}

}
