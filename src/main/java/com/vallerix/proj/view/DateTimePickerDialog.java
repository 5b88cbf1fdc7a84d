/*
 * Shows a date picker and a 24-hour time picker stacked in a scrolling view, both starting at the
 * current time, with the dialog title showing the chosen value. Every change in either picker goes
 * through updateTitle, which reads both pickers again. Nothing is stored apart from the pickers.
 * The confirm button reads the pickers at click time and reports the month counted from 1. Cancel,
 * the back key or a touch outside goes through cancel(), which reaches the listener's cancel
 * callback. Both callbacks are skipped when the listener is null.
 */
package com.vallerix.proj.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择对话框，初始为当前时间；确定后回调所选的年、月(1-12)、日、时、分
 */
public class DateTimePickerDialog extends AlertDialog {

    /**
     * 选择结果回调
     */
    public interface OnDateTimeSetListener {
        /**
         * @param monthOfYear 月份，从1开始
         */
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);

        void onDateTimeCancle();
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final OnDateTimeSetListener mListener;

    public DateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
        super(context);
        this.mListener = listener;

        Calendar c = Calendar.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        mDatePicker = new DatePicker(context);
        // Calendar.MONTH and DatePicker months both count from 0, so the current month can be
        // passed straight through without conversion.
        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        updateTitle();
                    }
                });
        layout.addView(mDatePicker);

        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        // setHour and setMinute run before the change listener is attached, so setting the start
        // time does not trigger a title update.
        mTimePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(c.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                updateTitle();
            }
        });
        layout.addView(mTimePicker);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);
        // The title is set once here because neither picker's listener has fired yet. Without this
        // call the title stays empty until the user changes a value.
        updateTitle();

        // AlertDialog closes itself after a button click, and that close is not a cancel, so
        // confirming never also calls onDateTimeCancle. For example, picking March reads
        // getMonth() as 2 and reports it as 3.
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDateTimeSet(mDatePicker.getYear(), mDatePicker.getMonth() + 1,
                            mDatePicker.getDayOfMonth(), mTimePicker.getHour(), mTimePicker.getMinute());
                }
            }
        });
        // cancel() is used rather than dismiss() so that the OnCancelListener below fires and the
        // caller hears about the cancel.
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDateTimeCancle();
                }
            }
        });
    }

    private void updateTitle() {
        // Returns early while either picker is still unassigned. This can happen during
        // construction, when the date picker already has its listener but the time picker has not
        // been built yet.
        if (mDatePicker == null || mTimePicker == null) {
            return;
        }
        // Every part after the year is zero-padded to two digits. For example, month index 2 and
        // day 5 at 9:07 give "-03-05 09:07" after the year.
        setTitle(String.format("%d-%02d-%02d %02d:%02d", mDatePicker.getYear(), mDatePicker.getMonth() + 1,
                mDatePicker.getDayOfMonth(), mTimePicker.getHour(), mTimePicker.getMinute()));
    }
}
