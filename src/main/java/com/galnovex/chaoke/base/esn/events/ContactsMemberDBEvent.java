package com.galnovex.chaoke.base.esn.events;

/**
 * Event posted on the EventBus.
 */
public class ContactsMemberDBEvent {

    private String dbName;
    private String tableName;
    private boolean dataChange;

    public ContactsMemberDBEvent(String dbName, String tableName, boolean dataChange) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.dataChange = dataChange;
    }

    public String getDbName() {
        return dbName;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isDataChange() {
        return dataChange;
    }
}
