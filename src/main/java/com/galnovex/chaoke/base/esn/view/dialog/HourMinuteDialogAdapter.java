/*
 * Shows a bottom sheet with two wheels for picking an hour (0–23) and a minute (0–59). Each wheel
 * starts at the value passed in, or at the clock time held in mCalendar when that value is -1.
 * getContentView inflates the layout, gives the cancel and OK views the caller's listener, and
 * builds both adapters and wheels. setHour, setMinute and onChanged keep each adapter's
 * highlighted value in step with its wheel's position. Callers read the chosen time with
 * getCurrentHour and getCurrentMinute, which query the wheels directly.
 */
package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class HourMinuteDialogAdapter extends DialogAdapter implements OnWheelChangedListener {

	private OnClickListener mOnClickListener;
	private WheelView mWheelHour;
	private WheelView mWheelMinute;
	/**
	 * -1 means no preset, so the clock time is used instead; these fields hold the value last
	 * passed in, not the wheel's live position.
	 */
	int hour = -1;
	int minute = -1;

	private HourAdapter hourAdapter;
	private MinuteAdapter minuteAdapter;
	private int visibleItems = 7;
	/**
	 * Time snapshot taken when the adapter is constructed; every -1 fallback reads from it, not
	 * from the time the dialog is shown.
	 */
	private Calendar mCalendar = (Calendar) Calendar.getInstance().clone();
	/**
	 * Opaque int kept for the caller; nothing in this class reads it.
	 */
	private int mTag;
	
	public HourMinuteDialogAdapter(Context context, OnClickListener clickListener, int hour, int minute) {
		super(context);
		this.mOnClickListener = clickListener;
		this.hour = hour;
		this.minute = minute;
	}
	
	
	public int getHour() {
		return hour;
	}
	/**
	 * Dereferences hourAdapter and mWheelHour, so it works only after getContentView has run.
	 * Example: setHour(-1) at 14:05 stores -1 but highlights and scrolls to item 14; item index
	 * equals the hour because the range starts at 0.
	 */
	public void setHour(int hour) {
		this.hour = hour;
		hourAdapter.setCurrentValue(hour != -1 ? hour : mCalendar.get(Calendar.HOUR_OF_DAY));
		mWheelHour.setCurrentItem(hour == -1 ? mCalendar.get(Calendar.HOUR_OF_DAY): hour);
	}
	
	public int getMinute() {
		return minute;
	}
	/**
	 * Same contract as setHour: call only after getContentView, and -1 falls back to the snapshot
	 * minute, with item index equal to the minute.
	 */
	public void setMinute(int minute) {
		this.minute = minute;
		minuteAdapter.setCurrentValue(minute != -1 ? minute : mCalendar.get(Calendar.MINUTE));
		mWheelMinute.setCurrentItem(minute == -1 ? mCalendar.get(Calendar.MINUTE) : minute);
	}
	
	
	public int getTag() {
		return mTag;
	}


	public void setTag(int tag) {
		this.mTag = tag;
	}


	@Override
	public int getDialogTheme() {
		return R.style.action_sheet;
	}


	@Override
	public View getContentView() {
		View view =  LayoutInflater.from(getContext()).inflate(R.layout.ckp_hour_minute_dialog, null);
		// Both buttons share the caller's listener, which must tell them apart by view id.
		view.findViewById(R.id.tv_time_cancel).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.tv_time_ok).setOnClickListener(mOnClickListener);
		
		mWheelHour = (WheelView) view.findViewById(R.id.hour);
		mWheelMinute = (WheelView) view.findViewById(R.id.minute);
		 // 时
        hourAdapter = new HourAdapter(mContext, 0, 23, hour != -1 ? hour : mCalendar.get(Calendar.HOUR_OF_DAY));
        mWheelHour.setViewAdapter(hourAdapter);
        // Runs after the adapter is set, because setHour dereferences hourAdapter and mWheelHour.
        setHour(hour);
        mWheelHour.setVisibleItems(visibleItems);
        // Lets onChanged move the highlight as the wheel scrolls.
        mWheelHour.addChangingListener(this);
        
        // 分
        minuteAdapter = new MinuteAdapter(mContext, 0, 59, minute != -1 ? minute : mCalendar.get(Calendar.MINUTE));
        mWheelMinute.setViewAdapter(minuteAdapter);
        setMinute(minute);
        mWheelMinute.setVisibleItems(visibleItems);
        mWheelMinute.addChangingListener(this);
        
        mWheelHour.setDrawShadow(false);
        mWheelMinute.setDrawShadow(false);
        
		return view;
	}


	@Override
	public int getWindowAnimations() {
		return R.style.action_sheet_animation;
	}


	@Override
	public int getWidth() {
		return LayoutParams.MATCH_PARENT;
	}


	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}


	@Override
	public int getGravity() {
		return Gravity.BOTTOM;
	}
    
	
	/**
	 * Highlights the item whose index equals mCurrentValue; this matches the value only because
	 * both subclasses use ranges starting at 0.
	 */
	class UnitAdapter extends NumericWheelAdapter {
	    // 当前值
	    private int mCurrentValue;
	    /**
	     * Index most recently passed to getItem; configureTextView compares it against
	     * mCurrentValue.
	     */
	    private int mCurrentItem;

	    protected UnitAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue);
	        mCurrentValue = current;
	        setTextSize(18);
	    }

	    /**
	     * Fires a data-changed event so visible items are rebuilt and recoloured around the new
	     * value.
	     */
	    public void setCurrentValue(int current) {
	        mCurrentValue = current;
	        // update views
	        notifyDataChangedEvent();
	    }

	    @Override
	    protected void configureTextView(TextView view) {
	        super.configureTextView(view);
	        // highlight current value
	        if (mCurrentItem == mCurrentValue) {
	            view.setTextColor(context.getResources().getColor(R.color.color_33));
	        } else {
	            view.setTextColor(context.getResources().getColor(R.color.color_BB));
	        }

	        view.setTypeface(Typeface.SANS_SERIF);
	    }

	    @Override
	    public View getItem(int index, View convertView, ViewGroup parent) {
	        mCurrentItem = index;
	        return super.getItem(index, convertView, parent);
	    }
	}
	
	class HourAdapter extends UnitAdapter {
	    protected HourAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue, current);
	    }
	    
	    @Override
	    public CharSequence getItemText(int index) {
	    	CharSequence itemText = super.getItemText(index);
	    	// Zero-pads single digits, so "7" becomes "07" and "12" is unchanged.
	    	if(itemText.length() == 1){
	    		StringBuilder sb = new StringBuilder();
	    		sb.append("0").append(itemText);
	    		itemText = sb.toString();
	    	}
	    	return itemText;
	    }
	    
	    @Override
	    protected void configureTextView(TextView view) {
	    	super.configureTextView(view);
	    	// Right-aligned with right padding dimen_15, so the hour column sits against the
	    	// minute column, which is left-aligned with matching left padding; vertical padding is
	    	// 20 px.
	    	view.setGravity(Gravity.RIGHT);
	    	view.setPadding(0, 20, mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_15), 20);
	    }
	}

	class MinuteAdapter extends UnitAdapter {
	    protected MinuteAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue, current);
	    }
	    
	    @Override
	    public CharSequence getItemText(int index) {
	    	CharSequence itemText = super.getItemText(index);
	    	if(itemText.length() == 1){
	    		StringBuilder sb = new StringBuilder();
	    		sb.append("0").append(itemText);
	    		itemText = sb.toString();
	    	}
	    	return itemText;
	    }
	    
	    @Override
	    protected void configureTextView(TextView view) {
	    	super.configureTextView(view);
	    	view.setGravity(Gravity.LEFT);
	    	view.setPadding(mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_15), 20, 0, 20);
	    }
	}


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any wheel other than the hour wheel is treated as the minute wheel; newValue is an item
		// index, which equals the hour or minute.
		if (wheel.getId() == R.id.hour) { // 时
            hourAdapter.setCurrentValue(newValue);
        } else { // 分
            minuteAdapter.setCurrentValue(newValue);
        }
	}

	/**
	 * Returns the wheel's index, which is the hour because the range starts at 0; needs
	 * getContentView to have run.
	 */
	public int getCurrentHour() {
		return mWheelHour.getCurrentItem();
	}

	public int getCurrentMinute() {
		return mWheelMinute.getCurrentItem();
	}

}
