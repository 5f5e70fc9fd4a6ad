// Stand-in for AMap location SDK: receives fixes. It is also an android LocationListener (as the old API was), whose plain-Location callback does nothing unless overridden.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
    }
}
