/*
 * Binds script handler names to Android views. createControl gives a view an id and parses its
 * properties, either one "key=value;key=value" string or an argument list handed to
 * UMAttributeSet. It then passes them to a UMThirdControl with lowercased keys, or to a
 * ThirdControl wrapper. isEventAndProcessTheEvent maps an event name to a nested listener that
 * runs the handler through ActionProcessor.execView or UMActivity.run. Focus and change bindings
 * share one listener per view, gesture bindings install a detector-backed touch listener, and
 * instances cache an IBinder.
 */
package com.galnovex.uap.um.third;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.impl.ControlObject;
import com.galnovex.uap.um.log.Log;

import java.io.File;
import java.util.Iterator;

public final class ThirdControl extends ControlObject {

	public static final String JAVASCRIPT_PREFIX = "javascript:";
	/**
	 * Built lazily by getBinder when force is set, or replaced through setBinder; it stays null
	 * until one of them succeeds.
	 */
	private IBinder mBinder = null;

	/**
	 * Only a positive id is applied, so 0 or a negative value keeps the view's existing id. For a
	 * UMThirdControl, each key is lowercased and trimmed while values stay as given, so " onClick
	 * " becomes "onclick", and init runs before the properties are set. Any other view gets its
	 * keys unchanged through a new ThirdControl wrapper.
	 */
	@SuppressLint("DefaultLocale")
	public static View createControl(View ctl, int id, String... properties) {
		if (id > 0) {
			ctl.setId(id);
		}

		UMAttributeSet us = getAttributeSet(properties);
		if (ctl instanceof com.galnovex.uap.um.base.UMThirdControl) {
			UMAttributeSet newProperties = new UMAttributeSet();
			com.galnovex.uap.um.base.UMThirdControl umctl = (com.galnovex.uap.um.base.UMThirdControl) ctl;
			Iterator<String> ip = us.keySet().iterator();
			while(ip.hasNext()){
				String p = ip.next();
				String v = us.get(p);
				newProperties.add(p.toLowerCase().trim(), v);
			}
			umctl.init();
			umctl.setProperty(newProperties);
		} else {
			new ThirdControl(ctl).setProperty(us);
		}
		return ctl;
	}
	
	private static UMAttributeSet getAttributeSet(String...properties) {
		// Exactly one argument is parsed as a semicolon list; any other count, including none,
		// goes to the UMAttributeSet constructor.
		if(properties.length==1){
			return convertToUMAttributeSet(properties[0]);
		}
		else{
			return new UMAttributeSet(properties);
		}
	}

	public static View createControl(View ctl, String... properties) {
		// The id always comes from Common.genericId and still has to pass the id > 0 check before
		// it is applied.
		return createControl(ctl, Common.genericId(), properties);
	}

	public static boolean isEventAndProcessTheEvent(View ctl, String event, String method) {
		return isEventAndProcessTheEvent(ctl, event, method, null);
	}
	
