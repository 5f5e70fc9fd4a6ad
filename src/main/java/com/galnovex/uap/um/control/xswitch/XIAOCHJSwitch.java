/*
 * Shows an on/off switch as a HorizontalScrollView over a background image with one foreground
 * image child, where the scroll position marks the state: On scrolls to x 0 and Off to x 135.
 * Touch handling notes where the first move happened and picks a state on release, while the
 * scroll view's own handling still runs. text and value are handled here, and other properties go
 * to mControl. getProperty reads only mControl's attributes, not isOn.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class XIAOCHJSwitch extends HorizontalScrollView implements UMControl {

	private int x, y;
	private String text;
	private boolean isOn = true;
	private Handler mHandler = new Handler();
	/**
	 * The x of the gesture's first move, or -1999.0f while none has happened.
	 */
	private float start = -1999.0f;

	public XIAOCHJSwitch(Context context) {
		super(context);
		// getTop is read before layout, so y starts at 0 unless setY changes it; On and Off use it
		// as the vertical scroll.
		this.y = getTop();
		initSwitch();
	}

	public XIAOCHJSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.y = getTop();
		initSwitch();
	}

	public XIAOCHJSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.y = getTop();
		initSwitch();
	}

	public void initSwitch() {
		// Fixed size of 75 by 40 px, set as LinearLayout parameters.
		setLayoutParams(new LinearLayout.LayoutParams(75, 40));

		 Drawable drawable = BitmapUtil.getDrawableFromSrc("", "um_switchbutton_bg.png");
		 Drawable drawable1 = BitmapUtil.getDrawableFromSrc("", "um_switchbutton_fr.png");

		setBackgroundDrawable(drawable);
		setHorizontalScrollBarEnabled(false);
		ImageView view = new ImageView(getContext());
		view.setBackgroundDrawable(drawable1);
		addView(view);

		mControl = new ThirdControl(this);

	}
	ThirdControl mControl = null;

	public int getSwitchX() {
		return getLeft();
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getSwitchY() {
		return getTop();
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int scrollX = this.computeHorizontalScrollOffset();
			Log
					.v("UMSwitch_UP", "" + scrollX + ":" + start + ":"
							+ ev.getX());
			// Under 35 px of scroll, or when no move set a start point, the current state is
			// restored. Otherwise, ending left of the first move point turns the switch off and
			// ending elsewhere turns it on.
			if (scrollX < 35 || start == -1999f) {
				if (isOn()) {
					On();
				} else {
					Off();
				}
			} else {
				// For example, with start 60, a release at 20 and a scroll of 80, 60 > 20, so the
				// switch turns off.
				float lastX = ev.getX();

				if (start > lastX) {
					Off();
				} else {
					On();
				}
			}
			// Cleared after every release so the next gesture records its own start.
			start = -1999f;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("UMSwitch_MOVE", " + lastX + :" + start + ":" + ev.getX());
			// Only the first move of a gesture is recorded; later moves leave start alone.
			if (start == -1999f) {
				start = ev.getX();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			start = -1999f;
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		}

		// The parent still handles every event, so the content scrolls with the finger between
		// state changes.
		return super.onTouchEvent(ev);
	}

	// 判断是否on
	public boolean isOn() {
		return isOn;
	}

	/**
	 * On and Off post these runnables instead of scrolling directly, so the scroll runs after the
	 * current event, including the parent's handling of it, has finished.
	 */
	private Runnable HandlerToLeft = new Runnable() {
		public void run() {
			scrollTo(0, y);
		}
	};

	private Runnable HandlerToRight = new Runnable() {
		public void run() {
			scrollTo(135, y);
		}
	};

	public void On() {
		isOn = true;
		mHandler.post(HandlerToLeft);
		// Every state change, including a restore of the same state, shows a short toast.
		Toast.makeText(getContext(), "on", Toast.LENGTH_SHORT).show();
	}

	public void Off() {
		isOn = false;
		mHandler.post(HandlerToRight);
		Toast.makeText(getContext(), "off", Toast.LENGTH_SHORT).show();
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
	public void setProperty(String propName, String propValue) {
		// text is only kept in the field, and a value other than on or off is ignored; neither
		// name reaches mControl.
		if (propName.equals("text"))
			text = propValue;
		else if (propName.equals("value"))
			if (propValue.equalsIgnoreCase("on"))
				this.On();
			else if (propValue
					.equalsIgnoreCase("off"))
				this.Off();
			else;
		else
			mControl.setProperty(propName, propValue);

	}

	@Override
	public void setProperty(UMAttributeSet atts) {
		mControl.setProperty(atts);

	}

	@Override
	public void setEvent(String eventName, OnEventListener jsPro) {

		mControl.setEvent(eventName, jsPro);

	}

	@Override
	public String getProperty(String key) {

		return mControl.getAttributes().get(key);

	}

	@Override

	public String getAllProperty() {

		return mControl.toString();

	}

}
