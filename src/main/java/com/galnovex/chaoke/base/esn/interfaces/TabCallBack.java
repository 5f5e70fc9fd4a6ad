/*
 * Lets a host ask for the Fragment to show, given a count and a default position.
 */
package com.galnovex.chaoke.base.esn.interfaces;

import android.support.v4.app.Fragment;

public interface TabCallBack {
	
	public Fragment initFragment(int count,int defaultPosition);
	
}
