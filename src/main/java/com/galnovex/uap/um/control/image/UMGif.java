/*
 * A GIF view that takes string properties. The "src" key maps an image file name to a resource id
 * and loads it as the GIF. Other keys, attribute sets, events and the init and setup calls are
 * handed to a ThirdControl created for this view.
 */
package com.galnovex.uap.um.control.image;

import android.content.Context;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.gif.GifView;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.Locale;

public class UMGif extends GifView implements UMThirdControl {
	protected ThirdControl mControl = null;

	public UMGif(Context context) {
		super(context);
		mControl = new ThirdControl(this);
	}

	public void setProperty(String key, String value) {
		// Lower-casing with the default locale lets "SRC" match, and the lowered key is what
		// ThirdControl receives.
		key = key.toLowerCase(Locale.getDefault());

		if (key.equals("src")) {
			this.setGifImage(getResId(value));
		} else {
			mControl.setProperty(key, value);
		}
	}

	/**
	 * An empty name returns -1 without a lookup; a null value throws on equals.
	 */
	protected int getResId(String value) {
		int resId = -1;
		if (value.equals("")) {
			resId = -1;
		} else {
			resId = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
		}
		return resId;
	}

	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	public void setEvent(String eventType, OnEventListener listener) {
		mControl.setEvent(eventType, listener);
	}

	public void init() {
		mControl.init();
	}

	public void setup() {
		mControl.setup();
	}

	public String getProperty(String key) {
		return mControl.getProperty(key);
	}

	/**
	 * Returns the ThirdControl's toString.
	 */
	public String getAllProperty() {
		return mControl.toString();
	}
}
