/*
 * Time-picker text field that shows the time part of a value in a configurable format and reports
 * edits as full date-time strings. "value" keeps the token after the first space, or the whole
 * value if there is none, and "format" chooses the display pattern. Whichever of the two arrives
 * second triggers the display through DateFormatUtil. A click from a one-argument-constructed
 * instance opens DateTimePickDialogUtil with the current text and format. writeValue then updates
 * the text, feeds the binder, and fires onchange with old and new values.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.WriteValueAble;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.control.calendar.DateTimePickDialogUtil;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.DateFormatUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 时间选择控件
 * 
 */
public class UMTimeEdit extends UMEditText implements UMControl, WriteValueAble {

	/**
	 * Starts at 299 and each recognised format adds its offset, so "HH:mm" on a fresh control
	 * gives 303.
	 */
	private int TIME_STYLE = 299;
	private String mHour = null;
	private String mMinute = null;
	/**
	 * Created on the first click and reused for later clicks.
	 */
	private DateTimePickDialogUtil timedialog = null;
	private Context mContext = null;
	private boolean canEditable = true;
	private boolean canUse = true;
	/**
	 * Records the format property as given.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String time;
	private String format;
	private Calendar c = Calendar.getInstance();
	private String oldStr = "";
	/**
	 * Date prefix used in writeValue when the last value carried no date token.
	 */
	String date ="0000-00-00";
	/**
	 * Tokens of the last value split on spaces; more than one token means a date part was
	 * supplied.
	 */
	private String[] timeStr;

