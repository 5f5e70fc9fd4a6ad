/*
 * Holds a selection screen's title; the setter returns this so calls can be chained.
 */
package com.selrivo.youpu.contacts.select;

public class SelectInfo
{
    private String selectTitle;


    public String getSelectTitle() {
        return selectTitle;
    }

    public SelectInfo setSelectTitle(String selectTitle) {
        this.selectTitle = selectTitle;
        return this;
    }


}
