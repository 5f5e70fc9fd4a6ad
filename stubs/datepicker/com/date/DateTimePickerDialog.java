// Stand-in for the com.date picker: a dialog with a date picker and (unless all-day) a time picker; OK hands the pick to the listener as "yyyy年MM月dd日 HH:mm".
package com.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

public class DateTimePickerDialog extends AlertDialog {

    public interface DateTimeSetListener {
        void onDateTimeSet(String dateTime, boolean isAllDay);
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final boolean mIsAllDay;
    private final DateTimeSetListener mListener;

    /** month is 1-based. */
    public DateTimePickerDialog(Context context, int year, int month, int day, int hour, int minute,
            DateTimeSetListener listener) {
        this(context, year, month, day, hour, minute, false, listener);
    }

    /** month is 1-based; an all-day pick shows no time fields and keeps the given hour and minute. */
    public DateTimePickerDialog(Context context, int year, int month, int day, int hour, int minute,
            boolean isAllDay, DateTimeSetListener listener) {
        super(context);
        mIsAllDay = isAllDay;
        mListener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.init(year, month - 1, day, null);
        layout.addView(mDatePicker);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
        if (!isAllDay) {
            layout.addView(mTimePicker);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onDateTimeSet(getDateTime(), mIsAllDay);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    /** The shown pick as "yyyy年MM月dd日 HH:mm". */
    public String getDateTime() {
        return String.format(Locale.US, "%04d年%02d月%02d日 %02d:%02d", mDatePicker.getYear(),
                mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth(), mTimePicker.getHour(),
                mTimePicker.getMinute());
    }

    public void showPicker() {
        show();
    }
}
