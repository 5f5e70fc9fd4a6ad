package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ContactsSearchData implements Serializable {

    private String contactsList;
    private String groupList;
    private String departList;

    public String getContactsList() {
        return contactsList;
    }

    public String getGroupList() {
        return groupList;
    }

    public String getDepartList() {
        return departList;
    }
}