	/**
	 * Returns true when a listener was bound, and false for an empty method or an unrecognised
	 * name. Names match case-insensitively, but the final fallback needs a case-sensitive "on"
	 * prefix and a UMThirdControl view, so the specific names are tested first. A view keeps one
	 * listener of each Android kind, so rebinding onclick replaces the old one. Binding onTouch or
	 * onInterceptTouch after a gesture event also replaces the gesture listener.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static boolean isEventAndProcessTheEvent(View ctl, String event, final String method, UMEventArgs ea) {
		boolean result = false;
		if (TextUtils.isEmpty(method)) {
			return result;
		}
		if (event.equalsIgnoreCase(ON_CLICK)) {
			ctl.setOnClickListener(new SimpleClickEvent(method ,ea));
			result = true;
		} else if (event.equalsIgnoreCase(ON_KEY_PRESS)) {
			ctl.setOnKeyListener(new SimleOnKeyListenerEvent(method, ea));
			result = true;
		} else if (event.equalsIgnoreCase(ON_LONG_CLICK)) {
			// The binding-time args are not passed on; the long-click handler runs without them.
			ctl.setOnLongClickListener(new SimpleLongClickEvent(method));
			result = true;
		}else if (isFocusEvent(event)) {
			getFocusChangeEvent(ctl).addFocusEvent(method,ea);
			result = true;
		} else if (ON_CHANGE.equalsIgnoreCase(event)) {
			getFocusChangeEvent(ctl).addChangeEvent(method,ea);
			result = true;
		}
		 else if (event.equalsIgnoreCase(ON_INTERCEPT_TOUCH)) {
			// onInterceptTouch consumes touches by returning true, while onTouch returns false so
			// the view still handles them.
			ctl.setOnTouchListener(new SimpleTouchEvent(UMActivity.getIdByView(ctl), method));
			result = true;
		} else if (event.equalsIgnoreCase(ON_TOUCH)) {
			ctl.setOnTouchListener(new SimpleTouchEvent(UMActivity.getIdByView(ctl), method, false));
			result = true;
		}else if(event.equalsIgnoreCase(ON_SWIPE_LEFT) || event.equalsIgnoreCase(ON_SWIPE_RIGHT) 
				  || event.equalsIgnoreCase(ON_SWIPE_UP)||event.equalsIgnoreCase(ON_SWIPE_DOWN)
				  || event.equalsIgnoreCase(ON_DOUBLE_TAP)){
			com.galnovex.uap.um.base.UMControl umctl =(com.galnovex.uap.um.base.UMControl) ctl;
			// The "detector" property marks that a gesture listener is installed, so only the
			// first swipe or double-tap binding sets one, and a later touch binding that replaced
			// it is not undone. The method argument is not kept, because SimpleGestureListener
			// reads each handler from the control's properties when the gesture happens.
			String property = umctl.getProperty("detector");
			if(TextUtils.isEmpty(property)){
				ctl.setOnTouchListener(new SimpleGestureTouchEvent(ctl, method , false)); // 触发手势事件
			}
			umctl.setProperty("detector", "detector");
			result = true;
		}		
		else if(event.startsWith("on")){
			// Remaining names that start with "on" go to the control's own event table through
			// setEvent.
			UMThirdControl uhtml = (UMThirdControl)ctl;
			uhtml.setEvent(event,new SimpleEvent(method));
			result = true;
		}
		return result;
	}
	
	/**
	 * Reuses the view's existing SimpleFocusChangeEvent, so binding onfocus and onchange to one
	 * view fills two slots of the same listener instead of each replacing the other.
	 */
	private static SimpleFocusChangeEvent getFocusChangeEvent(View ctl){
		SimpleFocusChangeEvent e = null;
		if(ctl.getOnFocusChangeListener() instanceof SimpleFocusChangeEvent){
			e=(SimpleFocusChangeEvent) ctl.getOnFocusChangeListener();
		}
		if(e==null){
			e = new SimpleFocusChangeEvent();
			ctl.setOnFocusChangeListener(e);
		}
		return e;
	}
	
	/**
	 * Both "onFocusChange" and "onfocus" bind the same focus slot, and that handler runs only when
	 * focus is gained.
	 */
	private static boolean isFocusEvent(String event){
		return event.equalsIgnoreCase(ON_FOCUS_CHANGE) 
				|| ON_FOCUS.equalsIgnoreCase(event);
	}
	private static class SimpleEvent implements OnEventListener{
		
		private String mMethod = "";
		public SimpleEvent(String method){
			this.mMethod = method;
		}
		@Override
		public void onEvent(View sender, UMEventArgs args) {
			ActionProcessor.execView(sender, mMethod, args);
		}
		
	}
	/**
	 * 内部类 处理点击事件
	 * 
	 */
	private static class SimpleClickEvent implements View.OnClickListener {

		private String mMethod = "";

		private UMEventArgs args=null;
		public SimpleClickEvent(String method, UMEventArgs ea) {
			this.mMethod = method;
			this.args = ea;
		}

		/**
		 * The same args object given at binding is passed on every click.
		 */
		public void onClick(View ctl) {
			ActionProcessor.execView(ctl, this.mMethod, args);
		}
	}
	
	/**
	 * 内部类 处理长按事件
	 * 
	 */
	private static class SimpleLongClickEvent implements View.OnLongClickListener {

		private String mMethod = "";

		public SimpleLongClickEvent(String method) {
			this.mMethod = method;
		}

		/**
		 * Returning true consumes the long press, so Android does not also deliver a click for it.
		 */
		public boolean onLongClick(View ctl) {
			ActionProcessor.execView(ctl, this.mMethod);
			return true;
		}
	}
	
	/*处理物理按键*/
	private static class SimleOnKeyListenerEvent implements View.OnKeyListener{
		private String mMethod = "";

		private UMEventArgs args=null;
		public SimleOnKeyListenerEvent(String method, UMEventArgs ea) {
			this.mMethod = method;
			this.args = ea;
		}

		@Override
		public boolean onKey(View view, int what, KeyEvent event) {
			// Fires only on key release, and writes into the args given at binding, or into fresh
			// args when none were given. Returning false lets the view still handle the key.
			if(event.getAction() == KeyEvent.ACTION_UP){
				UMEventArgs ea = args != null ? args : UMEventArgs.obtain((UMActivity) view.getContext());
				ea.put("keyCode", what);
				ActionProcessor.execView(view, this.mMethod, ea);
			}
			return false;
		}
	}

