/*
 * Shows a date dialog and then a time dialog that share one Calendar, and reports the chosen
 * moment as text and as epoch milliseconds.
 */
package com.quatetro.vehicleclient.ui.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约时间选择：先选日期再选时间，返回 "yyyy-MM-dd HH:mm" 及其毫秒时间戳
 */
public class TimePicker {

	public interface PickTimeListener {
		void pickedTime(String date, long timestamp);
	}

	public static void show(final Context context, final PickTimeListener listener) {
		// Starts at now, so both dialogs open on today's date and the present time.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(year, month, day);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds and milliseconds are zeroed so the timestamp falls exactly on
						// the chosen minute.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// Hour 9 and minute 5 format as 09:05; cancelling either dialog means the
						// listener is never called.
						String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
						listener.pickedTime(date, calendar.getTimeInMillis());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
