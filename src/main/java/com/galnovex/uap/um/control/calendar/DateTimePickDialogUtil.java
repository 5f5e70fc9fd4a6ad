package com.galnovex.uap.um.control.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick a date, a time or both for a date/time edit, starting from the edit's text,
 * and writes the choice back into it in the edit's format.
 */
public class DateTimePickDialogUtil {
	public static final int MODE_DATE_TIME = 0;
	public static final int MODE_TIME = 1;
	public static final int MODE_DATE = 2;

	private final Activity activity;

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	static String defaultFormat(int mode) {
		switch (mode) {
		case MODE_TIME:
			return "HH:mm";
		case MODE_DATE:
			return "yyyy-MM-dd";
		default:
			return "yyyy-MM-dd HH:mm";
		}
	}

	/**
	 * Opens the picker for the mode (0 date and time, 1 time, 2 date). An initial text that does
	 * not match the format starts from now.
	 */
	public void dateTimePicKDialog(final TextView target, final int mode, String initial, String format) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				format == null || format.length() == 0 ? defaultFormat(mode) : format, Locale.getDefault());
		final Calendar calendar = Calendar.getInstance();
		if (initial != null && initial.length() > 0) {
			try {
				calendar.setTime(dateFormat.parse(initial));
			} catch (ParseException e) {
				// not in the edit's format: start from now
			}
		}
		if (mode == MODE_TIME) {
			showTime(target, calendar, dateFormat);
			return;
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(year, month, dayOfMonth);
				if (mode == MODE_DATE) {
					target.setText(dateFormat.format(calendar.getTime()));
				} else {
					showTime(target, calendar, dateFormat);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void showTime(final TextView target, final Calendar calendar, final SimpleDateFormat dateFormat) {
		TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				target.setText(dateFormat.format(calendar.getTime()));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}
}