	public UMTimeEdit(Context context) {
		super(context);
		this.mContext = context;
		// Only this constructor installs the click listener, so inflated instances do not open the
		// picker.
		init(context);
		if (canUse) {
			/**
			 * 当控件处于只读状态；是否可触发点击事件
			 */
			if (!canEditable) {
				Toast.makeText(getContext(), "目前处于只读状态，无法更新时间！", Toast.LENGTH_LONG).show();
			} else {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setOnClick();
					}
				});
				setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
		}
	}

	public UMTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	public UMTimeEdit(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init(context);
	}

	/**
	 * 注册控件事件
	 * 
	 * @param name
	 * @param listener
	 * @return void
	 */
	@Override
	public void setEvent(String name, OnEventListener listener) {
		// Registers directly on mControl rather than through the superclass setEvent.
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		this.mControl.init();
	}

	/**
	 * 创建控件
	 * 
	 * @return void
	 */
	@Override
	public void setup() {
		this.mControl.setup();
	}

	/**
	 * 设置控件属性
	 * 
	 * @param property
	 * @param value
	 * @return void
	 */

	@Override
	public void setProperty(String property, String value) {
		if (property.equals("value")) {// 默认值
				// "value" is split on spaces and only the second token is kept as the time when
				// there are several.
				timeStr = value.split(" ");
				if (timeStr.length > 1) {
					time = timeStr[1].toString();
				}else if (timeStr.length<=1) {
					time=timeStr[0].toString();
				}
			// The stored time is shown if format is already known.
			// Otherwise the format branch displays the stored time later.
			if (!TextUtils.isEmpty(format)) {
				this.setText(DateFormatUtil.formatToString(time, format));
			}
		} else if (property.equals("format")) {// 默认格式
			format = value;
			if (value.equalsIgnoreCase("HH:mm:ss")) {
				TIME_STYLE++;
			} else if (value.equalsIgnoreCase("H:mm:ss")) {
				TIME_STYLE += 2;
			} else if (value.equalsIgnoreCase("hh:mm a")) {
				TIME_STYLE += 3;
			} else if(value.equalsIgnoreCase("HH:mm")) {
				TIME_STYLE+=4;
			} else if(value.equalsIgnoreCase("H时m分s秒")) {
				TIME_STYLE+=5;
			} else if(value.equalsIgnoreCase("H时m分")) {
				TIME_STYLE+=6;
			}
			// Shows a time that arrived before the format.
			if (!TextUtils.isEmpty(time)) {
				this.setText(DateFormatUtil.formatToString(time, format));
			}
			map.put(property, value);
		} else if (property.equals("disabled")) {// 禁用
			// canUse is cleared only here; a non-"disabled" value re-enables the view but leaves
			// canUse false.
			if (value.equals("disabled")) {
				this.setEnabled(false);
				canUse = false;
			} else {
				this.setEnabled(true);
			}
		} else if (property.equals("readonly")) {// 是否只读
			// Only the exact "true" and "false" change the enabled state.
			if (value.equals("true")) {
				this.setEnabled(false);
			} else if (value.equals("false")) {
				this.setEnabled(true);
			}
		} else {
			super.setProperty(property, value);
		}
	}
	/**
	 * 批量设置属性
	 */
	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		// pop removes these keys so the superclass pass does not apply them again; onchange is
		// handled before value.
		if (attributeSet.containsKey("onchange")) {
			this.setProperty("onchange", attributeSet.pop("onchange"));
		}
		if (attributeSet.containsKey("value")) {
			this.setProperty("value", attributeSet.pop("value"));
		}
		super.setProperty(attributeSet);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 * @return void
	 */
	private void init(Context context) {
		// Vertical padding is zeroed while the horizontal padding is kept.
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		// Without touch-mode focus, a tap reaches the click listener instead of raising the
		// keyboard.
		setFocusableInTouchMode(false);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 点击弹出日期选择控件
	 * 
	 * @return void
	 */
	@SuppressLint("InlinedApi")
	public void setOnClick() {
		if (timedialog == null) {
			// The context must be an Activity or this cast throws.
			timedialog = new DateTimePickDialogUtil((Activity) getContext());
		}
		// Background and border radius are copied from mControl onto this view on every click
		// before the dialog opens.
		String background = mControl.getProperty("background");
		if (!TextUtils.isEmpty(background)) {
			this.setProperty("background", background);
		}
		String borderRadius = mControl.getProperty("border-radius");
		if (!TextUtils.isEmpty(borderRadius)) {
			this.setProperty("border-radius", borderRadius);
		}
		timedialog.dateTimePicKDialog(this, 1, getText().toString(),format);
	}

	/**
	 * 获取控件属性
	 * 
	 * @param propertyName
	 * @return String
	 * @see com.galnovex.uap.um.base.UMControl#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propertyName) {
		if (propertyName.equals("value")) {
			// Both formatting branches return only the time in the display format, never the
			// stored date token; an empty time gives "".
			if (timeStr != null && timeStr.length > 1) {
				return DateFormatUtil.formatToString(time, format);
			}else if (TextUtils.isEmpty(time)) {
				return "";
			} else {
				return DateFormatUtil.formatToString(time, format);
			}
		} else if (propertyName.equalsIgnoreCase("type")) {
			return "time";
		} else {
			return super.getProperty(propertyName);
		}
	}

	@Override
	public void writeValue(String str) {
		// The old text is captured before setText so the change test and oldvalue use the previous
		// content.
		String curText = getText().toString();
		time = str;
		setText(time);
		// Proceed only when an onchange handler or a binder exists and the text actually changed.
		if ((mControl.getEvent("onchange") != null || getBinder() != null) && !curText.equals(str)) {
			UMEventArgs args = UMEventArgs.obtain((UMActivity) getContext());
			// An empty old text stays empty. With a stored date token, that date and the old text
			// are formatted as yyyy-MM-dd HH:mm:ss; otherwise the placeholder date is prefixed to
			// the text formatted as HH:mm:ss.
			if (TextUtils.isEmpty(curText)) {
				args.put("oldvalue", curText);
			} else if (timeStr != null && timeStr.length>1) {
				args.put("oldvalue", DateFormatUtil.formatToString(
						timeStr[0].toString() + " " + curText,	"yyyy-MM-dd HH:mm:ss"));
			}else {
				args.put("oldvalue", date+" "+DateFormatUtil.formatToString(curText, "HH:mm:ss"));
			}
			String newValue;
			// Built with the same three cases as oldvalue, applied to the new string.
			if (TextUtils.isEmpty(str)) {
				newValue = str;
			}else if(timeStr != null && timeStr.length>1){
				newValue = DateFormatUtil.formatToString(timeStr[0].toString()+" "+str, "yyyy-MM-dd HH:mm:ss");
			}else {
				newValue = date +" "+DateFormatUtil.formatToString(str, "HH:mm:ss");
			}
			args.put("newvalue", newValue);
			
			IBinder binder = getBinder();
				if (binder != null) {
					// The binder receives the new value before the onchange handler runs.
					binder.dataCollect(newValue);
				}
			if (mControl.getEvent("onchange") != null) {
				mControl.onEvent("onchange", this, args);
			}
		}
	}
}
