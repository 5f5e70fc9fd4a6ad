package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class VoteOption implements Serializable {

    private String option_value;
    private String image;
    private String bigfilepath;
    private int id;
    private String option_num;
    private String image_link;

    public String getOption_value() {
        return option_value;
    }

    public String getImage() {
        return image;
    }

    public String getBigfilepath() {
        return bigfilepath;
    }

    public int getId() {
        return id;
    }

    public String getOption_num() {
        return option_num;
    }

    public String getImage_link() {
        return image_link;
    }
}
