/*
 * Wraps the members of one group with a count and the group id, and exposes them through
 * IGroupUser: getUsers returns the list, getId returns mucid, and getName/getIcon return null.
 * size is set separately from the list, through the constructor or setSize, and is never computed
 * from it.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.entity.avatar.IGroupUser;

import java.util.List;

/**
 * MUC 成员信息集合
 */
public class YYChatGroupMemberList extends BaseEntity implements IGroupUser {

    /**
     * Independent of list.size(); nothing in this class keeps the two in step.
     */
    private int size;
    private List<YYChatGroupMember> list;
    private String mucid;

    public String getMucid() {
        return mucid;
    }

    public void setMucid(String mucid) {
        this.mucid = mucid;
    }

    public YYChatGroupMemberList() {
    }

    public YYChatGroupMemberList(List<YYChatGroupMember> list, int size, String mucid) {
        this.list = list;
        this.size = size;
        this.mucid = mucid;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public List getUsers() {
        return this.list;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<YYChatGroupMember> getList() {

        return list;
    }

    public void setList(List<YYChatGroupMember> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // The label reads "YYChatGroupMembers" and leaves out mucid.
        return "YYChatGroupMembers{" +
                "list=" + list +
                ", size=" + size +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYChatGroupMemberList)) return false;
        // Equality uses the base fields, size and list but not mucid, so lists for two groups with
        // the same members and size compare equal; hashCode matches this.
        if (!super.equals(o)) return false;

        YYChatGroupMemberList that = (YYChatGroupMemberList) o;

        if (getSize() != that.getSize()) return false;
        return getList() != null ? getList().equals(that.getList()) : that.getList() == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getList() != null ? getList().hashCode() : 0);
        result = 31 * result + getSize();
        return result;
    }

    /**
     * As an IGroupUser this has no name or icon, so callers receive null from both methods.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getId() {
        return getMucid();
    }

    @Override
    public String getIcon() {
        return null;
    }
}
