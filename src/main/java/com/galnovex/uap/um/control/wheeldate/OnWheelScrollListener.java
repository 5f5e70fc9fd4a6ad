package com.galnovex.uap.um.control.wheeldate;

import com.galnovex.uap.um.control.UMViewWheelView;

/**
 * Told when a wheel starts turning and when it has stopped on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(UMViewWheelView wheel);

	void onScrollingFinished(UMViewWheelView wheel);
}
