package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AdvertiseBanner implements Serializable {

    private String url;
    private String pic_url;
    private int type;
    private String resource;

    public String getUrl() {
        return url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getType() {
        return type;
    }

    public String getResource() {
        return resource;
    }
}
