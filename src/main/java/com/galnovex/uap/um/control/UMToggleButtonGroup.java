/*
 * Hosts a row or column of switch buttons and keeps their on/off state in step as the user taps
 * them. Each child that addView accepts gets a touch listener that calls onTabClick on release. In
 * single style, that method turns every button off, turns the tapped one on, and passes its value
 * to an auto-collecting binder and to the script set by the "onchange" property. Properties,
 * events, init/setup and the binder not handled here go to the shared ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.IUMSwitchButton;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMButtonGroupStyle;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMToggleButtonGroupBinder;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

public class UMToggleButtonGroup extends LinearLayout implements UMControl, IBindingAble {

	private boolean readonly = false;

	private String selectedvalue = null;

	/**
	 * Buttons in the order they were added, so an index from getSelectedButton or
	 * OnTabClickListener matches addView order.
	 */
	private List<IUMSwitchButton> views = new ArrayList<IUMSwitchButton>();

	private UMButtonGroupStyle mStyle = UMButtonGroupStyle.SINGLE;

	/**
	 * Optional callback; when set, it runs after every tap whatever the style.
	 */
	private OnTabClickListener ontabclick = null;

	protected ThirdControl mControl = new ThirdControl(this);

	/**
	 * Action name run through ActionProcessor on a single-style change; empty means no action.
	 */
	private String mOnChangeEvent = "";

	String TAG = "CODE";

	public UMToggleButtonGroup(Context context) {
		super(context);
		// Only this constructor sets the orientation; the attribute-set constructor keeps the
		// layout's own setting.
		setOrientation(HORIZONTAL);
	}

	public UMToggleButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child) {
		// The layout params actually passed to the two-argument addView below, with weight 1 so
		// buttons share the space evenly.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		// Anything that is not an IUMSwitchButton is rejected with a RuntimeException instead of
		// being added.
		if (child instanceof IUMSwitchButton) {
			LayoutParams params = null;
			// 这里的layoutparams应该根据parent的不同进行设置
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			} else {

				params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			}
			params.weight = 1;
			child.setLayoutParams(params);

			child.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Taps are detected on ACTION_UP; returning false leaves the event to the
					// button's own handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onTabClick(v);
					}

					return false;
				}
			});
			((IUMSwitchButton) child).setParent(this);
			this.addView(child, layoutParams);

			// Tracked here as well as among the children, because onTabClick and getSelectedButton
			// iterate this list.
			views.add((IUMSwitchButton) child);

		} else {

			throw new RuntimeException("不能添加未实现接口" + IUMSwitchButton.class.getName() + "的视图");
		}

	}

	private void collectData(String value) {
		// Passes false so no binder is created; without an existing auto-collect binder the value
		// is not stored.
		IBinder binder = getBinder(false);
		if (binder != null) {
			if (binder.isAutoCollect()) {
				binder.dataCollect(value);
			}
		}
	}

	public void onTabClick(View view) {
		// Single style gives radio behaviour: after a tap exactly one button in the list is on,
		// even if it was already on. The cast below needs the tapped view to be a UMToggleButton.
		if (mStyle == UMButtonGroupStyle.SINGLE) {

			for (IUMSwitchButton button : views) {
				button.off();
			}
			((IUMSwitchButton) view).on();
			UMEventArgs e = new UMEventArgs((UMActivity) this.getContext());
			String value = ((UMToggleButton) view).getMValue();
			e.put("value", value);
			collectData(value);
			if (!TextUtils.isEmpty(mOnChangeEvent)) {
				ActionProcessor.execView(this, mOnChangeEvent, e);
			}
		} else {
			((IUMSwitchButton) view).switch_(((IUMSwitchButton) view).isOn());
		}
		if (ontabclick != null) {

			// Position in the tracked list, e.g. 2 for the third button added.
			int index = views.indexOf(view);
			ontabclick.onClick(view, index);
		}
	}

	public void setStyle(UMButtonGroupStyle mStyle) {
		this.mStyle = mStyle;
	}

	/**
	 * Returns the first button that is on, or -1 when none is on or the group is empty.
	 */
	public int getSelectedButton() {
		int index = -1;
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).isOn()) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Only the "togglenumber" name is handled; index must parse as an int (for example "1" reads
	 * the second child's on-text), otherwise parsing throws. Any other name gives null.
	 */
	public String getSelectedValue(String name, String index) {
		String value = null;
		if (name.equalsIgnoreCase("togglenumber")) {
			int viewIndex = Integer.parseInt(index);
			value = ((UMToggleButton) getChildAt(viewIndex)).getMTextOn();
		}
		return value;
	}

	/**
	 * The flag is forwarded unchanged to setEnabled on every child, which must all be
	 * UMToggleButtons.
	 */
	public void setUMToggleGroupDisabled(boolean isDis) {
		readonly = isDis;
		for (int i = 0; i < getChildCount(); i++) {
			((UMToggleButton) getChildAt(i)).setEnabled(isDis);
		}
	}

	@Override
	public void setProperty(String propertyName, String propertyValue) {
		if (propertyName.equals("onchange")) {
			mOnChangeEvent = propertyValue;
		} else if (propertyName.equals("orientation")) {
			if (propertyValue.equals("horizontal")) {
				setOrientation(HORIZONTAL);
			} else {
				setOrientation(VERTICAL);
			}
		} else if (propertyName.equals("disabled")) {
			// The value "disabled" (any case) leads to setEnabled(false) on every child; any other
			// value enables them.
			if (propertyValue.equalsIgnoreCase("disabled")) {
				setUMToggleGroupDisabled(false);
			} else {
				setUMToggleGroupDisabled(true);
			}
		} else if (propertyName.equalsIgnoreCase("selectedvalue")) {
			// Buttons whose value matches, ignoring case, are turned on and the rest off; no
			// onchange action or data collection runs here.
			for (int i = 0; i < getChildCount(); i++) {
				if (((UMToggleButton) getChildAt(i)).getMValue().equalsIgnoreCase(propertyValue)) {
					((UMToggleButton) getChildAt(i)).on();
				} else {
					((UMToggleButton) getChildAt(i)).off();
				}
			}
		} else
			mControl.setProperty(propertyName, propertyValue);
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		if (attributes.containsKey("onchange")) {
			// The handler is taken out of the set before it is handed to ThirdControl.
			mOnChangeEvent = attributes.pop("onchange");
		}
		if (attributes.containsKey("disabled")) {
			setProperty("disabled", attributes.get("disabled"));
		}
		mControl.setProperty(attributes);
	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		mControl.setEvent(event, listener);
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
	public String getProperty(String name) {
		selectedvalue = name;
		// Reads the selection from the children rather than stored state; returns "" when no child
		// is on.
		if (name.equalsIgnoreCase("selectedvalue")) {
			for (int i = 0; i < getChildCount(); i++) {
				if (((UMToggleButton) getChildAt(i)).isOn()) {
					String ret = ((UMToggleButton) getChildAt(i)).getMValue();
					Log.v("selectedvalue", ret);
					return ret;
				}
			}
			return "";

		} else if (name.equalsIgnoreCase("font-pressed-color")) {

		}
		return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean isCreatNew) {
		return mControl.getBinder(this, UMToggleButtonGroupBinder.class, isCreatNew);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMToggleButtonGroupBinder.class);
	}

	@Override
	public void setBinder(IBinder iBinder) {
		mControl.setBinder(iBinder);
	}

	public interface OnTabClickListener {
		void onClick(View view, int which);
	}

}
