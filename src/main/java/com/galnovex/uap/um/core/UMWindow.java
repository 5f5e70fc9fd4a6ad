/*
 * Serves as the screen-sized root layout of a page and must be built with a UMActivity.
 * setProperty routes declared event names to that activity and handles controller and namespace
 * there. It also collects plugin entries and passes most other properties to a ThirdControl
 * delegate, which also handles init, setup and attribute sets. onLoad later writes the collected
 * plugin entries into the activity's UM context. onLayout compares each layout's bottom edge with
 * the largest seen so far to detect the soft keyboard, notifies an optional listener, and shifts
 * the top margin by the configured offset.
 */
package com.galnovex.uap.um.core;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

public class UMWindow extends RelativeLayout implements UMControl {

	private static final String TAG = "UMWindow";
	/**
	 * Key under which the bare "plugin" property is stored; onLoad matches it with String.equals,
	 * so a "plugin-CONTEXT" entry would be treated the same way.
	 */
	public static final Object CONTEXT = "CONTEXT";
	
	/**
	 * Maps a plugin key to its value until onLoad consumes it; a repeated key keeps only the last
	 * value.
	 */
	private HashMap<String, String> plugin = new HashMap<String, String>();
	private UMActivity activity = null;
	protected ThirdControl mControl = null;

	private boolean mKeyBoard = false;
	/**
	 * Top margin applied while the keyboard is shown; 0 means the layout is not moved when the
	 * keyboard appears.
	 */
	private int mOffset = 0;

	private LinearLayout.LayoutParams mLayoutParams;
	
