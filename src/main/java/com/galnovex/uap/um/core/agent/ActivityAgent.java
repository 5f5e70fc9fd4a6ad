package com.galnovex.uap.um.core.agent;

import android.app.Activity;

/**
 * The activity that hosts a page object.
 */
public class ActivityAgent {
	private final Activity activity;

	public ActivityAgent(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
