/*
 * A frame layout control that stacks a camera view beneath a relative-layout overlay and splits
 * its control calls between them. Camera-specific property keys, events and binding go to the
 * camera view, while lifecycle calls and all other properties go to a ThirdControl helper built
 * around this view.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.control.zxingtwodcode.view.ViewfinderView;
import com.galnovex.uap.um.third.ThirdControl;

public class UMCamera extends FrameLayout implements UMControl, IBindingAble {
	UMCamera1 mCamera;
	private RelativeLayout rl = null;

	protected ThirdControl mControl = new ThirdControl(this);

	public UMCamera(Context context) {
		super(context);
		mCamera = new UMCamera1(context);
		rl = new RelativeLayout(context);
		// The camera view is added before the overlay because a FrameLayout draws later children
		// on top, so overlay widgets appear above the preview.
		addView(mCamera, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(rl, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	// Preview and viewfinder views go on this layout, all other children onto the overlay layout
	public void addView(View child) {
		// The constructor calls the two-argument addView, which this overload does not override,
		// so both base children bypass this routing.
		if (child instanceof SurfaceView || child instanceof ViewfinderView) {
			super.addView(child);
		} else {
			rl.addView(child);
		}
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	public void takephoto() {
		mCamera.takephoto();
	}

	@Override
	public void setProperty(String key, String value) {
		// Keys match without regard to case; "takepicture" fires a capture at once and ignores the
		// value.
		if (key.equalsIgnoreCase("takepicture")) {
			mCamera.takephoto();
		} else if (key.equalsIgnoreCase("iscontinuous")) {
			mCamera.setProperty("iscontinuous", value);
		} else if (key.equalsIgnoreCase("compressionRatio")) {
			mCamera.setProperty("compressionRatio", value);
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet propertySet) {
		// Only "iscontinuous" is copied to the camera from a set, yet the whole set, that key
		// included, still goes to the helper.
		if (propertySet.containsKey("iscontinuous")) {
			String iscontinuous = propertySet.get("iscontinuous");
			mCamera.setProperty("iscontinuous", iscontinuous);
		}
		mControl.setProperty(propertySet);
	}

	@Override
	public String getProperty(String key) {
		// "value" yields the camera's JPEG file string instead of asking the helper.
		if (key.equalsIgnoreCase("value")) {
			return mCamera.getJpgfileStr();
		}
		return mControl.getProperty(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String event, OnEventListener eventCallback) {
		mCamera.setEvent(event, eventCallback);
	}

	@Override
	public IBinder getBinder() {
		return mCamera.getBinder();
	}

	@Override
	public IBinder getBinder(boolean createFlag) {
		return mCamera.getBinder(createFlag);
	}

	@Override
	public void setBinder(IBinder binder) {
		mCamera.setBinder(binder);
	}

}
