package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MapData implements Serializable {

    private String addrstr;
    private double latitude;
    private double longitude;
    private int zoom;

    public void setAddrstr(String addrstr) {
        this.addrstr = addrstr;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
