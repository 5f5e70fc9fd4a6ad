/*
 * Adapts a circular menu widget to the UMControl contract. The attributes icon, angle,
 * background-image, Rotation and value are applied to the base menu. Every other property, all
 * reads, events and the init/setup lifecycle go to a ThirdControl wrapper. When the hosting
 * context is a UMActivity, an item selection is turned into an "onitemselected" event carrying
 * position, id and name.
 */
package com.galnovex.uap.um.control;

import android.app.Activity;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.circle.CircleMenuBase;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import org.json.JSONException;

public class CircleMenuView extends CircleMenuBase implements UMControl{
	/**
	 * getProperty reads only from this wrapper, so values consumed directly by setProperty here
	 * are not returned by it.
	 */
	private ThirdControl mControl = new ThirdControl(this);
	
	private static final String VALUE = "value";
	private static final String ICON = "icon";
	private static final String BG_IMAGE = "background-image";
	private static final String ANGLE = "angle";
	private static final String Rotation = "Rotation";

	public CircleMenuView(Activity context) {
		super(context);
	}
	
	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		// Keys are matched case-insensitively, so "ICON" and "icon" both set the center image.
		if (key.equalsIgnoreCase(ICON)) {
			super.setCenterImage(BitmapUtil.loadIdImage(value, getContext()));
		} else if (key.equalsIgnoreCase(ANGLE)) {
			// A value that is not a number is swallowed, leaving the previous angle in place; the
			// same holds for Rotation below.
			try {
				super.setAngle(Float.parseFloat(value));
			} catch (Exception e) {

			}
		} else if (key.equalsIgnoreCase(BG_IMAGE)) {
			super.setBgImage(BitmapUtil.loadIdImage(value, getContext()));
		} else if (key.equalsIgnoreCase(Rotation)) {
			try {
				super.setRotationAngle(Float.parseFloat(value));
			} catch (Exception e) {

			}
		}else if(key.equalsIgnoreCase(VALUE)){
			try {
				// The value is parsed as JSON; a parse error is only printed and the menu items
				// stay as they were.
				super.initValueView(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// Each handled key is taken with pop before the set is handed to the wrapper at the end,
		// so the wrapper sees the remaining attributes.
		if(attrs.containsKey(ICON)){
			setProperty(ICON,attrs.pop(ICON));
		}
		if(attrs.containsKey(ANGLE)){
			setProperty(ANGLE,attrs.pop(ANGLE));
		}
		if(attrs.containsKey(BG_IMAGE)){
			setProperty(BG_IMAGE,attrs.pop(BG_IMAGE));
		}
		if(attrs.containsKey(Rotation)){
			setProperty(Rotation,attrs.pop(Rotation));
		}
		if(attrs.containsKey(VALUE)){
			try {
				// Goes straight to initValueView instead of through setProperty, with the same
				// JSON handling.
				super.initValueView(attrs.pop(VALUE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mControl.setProperty(attrs);
	}
	
	@Override
	public String getProperty(String key) {
		return mControl.getProperty(key);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void onItemSelected(View v, int position, long id, String name) {
		// Outside a UMActivity, selections are not reported at all.
		if(getContext() instanceof UMActivity){
			UMEventArgs arg = new UMEventArgs((UMActivity)getContext());
			arg.put("position", position);
			arg.put("id", id);
			arg.put("name", name);
			mControl.onEvent("onitemselected", v, arg);
		}
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Click listeners attach to the head view in the centre, not to the whole menu.
		super.setHeadViewOnClickListener(l);
	}
	
	@Override
	public void setRotationAngle(float angle){
		super.setRotationAngle(angle);
	}

	@Override
	public String getAllProperty() {
		// Returns the wrapper's string form; attributes consumed above are not part of it.
		return mControl.toString();
	}
	
}
