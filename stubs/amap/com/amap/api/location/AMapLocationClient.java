// Stand-in for AMap location SDK: fixes come from the setting "amap.location" (Java system property, "latitude,longitude[,address]"), else from the machine's last known android location; without either the fix carries an error code. Fixes are delivered on the main thread, once or every interval.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    public static final String SETTING = "amap.location";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private AMapLocation last;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation loc = locate(context);
            last = loc;
            for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) l.onLocationChanged(loc);
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                main.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void startLocation() {
        if (started) return;
        started = true;
        main.post(tick);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return last;
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /** One fix from the setting or the machine, or an error fix. */
    public static AMapLocation locate(Context context) {
        String setting = System.getProperty(SETTING);
        if (setting != null && setting.trim().length() > 0) {
            String[] parts = setting.split(",", 3);
            try {
                AMapLocation loc = new AMapLocation("lbs");
                loc.setLatitude(Double.parseDouble(parts[0].trim()));
                loc.setLongitude(Double.parseDouble(parts[1].trim()));
                loc.setAccuracy(10f);
                loc.setTime(System.currentTimeMillis());
                if (parts.length > 2) loc.setAddress(parts[2].trim());
                return loc;
            } catch (RuntimeException e) {
                return error("bad " + SETTING + " setting: " + setting);
            }
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER}) {
                    Location known = lm.getLastKnownLocation(provider);
                    if (known != null) return new AMapLocation(known);
                }
            }
        } catch (SecurityException e) {
            return error("no location permission");
        } catch (RuntimeException e) {
            return error(e.toString());
        }
        return error("no location available");
    }

    private static AMapLocation error(String info) {
        AMapLocation loc = new AMapLocation("lbs");
        loc.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        loc.setErrorInfo(info);
        return loc;
    }
}
