/*
 * Event listener base that finds a list position for the sending view. It walks up the parents to
 * the first view tagged with a ListInfo, and falls back to a settable position.
 */
package com.galnovex.uap.um.base;

import android.view.View;
import android.view.ViewParent;

import com.galnovex.uap.um.control.list.ListInfo;

public abstract class OnCursorEventListener implements OnEventListener {
	private int mPos = 0;

	public OnCursorEventListener() {

	}

	public OnCursorEventListener(UMDslConfigure config) {
		// A null config leaves the fallback at 0, as does a config without a position key.
		if (config != null)
			mPos = config.getInt("position", 0);
	}

	public int getPosition() {
		return mPos;
	}

	public int getPosition(View v) {
		if (v.getTag() != null && v.getTag() instanceof ListInfo)
			return ((ListInfo) v.getTag()).getPosition();
		else {
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof View)
				return getPosition((View) parent);
			else
				return getPosition();
		}

	}

	public void setPosition(int pos) {
		mPos = pos;
	}

	@Override
	public abstract void onEvent(View sender, UMEventArgs e);

}
