package com.galnovex.chaoke.base.esn.manager;

import com.galnovex.chaoke.base.esn.data.ISelectUser;

/**
 * Receives the users or groups picked in the contact selector, on the main thread.
 */
public interface ISelectProcesser {
    void process(ISelectUser user, boolean hasMore, String procresserId);
}
