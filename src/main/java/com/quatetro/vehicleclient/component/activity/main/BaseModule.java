/*
 * Base for screen modules that keeps the context and root view. It gives empty ILife callbacks, so
 * subclasses override only the stages they need.
 */
package com.quatetro.vehicleclient.component.activity.main;

import android.content.Context;
import android.view.View;

/**
 * 界面模块：持有所在的Context和模块的根视图
 */
public abstract class BaseModule implements ILife {

	protected Context moduleContext;
	protected View moduleView;

	public BaseModule(Context context, View view) {
		this.moduleContext = context;
		this.moduleView = view;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestory() {
	}
}
