/*
 * Combines a DatePicker and a 24-hour TimePicker inflated from one layout, both starting at the
 * given time in milliseconds. A change in either picker calls onDateTimeChanged, which reports the
 * full current date and time from both pickers to a single listener.
 */
package com.norsavan.yami.datedialog;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.norsavan.yami.R;

import java.util.Calendar;

/**
 * 日期加时间（24小时制）的选择控件，从给定时间开始，每次改动都通知监听者
 */
public class DateTimePicker extends FrameLayout {
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month,
				int day, int hour, int minute);
	}

	public DateTimePicker(Context context, long date) {
		super(context);
		inflate(context, R.layout.datedialog, this);
		mDatePicker = (DatePicker) findViewById(R.id.np_date);
		mTimePicker = (TimePicker) findViewById(R.id.np_minute);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(date);
		// Calendar.MONTH counts from zero, as DatePicker's month does, so the listener also
		// receives months 0 to 11.
		mDatePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						onDateTimeChanged();
					}
				});
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		// The listener is attached after the first hour and minute are set, so that setup sends no
		// notification.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				onDateTimeChanged();
			}
		});
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callBack) {
		mOnDateTimeChangedListener = callBack;
	}

	private void onDateTimeChanged() {
		// With no listener set, changes are ignored. Setting a new listener replaces the old one.
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this,
					mDatePicker.getYear(), mDatePicker.getMonth(),
					mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(),
					mTimePicker.getCurrentMinute());
		}
	}
}
