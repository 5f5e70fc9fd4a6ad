package com.galnovex.sns.im.entity.avatar;

/**
 * Someone with an id, a name and an avatar.
 */
public interface IUser {

    String getId();

    String getName();

    String getIcon();
}
