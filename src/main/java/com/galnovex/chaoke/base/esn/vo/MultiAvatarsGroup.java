package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A combined avatar made of the avatars of a list of members, keyed by an id of type T (a mail or
 * talk record id).
 */
public class MultiAvatarsGroup<T> implements IGroupUser, Serializable {

    private final T id;
    private List<Member> users = new ArrayList<Member>();

    public MultiAvatarsGroup(T id) {
        this.id = id;
    }

    public void setUsers(List<Member> users) {
        this.users = users == null ? new ArrayList<Member>() : users;
    }

    @Override
    public List<IUser> getUsers() {
        List<IUser> list = new ArrayList<IUser>();
        for (final Member member : users) {
            list.add(new IUser() {
                @Override
                public String getId() {
                    return member.getMember_id();
                }

                @Override
                public String getName() {
                    return member.getName();
                }

                @Override
                public String getIcon() {
                    return member.getAvatar();
                }
            });
        }
        return list;
    }

    @Override
    public int getSize() {
        return users.size();
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getIcon() {
        return null;
    }
}
