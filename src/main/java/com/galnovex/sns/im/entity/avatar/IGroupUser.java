package com.galnovex.sns.im.entity.avatar;

import java.util.List;

/**
 * A group shown by the avatars of its first members.
 */
public interface IGroupUser extends IUser {

    List<IUser> getUsers();

    int getSize();
}
