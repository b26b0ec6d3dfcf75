/*
 * Pager adapter that serves a fixed list of fragments owned by the caller, by position; the page
 * count is the list's size.
 */
package com.quatetro.vehicleclient.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 商城各页的Fragment适配器
 */
public class StatePager extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public StatePager(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is held, not copied, so changes made by the caller show on the next getCount.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
