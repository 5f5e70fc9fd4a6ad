/*
 * A container for UMCustomPickerItem columns. addView gives each column weight 1 with full width
 * and wrap-content height, applies the current selection-indicator flag and installs a touch
 * listener that swallows touches while disabled. Changing "showsSelectionIndicator" updates the
 * columns already added and those added later, and the "disabled" attribute switches the isEnable
 * flag that the listeners read. Other properties go to ThirdControl, and registered events are
 * ignored.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

@SuppressLint("NewApi") public class UMCustomPickerLayout extends LinearLayout implements UMControl{

	protected ThirdControl  mControl = new ThirdControl(this);

	private boolean showIndicator = true;
	private boolean isEnable = true;
	private boolean isDisabled = true;
	
	public UMCustomPickerLayout(Context context) {
		super(context);
	}

	public UMCustomPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMCustomPickerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}

	public void init() {
		
	}

	public void setup() {
		
	}

	/**
	 * This single-argument override calls the two-argument addView, so it does not recurse.
	 */
	public void addView(final View view){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		addView(view,params);
		// The cast requires every child to be a UMCustomPickerItem; any other view throws
		// ClassCastException.
		final UMViewWheelView pickerItem = ((UMCustomPickerItem)view).getPickerItem();
		pickerItem.setShowIndicator(showIndicator);
		setEnable(pickerItem);
	}

	public void setProperty(final String attrName, final String attrValue) {
		if(attrName.equalsIgnoreCase("showsSelectionIndicator")){
			showIndicator = Boolean.parseBoolean(attrValue);	
			// Existing columns are redrawn at once; later columns pick up the flag in addView.
			if(getChildCount()!=0){
				for (int i = 0; i < getChildCount(); i++) {
					UMViewWheelView pickerItem = ((UMCustomPickerItem)getChildAt(i)).getPickerItem();
					pickerItem.setShowIndicator(showIndicator);
					pickerItem.invalidate();
				}
			}
		}
		mControl.setProperty(attrName, attrValue);
		
	}
	
	private void setEnable(final UMViewWheelView pickerItem) {
		// The listener reads isEnable at touch time, so changing the field takes effect without
		// reinstalling it; returning true consumes the touch and keeps the wheel still.
		pickerItem.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !isEnable;
			}
			
		});
	}

	public void setProperty(UMAttributeSet attrs) {
		if(attrs.containsKey("disabled")){
			String flag = new String(attrs.get("disabled"));
			// Only "false", in any case, enables the columns; any other value, "true" or empty
			// included, disables them.
			if(flag.equalsIgnoreCase("false")){
				isEnable = true;
				isDisabled = true;
			}else{
				isEnable = false;
				isDisabled = false;
			}
			if(getChildCount()!=0){
				for (int i = 0; i < getChildCount()-1; i++) {
					final UMViewWheelView pickerItem = ((UMCustomPickerItem)getChildAt(i)).getPickerItem();
					setEnable(pickerItem);
				}
			}
		}
		
		
		// The "disabled" entry was read with get, so it still reaches mControl along with the rest
		// of the set.
		mControl.setProperty(attrs);
	}

	public String getProperty(final String attrName) {
		return mControl.getProperty(attrName);
	}

	/**
	 * Nothing is registered, so listeners passed here never fire.
	 */
	public void setEvent(String watchName, final OnEventListener onEvent) {
		
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
