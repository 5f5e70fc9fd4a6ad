/*
 * Click and long-click listener base that finds the list row position for a clicked view, falling
 * back to a fixed position given at construction.
 */
package com.galnovex.uap.um.base;

import android.view.View;
import android.view.ViewParent;

import com.galnovex.uap.um.control.list.XListItemView;

public abstract class OnCursorClickListener implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Fallback position: -1 unless the constructor supplies one or the config has a position key.
	 */
	private int mPos = -1;

	public OnCursorClickListener(int position) {
		mPos = position;
	}

	public OnCursorClickListener(UMDslConfigure config) {
		mPos = config.getInt("position", -1);
	}

	public int getPosition() {
		return mPos;
	}

	/**
	 * Walks up the parents until it meets an XListItemView with a tag and returns that view's
	 * position; if the root is reached first, mPos is returned.
	 */
	public int getPosition(View v) {
		if (v.getTag() != null && v instanceof XListItemView)
			return ((XListItemView) v).getPosition();
		else {
			ViewParent parent = v.getParent();
			if (parent != null && parent instanceof View)
				return getPosition((View) parent);
			else
				return getPosition();
		}
	}

	private boolean longClickResult = false;

	public void setLongClickResult(boolean resulte) {
		this.longClickResult = resulte;
	}

	public abstract void onClick(View v);

	/**
	 * Runs the click handler, then returns longClickResult, which is false by default, so the long
	 * press is left unconsumed.
	 */
	public boolean onLongClick(View v) {
		onClick(v);
		return longClickResult;
	}
}
