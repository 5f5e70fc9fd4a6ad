/*
 * Holds a YYfax object, which Gson reads from the JSON key "YYfax", plus a recordList string.
 */
package com.selrivo.youpu.vo;

import com.google.gson.annotations.SerializedName;

public class YYfaxUrl {

    @SerializedName("YYfax")
    private YYfax yyfax;

    private String recordList;

    public YYfax getYyfax() {
        return yyfax;
    }

    public void setYyfax(YYfax yyfax) {
        this.yyfax = yyfax;
    }

    public String getRecordList() {
        return recordList;
    }

    public void setRecordList(String recordList) {
        this.recordList = recordList;
    }
}
