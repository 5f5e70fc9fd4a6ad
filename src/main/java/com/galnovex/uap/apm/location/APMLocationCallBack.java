package com.galnovex.uap.apm.location;

import android.location.Location;

public interface APMLocationCallBack {
	void success(Location arg0);
}