	/**
	 * 焦点事件，失去焦点时若内容有变化则触发 onchange
	 */
	private static class SimpleFocusChangeEvent implements View.OnFocusChangeListener {

		private static final String HAS_FOCUS = "hasFocus";

		/**
		 * Holds the text captured when the view last gained focus. It starts empty, so a focus
		 * loss before any gain compares against the empty string.
		 */
		private String oldValue = "";
		private String mOnFocusMethod = "";
		private UMEventArgs mOnFocusArgs = null;
		private String mOnChangeMethod = "";
		private UMEventArgs mOnChangeArgs = null;

		public SimpleFocusChangeEvent() {
		}

		public void addFocusEvent(String method, UMEventArgs ea) {
			this.mOnFocusMethod = method;
			this.mOnFocusArgs = ea;
		}

		public void addChangeEvent(String method, UMEventArgs ea) {
			this.mOnChangeMethod = method;
			this.mOnChangeArgs = ea;
		}

		@Override
		public void onFocusChange(View ctl, boolean hasFocus) {
			if (ctl == null) {
				return;
			}
			if (hasFocus) {
				// The snapshot is taken on focus gain so that the later loss can tell whether the
				// text was edited.
				recordOldValue(ctl);
				performOnFocus(ctl);
			} else if (ctl instanceof EditText) {
				// Only EditText views report changes on focus loss, and no focus handler runs on
				// loss.
				performOnChange(ctl);
			}
		}

		private void recordOldValue(View ctl) {
			if (ctl instanceof TextView) {
				oldValue = ((TextView) ctl).getText().toString();
			}
		}

		private void performOnChange(View ctl) {
			if (TextUtils.isEmpty(mOnChangeMethod)) {
				return;
			}
			String newValue = ((TextView) ctl).getText().toString();
			// For example, focus gained with "abc" and lost with "abd" runs the change handler
			// with oldvalue "abc" and newvalue "abd", while losing focus with "abc" runs nothing.
			if (!oldValue.equals(newValue)) {
				UMActivity activity = (UMActivity) ctl.getContext();
				UMEventArgs ea = UMEventArgs.obtain(activity);
				// The binding-time args are put first, then the old and new values.
				ea.put(mOnChangeArgs);
				ea.put("oldvalue", oldValue);
				ea.put("newvalue", newValue);
				activity.run(mOnChangeMethod, ea, ctl);
			}
		}

		private void performOnFocus(View ctl) {
			if (TextUtils.isEmpty(mOnFocusMethod)) {
				return;
			}
			UMActivity activity = (UMActivity) ctl.getContext();
			UMEventArgs ea = UMEventArgs.obtain(activity);
			ea.put(mOnFocusArgs);
			ea.put(HAS_FOCUS, true);
			activity.run(mOnFocusMethod, ea, ctl);
		}
	}
	
	/**
	 * 触摸事件
	 * onTouch
	 */

	private static class SimpleTouchEvent implements View.OnTouchListener {

		private static final String WHAT = "what";
		private static final String X = "x";
		private static final String Y = "y";

		private static final String TAG = "SimpleTouchEvent";

		private String mJsMethod = "";
		private String mSender = "";
		/**
		 * This is the value onTouch returns whenever a handler exists; true stops the view's own
		 * touch handling.
		 */
		private boolean mResult = true;

		public SimpleTouchEvent(String sender, String jsMethod) {
			this(sender, jsMethod, true);
		}

		public SimpleTouchEvent(String sender, String jsMethod, boolean result) {
			this.mSender = sender;
			this.mJsMethod = jsMethod;
			this.mResult = result;
		}

		@Override
		public boolean onTouch(View ctl, MotionEvent event) {
			boolean result = false;
			// Without a handler name, the touch is neither consumed nor reported.
			if (TextUtils.isEmpty(this.mJsMethod)) {
				return result;
			}
			result = this.mResult;
			Log.d(TAG, "onTouch - (" + this.mResult + ")" + this.mSender + ":" + ctl.getClass().getName());
			UMActivity activity = (UMActivity) ctl.getContext();
			UMEventArgs ea = UMEventArgs.obtain(activity);
			// "what" carries the MotionEvent action code, and x and y are relative to the view.
			ea.put(WHAT, event.getAction());
			ea.put(X, event.getX());
			ea.put(Y, event.getY());

			activity.run(this.mJsMethod, ea, ctl);
			return result;
		}
	}
	
	
	/**
	 *  滑动事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	static class SimpleGestureTouchEvent implements View.OnTouchListener {
		private static final String TAG = "SimpleGestureTouchEvent";
		private boolean mResult=true;
		/**
		 * Updated on every touch so SimpleGestureListener acts on the view actually touched.
		 */
		View view;
		 /**
		  * Each listener instance has its own detector, so gesture state such as a pending double
		  * tap is tracked per binding.
		  */
		 private GestureDetector detector = new GestureDetector(null, new SimpleGestureListener(this));//设置手势识别监听器

