/*
 * Hosts a date-time field that shows a stored raw date string through DateFormatUtil in the
 * current "format" and opens a DateTimePickDialogUtil picker when tapped. The raw string lives in
 * date and the pattern in format. Whichever of value or format arrives second re-renders the text,
 * so the two can be set in either order. writeValue takes a picked value. It pushes the value to
 * any binder normalized to "yyyy-MM-dd HH:mm:ss", then fires "onchange" with formatted old and new
 * values when a listener exists and the raw string changed. Other properties and events go to the
 * base control (mControl / super).
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

public class UMDateTimeEdit extends UMEditText implements UMControl,WriteValueAble
{
	private int DATETIME_STYLE = 199;
	
	private boolean canEditable = true;
	
	private boolean canUse = true;
	
	private DateTimePickDialogUtil dialog = null;
	
	private String date;
	
	private String format;
	
	private Calendar c = Calendar.getInstance();
	
	private HashMap<String, String> map = new HashMap<String, String>();
	
	@SuppressLint("NewApi")
	public UMDateTimeEdit(Context context)
	{
		super(context);
		
		init(context);
		
		if (canUse)
		{
			if (!canEditable)
			{
				Toast.makeText(getContext(), "目前处于只读状态，无法更新时间！", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Only this constructor wires the picker; the AttributeSet constructors only run init.
			// The dialog is built on first click and reused after that, and it needs the context
			// to be an Activity.
			setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dialog == null)
					{
						dialog = new DateTimePickDialogUtil((Activity) getContext());
					}
					// The control's background and border-radius are copied back onto this view
					// before each picker opens.
					String background = UMDateTimeEdit.this.mControl.getProperty("background");
					if(!TextUtils.isEmpty(background))
					{
						UMDateTimeEdit.this.setProperty("background", background);
					}
					String radius = UMDateTimeEdit.this.mControl.getProperty("border-radius");
					if(!TextUtils.isEmpty(radius))
					{
						UMDateTimeEdit.this.setProperty("border-radius", radius);
					}
					// The picker gets the raw date and the pattern, and it receives this view as
					// its target.
					dialog.dateTimePicKDialog(UMDateTimeEdit.this, 0, date, format);
				}
			});
			
			setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					return false;
				}
			});
		}
		
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The listener returns true, so the view's own onTouchEvent is called by hand
				// here; without it, taps would no longer reach the click listener.
				UMDateTimeEdit.this.onTouchEvent(event);
				return true;
			}
		});
	}
	
	public UMDateTimeEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	public UMDateTimeEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	private void init(Context context)
	{
		// Vertical padding is zeroed, and touch focus is turned off so a tap opens the picker
		// instead of a keyboard.
		setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
		setFocusableInTouchMode(false);
		setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void setEvent(String event_name, OnEventListener listener)
	{
		this.mControl.setEvent(event_name, listener);
	}

	@Override
	public void init()
	{
		this.mControl.init();
	}

	@Override
	public void setup()
	{
		this.mControl.setup();
	}

	@Override
	public void setProperty(String name, String value)
	{
		if (name.equalsIgnoreCase("value"))
		{
			this.date = value;
			// Text is only rendered once a format exists; if value comes first, the format branch
			// renders it later.
			if(!TextUtils.isEmpty(format))
			{
				this.setText(DateFormatUtil.formatToString(date,format));
			}
		}
		else if (name.equals("format"))
		{
			// DATETIME_STYLE is reset to 199, then offset by the matched pattern; for example
			// "yyyy-MM-dd HH:mm" gives 204, and an unmatched pattern leaves 199.
			if (DATETIME_STYLE != 199)
			{
				DATETIME_STYLE = 199;
			}
			format=value;
			if (value.equals("yyyy-MM-dd HH:mm:ss"))
			{
				DATETIME_STYLE++;
			}
			else if (value.equals("yyyy-M-d HH:mm:ss"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 2;
			}
			else if (value.equals("yy-M-d H:mm:ss"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 3;
			}
			else if (value.equals("yyyy-MM-dd hh:mm a"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 4;
			}
			else if (value.equals("yyyy-MM-dd HH:mm"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 5;
			}
			else if (value.equals("yy-M-d hh:mm a"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 6;
			}
			else if (value.equals("yy-M-d HH:mm"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 7;
			}
			else if (value.equals("yyyy年M月d日 H时m分d秒"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 8;
			}
			else if (value.equals("yyyy年M月d日 H时m分"))
			{
				DATETIME_STYLE = DATETIME_STYLE + 9;
			}
			
			if(!TextUtils.isEmpty(date))
			{
				this.setText(DateFormatUtil.formatToString(date,format));
			}
			this.map.put(name, value);
		}
		else
		{
			if ("disabled".equals(name))
			{
				if (value.equalsIgnoreCase("disabled"))
				{
					this.setEnabled(false);
					this.canUse = false;
				}
				else
				{
					this.setEnabled(true);
					this.canUse = true;
				}
			}
			// This is a separate if, so a "disabled" name also takes the else branch below and is
			// passed to super.setProperty.
			if ("readonly".equals(name))
			{
				if (value.equals("true"))
				{
					this.setEnabled(false);
				}
				else if (value.equals("false"))
				{
					this.setEnabled(true);
				}
			}
			else
			{
				super.setProperty(name, value);
			}
		}
	}
	
	@Override
	public void setProperty(UMAttributeSet attrSet)
	{
		if(attrSet.containsKey("onchange"))
		{
			// onchange and value are popped first, so super.setProperty never sees them.
			this.setProperty("onchange", attrSet.pop("onchange"));
		}
		if(attrSet.containsKey("value"))
		{
			this.setProperty("value", attrSet.pop("value"));
		}
		super.setProperty(attrSet);
	}

	@Override
	public String getProperty(String name)
	{
		if (name.equalsIgnoreCase("type"))
		{
			return "datetime";
		}
		else if (name.equalsIgnoreCase("format"))
		{
			return this.format;
		}
		else if (name.equalsIgnoreCase("value"))
		{
			// The raw date is returned formatted with the current pattern, not as stored.
			return DateFormatUtil.formatToString(this.date,format);
		}
		else
		{
			return super.getProperty(name);
		}
	}

	@Override
	public void writeValue(String value)
	{
		// Captured before the update so the change check compares against the previous raw date.
		String old_text = this.date != null ? this.date : getText().toString();

		this.date = value;
		// The view shows the raw value here, not the value formatted by the pattern.
		this.setText(value);

		IBinder binder = this.getBinder();
		if (binder != null)
		{
			binder.dataCollect(DateFormatUtil.formatToString(value,"yyyy-MM-dd HH:mm:ss"));
		}

		// The binder has already been updated at this point, so a missing onchange listener skips
		// only the event.
		if (mControl.getEvent("onchange") == null)
		{
			return;
		}

		// Raw strings are compared, so the same instant written in different text still counts as
		// a change.
		if (!old_text.equals(value))
		{
			UMEventArgs arg = UMEventArgs.obtain((UMActivity) getContext());
			arg.put("oldvalue", DateFormatUtil.formatToString(old_text,"yyyy-MM-dd HH:mm:ss"));
			arg.put("newvalue", DateFormatUtil.formatToString(value,"yyyy-MM-dd HH:mm:ss"));
			mControl.onEvent("onchange", this, arg);
		}
	}
}
