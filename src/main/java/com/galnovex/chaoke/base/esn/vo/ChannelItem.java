package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "channelitem")
public class ChannelItem implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int orderId;
    @DatabaseField
    private String name;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
    }

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }
}
