package com.selrivo.youpu.vo;

import java.util.List;

/**
 * A banner of the apps home page; place orders the banners.
 */
public class Banner implements java.io.Serializable {
    private String id;
    private String pic;
    private String url;
    private String place;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * True when both lists hold the same banners (same pictures, links and places) in the same
     * order.
     */
    public static boolean bannerEquals(List<Banner> a, List<Banner> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            Banner x = a.get(i);
            Banner y = b.get(i);
            if (!equal(x.id, y.id) || !equal(x.pic, y.pic) || !equal(x.url, y.url) || !equal(x.place, y.place)) {
                return false;
            }
        }
        return true;
    }

    private static boolean equal(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }
}
