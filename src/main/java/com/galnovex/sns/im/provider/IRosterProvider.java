package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYRoster;

import java.util.List;

/**
 * The friend list (roster): server and local database.
 */
public abstract class IRosterProvider {

    public abstract List<YYRoster> getRosterItems();

    public abstract int addRosterItem(String userId, String alias);

    public abstract int deleteRosterItem(String userId);

    public abstract YYRoster queryRosterItem(String userId);

    public abstract List<YYRoster> queryRosterItems();

    public abstract int updateRosterState(String userId, int devType, int state);

    public abstract int reNameRoster(String newName, String userId);

    public abstract int BatchSetRosterStateToOffLine();
}
