package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Where a cached headline item belongs (class and column) and, in moreid, the cached id below which the list has a gap (-1: none).
 */
@DatabaseTable(tableName = "itemtype")
public class ItemType implements Serializable {

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private int class_id;
    @DatabaseField
    private int column_id;
    @DatabaseField
    private int moreid = -1;
    @DatabaseField
    private int itemid;

    public void setId(String id) {
        this.id = id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }

    public void setMoreid(int moreid) {
        this.moreid = moreid;
    }

    public void setItemid(Integer itemid) {
        this.itemid = itemid;
    }
}
