package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hit of a search: id, name, avatar and e-mail, with values that each kind of hit adds.
 */
public class YYSearchEntity implements IGroupUser, Serializable {

    protected String id;
    protected String name;
    protected String photo;
    protected String email;
    private boolean friend;
    private Map<String, Object> userDefinedProperties = new HashMap<String, Object>();

    public YYSearchEntity() {
    }

    /** A user the IM server found. */
    public YYSearchEntity(UserItem item) {
        this.id = JUMPHelper.getBareId(item.getJid());
        this.name = item.getName();
        this.photo = item.getPhoto();
        this.email = item.getEmail();
    }

    public Object getUserDefinedProperty(String key) {
        return userDefinedProperties.get(key);
    }

    public void setUserDefinedProperty(String key, Object value) {
        userDefinedProperties.put(key, value);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return photo;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    @Override
    public List<IUser> getUsers() {
        return null;
    }

    @Override
    public int getSize() {
        return 0;
    }
}
