/*
 * Gives a list view one row per string in the supplied list, inflating a fixed row layout and
 * reusing recycled rows.
 */
package com.quatetro.vehicleclient.market.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.easymin.daijia.consumer.feimaxingclient.R;

import java.util.List;

public class ShopInfoAdapter extends BaseAdapter {
	private Context context;
	private List<String> ShopList;
	private LayoutInflater inflater;

	/**
	 * The list must be non-null, because getCount and getItem read it directly.
	 */
	public ShopInfoAdapter(List<String> list, Context context) {
		this.ShopList = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ShopList.size();
	}

	@Override
	public Object getItem(int position) {
		return ShopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is returned unchanged; only a missing one is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pic_info_fr1_list, null);
		}
		return convertView;
	}
}
