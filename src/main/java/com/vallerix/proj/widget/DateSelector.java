/*
 * Wraps one DatePickerDialog, built in the constructor, that reports the picked date to a listener
 * as "year-month-day" with no zero padding. show stores the listener and seeds the dialog from an
 * optional date string: it tries "yyyy-MM-dd", then "yyyy-M-d", and falls back to today. It then
 * sets the title and opens the dialog on the UI thread. hide and dismiss also post to the UI
 * thread. Each show call replaces the stored listener, so only the last caller receives the
 * selection.
 */
package com.vallerix.proj.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.vallerix.proj.R;
import com.vallerix.proj.view.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器封装
 * 
 */
public class DateSelector {
	/**
	 * 回调接口
	 * 
	 */
	public interface OnDateSelectListener {
		void onSelect(String date);
	}

	private android.app.Activity mCtx;
	private DatePickerDialog mDatePickerDialog;
	private OnDateSelectListener mListener;

	public DateSelector(android.app.Activity ctx) {
		this.mCtx = ctx;
		init();
	}

	private void init() {
		// The 0,0,0 starting date is a placeholder, because show calls updateDate before the
		// dialog is ever displayed.
		mDatePickerDialog = new DatePickerDialog(mCtx, R.style.alert_dialog_style, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// A null listener means the picked date is dropped without error.
				if (mListener != null) {
					// monthOfYear is zero-based, so month index 2 is sent as "3", and a day of 5
					// stays "5" with no leading zero.
					mListener.onSelect(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}
		}, 0, 0, 0);
	}

	public void show(OnDateSelectListener l) {
		show(l, null);
	}

	/**
	 * 根据字符串时间初始化展现时间
	 */
	public void show(OnDateSelectListener l, String dateStr) {
		this.mListener = l;
		Calendar c = null;
		if (!CommonUtils.isBlank(dateStr)) {
			try {
				c = String2Calendar(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			c = Calendar.getInstance();
		}
		final Calendar finalCalendar = c;
		// The date is seeded before show, so the dialog opens on the parsed date rather than the
		// previous selection.
		mDatePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mCtx.runOnUiThread(new Runnable() {
			public void run() {
				// The title uses zero-padded "yyyy-MM-dd", which differs from the unpadded string
				// the listener receives.
				mDatePickerDialog.setTitle(Calendar2String(finalCalendar));
				mDatePickerDialog.show();
			}
		});
	}

	/**
	 * When includDay is false, the day is dropped and only "yyyy-MM" is produced.
	 */
	private String Calendar2String(Calendar c, boolean includDay) {
		CharSequence cs = null;
		if (includDay) {
			cs = DateFormat.format("yyyy-MM-dd", c);
		} else {
			cs = DateFormat.format("yyyy-MM", c);
		}
		return cs.toString();
	}

	private String Calendar2String(Calendar c) {
		return Calendar2String(c, true);
	}

	private Calendar String2Calendar(String birthdayStr) {
		Calendar c = null;
		// Blank input yields the current date.
		if (CommonUtils.isBlank(birthdayStr)) {
			c = Calendar.getInstance();
		} else {
			SimpleDateFormat sdf = null;
			Date dd = null;
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				dd = sdf.parse(birthdayStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The second pattern is tried only when the first one produced no date, and a second
			// failure falls back to today.
			if (dd == null) {
				try {
					sdf = new SimpleDateFormat("yyyy-M-d");
					dd = sdf.parse(birthdayStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (dd == null) {
				c = Calendar.getInstance();
			} else {
				// Date.getYear counts years since 1900. getMonth is zero-based, which matches
				// Calendar.MONTH.
				int year = dd.getYear() + 1900;
				int month = dd.getMonth();
				int day = dd.getDate();
				// The calendar starts from now, so the time of day stays current and only year,
				// month and day are replaced.
				c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month);
				c.set(Calendar.DAY_OF_MONTH, day);
			}
		}
		return c;
	}

	public void hide() {
		mCtx.runOnUiThread(new Runnable() {
			public void run() {
				if (mDatePickerDialog != null) {
					// hide only makes the dialog invisible, so a later show can reuse it, while
					// dismiss closes it.
					mDatePickerDialog.hide();
				}
			}
		});
	}

	public void dismiss() {
		mCtx.runOnUiThread(new Runnable() {
			public void run() {
				if (mDatePickerDialog != null) {
					mDatePickerDialog.dismiss();
				}
			}
		});
	}
}
