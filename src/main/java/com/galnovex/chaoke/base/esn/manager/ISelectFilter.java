package com.galnovex.chaoke.base.esn.manager;

/**
 * Decides whether a selection result of one processor id reaches a watcher.
 */
public interface ISelectFilter {
    boolean filt(String procresserId, String watcherId);
}
