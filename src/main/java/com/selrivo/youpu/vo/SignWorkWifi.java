package com.selrivo.youpu.vo;

/**
 * A Wi-Fi at which sign-in counts: its MAC and short name.
 */
public class SignWorkWifi implements java.io.Serializable {
    private String wifiMac;
    private String wifiAbbreviation;

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getWifiAbbreviation() {
        return wifiAbbreviation;
    }

    public void setWifiAbbreviation(String wifiAbbreviation) {
        this.wifiAbbreviation = wifiAbbreviation;
    }
}
