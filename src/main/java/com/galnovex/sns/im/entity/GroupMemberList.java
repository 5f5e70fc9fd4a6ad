package com.galnovex.sns.im.entity;

import com.galnovex.chaoke.base.esn.data.UserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The members of a team: its admins, the other members, and the ids removed since the last load.
 */
public class GroupMemberList implements Serializable {

    private List<UserData> admins;
    private List<UserData> members;
    private List<Integer> delList;

    public List<UserData> getAdmins() {
        return admins;
    }

    public void setAdmins(List<UserData> admins) {
        this.admins = admins;
    }

    public List<UserData> getMembers() {
        return members;
    }

    public void setMembers(List<UserData> members) {
        this.members = members;
    }

    public List<Integer> getDelList() {
        return delList;
    }

    public void setDelList(List<Integer> delList) {
        this.delList = delList;
    }

    /** Admins first, then the other members. */
    public List<UserData> getAllMemberList() {
        List<UserData> all = new ArrayList<UserData>();
        if (admins != null) {
            all.addAll(admins);
        }
        if (members != null) {
            all.addAll(members);
        }
        return all;
    }
}
