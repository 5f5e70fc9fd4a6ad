package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.CalendarView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.TimeZone;

/**
 * The calendar control. It also keeps the time zone the calendar shows (the device's), which the
 * device service reports as timeZone (its id) and timeZoneName (its display name).
 */
public class UMHRCalendarView extends CalendarView implements UMControl {
	public static String timeZone = TimeZone.getDefault().getID();
	public static String timeZoneName = TimeZone.getDefault().getDisplayName();

	protected ThirdControl mControl = new ThirdControl(this);

	public UMHRCalendarView(Context context) {
		super(context);
		timeZone = TimeZone.getDefault().getID();
		timeZoneName = TimeZone.getDefault().getDisplayName();
	}

	@Override
	public void setProperty(String name, String value) {
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		if (name.equalsIgnoreCase("value")) {
			return String.valueOf(getDate());
		}
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
