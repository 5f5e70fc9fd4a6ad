/*
 * A page is a control group rooted in a new LinearLayout built from the agent's activity, plus a
 * registry that maps control names to view ids so controls can be found by name.
 */
package com.galnovex.uap.um.core.impl;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.core.agent.ActivityAgent;
import com.galnovex.uap.um.core.agent.PageAgent;

import java.util.HashMap;

public abstract class PageObject extends ControlGroupObject implements
		PageAgent {
	private ActivityAgent mActivity = null;
	private HashMap<String, Integer> idmap = new HashMap<String, Integer>();

	public PageObject(ActivityAgent activity) {
		super(getPageView(activity.getActivity()));
		this.mActivity = activity;
	}

	private static LinearLayout getPageView(Activity activity) {
		return new LinearLayout(activity);
	}

	@Override
	public void registerControl(int id, String name) {
		idmap.put(name, id);
	}

	@Override
	public View findViewByName(String name) {
		// Unregistered names give null, and a repeated name resolves to the id registered last.
		return idmap.containsKey(name) ? findViewById(idmap.get(name)) : null;
	}
}
