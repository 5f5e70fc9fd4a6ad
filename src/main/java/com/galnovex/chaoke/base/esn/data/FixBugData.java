package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class FixBugData implements Serializable {

    private String patch_md5;
    private int stat_code;
    private String patch_path;

    public String getPatch_md5() {
        return patch_md5;
    }

    public int getStat_code() {
        return stat_code;
    }

    public String getPatch_path() {
        return patch_path;
    }
}
