/*
 * Holds the src, title and action strings of one carousel entry; UMImageFlipper.addView reads them
 * through getProperty to build its JSON item, and other names fall through to ThirdControl. Clicks
 * and long clicks both fire the event named by action through ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMImageFlipperItem extends View implements View.OnClickListener, UMControl, View.OnLongClickListener {
	protected ThirdControl mControl = new ThirdControl(this);
	private String src = "";
	private String title = "";
	private String action = "";
	public UMImageFlipperItem(Context context) {
		super(context);
		// Only this constructor registers the view as its own click listener, and no constructor
		// registers it for long clicks.
		setOnClickListener(this);
	}

	public UMImageFlipperItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMImageFlipperItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init() {
		this.mControl.init();
	}

	@Override
	public void setup() {
		this.mControl.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("src")) {
			this.src = value;
		} else if (name.equalsIgnoreCase("title")) {
			this.title = value;
		} else if (name.equalsIgnoreCase("action")) {
			this.action = value;
		} else {
			this.mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		this.mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		return name.equalsIgnoreCase("src") ? this.src
				: name.equalsIgnoreCase("title") ? this.title
						: name.equalsIgnoreCase("action") ? this.action : this.mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return this.mControl.toString();
	}

	@Override
	public void onClick(View v) {
		mControl.onEvent(action, this, null);
	}

	@Override
	public void setEvent(String key, OnEventListener li) {
		this.mControl.setEvent(key, li);
	}

	@Override
	public boolean onLongClick(View v) {
		mControl.onEvent(action, this, null);
		// Returning false leaves the long click unconsumed.
		return false;
	}

}