		public SimpleGestureTouchEvent(View ctl, String jsMethod, boolean b) {
			this.view = ctl;
			this.mResult = b;
		}

		@Override
		public boolean onTouch(View touched, MotionEvent event) {
			this.view = touched;
			detector.onTouchEvent(event);
			return true;  //消费事件，不再分发到下一个控件
		}

	}

	/**
	 * Splits on ";" and then at the first "=" of each segment, so "a=1;b=x=y;" gives a mapped to
	 * "1" and b mapped to "x=y". Empty segments are skipped. A segment with no "=" or one that
	 * starts with "=" throws an Error quoting the segment and the whole string.
	 */
	private static UMAttributeSet convertToUMAttributeSet(String props) {
		String[] ps = props.split(";");
		UMAttributeSet map = new UMAttributeSet();
		for (int i = 0; i < ps.length; i++) {
			String pair = ps[i];
			if (Common.isEmpty(pair)) {
				continue;
			} else {
				int index = pair.indexOf("=");
				if (index > 0) {
					String key = pair.substring(0, index);
					String value = pair.substring(index + 1);
					map.add(key, value);
				} else {
					throw new Error("格式异常 - " + pair + "\n" + props + "\n必须是xxx=xxx;xxx=xxx");
				}
			}

		}
		return map;
	}

	public static final String PREFIX = "/";

	public static final String ON = "on";
	public static final String ON_CHANGE = "onchange";
	public static final String ON_CLICK = "onclick";
	public static final String ON_LONG_CLICK = "onlongclick";
	public static final String ON_KEY_PRESS = "onKeyPress";
	public static final String ON_FOCUS = "onfocus";
	public static final String ON_FOCUS_CHANGE = "onFocusChange";

	public static final String ON_INTERCEPT_TOUCH = "onInterceptTouch";
	public static final String ON_TOUCH = "onTouch";

	/**
	 * These gesture names are also the property keys SimpleGestureListener reads handlers from.
	 */
	public static final String ON_SWIPE_LEFT = "onswipeLeft";
	public static final String ON_SWIPE_RIGHT = "onswipeRight";
	public static final String ON_SWIPE_UP = "onswipeUp";
	public static final String ON_SWIPE_DOWN = "onswipeDown";
	public static final String ON_DOUBLE_TAP = "ondoubleTap";
	public static final String EQUALS = "=";
	public ThirdControl(View ctl) {
		super(ctl);
	}

	@Override
	public void setProperty(String property, String value) {
		super.setProperty(property, value);
	}

	@Override
	public void setup() {

	}

	@Override
	public void init() {

	}

	/**
	 * Trims the path, then resolves a relative one under the app's files directory, so
	 * "icons/a.png" becomes that directory plus "/icons/a.png"; an absolute path is kept. Parent
	 * directories are created, but the file itself is not.
	 */
	public static File getFile(Context activity, String iconPath) {
		iconPath = iconPath.trim();
		if (!iconPath.startsWith("/")) {
			String path = activity.getFilesDir().getAbsolutePath();
			if (!path.endsWith("/")) {
				path += "/";
			}
			iconPath = path + iconPath;
		}
		File f = new File(iconPath);
		f.getParentFile().mkdirs();
		return f;
	}

	/**
	 * Creates the binder only when none is cached and force is true, through the class's
	 * constructor taking an IUMContextAccessor, with the view's UMActivity passed in. If
	 * construction throws, the stack trace is printed and null is returned. Without force, the
	 * cached value is returned, which may be null.
	 */
	public IBinder getBinder(View v, Class<? extends IBinder> clsBinder, boolean force) {
		if (mBinder == null && force) {
			try {
				mBinder = clsBinder.getConstructor(IUMContextAccessor.class).newInstance((UMActivity) v.getContext());
				if (mBinder == null) {
					return null;
				}
				mBinder.setControl(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBinder;
	}

	public IBinder getBinder(View v, Class<? extends IBinder> clsBinder) {
		return getBinder(v, clsBinder, false);
	}

	/**
	 * Setting null lets the next forced getBinder build a new binder.
	 */
	public void setBinder(IBinder binder) {
		this.mBinder = binder;
	}

}
