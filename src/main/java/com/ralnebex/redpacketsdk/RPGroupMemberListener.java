package com.ralnebex.redpacketsdk;

/**
 * Supplied by the app: loads the members of a group for an exclusive packet, as a list of RPUserBean.
 */
public interface RPGroupMemberListener {
    void getGroupMember(String groupId, RPValueCallback callback);
}
