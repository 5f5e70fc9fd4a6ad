package com.galnovex.chaoke.base.esn.data;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class GroupData implements Serializable {

    private boolean checked;
    private int gid;
    private String groupName;

    public GroupData() {
    }

    public GroupData(int gid, String groupName) {
        this.gid = gid;
        this.groupName = groupName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGid() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isChecked() {
        return checked;
    }
}
