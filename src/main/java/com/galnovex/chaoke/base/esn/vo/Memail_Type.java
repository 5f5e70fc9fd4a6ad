package com.galnovex.chaoke.base.esn.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
@DatabaseTable(tableName = "memail_type")
public class Memail_Type implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int memail_type;
}
