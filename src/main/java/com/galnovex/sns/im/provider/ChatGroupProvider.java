/*
 * Keeps the current user's chat groups and their members in the local database in step with the
 * server, and sends group commands over the JUMP connection. Each server call builds a request
 * packet, sends it through a packet collector and blocks on nextResultOrThrow, so the calling
 * thread waits until a reply, an error or a timeout. getChatGroups picks one of two sync paths by
 * a setting. Both upsert each group and its members, delete local members and groups the server no
 * longer lists, then fire change notifications. Local lookups filter the group and member tables
 * by the current user's full id and strip suffixes with getBareId, so they compare with the bare
 * ids taken from server replies.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDismissPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCRoleConversionPacket;
import com.galnovex.uap.sns.protocol.packet.muc.version.MUCVersionItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.muc.version.MUCVersionItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jump.JUMPException;

public class ChatGroupProvider extends IChatGroupProvider {
    private static final String TAG = ChatGroupProvider.class.getSimpleName();
    
    @Override
    public List<YYChatGroup> getChatGroups() {
        // With the setting on, only changes after the stored timestamp are fetched; otherwise the
        // full list is fetched and compared. Both paths return null when the request itself fails.
        return YYIMChatManager.getInstance().getYmSettings().isLoadChatGroupByVersion() ? getChatGroupByVersion() : getChatGroupTotally();
    }
    
    /**
     * 按增量进行获取所有群组。入口方法为{@link #getChatGroups}。
     */
    private List<YYChatGroup> getChatGroupByVersion() {
        List<YYChatGroup> chatUsers = new ArrayList<YYChatGroup>();
        // The request carries the group timestamp last saved for the current user, which the save
        // step further down updates after a successful sync.
        MUCVersionItemsRequestPacket requestPacket = new MUCVersionItemsRequestPacket();
        // 版本号
        requestPacket.setTs(YYIMChatManager.getInstance().getYmSettings().getGroupMaxTs(YYIMSessionManager.getInstance().getUserId()));

        try {
            // Blocks for up to 600000 ms (ten minutes). A timeout or error reply throws into the
            // outer catch, which returns null and skips saving the timestamp, so the next call
            // asks again from the same point.
            MUCVersionItemsResultPacket resultPacket = (MUCVersionItemsResultPacket)JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(requestPacket)
                    .nextResultOrThrow(600000L);

            if (resultPacket.getRoomItems() != null && resultPacket.getRoomItems().size() > 0) {

                for (MUCItem item : resultPacket.getRoomItems()) {
                    // Each group has its own try, so a group that fails is logged and skipped
                    // while the rest still sync. A group is added to the result only after its
                    // database write succeeds.
                    try {
                        YYChatGroup chatGroup = new YYChatGroup(item);
                        // 更新群组
                        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, false);
                        // 添加群组
                        chatUsers.add(chatGroup);
                        // 服务端成员
                        List<MucMemberItem> remoteMembers = item.getMembers();
                        // The group id from the entity, not the raw item jid, keys both the batch
                        // member upsert and the local member query.
                        String groupId = chatGroup.getChatGroupId();
                        // 更新成员
                        YYIMChatDBUtil.batchInsertOrUpdateMember(remoteMembers, groupId);
                        // 本地多余的成员，应该删除
                        // 本地成员
                        List<String> localMembers = queryGroupMemberIds(groupId);
                        
                        // Removing each server member's bare id from the local list leaves only
                        // members the server no longer reports. List.remove drops one occurrence
                        // per call. Example: local [a, b, c] and server [a, c] leave [b], which
                        // batchDeleteMember then removes.
                        for (MucMemberItem mucMemberItem : remoteMembers) {
                            localMembers.remove(JUMPHelper.getBareId(mucMemberItem.getJid()));
                        }
                        // 取差集
                        YYIMChatDBUtil.batchDeleteMember(localMembers, groupId);
                        // 通知成员更新
                        YYIMDBNotifier.getInstance().notifyMember("");
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "update chatroom faild! chatGroupId = " + item.getJid(), e);
                    }
                }
            }
            // 本地群组ID
            List<String> localGroupIds = queryChatGroupIds();

            // The room names are treated as the groups to keep. Every local group id missing from
            // them has its chat, group row and members deleted. If the list is null, nothing is
            // deleted.
            if (resultPacket.getRoomNames() != null) {
                for (String roomName : resultPacket.getRoomNames()) {
                    localGroupIds.remove(JUMPHelper.getBareId(roomName));
                }
                YYIMChatDBUtil.batchDeleteChat(localGroupIds, false);
                YYIMChatDBUtil.batchDeleteChatGroup(localGroupIds);
                YYIMChatDBUtil.batchDeleteMemberById(localGroupIds);
            }

            // 保存版本号
            if(JUMPManager.isInited()){
                // The new timestamp is saved only after all updates and deletions have run, and
                // only while JUMPManager is initialised; otherwise the next sync reuses the old
                // one.
                YYIMChatManager.getInstance().getYmSettings().setGroupMaxTs(resultPacket.getTs(), YYIMSessionManager.getInstance().getUserId());
            }
            // 触发群组变更通知
            YYIMDBNotifier.getInstance().notifyChatGroup();
        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatroom faild!", e);
            // Null rather than a partial list tells the caller the load failed, even though some
            // groups may already have been written.
            chatUsers = null;
        }
        return chatUsers;
    }

    /**
     * 全量对比的方式进行获取群组。入口方法为{@link #getChatGroups}。
     */
    private List<YYChatGroup> getChatGroupTotally() {
        // In the full sync the reply is treated as the complete group list: groups are upserted,
        // and anything local that is absent from it is removed.
        List<YYChatGroup> chatGroups = null;
        try {
            MUCItemsRequestPacket requestPacket = new MUCItemsRequestPacket();
            MUCItemsResultPacket resultPacket = (MUCItemsResultPacket)JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(requestPacket)
                    .nextResultOrThrow();
            List<MUCItem> serverMUCItems = resultPacket.getItems();

            chatGroups = new ArrayList<YYChatGroup>();


            if (serverMUCItems != null && serverMUCItems.size() > 0) {

                for (MUCItem item : serverMUCItems) {
                    try {
                        // Here a group joins the result before its database write, so a group
                        // whose write or member sync throws is still returned; the incremental
                        // path adds it only after the write.
                        YYChatGroup chatGroup = new YYChatGroup(item);
                        // 添加群组
                        chatGroups.add(chatGroup);
                        // 更新群组
                        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, false);
                        // 服务端成员
                        List<MucMemberItem> remoteMembers = item.getMembers();
                        String groupId = chatGroup.getChatGroupId();

                        // 更新成员
                        for (MucMemberItem mucMemberItem : remoteMembers) {
                            // Members are upserted one at a time here, where the incremental path
                            // uses a single batch call.
                            YYChatGroupMember chatGroupMember = new YYChatGroupMember(mucMemberItem, groupId);
                            YYIMChatDBUtil.insertOrUpdateMember(chatGroupMember, false);
                        }
                        // 本地多余的成员，应该删除
                        // 本地成员
                        List<String> localMembers = queryGroupMemberIds(groupId);
                        
                        // Same difference step as the incremental path: local bare ids not
                        // reported by the server are left in the list.
                        for (MucMemberItem mucMemberItem : remoteMembers) {
                            localMembers.remove(JUMPHelper.getBareId(mucMemberItem.getJid()));
                        }

                        // 取差集 
                        for (String memberId : localMembers) {
                            // Stale members are deleted one by one instead of in a batch.
                            YYIMChatDBUtil.deleteMember(memberId, groupId, false);
                        }

                        // 通知成员更新
                        YYIMDBNotifier.getInstance().notifyMember("");
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "update chatroom faild! chatGroupId = " + item.getJid(), e);
                    }
                }
            }
            // 删除服务端已不存在的本地群组
            List<String> localGroupIds = queryChatGroupIds();

            // If the item list is null, local groups are left as they are, but the group change
            // notification still fires below.
            if (serverMUCItems != null) {
                for (MUCItem item : serverMUCItems) {
                    localGroupIds.remove(JUMPHelper.getBareId(item.getJid()));
                }
                // For each stale group, the group row, its members and its chat are deleted, in
                // that order.
                for (String groupId : localGroupIds) {
                    YYIMChatDBUtil.deleteChatGroup(groupId, false);
                    YYIMChatDBUtil.deleteMembersById(groupId, false);
                    YYIMChatDBUtil.deleteChat(groupId);
                }
            }

            // 触发群组变更通知
            YYIMDBNotifier.getInstance().notifyChatGroup();
        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatroom faild!", e);
            chatGroups = null;
        }
        return chatGroups;
    }
    
    /**
     * 根据群组ID查询成员的用户ID
     * @param chatGroupId
     * @return 返回成员ID，已去后缀
     */
    private List<String> queryGroupMemberIds(String chatGroupId) {
        // Selects member rows whose chat_group_id equals the group's full id and whose user_id
        // equals the current user's full id, ordered by _id. Returns the id column with the suffix
        // removed, or an empty list if no row matches.
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        List<String> localMembers = new ArrayList<String>();
        Cursor localCur = null;
        
        try {
            localCur = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI, ChatGroupMemberDBTable.ALL_COLUMNS, "chat_group_id=? and user_id=?", new String[] {
                    JUMPHelper.getFullId(chatGroupId), userId }, "_id");
            
            while (localCur.moveToNext()) {
                // 去后缀
                localMembers.add(JUMPHelper.getBareId(YMDbUtil.getString(localCur, "id")));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (localCur != null) {
                localCur.close();
            }
        }
        
        return localMembers;
    }

    @Override
    public void addChatGroup(String customerId, String groupName, List<String> memberIds, YYIMCallBack back) {
        try {
            // Every member id is turned into a full id for the invite list. A null memberIds
            // throws here and ends in the error callback with 5001, because the exception carries
            // no message.
            List<String> allGidList = new ArrayList<String>();
            
            for (String gid : memberIds) {
                allGidList.add(JUMPHelper.getFullId(gid));
            }
            
            MUCCreatePacket createPacket = new MUCCreatePacket();
            createPacket.setFrom(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
            // 添加成员Gid
            createPacket.setInvitees(allGidList);
            // 群名
            createPacket.setNaturalLanguageName(groupName);
            // 指定自定义群ID
            if (!TextUtils.isEmpty(customerId)) {
                // A custom id becomes the target jid only when it is non-empty; otherwise no
                // target is set on the packet.
                createPacket.setTo(JUMPHelper.produceGroupJidFromCustomer(customerId));
            }
            
            MUCDetailInfoResultPacket resultPacket = (MUCDetailInfoResultPacket)JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(createPacket)
                    .nextResultOrThrow();
            
            if (back != null) {
                // The new group's id is taken from the reply's sender, with the suffix stripped.
                back.onSuccess(JUMPHelper.getBareId(resultPacket.getFrom()));
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
            
            if (back != null) {
                String msg = e.getMessage();
                // For a message containing "limit" or the max-members phrase, the text after the
                // last space is taken as the limit. Example: "member limit 200" gives "200" and
                // error 5005. With no space, lastIndexOf gives -1, so the whole message is used.
                if(!TextUtils.isEmpty(msg) && (msg.contains("limit") || msg.contains("最大人数"))){
                    back.onError(5005, String.format("普通群人数上限%s人", msg.substring(msg.lastIndexOf(" ")+1, msg.length())));
                }else{
                    back.onError(5001, "创建群失败");
                }
            }
        }
    }

    @Override
    public boolean deleteChatGroup(String groupId) {
        boolean success = true;
        // The normalised id addresses the exit packet and also keys the local deletes below.
        groupId = JUMPHelper.processChatGroupId(groupId);
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        MUCMemberExitPacket packet = new MUCMemberExitPacket();
        packet.setTo(groupId);
        packet.setFrom(userId);
        
        // Local rows are deleted only after the server acknowledges the exit. On any failure,
        // nothing local changes and false is returned.
        try {
            // 退出聊天室
            JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(packet)
                    .nextResultOrThrow();
            // 删除聊天室、成员
            YYIMChatDBUtil.deleteChatGroup(groupId, true);
            YYIMChatDBUtil.deleteMembersById(groupId, true);
            YYIMChatDBUtil.deleteChat(groupId);
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
            success = false;
        } catch (Exception e) {
            YYIMLogger.d(e);
            success = false;
        }
        return success;
    }

    @Override
    public YYChatGroup queryChatGroup(String groupId) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        
        // 先从内存缓存中
        YYChatGroup groupChat = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(groupId);
        
        // On a cache miss, the database row with this group's full id and the current user's jid
        // is read. Only the first row is used, its tags are attached, and null is returned if no
        // row matches. The cache lookup uses groupId as passed, while the query uses its full
        // form.
        if (groupChat == null) {
            Cursor localCur = null;
            
            try {
                localCur = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS, "chat_group_id=? and jid=?", new String[] { JUMPHelper.getFullId(groupId), userId }, "_id");
                
                if (localCur.moveToNext()) {
                    groupChat = new YYChatGroup(localCur);
                    YYIMChatDBUtil.addChatGroupTag(groupChat);
                }
            } finally {
                if (localCur != null) {
                    localCur.close();
                }
            }
        }
        
        return groupChat;
    }

    @Override
    public List<YYChatGroup> queryChatGroups() {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        List<YYChatGroup> localUsers = new ArrayList<YYChatGroup>();
        Cursor localCur = null;
        
        try {
            // Returns every group row for the current user, ordered by chat_group_name, each with
            // its tags attached, or an empty list if there are none.
            localCur = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS, "jid=?", new String[] { userId }, "chat_group_name");
            
            while (localCur.moveToNext()) {
                YYChatGroup groupChat = new YYChatGroup(localCur);
                YYIMChatDBUtil.addChatGroupTag(groupChat);
                localUsers.add(groupChat);
            }
        } finally {
            if (localCur != null) {
                localCur.close();
            }
        }
        
        return localUsers;
    }
    
    /**
     * 查询当前用户的所有群组ID
     * @return 返回群组ID，已去后缀
     */
    private List<String> queryChatGroupIds() {

        List<String> localMembers = new ArrayList<String>();
        Cursor localCur = null;
        
        try {
            // Rows are ordered by _id. The ids are stripped so the two sync methods can compare
            // them with bare ids from server replies.
            localCur = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.ALL_COLUMS, "jid=?", new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) }, "_id");
            
            while (localCur.moveToNext()) {
                // 去后缀
                localMembers.add(JUMPHelper.getBareId(YMDbUtil.getString(localCur, "chat_group_id")));
            }
        } finally {
            if (localCur != null) {
                localCur.close();
            }
        }
        
        return localMembers;
    }

    @Override
    public void reNameChatGroup(String chatGroupId, String newGroupName) throws Exception {
        chatGroupId = JUMPHelper.processChatGroupId(chatGroupId);
        String mJabberId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        MUCInfoModifyPacket packet = new MUCInfoModifyPacket(chatGroupId);
        packet.setNaturalLanguageName(newGroupName);
        packet.setFrom(mJabberId);
        
        // Waits for the server's reply and throws any failure to the caller. Nothing local is
        // changed here.
        JUMPManager.getInstance().getConnection()
                .createPacketCollectorAndSend(packet)
                .nextResultOrThrow();
    }

    @Override
    public List<YYChatGroup> searchChatGroupsByKey(String key) throws Exception {
        List<YYChatGroup> chatGroups = new ArrayList<YYChatGroup>();
        MUCSearchRequestPacket requestPacket = new MUCSearchRequestPacket(key);
        
        try {
            // Search results are only wrapped as entities and are not written to the database.
            // Errors are logged and rethrown, so the caller sees them too.
            MUCSearchResultPacket resultPacket = (MUCSearchResultPacket)JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(requestPacket)
                    .nextResultOrThrow();

            // A null item list yields an empty result instead of an error.
            if (resultPacket.getItems() != null) {
                for (MUCItem item : resultPacket.getItems()) {
                    chatGroups.add(new YYChatGroup(item));
                }
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "searchChatGroupsByKey error", e);
            throw e;
        }
        
        return chatGroups;
    }

    @Override
    public void joinChatGroups(String groupIds, String token, YYIMCallBack back) {
        String userId = YYIMSessionManager.getInstance().getUserId();
        groupIds = JUMPHelper.processChatGroupId(groupIds);
        // The join is sent as an available presence to the group. A non-empty token is attached as
        // the QR id.
        PresenceMUCPacket presenceMUCPacket = new PresenceMUCPacket(groupIds, userId, PresenceMUCPacket.TYPE_AVAILABLE);
        if(!TextUtils.isEmpty(token)){
            presenceMUCPacket.setQrId(token);
        }
        // A new id from IDMaker is set on the presence before it is sent.
        presenceMUCPacket.setId(IDMaker.makeId());

        try {
            JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(presenceMUCPacket)
                    .nextResultOrThrow();

            if (back != null) {
                back.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "joinChatGroups", e);
            if (back != null) {
                // Errors map to codes in this order: no response 2000, not connected 4001, a
                // message containing "limit" 5010, and anything else 0 with the raw message.
                if (e instanceof JUMPException.NoResponseException) {
                    back.onError(2000, "服务器未响应");
                } else if (e instanceof JUMPException.NotConnectedException) {
                    back.onError(4001, "未连接");
                }else if(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("limit")){
                    back.onError(5010, "加入群组失败，群组人数已达到上限");
                }else{
                    back.onError(0, e.getMessage());
                }
            }
        }
    }

    @Override
    public void changeGroupOwner(String groupId, String newOwner, YYIMCallBack back) {
        MUCRoleConversionPacket requestPacket = new MUCRoleConversionPacket();
        // The group id only goes through getFullId here, not processChatGroupId as in join, exit
        // and rename.
        groupId = JUMPHelper.getFullId(groupId);
        requestPacket.setTo(groupId);
        requestPacket.setNewOwner(newOwner);
        
        try {
            JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(requestPacket)
                    .nextResultOrThrow();
            
            if (back != null) {
                // On success, the callback receives the new owner id exactly as it was passed in.
                back.onSuccess(newOwner);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "changeGroupOwner", e);
            
            if (back != null) {
                if (e instanceof JUMPException.NoResponseException) {
                    back.onError(2000, "服务器未响应");
                } else if (e instanceof JUMPException.NotConnectedException) {
                    back.onError(4001, "未连接");
                } else {
                    back.onError(0, e.getMessage());
                }
            } 
        }
    }

    @Override
    public void dismissChatGroup(String groupId, YYIMCallBack back) {
        MUCDismissPacket packet = new MUCDismissPacket();
        packet.setTo(JUMPHelper.getFullId(groupId));
        
        try {
            JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(packet)
                    .nextResultOrThrow();
            
            if (back != null) {
                back.onSuccess(null);
            }
        } catch (Exception e) {
            if (back != null) {
                // Failures are not logged here. The callback gets 5011 with the server's message,
                // or a fixed fallback text when the message is empty.
                back.onError(5011, TextUtils.isEmpty(e.getMessage()) ? "解散群失败" : e.getMessage());
            }
        }
    }
    
    @Override
    public YYChatGroup getChatGroupInfo(String chatGroupId) {
        // An empty id returns null without contacting the server.
        if (TextUtils.isEmpty(chatGroupId)) {
            return null;
        }
        
        YYChatGroup chatGroup = null;
        MUCInfoRequestPacket mucRequest = new MUCInfoRequestPacket(JUMPHelper.processChatGroupId(chatGroupId));
        
        try {
            MUCInfoResultPacket mucResult = (MUCInfoResultPacket)JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(mucRequest)
                    .nextResultOrThrow();
            
            if (mucResult != null) {
                // 群组id, 自然语言名称
                chatGroup = new YYChatGroup(chatGroupId, mucResult.getRoomname());
                // 标签
                chatGroup.setTags(Arrays.asList(mucResult.getTag()));
            }
        } catch (Exception e) {
            // Any failure is logged, and the method then returns whatever was built so far, which
            // is null if the request failed.
            YYIMLogger.d(TAG, e.getMessage());
        }
        
        return chatGroup;
    }
}
