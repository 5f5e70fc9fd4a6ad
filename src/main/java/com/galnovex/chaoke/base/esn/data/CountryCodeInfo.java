package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * A country with its mobile prefix, from the local country code table.
 */
public class CountryCodeInfo implements Serializable {

    private String country;
    private String mobile_prefix;
    private int count_selected;
    private String id;
    private String area;

    public String getCountry() {
        return country;
    }

    public String getMobile_prefix() {
        return mobile_prefix;
    }

    public int getCount_selected() {
        return count_selected;
    }

    public String getId() {
        return id;
    }

    public void setCount_selected(int count_selected) {
        this.count_selected = count_selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMobile_prefix(String mobile_prefix) {
        this.mobile_prefix = mobile_prefix;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
