/*
 * Base fragment that inflates the layout a subclass names and then calls the subclass's init once
 * the activity has been created. Because init runs after the view exists, it can use both the view
 * and the activity.
 */
package com.quatetro.vehicleclient.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	/** 布局id，为0时由子类自己创建视图 */
	protected abstract int getLayoutId();

	protected abstract void init(Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager adds it to the
		// container itself.
		return getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(savedInstanceState);
	}
}
