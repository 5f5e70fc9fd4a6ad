package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.UserDataSingleAvatar;
import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ContactsSearchData implements Serializable {

    private List<UserDataSingleAvatar> contactsList;
    private List<QunzuData> groupList;
    private List<DeptData> departList;

    public List<UserDataSingleAvatar> getContactsList() {
        return contactsList;
    }

    public List<QunzuData> getGroupList() {
        return groupList;
    }

    public List<DeptData> getDepartList() {
        return departList;
    }
}
