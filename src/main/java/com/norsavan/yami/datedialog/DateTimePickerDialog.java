/*
 * Wraps a DateTimePicker in an AlertDialog whose Calendar follows every change the picker reports.
 * When the positive button is pressed, it hands that Calendar to the registered listener. Cancel
 * gets no handler, so it only dismisses the dialog.
 */
package com.norsavan.yami.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norsavan.yami.R;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener
{
	/**
	 * Seeded from the constructor's millisecond value and kept in step with the picker; the
	 * listener receives this same instance.
	 */
	private Calendar mDate = Calendar.getInstance();
	private DateTimePicker mDateTimePicker;

	/**
	 * The callback used to indicate the user is done filling in the date.
	 */
	public interface OnDateTimeSetListener
	{
		void OnDateTimeSet(AlertDialog dialog, Calendar calendar);
	}

	private OnDateTimeSetListener mOnDateTimeSetListener;

	public DateTimePickerDialog(Context context, long date)
	{
		super(context);
		mDate.setTimeInMillis(date);
		mDateTimePicker = new DateTimePicker(context, date);
		setView(mDateTimePicker);
		setTitle(R.string.yami_order_time_picker);
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener()
				{
					public void onDateTimeChanged(DateTimePicker view,
							int year, int month, int day, int hour, int minute)
					{
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, month);
						mDate.set(Calendar.DAY_OF_MONTH, day);
						mDate.set(Calendar.HOUR_OF_DAY, hour);
						mDate.set(Calendar.MINUTE, minute);
						// Seconds are zeroed on every change, so a start of 10:15:42 becomes
						// 10:16:00 once the minute moves; until the first change the original
						// seconds remain.
						mDate.set(Calendar.SECOND, 0);
					}
				});
		setButton(context.getString(R.string.delete_OK), this);
		setButton2(context.getString(R.string.delete_cancel),
				(OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack)
	{
		mOnDateTimeSetListener = callBack;
	}

	/**
	 * Only the OK button is wired to this method; with no callback set, pressing OK just closes
	 * the dialog.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		if (mOnDateTimeSetListener != null)
		{
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate);
		}
	}
}
