/*
 * Lets the user pick a reminder day, hour and minute with three NumberPickers, add a note, and
 * submit both for one email through MemailApi.remindMessage. calendar holds the chosen day. The
 * day picker always shows seven labels centred on that day, and each move shifts calendar by the
 * step and rebuilds the labels so the selection returns to the middle. The hour and minute pickers
 * start at the current time. Every picker change rebuilds the "yyyy-MM-dd HH:mm" text in the time
 * field, and submitRemind checks and sends that text.
 */
package com.galnovex.chaoke.micromail.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.MResultCallback;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MicromailResources;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 邮件提醒对话框
 *
 */

@SuppressLint("NewApi")
public class MemailRemindActivity extends MFragmentActivity2 {

	/**
	 * Only the date fields of calendar are used; the hour and minute always come from np2 and np3.
	 */
	private Calendar calendar;
	private NumberPicker np1;
	private NumberPicker np2;
	private NumberPicker np3;
	/**
	 * Holds the seven day labels; the same array is refilled on each rebuild.
	 */
	private String[] values = new String[7];
	/**
	 *  获取提醒的邮件id
	 */
	public static String EXTRA_MEMAIL_ID = "MEMAIL_ID";
	private String memailId;
	private TextView et_memail_remind_time;
	private EditText et_memail_note;
	private String timeText;
	private int year, month, day, hour, minute;
 
	@SuppressLint("NewApi")
	@Override
	protected void init(Bundle savedInstanceState) {
		
		setContentView(MicromailResources.MemailLayouts.app_memail_remind);
		NavBar nav = (NavBar) findViewById(MicromailResources.MemailViewIds.nav_bar);
		nav.setOnClickListener(navClickListener);
		
		memailId = getIntent().getStringExtra(EXTRA_MEMAIL_ID);
		et_memail_remind_time = (TextView) findViewById(MicromailResources.MemailViewIds.et_memail_remind_time);
		et_memail_note = (EditText) findViewById(MicromailResources.MemailViewIds.et_memail_note);
		
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		np1 = (NumberPicker) findViewById(MicromailResources.MemailViewIds.np1);
		// Values 0 to 6 index the seven labels, and index 3 is always the day held in calendar.
		np1.setMaxValue(6);
		np1.setMinValue(0);
		setupDayPicker();
		//添加一个监听事件
		np1.setOnValueChangedListener(onValueChangeListener1);
		
		np2 = (NumberPicker) findViewById(MicromailResources.MemailViewIds.np2);
		np2.setMaxValue(23);
		np2.setMinValue(0);
		np2.setValue(hour);
		np2.setOnValueChangedListener(onValueChangeListener2);
		
		np3 = (NumberPicker) findViewById(MicromailResources.MemailViewIds.np3);
		np3.setMaxValue(59);
		np3.setMinValue(0);
		np3.setValue(minute);
		np3.setOnValueChangedListener(onValueChangeListener3);
		
		setPickerDividerColor(np1);
		setPickerDividerColor(np2);
		setPickerDividerColor(np3);
				
		// refreshTimeText reads np2 and np3, so it can only run after both are set up.
		refreshTimeText(); // 设置“提醒时间”
	}
	
