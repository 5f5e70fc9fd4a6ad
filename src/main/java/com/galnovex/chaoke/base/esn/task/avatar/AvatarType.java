package com.galnovex.chaoke.base.esn.task.avatar;

/**
 * What an avatar belongs to: it chooses how the avatar is loaded and its default image.
 */
public enum AvatarType {
    user, image, muc, pubaccount, team
}
