/*
 * Manages chat group membership in two places, on the server and in local tables. getGroupMembers
 * asks the server for the member list, writes each member to the local store, removes local rows
 * for members the server no longer lists, and then sends one change notification. addGroupMember
 * and deleteGroupMember send invite and kick packets. The query methods read only local tables
 * (members, banned black and white lists, group settings), and every one of them filters by the
 * current session user's full id, so each account's rows stay apart.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.BannedBlackListDBTable;
import com.galnovex.sns.im.db.BannedWhiteListDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupMemberProvider
  extends IChatGroupMemberProvider
{
  private static final String TAG = "ChatGroupMemberProvider";
  
  @Override
  public List<YYChatGroupMember> getGroupMembers(String chatGroupId)
  {
    // An empty id returns null before any packet is built, the same result as a failed request, so
    // callers cannot tell the two cases apart.
    if (TextUtils.isEmpty(chatGroupId)) {
      return null;
    }
    chatGroupId = JUMPHelper.processChatGroupId(chatGroupId);
    List<YYChatGroupMember> LGroupMembers = null;
    MUCMemberItemsRequestPacket itemsRequestPkt = new MUCMemberItemsRequestPacket(chatGroupId);
    try
    {
      // Blocks until the server's reply arrives. An error reply or a timeout throws into the catch
      // below, and the catch makes the method return null rather than an empty list.
      MUCMemberItemsResultPacket mucMemberItemPkt = (MUCMemberItemsResultPacket)JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(itemsRequestPkt).nextResultOrThrow();
      List<MucMemberItem> items = mucMemberItemPkt.getItems();
      LGroupMembers = new ArrayList();
      for (MucMemberItem item : items)
      {
        YYChatGroupMember member = new YYChatGroupMember(item, chatGroupId);
        LGroupMembers.add(member);
        // The false flag is passed on every write and delete here, and a single notifyMember
        // follows all of them at the end.
        YYIMChatDBUtil.insertOrUpdateMember(member, false);
      }
      // Remove locally stored members that are no longer in the group
      List<String> oldIds = queryGroupMemberIds(chatGroupId);
      for (MucMemberItem item : items) {
        oldIds.remove(JUMPHelper.getBareId(item.getJid()));
      }
      for (String oldId : oldIds) {
        YYIMChatDBUtil.deleteMember(oldId, chatGroupId, false);
      }
      YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
    }
    catch (Exception e)
    {
      YYIMLogger.d("ChatGroupMemberProvider", "load GroupMembers faild!" + chatGroupId + " pid:" + itemsRequestPkt.getId(), e);
      LGroupMembers = null;
    }
    return LGroupMembers;
  }
  
  @Override
  public void addGroupMember(List<String> userIds, String chatGroupId, YYIMCallBack callBack)
  {
    chatGroupId = JUMPHelper.processChatGroupId(chatGroupId);
    
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    MUCInviterPacket mucInviterPacket = new MUCInviterPacket();
    mucInviterPacket.setTo(JUMPHelper.processChatGroupId(chatGroupId));
    List<String> invitees1 = new ArrayList();
    for (String userId1 : userIds) {
      invitees1.add(JUMPHelper.getFullId(userId1));
    }
    mucInviterPacket.setInvitees(invitees1);
    mucInviterPacket.setFrom(userId);
    try
    {
      // Success is reported only after the server acknowledges the invite. A null callBack means
      // failures are only logged.
      JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucInviterPacket).nextResultOrThrow();
      if (callBack != null) {
        callBack.onSuccess(null);
      }
    }
    catch (Exception e)
    {
      YYIMLogger.d(e);
      if (callBack != null)
      {
        String err = e.getMessage();
        // Either keyword marks a member limit failure. The limit is taken from the text after the
        // last space. For the message "over limit 200", lastIndexOf finds the space before "200",
        // so "200" is used. With no space, the index is -1 + 1 = 0 and the whole message is used.
        if ((!TextUtils.isEmpty(err)) && ((err.contains("limit")) || (err.contains("最大人数"))))
        {
          // The member limit is the last word of the error message
          String maxmember = err.substring(err.lastIndexOf(" ") + 1, err.length());
          callBack.onError(5005, String.format("普通群人数上限%s人", new Object[] { maxmember }));
        }
        else if ((!TextUtils.isEmpty(err)) && (err.contains("40009")))
        {
          callBack.onError(5005, "成员已存在群组中");
        }
        else
        {
          callBack.onError(5006, "邀请失败");
        }
      }
    }
  }
  
  @Override
  public boolean deleteGroupMember(String chatGroupId, String userId)
  {
    MUCKickOutMemberPacket mucKickOutPacket = new MUCKickOutMemberPacket(JUMPHelper.processChatGroupId(chatGroupId), JUMPHelper.getFullId(userId));
    try
    {
      // sendPacket does not wait for a reply, so true means only that the kick was sent. It does
      // not mean the member was removed, and the local tables are not changed here.
      JUMPManager.getInstance().getConnection().sendPacket(mucKickOutPacket);
      return true;
    }
    catch (Exception e)
    {
      YYIMLogger.d(e);
    }
    return false;
  }
  
  @Override
  public List<YYChatGroupMember> queryGroupMembers(String chatGroupId)
  {
    List<YYChatGroupMember> datas = null;
    Cursor cursor = null;
    try
    {
      String userId = YYIMSessionManager.getInstance().getUserId();
      userId = JUMPHelper.getFullId(userId);
      // Rows come from the join view, sorted by affiliation and then by join date. The group id is
      // expanded with getFullId, which matches how the other local queries key the table.
      cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_JOIN_URI, ChatGroupMemberDBTable.ALL_JOIN_COLUMNS, 
        ChatGroupMemberDBTable.tableColumn("chat_group_id") + "=?" + " and " + ChatGroupMemberDBTable.tableColumn("user_id") + "=?", 
        new String[] { JUMPHelper.getFullId(chatGroupId), userId }, ChatGroupMemberDBTable.tableColumn("affiliation") + "," + 
        ChatGroupMemberDBTable.tableColumn("JOIN_DATE"));
      datas = new ArrayList();
      while (cursor.moveToNext()) {
        datas.add(new YYChatGroupMember(cursor));
      }
    }
    catch (Exception e)
    {
      // Exceptions are swallowed. If the query fails, the method returns null. If it fails after
      // the list exists, it returns the rows read so far.
      YYIMLogger.d("ChatGroupMemberProvider", e);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return datas;
  }
  
  /**
   * Unlike queryGroupMembers, this method has no catch, so a query failure reaches getGroupMembers
   * and ends the whole load with null.
   */
  private List<String> queryGroupMemberIds(String chatGroupId)
  {
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    List<String> datas = new ArrayList();
    Cursor cursor = null;
    try
    {
      cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI, ChatGroupMemberDBTable.ALL_COLUMNS, "chat_group_id=? and user_id=?", 
        new String[] { JUMPHelper.getFullId(chatGroupId), userId }, "_id");
      while (cursor.moveToNext()) {
        // Ids are stored full but returned bare, to match the comparison in getGroupMembers.
        datas.add(JUMPHelper.getBareId(YMDbUtil.getString(cursor, "id")));
      }
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return datas;
  }
  
  @Override
  public List<YYChatGroupMember> queryGroupMemberByMemberId(String chatGroupId, List<String> userIds)
  {
    List<YYChatGroupMember> datas = new ArrayList();
    StringBuilder ids = new StringBuilder();
    List<String> memberIds = new ArrayList();
    // Builds one "?" placeholder per id. Three ids give "?,?,?,", and the trailing comma is cut
    // below to give "?,?,?".
    for (int i = 0; i < userIds.size(); i++)
    {
      ids.append("?");
      ids.append(",");
      memberIds.add(JUMPHelper.getFullId(userIds.get(i)));
    }
    // userIds must not be empty. With no ids the builder is empty, and deleteCharAt(-1) throws.
    ids.deleteCharAt(ids.length() - 1);
    
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    
    // The argument order must follow the selection: group id, then owner user id, then the member
    // ids that fill the IN list.
    List<String> selectionArgs = new ArrayList();
    selectionArgs.add(JUMPHelper.getFullId(chatGroupId));
    selectionArgs.add(userId);
    selectionArgs.addAll(memberIds);
    
    Cursor cursor = null;
    try
    {
      cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_JOIN_URI, ChatGroupMemberDBTable.ALL_JOIN_COLUMNS, 
        ChatGroupMemberDBTable.tableColumn("chat_group_id") + "=?" + " and " + ChatGroupMemberDBTable.tableColumn("user_id") + "=?" + 
        " and " + ChatGroupMemberDBTable.tableColumn("id") + " in (" + ids.toString() + ")", 
        
        selectionArgs.toArray(new String[selectionArgs.size()]), ChatGroupMemberDBTable.tableColumn("_id"));
      while (cursor.moveToNext()) {
        datas.add(new YYChatGroupMember(cursor));
      }
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return datas;
  }
  
  @Override
  public List<YYChatGroupMember> queryBannedBlackListByGroupId(String mChatGroupId)
  {
    List<YYChatGroupMember> datas = new ArrayList();
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    Cursor cursor = null;
    try
    {
      // The group id is used as given, without processChatGroupId or getFullId, so callers must
      // pass it in the stored form. The arguments go user first, matching the selection order.
      cursor = YYIMDBHandler.getInstance().query(BannedBlackListDBTable.CONTENT_JOIN_URI, BannedBlackListDBTable.ALL_JOIN_COLUMNS, 
        BannedBlackListDBTable.tableColumn("user_id") + " = ? and " + BannedBlackListDBTable.tableColumn("chat_group_id") + " = ?", 
        
        new String[] { userId, mChatGroupId }, BannedBlackListDBTable.tableColumn("_id"));
      while (cursor.moveToNext()) {
        // The extra 0 selects a YYChatGroupMember constructor that differs from the one used for
        // plain member rows.
        datas.add(new YYChatGroupMember(cursor, 0));
      }
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return datas;
  }
  
  @Override
  public List<YYChatGroupMember> queryBannedWhiteListByGroupId(String mChatGroupId)
  {
    List<YYChatGroupMember> datas = new ArrayList();
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    Cursor cursor = null;
    try
    {
      // Same shape as the black list query, against the white list table. The group id must again
      // be in its stored form.
      cursor = YYIMDBHandler.getInstance().query(BannedWhiteListDBTable.CONTENT_JOIN_URI, BannedWhiteListDBTable.ALL_JOIN_COLUMNS, 
        BannedWhiteListDBTable.tableColumn("user_id") + " = ? and " + BannedWhiteListDBTable.tableColumn("chat_group_id") + " = ?", 
        
        new String[] { userId, mChatGroupId }, BannedWhiteListDBTable.tableColumn("_id"));
      while (cursor.moveToNext()) {
        datas.add(new YYChatGroupMember(cursor, 0));
      }
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return datas;
  }
  
  @Override
  public boolean querySwBannedByGroupId(String mChatGroupId)
  {
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    Cursor cursor = null;
    try
    {
      // The current user's full id is matched against the jid column here, not user_id. Sorting by
      // BANNED makes the first row the lowest value when more than one row matches.
      cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, new String[] { ChatGroupDBTable.tableColumn("BANNED") }, 
        ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + " = ?", new String[] { userId, mChatGroupId }, 
        ChatGroupDBTable.tableColumn("BANNED"));
      // No matching row gives false, as does a stored 0. Query exceptions are not caught and reach
      // the caller.
      return (cursor.moveToNext()) && (YMDbUtil.getInt(cursor, "BANNED") != 0);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  @Override
  public int queryChatTeamMaxCount(String mChatGroupId)
  {
    String userId = YYIMSessionManager.getInstance().getUserId();
    userId = JUMPHelper.getFullId(userId);
    Cursor cursor = null;
    try
    {
      // Sorted ascending by the count column, so when several rows match, the smallest value is
      // read first.
      cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, new String[] { ChatGroupDBTable.tableColumn("max_member_count") }, 
        ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + 
        " = ?", new String[] { userId, mChatGroupId }, ChatGroupDBTable.tableColumn("max_member_count"));
      // Returns 0 when no group row matches, so a 0 result cannot be told apart from a stored
      // limit of zero.
      return (cursor.moveToNext()) ? YMDbUtil.getInt(cursor, "max_member_count") : 0;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
