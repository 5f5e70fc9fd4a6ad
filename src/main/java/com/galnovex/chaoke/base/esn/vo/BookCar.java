package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class BookCar implements Serializable {

    private String pic;
    private String name;
    private String sites;
    private String price;
    private String comment;

    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public String getSites() {
        return sites;
    }

    public String getPrice() {
        return price;
    }

    public String getComment() {
        return comment;
    }
}
