/*
 * Shows a dialog with side-by-side province and city pickers filled from the built-in tables, and
 * reports the choice to the listener when the user saves. Turning the province picker reloads the
 * city picker with that province's cities and resets it to the first city. Each call to show
 * builds new pickers and a new dialog.
 */
package com.quatetro.vehiclent.dateselector.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 省市选择对话框（内置常用省市列表）
 */
public class LocationSelectorDialogBuilder {

	public interface OnSaveLocationLister {
		void onSaveLocation(String location, String provinceId, String cityId);
	}

	private static final String[] PROVINCES = { "北京", "上海", "天津", "重庆", "广东", "江苏", "浙江", "山东", "四川", "湖北", "河南", "福建" };
	/**
	 * Row i lists the cities of PROVINCES[i], so both arrays must keep the same length and order.
	 * The single-entry rows are the municipalities, whose only city matches the province.
	 */
	private static final String[][] CITIES = { { "北京" }, { "上海" }, { "天津" }, { "重庆" },
			{ "广州", "深圳", "珠海", "佛山", "东莞" }, { "南京", "苏州", "无锡", "常州", "南通" },
			{ "杭州", "宁波", "温州", "绍兴", "嘉兴" }, { "济南", "青岛", "烟台", "潍坊" }, { "成都", "绵阳", "德阳" },
			{ "武汉", "宜昌", "襄阳" }, { "郑州", "洛阳", "开封" }, { "福州", "厦门", "泉州" } };

	private Context context;
	private OnSaveLocationLister listener;

	private LocationSelectorDialogBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new builder on every call; the listener must be set on it before the save button
	 * is tapped, or the choice is dropped.
	 */
	public static LocationSelectorDialogBuilder getInstance_2(Context context) {
		return new LocationSelectorDialogBuilder(context);
	}

	public void setOnSaveLocationLister(OnSaveLocationLister listener) {
		this.listener = listener;
	}

	public void show() {
		final NumberPicker province = new NumberPicker(context);
		final NumberPicker city = new NumberPicker(context);
		// The minimum stays at NumberPicker's default of 0, so picker values index the arrays
		// directly.
		province.setMaxValue(PROVINCES.length - 1);
		province.setDisplayedValues(PROVINCES);
		setCities(city, 0);
		province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setCities(city, newVal);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		layout.addView(province, params);
		layout.addView(city, params);
		new AlertDialog.Builder(context).setTitle("选择常住地").setView(layout)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int p = province.getValue(), c = city.getValue();
						// A one-city province uses only the province name, giving 北京 rather than
						// 北京北京; otherwise the names are joined, so p=4, c=1 gives 广东深圳. The ids
						// passed on are the table indexes as text, "4" and "1".
						String name = CITIES[p].length == 1 ? PROVINCES[p] : PROVINCES[p] + CITIES[p][c];
						if (listener != null) {
							listener.onSaveLocation(name, String.valueOf(p), String.valueOf(c));
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void setCities(NumberPicker city, int province) {
		// The old names are cleared and the value reset to 0 before the new maximum is set, so a
		// names array is never paired with a range or value it does not cover. For example, going
		// from 广东 at 东莞 (index 4) to 福建 (max 2) would otherwise leave an index past the new list.
		city.setDisplayedValues(null);
		city.setValue(0);
		city.setMaxValue(CITIES[province].length - 1);
		city.setDisplayedValues(CITIES[province]);
	}
}
