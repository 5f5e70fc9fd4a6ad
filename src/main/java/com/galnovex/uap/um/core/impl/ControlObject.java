/*
 * Wraps one Android View as a scriptable control. String attributes are recorded in an attribute
 * set and also applied to the view. Named event listeners are kept in a map. Reads prefer the
 * recorded value and otherwise ask the view, so the set holds what was last applied. Subclasses
 * supply init and setup.
 */
package com.galnovex.uap.um.core.impl;

import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMTextViewHelper;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.agent.ControlAgent;

import java.util.HashMap;
import java.util.Set;

public abstract class ControlObject implements ControlAgent {

	/**
	 * Keys are stored lowercased, so event names match in any letter case. A second setEvent under
	 * the same name replaces the first listener.
	 */
	private HashMap<String, OnEventListener> mEvents = new HashMap<String, OnEventListener>();
	private View mControl = null;
	private UMAttributeSet mAttrSet = new UMAttributeSet();

	public ControlObject(View view) {
		this.mControl = view;
	}

	@Override
	public abstract void init();

	@Override
	public abstract void setup();

	@Override
	public void setId(int id) {
		mControl.setId(id);
	}

	@Override
	public int getId() {
		return mControl.getId();
	}

	@Override
	public View getView() {
		return mControl;
	}

	public UMAttributeSet getAttributes() {
		return mAttrSet;
	}

	@Override
	public void setEvent(String key, OnEventListener listener) {
		mEvents.put(key.toLowerCase(), listener);
	}

	public OnEventListener getEvent(String key) {
		// Returns null when no listener was set under this name, in any letter case.
		return mEvents.containsKey(key.toLowerCase()) ? mEvents.get(key.toLowerCase())
				: null;
	}

	public void onEvent(String key, View sender, UMEventArgs args) {
		OnEventListener listener = getEvent(key);
		if (listener != null) {
			listener.onEvent(sender, args);
		}
	}

	@Override
	public void setProperty(String key, String value) {
		key = key.toLowerCase().trim();
		mAttrSet.put(key, value);
		// 设置属性; a text view takes its text, font and colour first, as setProperty(UMAttributeSet) gives them
		if (!(mControl instanceof TextView && UMTextViewHelper.setProperty((TextView) mControl, key, value))) {
			UMAttributeHelper.setProperty(mControl, key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet map) {
		if (map.size() >= 1) {

			mAttrSet.putAll(map);
			// Only the stored copy is pruned, and the incoming map still reaches the helper
			// intact. With both keys present, the colour is kept and the image is dropped.
			if (map.containsKey("background-color-dis")) {// 背景色优先
				mAttrSet.pop("background-image-dis");
			} else if (map.containsKey("background-image-dis")) {
				mAttrSet.pop("background-color-dis");
			}
			// The helper applies the keys it recognises and returns the rest. Those go to a
			// third-party control's own setProperty, or through the single-key path, which also
			// tries the text-view helper.
			UMAttributeSet unknowns = UMAttributeHelper.setProperty(mControl,
					map);
			Set<String> keys = unknowns.keySet();
			for (String key : keys) {
				if (mControl instanceof UMThirdControl) {
					((UMThirdControl) mControl).setProperty(key,
							unknowns.get(key));
				} else {
					setProperty(key, unknowns.get(key));
				}
			}
		}
	}

	@Override
	public String getProperty(String key) {
		String _key = key.toLowerCase().trim();
		// disabled is never served from the stored set, so it always reflects the view's current
		// state through the helper. Other keys return the last recorded value.
		if (mAttrSet.containsKey(_key) && !"disabled".equals(_key)) {
			String p = mAttrSet.get(_key);
			return p;
		}
		String p = UMAttributeHelper.getProperty(mControl, key);
		return p;
	}

	@Override
	public String toString() {
		return mAttrSet.toString();
	}
}
