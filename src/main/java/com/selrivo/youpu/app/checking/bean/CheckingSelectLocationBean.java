package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 外勤签到地点: name, coordinates and address. The adapters and the upload screen read the
 * fields directly (Longitude with a capital letter, as the server's key).
 */
public class CheckingSelectLocationBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String name;
    public double latitude;
    public double Longitude;
    public String address;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(double longitude)
    {
        this.Longitude = longitude;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }
}
