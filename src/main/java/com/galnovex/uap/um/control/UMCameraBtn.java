/*
 * A button that launches UMCameraActivity when clicked and forwards properties, events and the
 * init and setup lifecycle calls to a ThirdControl delegate.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMCameraBtn extends UMButton implements View.OnClickListener,UMControl {

	public UMCameraBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	public UMCameraBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMCameraBtn(Context context) {
		super(context);
		// Click handling is registered only in this constructor; the two constructors that take
		// attributes leave the listener unset.
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		startCameraActivity();
	}
	public void startCameraActivity(){
		// The activity is started from the button's own context, so the camera screen opens on top
		// of whatever hosts the button.
		Intent intent=new Intent(this.getContext(),UMCameraActivity.class);
		this.getContext().startActivity(intent);
	}
	private String file;
	public String getCameraFile(){
		return file;
	}
	
	/**
	 * Created with this button, so the delegate's property and event handling applies to this
	 * view.
	 */
	ThirdControl mControl=new ThirdControl(this);
	@Override
	public void setProperty(String key, String value) {
		mControl.setProperty(key, value);
	}

	@Override
	public void setProperty(UMAttributeSet umas) {
		mControl.setProperty(umas);
	}

	@Override
	public void setEvent(String key, OnEventListener listener) {
		mControl.setEvent(key, listener);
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
