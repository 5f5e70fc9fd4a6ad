// Stand-in for AMap 2D map SDK: the map model (camera, markers, lines, own position) with touch panning and taps; nothing is drawn.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
        }
    };
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private int markerCount;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private LocationSource locationSource;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private Location myLocation;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.position;
        cameraPosition = new CameraPosition(p.target != null ? p.target : cameraPosition.target,
                p.zoom >= 0 ? p.zoom : cameraPosition.zoom, p.tilt, p.bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("Marker" + (++markerCount), options, markerOwner);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void invalidate() {
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMapTouchListener(OnMapTouchListener l) {
        mapTouchListener = l;
    }

    private double metresPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(cameraPosition.target.latitude)) / Math.pow(2, cameraPosition.zoom);
    }

    /** The point under pixel (x, y) of a w x h view centred on the camera target. */
    private LatLng toLatLng(float x, float y, int w, int h) {
        double mpp = metresPerPixel();
        LatLng c = cameraPosition.target;
        double lat = c.latitude - (y - h / 2f) * mpp / 111320.0;
        double lng = c.longitude + (x - w / 2f) * mpp / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(c.latitude))));
        return new LatLng(lat, lng);
    }

    /** Touches on the map view: drags pan the camera, a tap hits a marker (within 24 px) or the map. */
    void onTouch(MotionEvent e, int w, int h) {
        if (mapTouchListener != null) mapTouchListener.onTouch(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - downX) > 8 || Math.abs(e.getY() - downY) > 8) dragged = true;
                if (dragged) {
                    LatLng target = toLatLng(w / 2f - (e.getX() - lastX), h / 2f - (e.getY() - lastY), w, h);
                    moveCamera(CameraUpdateFactory.newLatLng(target));
                }
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) break;
                LatLng tap = toLatLng(e.getX(), e.getY(), w, h);
                double limit = 24 * metresPerPixel();
                for (Marker m : new ArrayList<Marker>(markers)) {
                    if (m.getPosition() != null && AMapUtils.calculateLineDistance(tap, m.getPosition()) <= limit
                            && markerClickListener != null && markerClickListener.onMarkerClick(m)) {
                        return;
                    }
                }
                if (mapClickListener != null) mapClickListener.onMapClick(tap);
                break;
            default:
                break;
        }
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }
}
