package com.almetix.iapppdf.core.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The view zoom, from 1 up to maxZoom; listeners hear each committed change.
 */
public class ZoomModel {
    public interface ZoomListener {
        void zoomChanged(float oldZoom, float newZoom);
    }

    private float zoom = 1.0f;
    private float committed = 1.0f;
    private float maxZoom = 4.0f;
    private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(1.0f, Math.min(maxZoom, zoom));
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1.0f, maxZoom);
        setZoom(zoom);
    }

    public void addListener(ZoomListener l) {
        listeners.add(l);
    }

    /** Tells the listeners when the zoom differs from the last committed one. */
    public void commit() {
        if (committed != zoom) {
            float old = committed;
            committed = zoom;
            for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
                l.zoomChanged(old, zoom);
            }
        }
    }
}
