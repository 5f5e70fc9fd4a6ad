package com.galnovex.chaoke.base.esn.data;

/**
 * A member or a group that can be picked in the contact selection.
 */
public interface ISelectUser {

    enum MType {
        USER, GROUP
    }

    String getId();

    String getName();

    String getAvatar();

    MType getType();
}
