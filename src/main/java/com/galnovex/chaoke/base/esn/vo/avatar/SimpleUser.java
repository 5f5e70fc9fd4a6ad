package com.galnovex.chaoke.base.esn.vo.avatar;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;

/**
 * A selected user seen as an avatar owner: id, name and avatar url.
 */
public class SimpleUser implements IUser, Serializable {

    private String id;
    private String name;
    private String icon;

    public SimpleUser(ISelectUser user) {
        this.id = user.getId();
        this.name = user.getName();
        this.icon = user.getAvatar();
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
        return icon;
    }
}
