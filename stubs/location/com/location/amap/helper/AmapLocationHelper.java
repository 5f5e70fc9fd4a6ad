// Stand-in for the AMap location helper library: wraps AMapLocationClient (fixes from the "amap.location" setting or the machine) and converts AMap (GCJ-02) coordinates to GPS (WGS-84).
package com.location.amap.helper;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class AmapLocationHelper {
    private AMapLocationClient client;

    public void init(Context context, AMapLocationClientOption option, AMapLocationListener listener) {
        destroy();
        client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(listener);
    }

    public void setup(Context context, AMapLocationClientOption option, AMapLocationListener listener) {
        init(context, option, listener);
    }

    public boolean isInitialized() {
        return client != null;
    }

    public void startLocation() {
        if (client != null) client.startLocation();
    }

    public void start() {
        startLocation();
    }

    public void stopLocation() {
        if (client != null) client.stopLocation();
    }

    public void stop() {
        stopLocation();
    }

    public void destroy() {
        if (client != null) client.onDestroy();
        client = null;
    }

    /** GCJ-02 to WGS-84 as {latitude, longitude}; null for a point that is not a number. */
    public static double[] convertCoordinates(double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) return null;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return new double[]{lat, lng};
        final double a = 6378245.0;
        final double ee = 0.00669342162296594323;
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat - dLat, lng - dLng};
    }

    public static double[] convertCoordinate(double lat, double lng) {
        return convertCoordinates(lat, lng);
    }

    public static double[] convert(double lat, double lng) {
        return convertCoordinates(lat, lng);
    }

    /** Whether point lies within radius metres of center. */
    public static boolean isInRange(LatLng center, int radius, LatLng point) {
        return center != null && point != null && AMapUtils.calculateLineDistance(center, point) <= radius;
    }
}
