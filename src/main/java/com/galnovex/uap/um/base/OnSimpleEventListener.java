/*
 * Event listener that runs a named method on the event's UMActivity; a null or empty name makes
 * events a no-op.
 */
package com.galnovex.uap.um.base;

import android.text.TextUtils;
import android.view.View;

public class OnSimpleEventListener implements OnEventListener {
	private String mMethod = "";

	public OnSimpleEventListener(String methodName) {
		mMethod = methodName;
	}

	@Override
	public void onEvent(View sender, UMEventArgs e) {
		if(!TextUtils.isEmpty(mMethod)) {
			e.getUMActivity().run(mMethod, e);
		}
	}

}
