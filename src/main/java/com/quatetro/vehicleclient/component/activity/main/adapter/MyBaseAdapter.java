/*
 * Base list adapter whose data can be set or extended from any thread: each change is posted to
 * the main looper, and the list is replaced or appended there before notifyDataSetChanged. Changes
 * take effect in the order they were posted.
 */
package com.quatetro.vehicleclient.component.activity.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据变化时自己刷新（可在子线程中调用，刷新放到主线程）
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater inflater;
	/**
	 * Stays null until the first posted change runs; getCount reports 0 in that window.
	 */
	protected List<T> data;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(final List<T> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Copies the caller's list, so later changes to it do not reach the adapter; null
				// becomes an empty list.
				data = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
				notifyDataSetChanged();
			}
		});
	}

	public void addData(final List<T> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					data = new ArrayList<T>();
				}
				if (list != null) {
					// A null list only triggers a refresh; it adds nothing.
					data.addAll(list);
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
