// Stand-in for AMap 2D map SDK: a marker on the map.
package com.amap.api.maps2d.model;

public class Marker {
    public interface Owner {
        void remove(Marker marker);
    }

    private final String id;
    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, Owner owner) {
        this.id = id;
        this.owner = owner;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setVisible(boolean visible) { this.visible = visible; }
    /** Shows the title and snippet above the marker; the stand-in map draws no window and only records it. */
    public void showInfoWindow() { infoWindowShown = visible; }

    public void remove() {
        if (owner != null) owner.remove(this);
    }
}
