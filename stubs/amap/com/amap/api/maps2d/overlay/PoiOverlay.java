// Stand-in for AMap 2D map SDK: shows a list of points of interest as markers.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<Marker>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem p : pois) {
            markers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()))
                    .title(p.getTitle()).snippet(p.getSnippet()).icon(BitmapDescriptorFactory.defaultMarker())));
        }
    }

    public void removeFromMap() {
        for (Marker m : markers) m.remove();
        markers.clear();
    }

    public void zoomToSpan() {
        if (pois.isEmpty()) return;
        double lat = 0, lng = 0;
        for (PoiItem p : pois) {
            lat += p.getLatLonPoint().getLatitude();
            lng += p.getLatLonPoint().getLongitude();
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat / pois.size(), lng / pois.size()), 14));
    }

    public int getPoiIndex(Marker marker) {
        return markers.indexOf(marker);
    }
}
