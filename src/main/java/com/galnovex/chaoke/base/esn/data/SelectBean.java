/*
 * Models a selectable group in a picker: an id, a name and an avatar plus a member list of
 * UserBean entries, reported as type GROUP through ISelectGroup. Members arrive one at a time
 * through addUser, or through addSelect, which flattens a selected user or a whole selected group
 * into the list. The default list is a CopyOnWriteArrayList, but setMemeberlist can replace it
 * with any list or with null.
 */
package com.galnovex.chaoke.base.esn.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectBean implements ISelectGroup {
    private int total;
    /**
     * With a null list, containsUser returns false and both add methods do nothing, while getSize
     * and iterating getUsers throw NullPointerException.
     */
    private List<UserBean> memeberlist = new CopyOnWriteArrayList<UserBean>();
    private String id;
    private String name;
    private String avatar;

    private MGroupType groupType;

    private int spaceId;

    /**
     * Matching uses UserBean.equals, which UserBean does not override, so only the same instance
     * counts as contained.
     */
    public boolean containsUser(UserBean item) {
        if (memeberlist == null) {
            return false;
        } else {
            return memeberlist.contains(item);
        }
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UserBean> getMemeberlist() {
        return memeberlist;
    }

    public void setMemeberlist(List<UserBean> memeberlist) {
        this.memeberlist = memeberlist;
    }

    @Override
    public int getSize() {
        return this.memeberlist.size();
    }

    @Override
    public List getUsers() {
        return this.memeberlist;
    }

    public MGroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(MGroupType groupType) {
        this.groupType = groupType;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    @Override
    public ISelectUser.MType getType() {
        return ISelectUser.MType.GROUP;
    }

    public void addUser(UserBean user) {
        if (memeberlist != null) {
            memeberlist.add(user);
        }
    }

    /**
     * A USER member is added as is, and a GROUP member adds each of its users, with no check for
     * duplicates. Every entry is cast to UserBean, so any other ISelectUser class raises
     * ClassCastException.
     */
    public void addSelect(ISelectUser member) {
        if (memeberlist != null) {
            if (member.getType() == ISelectUser.MType.USER)
                memeberlist.add((UserBean) member);
            if (member.getType() == ISelectUser.MType.GROUP) {
                List<ISelectUser> users = ((ISelectGroup) member).getUsers();
                for (ISelectUser user : users) {
                    memeberlist.add((UserBean) user);
                }
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    public static class UserBean implements ISelectUser {
        @SerializedName("member_id")
        private String id;
        private String name;
        private String avatar;

        @Override
        public String getId() {
            return id;
        }

        public UserBean setId(String id) {
            this.id = id;
            return this;
        }

        @Override
        public String getName() {
            return name;
        }

        public UserBean setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public MType getType() {
            return MType.USER;
        }

        public UserBean setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }
    }
}
