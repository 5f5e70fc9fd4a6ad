/*
 * Item click listener base with the same parent walk: the first view up the tree tagged with a
 * ListInfo gives the position, otherwise the configured fallback.
 */
package com.galnovex.uap.um.base;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.galnovex.uap.um.control.list.ListInfo;

public abstract class OnCursorItemClickListener implements AdapterView.OnItemClickListener {
	private int mPos = 0;

	public OnCursorItemClickListener(UMDslConfigure config) {
		// Config must not be null here, unlike the event listener; a missing position defaults to
		// 0.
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

	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view,
			int position, long id);

}
