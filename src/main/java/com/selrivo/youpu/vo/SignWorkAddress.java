package com.selrivo.youpu.vo;

/**
 * A sign-in place and the range in metres around it.
 */
public class SignWorkAddress implements java.io.Serializable {
    private String name;
    private double latitude;
    private double longitude;
    private int addressRange;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getAddressRange() {
        return addressRange;
    }

    public void setAddressRange(int addressRange) {
        this.addressRange = addressRange;
    }
}