	public UMWindow(Context ctx) {
		super(ctx);
		// Both checks throw Error rather than an exception, so ordinary catch (Exception) blocks
		// will not intercept them.
		if (null == ctx) {
			throw new Error("UMWindow的构造参数ctx不能为空");
		}
		if (!(ctx instanceof UMActivity)) {
			throw new Error("UMWindow的构造参数ctx必须是UMActivity对象");
		}
		activity = (UMActivity) ctx;
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		mControl = new ThirdControl(this);

		// Sized in raw pixels from the default display, so the window starts as large as the whole
		// screen.
		mLayoutParams = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
		
		setLayoutParams(mLayoutParams);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setProperty(String propName, String propValue) {
		// These event names are handed to the activity and never reach the delegate.
		if(propName.equalsIgnoreCase("onsensorchanged")){
			((UMActivity)this.getContext()).setEvent(propName, propValue);
		}else if(propName.equalsIgnoreCase("onbackpressed")){
			((UMActivity)this.getContext()).setEvent(propName, propValue);
		}else if(propName.equalsIgnoreCase("onkeydown")){
			((UMActivity)this.getContext()).setEvent(propName, propValue);
		}else if(propName.equalsIgnoreCase("onrestart")){
			((UMActivity)this.getContext()).setEvent(propName, propValue);
		} else {
			
			// Size properties are forced to "fill" before forwarding; setProperty("width", "200")
			// reaches the delegate as ("width", "fill").
			if (propName.equalsIgnoreCase("width")) {
				propValue = "fill";
			}
			if (propName.equalsIgnoreCase("height")) {
				propValue = "fill";
			}
			
			if(propName.equalsIgnoreCase("onkeydown")){
				((UMActivity)this.getContext()).setEvent(propName, propValue);
			} else{
				if(propName.equalsIgnoreCase("plugin")){
					plugin.put( CONTEXT.toString(), propValue);
				} 
				else {
					// The prefix test ignores case but the suffix keeps it: "Plugin-Foo" stores
					// key "Foo". Such a name also falls through to the delegate below, since it is
					// neither controller nor namespace.
					if(propName.toLowerCase().startsWith("plugin-")){
						plugin.put(propName.substring("plugin-".length()), propValue);
					}
					if(propName.equalsIgnoreCase("controller")){
						getActivity().setControllerName(propValue);
					}else if(propName.equalsIgnoreCase("namespace")){
						getActivity().setNameSpace(propValue);
					}else{
						mControl.setProperty(propName, propValue);
					}
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#setProperty(com.galnovex.uap.um.base.UMAttributeSet)
	 */
	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		this.mControl.setProperty(attributeSet);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#setEvent(java.lang.String, com.galnovex.uap.um.base.OnEventListener)
	 */
	@Override
	public void setEvent(String eventName, OnEventListener eventListener) {
		this.mControl.setEvent(eventName, eventListener);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#init()
	 */
	@Override
	public void init() {
		this.mControl.init();
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#setup()
	 */
	@Override
	public void setup() {
		this.mControl.setup();
	}

	public UMActivity getActivity() {
		return activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galnovex.uap.um.base.UMControl#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String propName) {
		// Always null; properties are not read back from this window.
		return null;
	}
	
	/**
	 * The CONTEXT entry replaces the activity's UM context, and a JSONException there is only
	 * printed. Other entries are set on whatever context exists at that moment, and HashMap order
	 * does not fix whether that is before or after the replacement.
	 */
	public void onLoad() {
		Iterator<Entry<String, String>> it = plugin.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (entry.getKey().equals(CONTEXT)) {
				try {
					getActivity().setUMContext(value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getActivity().getUMContext().setValue(key, value);
			}
		}
	}
	
	private onKybdsChangeListener mListener;
	
	public void setOnKybdsChangeListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	public interface onKybdsChangeListener {
		
		/**
		 * 键盘状态变化
		 * @param keyBoardState 键盘状态
		 */
		public void onKeyBoardStateChange(int keyBoardState);
	}
	
	@Override
	public void addView(View child) {
		// The child's own params are converted to relative params set to fill, so every child
		// covers the window.
		super.addView(child, UMAttributeHelper.convertToRelativeLayoutParamsAndSetToFill(child.getLayoutParams()));
	}
	
	private boolean mHasInit;
	private boolean mHasKeybord;
	private int mHeight;
	
	/**
	 * Negative codes passed to onKeyBoardStateChange.
	 */
	public static final byte KEYBOARD_STATE_INIT = -1;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_SHOW = -3;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The first layout's bottom is taken as the keyboard-free height and reported as INIT;
		// after that mHeight only grows.
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
			}
		} else {
			mHeight = mHeight < b ? b : mHeight;
		}

		// Example: first layout b=1920, then the keyboard opens and b=1100, so SHOW fires and the
		// margin moves to mOffset. SHOW repeats on every layout while b stays below 1920.
		if (mHasInit && mHeight > b) {
			mHasKeybord = true;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
			}
			// 键盘出现以后按偏移量移动布局框
			Log.w(TAG, "show keyboard.......");
			mKeyBoard = true;
			if (mOffset == 0) {
				// Returning early is harmless, because b < mHeight rules out the hide branch.
				return;
			}
			
			moveTo(mOffset);
		}

		// Hide is reported only after a show and only once b is back at the recorded maximum, for
		// example 1920 again, and then the margin is reset to 0.
		if (mHasInit && mHasKeybord && mHeight == b) {
			mHasKeybord = false;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
			}
			// 键盘隐藏以后需要将布局框移回原位
			mKeyBoard = false;
			moveTo(0);
		}
	}
	
	private void moveTo(final int height) {
		// The change is posted on a Handler for the current thread's looper instead of being
		// applied inside the layout pass that detected it; the cast assumes the params are margin
		// params.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
				layoutParams.topMargin = height;
				setLayoutParams(layoutParams);
			}
		}, 1);
	}

	@Override
	public String getAllProperty() {
		// Reports the delegate's string form, not a list built here.
		return this.mControl.toString();
	}

	/**
	 * The offset is stored for the next keyboard show and applied at once if the keyboard is
	 * already up.
	 */
	public void setKeyBoardOffset(int height) {
		mOffset = height;
		if (mKeyBoard) {
			moveTo(height);
		}
	}

}
