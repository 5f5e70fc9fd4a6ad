package com.galnovex.uap.apm.location;

import android.location.Location;

/**
 * Receives the location fix that APM asked for.
 */
public interface APMLocationCallBack {
	void success(Location location);
}
