package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.List;

/**
 * Members of chat groups: server and local database.
 */
public abstract class IChatGroupMemberProvider {

    public abstract List<YYChatGroupMember> getGroupMembers(String chatGroupId);

    public abstract void addGroupMember(List<String> userIds, String chatGroupId, YYIMCallBack callBack);

    public abstract boolean deleteGroupMember(String chatGroupId, String userId);

    public abstract List<YYChatGroupMember> queryGroupMembers(String chatGroupId);

    public abstract List<YYChatGroupMember> queryGroupMemberByMemberId(String chatGroupId, List<String> userIds);

    public abstract List<YYChatGroupMember> queryBannedBlackListByGroupId(String chatGroupId);

    public abstract List<YYChatGroupMember> queryBannedWhiteListByGroupId(String chatGroupId);

    public abstract boolean querySwBannedByGroupId(String chatGroupId);

    public abstract int queryChatTeamMaxCount(String chatGroupId);
}