	private AntiFastClickListener navClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			// The left nav button goes back, and the right text button submits.
			if (v.getId() == MicromailResources.MemailViewIds.nav_left_bt) {
				onBackPressed();
			} else if (v.getId() == MicromailResources.MemailViewIds.nav_right_tv) {
				submitRemind();
			}
		}
	};

	private void submitRemind() {

		// This local shadows the field and reads the displayed text, which refreshTimeText keeps
		// equal to the field.
		String timeText = et_memail_remind_time.getText().toString();
		if (TextUtils.isEmpty(timeText)) {
			ToastUtil.showToast(context, "提醒时间不能为空");
			return;
		}

		String noteText = et_memail_note.getText().toString();
		if (TextUtils.isEmpty(noteText)) {
			ToastUtil.showToast(context, "提醒内容不能为空");
			return;
		}
		String currentTime = formatTime(Long.valueOf(new Date().getTime()));
		// Both strings are zero-padded "yyyy-MM-dd HH:mm", so string order matches time order for
		// four-digit years; for example "08:30" sorts before "14:00". A time equal to the current
		// minute is also rejected.
		if (currentTime.compareTo(timeText) >= 0) {
			ToastUtil.showToast(context, "提醒时间不能小于当前时间");
			return;
		}

		// The time is sent as epoch seconds. The content is the time text, two spaces, then the
		// note.
		MemailApi.remindMessage(qz_id, memailId,
				parseTime(timeText)+"",
				timeText+"  "+ noteText, new MResultCallback<Object>() {

					@Override
					public void onResponse(Jmodel response) {
						HttpResultUtil.showErrorByTipLevel(context, response);
					}

					@Override
					public void onSuccess(Object result) {
						ToastUtil.showToast(context, "提醒发布成功");
						onBackPressed();
					}
				});

	}
	
	/**
	 * Uses the same pattern as refreshTimeText, in the default locale and time zone.
	 */
	public static String formatTime(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(time);
	}

	/**
	 * Returns epoch seconds, not milliseconds. On a ParseException it prints the trace and returns
	 * 0.
	 */
	public static Long parseTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long timestamp = 0L;
		try {
			timestamp = format.parse(time).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}	
	
	private NumberPicker.OnValueChangeListener onValueChangeListener1 = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The picker rests at 3 after each rebuild, so one step up (3 to 4) adds one day and
			// one step down subtracts one.
			calendar.add(Calendar.DATE, newVal - oldVal);
			setupDayPicker();
			refreshTimeText();
		}
	};
	
	private NumberPicker.OnValueChangeListener onValueChangeListener2 = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// np2.getValue() here is the same value as newVal.
			hour = np2.getValue();
			refreshTimeText();
		}
	};
	
	private NumberPicker.OnValueChangeListener onValueChangeListener3 = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			minute = np3.getValue();
			refreshTimeText();
		}
	};

	private void setupDayPicker() {
		Calendar temp = Calendar.getInstance();
		// Works on a copy, so building the labels never moves the chosen date.
		temp.setTimeInMillis(calendar.getTimeInMillis());
		
		// Starting at -4 and adding 1 before each label gives offsets -3 to +3, which puts the
		// calendar day at index 3.
		temp.add(Calendar.DAY_OF_YEAR, -4);
		// The same array instance is passed each time. NumberPicker ignores an identical array, so
		// clearing it first makes the refilled labels take effect.
		np1.setDisplayedValues(null);
		for (int i = 0; i < 7; i++) {
			temp.add(Calendar.DAY_OF_YEAR, 1);
			values[i] = (String) DateFormat.format("MM.dd EEEE", temp);
		}
		np1.setDisplayedValues(values);
		// Recentres the selection on the calendar day after the labels shift.
		np1.setValue(3);
		np1.invalidate();
	}

	public void refreshTimeText() {
		
		// Calendar.MONTH is zero-based, which is why month + 1 is printed below.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = np2.getValue();
		minute = np3.getValue();
		timeText = year
				+ "-"
				+ padNumber(month + 1)
				+ "-"
				+ padNumber(day)
				+ " "
				+ padNumber(hour)
				+ ":"
				+ padNumber(minute);
		
		et_memail_remind_time.setText(timeText);
	}
	/**
	 * Adds a leading zero below 10, so 7 becomes "07". The year is not padded.
	 */
	public String padNumber(int num) {
		String text = num + "";
		if(num < 10) {
			text = "0"+text;
		}
		return text;
	}
	/**
	 * 设置分割线的颜色值
	 * 
	 * @param numberPicker
	 */
	private void setPickerDividerColor(NumberPicker numberPicker) {
		// 设为不可编辑
		EditText editText = (EditText) numberPicker.getChildAt(0);
		// Child 0 is treated as the picker's text field; removing its focus stops keyboard
		// editing.
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		// 反色灰色
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		// Scans NumberPicker's declared fields for the private selection divider and replaces it
		// with a gray ColorDrawable. If no field has that name, the divider stays unchanged.
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(
							numberPicker,
							new ColorDrawable(getResources().getColor(
									MicromailResources.MemailColors.gray_light)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
