package com.galnovex.chaoke.base.esn.data;

import java.util.List;

/**
 * A selectable group: its kind, size and members.
 */
public interface ISelectGroup extends ISelectUser {

    MGroupType getGroupType();

    int getSize();

    List<ISelectUser> getUsers();
}
