// Stand-in for AMap 2D map SDK: a line on the map.
package com.amap.api.maps2d.model;

import java.util.List;

public class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
