/*
 * Base FragmentActivity that hides the title bar, locks portrait orientation and tracks each
 * instance in AppManager from onCreate to onDestroy. Between onStart and onStop it keeps an
 * OrderStatusReceiver registered for five order and notice broadcast actions, and dismisses the
 * receiver's dialog before unregistering it. The back key finishes the activity directly, and
 * exitApp opens a two-second window through the protected isExit flag.
 */
package com.quatetro.vehicleclient.ui.base;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.quatetro.vehicleclient.component.receiver.OrderStatusReceiver;
import com.quatetro.vehicleclient.control.manager.AppManager;

public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Adds this activity to AppManager's list; onDestroy removes it again, so the pair has to
		// stay balanced.
		AppManager.getAppManager().addActivity(this);
	}
	
	//接单广播
		private OrderStatusReceiver orderReceiver;
		
		/**
		 * 注册广播
		 */
		public void registerOrderReceiver() {
			// Each onStart builds a fresh receiver, and onStop unregisters that same instance, so
			// the two calls always form a pair.
			orderReceiver = new OrderStatusReceiver();
			IntentFilter mFilter = new IntentFilter("com.easymin.daijia.consumer.feimaxingclient.view.activity.NEW_ACTIVITY_ARRIVED");
			mFilter.addAction("com.easymin.daijia.consumer.feimaxingclient.view.activity.NEW_NOTICE_ARRIVED");
			mFilter.addAction("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_ARRIVE"); 
			mFilter.addAction("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_ACCEPT");
			mFilter.addAction("com.easymin.daijia.consumer.feimaxingclient.view.activity.ORDER_COMPLETE");
			registerReceiver(orderReceiver, mFilter);   
		}
		@Override
		protected void onStart() {
			super.onStart();
			registerOrderReceiver();
		}
		@Override
		protected void onResume() {
			super.onResume();  
		}
		@Override
		protected void onStop() {
			super.onStop();
			// The dialog is closed first so that none is left open once the activity is no longer
			// visible and the receiver is detached.
			orderReceiver.dismissDia();
			// Must match the registerReceiver in onStart; reaching onStop without a prior onStart
			// would leave orderReceiver null here.
			unregisterReceiver(orderReceiver);
		}
		@Override
		protected void onDestroy() {
			AppManager.getAppManager().removeActivity(this);
			super.onDestroy();
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes only this activity and reports the key as handled, so the default back
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	protected boolean isExit;
	/**
	 * 退出程序
	 */
	public void exitApp() {
		// The first call sets isExit and shows the toast; for the next 2000 ms further calls do
		// nothing here, and then the posted Runnable clears the flag so the window can open again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} 
	}
}
