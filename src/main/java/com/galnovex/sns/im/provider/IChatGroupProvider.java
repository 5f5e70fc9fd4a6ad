package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.List;

/**
 * Chat groups: server and local database.
 */
public abstract class IChatGroupProvider {

    public abstract List<YYChatGroup> getChatGroups();

    public abstract void addChatGroup(String customerId, String groupName, List<String> memberIds, YYIMCallBack back);

    public abstract boolean deleteChatGroup(String groupId);

    public abstract YYChatGroup queryChatGroup(String groupId);

    public abstract List<YYChatGroup> queryChatGroups();

    public abstract void reNameChatGroup(String chatGroupId, String newGroupName) throws Exception;

    public abstract List<YYChatGroup> searchChatGroupsByKey(String key) throws Exception;

    public abstract void joinChatGroups(String groupIds, String token, YYIMCallBack back);

    public abstract void changeGroupOwner(String groupId, String newOwner, YYIMCallBack back);

    public abstract void dismissChatGroup(String groupId, YYIMCallBack back);

    public abstract YYChatGroup getChatGroupInfo(String chatGroupId);
}
