/*
 * Keeps the local group-chat database in step with group events from the server and answers group
 * queries from that database. The four packet listeners are registered by monitor and removed by
 * cancelMonitor. Group detail replies are routed by type to a process method, which upserts the
 * group row, updates the member or banned-list tables and, unless filtered out, stores a prompt
 * message naming the operator and the affected members. Face-to-face operations send a packet and
 * block for the reply, while the other remote calls are forwarded to restHandler. Active-group
 * timestamps are reloaded from getChatGroupListByTs when the day has changed, and they drive
 * getActiveChatGroups and getUnActiveChatGroups.
 */
package com.galnovex.sns.im.core.manager.muc;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.BannedBlackListDBTable;
import com.galnovex.sns.im.db.BannedWhiteListDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.entity.BannedListEntity;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupList;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.muc.AbstactMUCFacePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceOperatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCOperateResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCRoleConversionResultPacket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 群组业务
 */

public class ChatGroupHandler extends PacketHandler {

    public static final String TAG = ChatGroupHandler.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same listener objects and the same custom listener list.
     */
    private static ChatGroupHandler instance = new ChatGroupHandler();
    private final ChatGroupMemberListener chatGroupMemberListener;
    private final ChatGroupRemoveListener chatGroupRemoveListener;
    private final ChatGroupOwnerChangeListener chatGroupOwnerChangeListener;
    private final FaceToFaceGroupListener faceToFaceGroupListener;
    /**
     * Callbacks for face-to-face notifications. They are added by
     * registerCustomFaceToFaceListener, emptied by cancelMonitor, and called in insertion order by
     * FaceToFaceGroupListener.
     */
    private final List<FaceToFaceCustomListener> faceCustomListeners;
    /**
     * Receives every call that this class forwards unchanged; it is assigned only in the
     * constructor.
     */
    private ChatGroupRestHandler restHandler;

    /**
     * Private, so the eager instance is the only one. Each listener is built once here and reused
     * across monitor and cancelMonitor, so removePacketListener is handed the same object that was
     * added earlier.
     */
    private ChatGroupHandler() {
        this.chatGroupMemberListener = new ChatGroupMemberListener();
        this.chatGroupRemoveListener = new ChatGroupRemoveListener();
        this.chatGroupOwnerChangeListener = new ChatGroupOwnerChangeListener();
        this.faceToFaceGroupListener = new FaceToFaceGroupListener();
        this.faceCustomListeners = new ArrayList<FaceToFaceCustomListener>();
        this.restHandler=new ChatGroupRestHandler();
    }

    public static ChatGroupHandler getInstance() {
        return instance;
    }

    @Override
    public void monitor() {
        // Each add helper removes its listener from the connection before adding it again with a
        // type filter.
        addChatGroupMemberListener(getConnect());
        addChatGroupRemoveListener(getConnect());
        addChatGroupChangeOwner(getConnect());
        // Face-to-face notifications are filtered to MUCFaceNotifyPacket; the listener passes each
        // one on to faceCustomListeners.
        getConnect().addPacketListener(faceToFaceGroupListener, new JumpReplyFilter(MUCFaceNotifyPacket.class));
    }

    /**
     * Appends with no duplicate check, so a listener registered twice is called twice for each
     * notification.
     */
    public void registerCustomFaceToFaceListener(FaceToFaceCustomListener faceToFaceCustomListener) {
        this.faceCustomListeners.add(faceToFaceCustomListener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice.
     */
    public void unRegisterCustomFaceToFaceListener(FaceToFaceCustomListener faceToFaceCustomListener) {
        this.faceCustomListeners.remove(faceToFaceCustomListener);
    }
    /**
     * 获取群成员
     * @param chatGroupId
     * @param ts
     * @param back
     */
    public void getChatGroupMembersByTs(final String chatGroupId, final long ts, final YYIMCallBack<YYChatGroupMembers> back) {
        // Unlike loadChatGroupMembers, this writes nothing to the database and passes the result
        // straight to back.
        restHandler.getChatGroupMembersByTs(chatGroupId, ts, back);
    }

    /**
     * Fetches the members changed since ts and, on a non-empty result, writes them in one
     * synchronous transaction before success is reported.
     */
    public void loadChatGroupMembers(final String chatGroupId, final long ts, final YYIMCallBack<YYChatGroupMembers> yyimCallBack) {
        restHandler.getChatGroupMembersByTs(chatGroupId, ts, new YYIMCallBack<YYChatGroupMembers>() {
            @Override
            public void onSuccess(final YYChatGroupMembers object) {
                // A null or empty list skips the write and the success callback, so in that case
                // yyimCallBack gets no onSuccess call; errors are still forwarded in onError
                // below.
                if (object != null && object.getList() != null && object.getList().size() > 0) {
                    YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                        @Override
                        public void run() {
                            // Each member row is keyed by the chatGroupId argument, not by an id
                            // from the reply, and notifyMember runs once after the loop rather
                            // than once per row.
                            for (YYChatGroupMembers.Member member : object.getList()) {
                                YYIMChatDBUtil.insertOrUpdateMember(new YYChatGroupMember(member, chatGroupId), false);
                            }
                            // The all-loaded flag is true only for a full load: ts 0 stores true,
                            // and any ts above 0 stores false.
                            YYIMSettings.getInstance().setChatGroupAlreadyLoadAllMembers(chatGroupId, ts == 0);
                            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
                            if (yyimCallBack != null) {
                                // Success is reported from inside the transaction runnable, after
                                // the member rows and the flag are written.
                                yyimCallBack.onSuccess(object);
                            }
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) yyimCallBack.onError(errCode, errMessage);
            }
        });
    }

    /**
     * 获取群多媒体文件类型
     * @param chatGroupId
     * @param mediaType
     * @param start
     * @param count
     * @param back
     */
    public void getChatGroupMedias(final String chatGroupId, MediaType mediaType, int start, int count, final YYIMCallBack<YYChatGroupMedias> back) {
        restHandler.getChatGroupMedias(chatGroupId,mediaType,start,count,back);
    }

    /**
     * 多媒体文件搜索
     * @param chatGroupId
     * @param mediaType
     * @param keyword
     * @param start
     * @param count
     * @param back
     */
    public void searchChatGroupMedia(String chatGroupId, MediaType mediaType, String keyword, int start, int count, final YYIMCallBack<YYChatGroupMedias> back) {
        restHandler.searchChatGroupMedia(chatGroupId,mediaType,keyword,start,count,back);
    }

    /**
     * Sends a participation request carrying the cipher and the coordinates, then waits on the
     * calling thread for the reply, which is read as a MUCFaceNotifyPacket.
     */
    public void participatFaceToFaceChatGroup(String cipher, double longitude, double latitude, final YYIMCallBack<YYFaceToFaceChatGroup> back){
        MUCFaceOperatePacket mucFaceOperatePacket=new MUCFaceOperatePacket();
        mucFaceOperatePacket.setCipher(cipher);
        mucFaceOperatePacket.setLongitude(longitude);
        mucFaceOperatePacket.setLatitude(latitude);
        mucFaceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.participation);
        try {
            // nextResultOrThrow blocks until a reply arrives or an error is thrown. A reply of
            // another packet type fails the cast, and because the catch takes any Exception, that
            // failure is reported through back as well.
            MUCFaceNotifyPacket notifyPacket=(MUCFaceNotifyPacket)getConnect().createPacketCollectorAndSend(mucFaceOperatePacket).nextResultOrThrow();
            if(back!=null){
                back.onSuccess(new YYFaceToFaceChatGroup(notifyPacket));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG,"participatFaceToFaceChatGroup",e);
            // Every failure is reported with code 3034. The exception message is used when it has
            // text, and the fixed Chinese failure text is used otherwise.
            if(back!=null){back.onError(3034, TextUtils.isEmpty(e.getMessage())?"参加面对面群失败":e.getMessage());}
        }
    }

    /**
     * Joins a group by cipher. The packet is addressed to the id returned by
     * JUMPHelper.processChatGroupId, and the reply is read as a group detail packet.
     */
    public void joinFaceToFaceChatGroup(String cipher, String  chatGroupId, final YYIMCallBack<YYFaceToFaceChatGroup> back){
        MUCFaceOperatePacket mucFaceOperatePacket=new MUCFaceOperatePacket();
        mucFaceOperatePacket.setCipher(cipher);
        mucFaceOperatePacket.setTo(JUMPHelper.processChatGroupId(chatGroupId));
        mucFaceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.join);
        try {
            MUCDetailInfoResultPacket resultPacket =(MUCDetailInfoResultPacket)getConnect().createPacketCollectorAndSend(mucFaceOperatePacket).nextResultOrThrow();
            if(back!=null){
                back.onSuccess(new YYFaceToFaceChatGroup(resultPacket));
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG,"participatFaceToFaceChatGroup",e);
            if(back!=null){
                // 人数超限时，取消息末尾的上限人数提示给用户
                String msg = e.getMessage();
                // Only messages that contain "limit" or the Chinese maximum-size wording are
                // treated as a size-limit failure.
                if(!TextUtils.isEmpty(msg) && (msg.contains("limit")|| msg.contains("最大人数"))){
                    // Keeps the text after the last space. Example: a message ending in "limit
                    // 200" yields "200", which is inserted into the limit text. A message with no
                    // space makes lastIndexOf return -1, so the whole message is inserted.
                    back.onError(3034, String.format("普通群人数上限%s人",msg.substring(msg.lastIndexOf(" ")+1,msg.length())));
                }else {
                    // Any other join failure gets the fixed failure text instead of the server
                    // message, which differs from participation and exit.
                    back.onError(3034, "参加面对面群失败");
                }
            }
        }
    }

    /**
     * Leaves a face-to-face group. The address comes from produceGroupJidFromCustomer rather than
     * processChatGroupId as in join, and the reply is read as a notify packet.
     */
    public void exitFaceToFaceChatGroup(String cipher, String chatGroupId, final YYIMCallBack<YYFaceToFaceChatGroup> back){
        MUCFaceOperatePacket mucFaceOperatePacket=new MUCFaceOperatePacket();
        mucFaceOperatePacket.setCipher(cipher);
        mucFaceOperatePacket.setTo(JUMPHelper.produceGroupJidFromCustomer(chatGroupId));
        mucFaceOperatePacket.setOperationType(AbstactMUCFacePacket.OperationType.exit);
        try {
            MUCFaceNotifyPacket notifyPacket=(MUCFaceNotifyPacket)getConnect().createPacketCollectorAndSend(mucFaceOperatePacket).nextResultOrThrow();
            if(back!=null){
                back.onSuccess(new YYFaceToFaceChatGroup(notifyPacket));
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG,"participatFaceToFaceChatGroup",e);
            // Uses the same mapping as participation: code 3034, with the exception message or
            // else the fixed text.
            if(back!=null){back.onError(3034, TextUtils.isEmpty(e.getMessage())?"参加面对面群失败":e.getMessage());}
        }
    }

    public void editChatGroupAnnouncement(final String chatGroupId,String content, YYIMCallBack back){
        restHandler.editChatGroupAnnouncement(chatGroupId,content,back);
    }

    /**
     * The filter admits only MUCDetailInfoResultPacket, so this listener sees group detail replies
     * of every type and must dispatch them itself.
     */
    private void addChatGroupMemberListener(JUMPConnection con) {
        if (chatGroupMemberListener != null) {
            con.removePacketListener(chatGroupMemberListener);
        }
        JumpReplyFilter filter = new JumpReplyFilter(MUCDetailInfoResultPacket.class);
        con.addPacketListener(chatGroupMemberListener, filter);
    }

    private void addChatGroupRemoveListener(JUMPConnection con) {
        if (chatGroupRemoveListener != null) {
            con.removePacketListener(chatGroupRemoveListener);
        }
        // Only MUCOperateResultPacket reaches the remove listener, and each one is handled as a
        // group removal.
        JumpReplyFilter filter = new JumpReplyFilter(MUCOperateResultPacket.class);
        con.addPacketListener(chatGroupRemoveListener, filter);
    }

    private void addChatGroupChangeOwner(JUMPConnection con) {
        if (chatGroupOwnerChangeListener != null) {
            con.removePacketListener(chatGroupOwnerChangeListener);
        }
        // Only MUCRoleConversionResultPacket reaches the owner-change listener.
        JumpReplyFilter filter = new JumpReplyFilter(MUCRoleConversionResultPacket.class);
        con.addPacketListener(chatGroupOwnerChangeListener, filter);
    }

    /**
     * Stores a freshly created group and its members. Unless the group is a scene group, it also
     * stores a prompt naming the creator and the other members.
     */
    private void processCreateResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        if (resultPacket.getMembers() != null && resultPacket.getMembers().size() > 0) {
            //插入成员
            String ownner = JUMPHelper.getBareId(resultPacket.getOperator());
            String membersSubString = "";
            // The same loop inserts each member row and builds the id list for the prompt; members
            // are keyed by the bare id of the sender.
            for (MucMemberItem member : resultPacket.getMembers()) {
                YYChatGroupMember chatGroupMember = new YYChatGroupMember(member, JUMPHelper.getBareId(resultPacket.getFrom()));
                YYIMChatDBUtil.insertOrUpdateMember(chatGroupMember, false);
                String memberId = JUMPHelper.getBareId(member.getJid());
                if (!ownner.equals(memberId)) {
                    // Ids are joined with commas and no leading comma. For members ownner, a and b
                    // the string grows from "" to "a" to "a,b", and ownner is skipped.
                    membersSubString = TextUtils.isEmpty(membersSubString) ? membersSubString + memberId : membersSubString + "," + memberId;
                }
            }
            if (!JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                //插入系统消息
                YYMessage message = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(ownner);
                operContent.setOperHand(membersSubString);
                operContent.setCipher(resultPacket.getCipher());
                operContent.setCreateQrcodeUserId(resultPacket.getQrCodeCreator());
                // An empty list means the operator was the only member, and that case gets code
                // 105; any other member gives 102.
                if (TextUtils.isEmpty(membersSubString)) {
                    message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), JUMPHelper.getBareId(resultPacket.getFrom()), ownner, 105, resultPacket.getCreationdate().getTime());
                } else {
                    message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), JUMPHelper.getBareId(resultPacket.getFrom()), ownner, 102, resultPacket.getCreationdate().getTime());
                }
                // The last argument is true only when the creator is the logged-in user.
                YYIMChatDBUtil.addMessageToDB(message, true, ownner.equals(YYIMSessionManager.getInstance().getUserId()));
            }
            // The member notification runs only when the reply listed members, after all of them
            // are written.
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }
    }

    /**
     * Upserts the group and the returned member list, then records a prompt listing the invited
     * ids taken from getOperhand.
     */
    private void processInviteResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        if (resultPacket.getMembers() != null && resultPacket.getMembers().size() > 0) {
            YYIMChatDBUtil.batchInsertOrUpdateMember(resultPacket.getMembers(), JUMPHelper.getBareId(resultPacket.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }
        // The prompt is skipped for sender ids starting with "group", for scene groups, and when
        // getOperhand is null or empty.
        if (!resultPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom())) && resultPacket.getOperhand() != null && resultPacket.getOperhand().size() > 0) {
            String membersSubString = "";
            for (String member : resultPacket.getOperhand()) {
                // Joins the bare forms of the invited ids with commas; for invitees a and b the
                // result is "a,b".
                membersSubString = TextUtils.isEmpty(membersSubString) ? membersSubString + JUMPHelper.getBareId(member) : membersSubString + "," + JUMPHelper.getBareId(member);
            }
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            String operator = JUMPHelper.getBareId(resultPacket.getOperator());
            operContent.setOppId(operator);
            operContent.setOperHand(membersSubString);
            operContent.setCipher(resultPacket.getCipher());
            operContent.setCreateQrcodeUserId(JUMPHelper.getBareId(resultPacket.getQrCodeCreator()));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), JUMPHelper.getBareId(resultPacket.getFrom()), operator, 102, resultPacket.getCreationdate().getTime());
            // The last argument is true when the packet carries a session version above 0 or when
            // the operator is the logged-in user.
            YYIMChatDBUtil.addMessageToDB(pushMessage, true, resultPacket.getSessionVersion() > 0 || operContent.getOppId().equals(YYIMSessionManager.getInstance().getUserId()));
        }
    }

    /**
     * Stores the updated group. Outside "group"-prefixed and scene groups it also stores a prompt
     * with code 104 whose oppContent is the natural language name from the packet.
     */
    private void processModifyResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(resultPacket), true);
        String roomJid = JUMPHelper.getBareId(resultPacket.getFrom());
        String operate = JUMPHelper.getBareId(resultPacket.getOperator());
        if (!resultPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            operContent.setOppId(JUMPHelper.getBareId(resultPacket.getOperator()));
            operContent.setOppContent(resultPacket.getNaturalLanguageName());
            operContent.setCipher(resultPacket.getCipher());
            operContent.setCreateQrcodeUserId(JUMPHelper.getBareId(resultPacket.getQrCodeCreator()));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), roomJid, operate, 104, resultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(pushMessage, true, resultPacket.getSessionVersion() > 0 || operContent.getOppId().equals(YYIMSessionManager.getInstance().getUserId()));
        }
    }

    /**
     * Upserts the group and the member list, then removes the operator's own member row.
     */
    private void processExitResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        if (resultPacket.getMembers() != null && resultPacket.getMembers().size() > 0) {
            YYIMChatDBUtil.batchInsertOrUpdateMember(resultPacket.getMembers(), JUMPHelper.getBareId(resultPacket.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
        }

        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        // Runs after the batch upsert, so the operator's row is removed even when the returned
        // member list still contains it.
        YYIMChatDBUtil.deleteMember(JUMPHelper.getBareId(resultPacket.getOperator()), chatGroupId, true);
    }

    /**
     * Stores the group and members. The prompt is nested inside the member check, so a join reply
     * without members writes the group but no prompt, and the prompt is always stored with true as
     * the last argument.
     */
    private void processJoinResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        if (resultPacket.getMembers() != null && resultPacket.getMembers().size() > 0) {
            YYIMChatDBUtil.batchInsertOrUpdateMember(resultPacket.getMembers(), JUMPHelper.getBareId(resultPacket.getFrom()));
            YYIMDBNotifier.getInstance().notifyMember(chatGroup.getChatGroupId());
            if (!resultPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                YYMessage pushMessage = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(JUMPHelper.getBareId(resultPacket.getOperator()));
                operContent.setCipher(resultPacket.getCipher());
                operContent.setCreateQrcodeUserId(JUMPHelper.getBareId(resultPacket.getQrCodeCreator()));
                pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), JUMPHelper.getBareId(resultPacket.getFrom()), JUMPHelper.getBareId(resultPacket.getOperator()), 100, resultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(pushMessage, true, true);
            }
        }
    }

    /**
     * Stores the group, deletes each id in getOperhand from the members, and may record a prompt
     * listing them.
     */
    private void processKickMemberResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(resultPacket), true);
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        if (resultPacket.getOperhand() != null && resultPacket.getOperhand().size() > 0) {
            String operHands = "";
            for (String memberId : resultPacket.getOperhand()) {
                // Rows are deleted by the raw id from getOperhand, while the prompt list uses the
                // bare form of that id.
                YYIMChatDBUtil.deleteMember(memberId, chatGroupId, true);
                operHands = TextUtils.isEmpty(operHands) ? operHands + JUMPHelper.getBareId(memberId) : operHands + "," + JUMPHelper.getBareId(memberId);
            }

            //操作者为自己时存系统消息
            if (!resultPacket.getFrom().startsWith("group")) {
                String operator = JUMPHelper.getBareId(resultPacket.getOperator());
                // Besides the operator check, scene groups are excluded; the two-argument
                // addMessageToDB is used here.
                if (!TextUtils.isEmpty(operHands) && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom())) && operator.equals(YYIMSessionManager.getInstance().getUserId())) {
                    YYMessage pushMessage = new YYMessage();
                    YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                    operContent.setOppId(operator);
                    operContent.setOperHand(operHands);
                    operContent.setCipher(resultPacket.getCipher());
                    pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 103, resultPacket.getCreationdate().getTime());
                    YYIMChatDBUtil.addMessageToDB(pushMessage, true);
                }
            }
        }
    }

    /**
     * Writes the changed member roles. Outside "group"-prefixed and scene groups, it records the
     * new owner in a prompt with code 106.
     */
    private void processMucRoleConversionPacket(MUCRoleConversionResultPacket resultPacket) {
        List<MucMemberItem> items = resultPacket.getMemberItems();
        if (items != null && items.size() > 0) {
            String owner = "";
            String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
            YYIMChatDBUtil.batchInsertOrUpdateMember(items, chatGroupId);
            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
            String oldOwner = "";
            if (!resultPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                // Every item whose affiliation is not owner overwrites oldOwner, so the last one
                // wins. Example: items [a as owner, b as member] give owner a and oldOwner b.
                for (MucMemberItem member : items) {
                    if (member.getAffiliation().equals(MucMemberItem.Affiliation.owner)) {
                        owner = JUMPHelper.getBareId(member.getJid());
                    } else {
                        oldOwner = JUMPHelper.getBareId(member.getJid());
                    }
                }

                // No owner item means no prompt, although the member rows above are still written.
                if (!TextUtils.isEmpty(owner)) {
                    //新群主是自己时，从黑名单中删除
                    if (owner.equals(YYIMSessionManager.getInstance().getUserId())) {
                        deleteFromBlackList(chatGroupId, owner);
                    }
                    YYMessage pushMessage = new YYMessage();
                    YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                    operContent.setOppId(owner);
                    // The time comes from the new content's dateline rather than from a packet
                    // creation date, unlike the other prompts in this class.
                    pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), JUMPHelper.getBareId(resultPacket.getFrom()), owner, 106, operContent.getDateline());
                    // Stored with true when a session version above 0 is present or when the
                    // logged-in user is either the new owner or oldOwner.
                    YYIMChatDBUtil.addMessageToDB(pushMessage, true, resultPacket.getSessionVersion() > 0 || owner.equals(YYIMSessionManager.getInstance().getUserId()) || oldOwner.equals(YYIMSessionManager.getInstance().getUserId()));
                }
            }
        }
    }

    /**
     * Stores the group and, for non-scene groups, a prompt with code 501 naming the operator.
     */
    private void processEnableMemberAtAllPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        boolean status = resultPacket.isMemberAtAll();
        String operator = JUMPHelper.getBareId(resultPacket.getOperator());
        // Only the scene-group check gates this prompt; there is no "group" prefix check here.
        if (!JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            operContent.setOppId(operator);
            // The flag travels as the text "true" or "false" in operHand.
            operContent.setOperHand(String.valueOf(status));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 501, resultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(pushMessage, true);
        }
    }

    /**
     * Same steps as processEnableMemberAtAllPacket, with code 500 instead of 501.
     */
    private void processDisableMemberAtAllPacket(MUCDetailInfoResultPacket resultPacket) {
        YYChatGroup chatGroup = new YYChatGroup(resultPacket);
        YYIMChatDBUtil.insertorUpdateChatGroup(chatGroup, true);
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        boolean status = resultPacket.isMemberAtAll();
        String operator = JUMPHelper.getBareId(resultPacket.getOperator());
        if (!JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            operContent.setOppId(operator);
            operContent.setOperHand(String.valueOf(status));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 500, resultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(pushMessage, true);
        }
    }

    /**
     * Only the group row changes; no prompt is stored for an announcement.
     */
    private void processAnnouncementResultPacket(MUCDetailInfoResultPacket resultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(resultPacket), true);
    }

    /**
     * Replaces the stored white list with the one in the packet and announces only the ids that
     * are new compared with the previous list.
     */
    private void processAddWhiteListPacket(MUCDetailInfoResultPacket resultPacket) {
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        List<String> whiteLists = resultPacket.getWhiteList();
        if (whiteLists != null) {
            // Read before updateBannedWhiteList, which deletes these rows; a later query would
            // return the new list and leave nothing to compare against.
            List<YYChatGroupMember> lastMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId(JUMPHelper.getFullId(chatGroupId));
            // Runs before the trimming loop, so the stored list holds every new entry, not just
            // the additions.
            updateBannedWhiteList(resultPacket, chatGroupId);
            if (lastMembers != null) {
                for (YYChatGroupMember member : lastMembers) {
                    if (member != null) {
                        for (String whiteList : whiteLists) {//新白名单
                            // Previous ids are compared in getFullId form against the raw new
                            // entries.
                            if (whiteList != null && TextUtils.equals(JUMPHelper.getFullId(member.getMemberId()), whiteList)) {
                                // Breaking right after the removal stops the inner loop from
                                // stepping over the list it just changed. Example: previous {a}
                                // and new {a,b} leave {b}, so only b is announced.
                                whiteLists.remove(whiteList);
                                break;
                            }
                        }
                    }
                }
            }

            String whiteListString = "";
            for (String whiteList : whiteLists) {
                whiteListString = TextUtils.isEmpty(whiteListString) ? whiteListString + JUMPHelper.getBareId(whiteList) : whiteListString + "," + JUMPHelper.getBareId(whiteList);
            }

            String operator = JUMPHelper.getBareId(resultPacket.getOperator());
            // No prompt is stored when nothing was added or when the group is a scene group.
            if (!TextUtils.isEmpty(whiteListString) && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                YYMessage pushMessage = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(operator);
                operContent.setOperHand(whiteListString);
                pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 506, resultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(pushMessage, true);
            }
        }
    }

    /**
     * Deletes the black-list row for member in chatGroup under the logged-in user. All three ids
     * go through getFullId, the same form updateBannedBlackList uses for the group id.
     */
    private void deleteFromBlackList(String chatGroup, String member) {
        //删除黑名单
        YYIMDBHandler.getInstance().delete(BannedBlackListDBTable.CONTENT_URI,
                "chat_group_id=? and user_id=? and member_id=?",
                new String[]{JUMPHelper.getFullId(chatGroup), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), JUMPHelper.getFullId(member)});
    }

    /**
     * Rebuilds the logged-in user's white list for the group. It deletes every row for that group
     * and user, inserts one row per getWhiteList entry with the group in getFullId form, then
     * sends a broadcast with action "banned_white". getWhiteList must not be null, which both
     * callers check.
     */
    private void updateBannedWhiteList(MUCDetailInfoResultPacket resultPacket, String chatGroupId) {
        YYIMDBHandler.getInstance().delete(BannedWhiteListDBTable.CONTENT_URI,
                "chat_group_id=? and user_id=?",
                new String[]{JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
        for (String memberId : resultPacket.getWhiteList()) {
            BannedListEntity entity = new BannedListEntity();
            entity.setMemberId(memberId);
            entity.setChatGroupId(JUMPHelper.getFullId(chatGroupId));
            ContentValues values = entity.toContentValues();
            YYIMDBHandler.getInstance().insert(BannedWhiteListDBTable.CONTENT_URI, values);
        }

        Intent intent = new Intent("banned_white");
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }

    /**
     * Replaces the stored white list and announces the ids that were on the previous list but are
     * missing from the new one.
     */
    private void processRemoveWhiteListPacket(MUCDetailInfoResultPacket resultPacket) {
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());

        if (resultPacket.getWhiteList() != null) {
            //上次白名单与新白名单的差集即为被移出的成员
            List<YYChatGroupMember> lastMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId(JUMPHelper.getFullId(chatGroupId));
            // As in the add case, the old rows are read first and the table is rewritten before
            // any comparison, so the database ends up with the full new list.
            updateBannedWhiteList(resultPacket, chatGroupId);
            if (lastMembers != null) {
                for (String whiteList : resultPacket.getWhiteList()) {//新白名单
                    if (whiteList != null) {
                        for (YYChatGroupMember member : lastMembers) {
                            //有在新白名单列表中
                            if (member != null && TextUtils.equals(JUMPHelper.getFullId(member.getMemberId()), whiteList)) {
                                // The matched member is removed from lastMembers, and the loop
                                // breaks before it can step past the change. Example: previous
                                // {a,b,c} and new {a} leave {b,c}, which is announced as "b,c".
                                lastMembers.remove(member);
                                break;
                            }
                        }
                    }
                }
            }

            String whiteListString = "";
            if (lastMembers != null) {
                for (YYChatGroupMember member : lastMembers) {
                    if (member != null) {
                        whiteListString = TextUtils.isEmpty(whiteListString) ? whiteListString + JUMPHelper.getBareId(member.getMemberId()) : whiteListString + "," + JUMPHelper.getBareId(member.getMemberId());
                    }
                }
            }

            String operator = JUMPHelper.getBareId(resultPacket.getOperator());
            // An empty difference or a scene group means no prompt; code 507 marks a white-list
            // removal.
            if (!TextUtils.isEmpty(whiteListString) && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                YYMessage pushMessage = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(operator);
                operContent.setOperHand(whiteListString);
                pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 507, resultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(pushMessage, true);
            }
        }
    }

    /**
     * Stores the group and, for non-scene groups, a prompt with code 502 carrying isBanned as
     * "true" or "false".
     */
    private void processOpenMutePacket(MUCDetailInfoResultPacket resultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(resultPacket), true);
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        boolean status = resultPacket.isBanned();
        String operator = JUMPHelper.getBareId(resultPacket.getOperator());
        if (!JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            operContent.setOppId(operator);
            operContent.setOperHand(String.valueOf(status));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 502, resultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(pushMessage, true);
        }
    }

    /**
     * Same steps as processOpenMutePacket, with code 503.
     */
    private void processCloseMutePacket(MUCDetailInfoResultPacket resultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup(resultPacket), true);
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        boolean status = resultPacket.isBanned();
        String operator = JUMPHelper.getBareId(resultPacket.getOperator());
        if (!JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
            YYMessage pushMessage = new YYMessage();
            YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
            operContent.setOppId(operator);
            operContent.setOperHand(String.valueOf(status));
            pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 503, resultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(pushMessage, true);
        }
    }

    /**
     * Mirrors processAddWhiteListPacket for the black list: the previous rows are read, the table
     * is rewritten, and only new ids are announced with code 504.
     */
    private void processAddMutePacket(MUCDetailInfoResultPacket resultPacket) {
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        List<String> blackLists = resultPacket.getBlackList();
        if (blackLists != null) {
            // Must run before updateBannedBlackList, which deletes the rows this query returns.
            List<YYChatGroupMember> lastMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId(JUMPHelper.getFullId(chatGroupId));
            updateBannedBlackList(resultPacket, chatGroupId);
            if (lastMembers != null) {
                for (YYChatGroupMember member : lastMembers) {
                    if (member != null) {
                        for (String blackList : blackLists) {//新黑名单
                            if (blackList != null && TextUtils.equals(JUMPHelper.getFullId(member.getMemberId()), blackList)) {
                                // Removing and then breaking keeps the inner loop from continuing
                                // over the changed list; previous {a} and new {a,c} leave {c}.
                                blackLists.remove(blackList);
                                break;
                            }
                        }
                    }
                }
            }

            String blackListString = "";
            for (String blackList : blackLists) {
                blackListString = TextUtils.isEmpty(blackListString) ? blackListString + JUMPHelper.getBareId(blackList) : blackListString + "," + JUMPHelper.getBareId(blackList);
            }

            String operator = JUMPHelper.getBareId(resultPacket.getOperator());
            if (!TextUtils.isEmpty(blackListString) && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                YYMessage pushMessage = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(operator);
                operContent.setOperHand(blackListString);
                pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 504, resultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(pushMessage, true);
            }
        }
    }

    /**
     * Unlike the white-list version, this method checks getBlackList for null itself. The
     * broadcast with action "banned_balck" sits outside that check, so it is sent in both cases.
     */
    private void updateBannedBlackList(MUCDetailInfoResultPacket resultPacket, String chatGroupId) {
        if (resultPacket.getBlackList() != null) {
            YYIMDBHandler.getInstance().delete(BannedBlackListDBTable.CONTENT_URI,
                    "chat_group_id=? and user_id=?",
                    new String[]{JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
            for (String memberId : resultPacket.getBlackList()) {
                BannedListEntity entity = new BannedListEntity();
                entity.setMemberId(memberId);
                entity.setChatGroupId(JUMPHelper.getFullId(chatGroupId));
                ContentValues values = entity.toContentValues();
                YYIMDBHandler.getInstance().insert(BannedBlackListDBTable.CONTENT_URI, values);
            }
        }
        Intent intent = new Intent("banned_balck");
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }

    /**
     * Mirrors processRemoveWhiteListPacket for the black list, announcing the removed ids with
     * code 505.
     */
    private void processRemoveMutePacket(MUCDetailInfoResultPacket resultPacket) {
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        if (resultPacket.getBlackList() != null) {
            //上次黑名单与新黑名单的差集即为被移出的成员
            List<YYChatGroupMember> lastMembers = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId(JUMPHelper.getFullId(chatGroupId));
            // The table is rewritten with the full new list before lastMembers is trimmed to the
            // difference.
            updateBannedBlackList(resultPacket, chatGroupId);

            if (lastMembers != null) {
                for (String blackList : resultPacket.getBlackList()) {//新黑名单
                    if (blackList != null) {
                        for (YYChatGroupMember member : lastMembers) {
                            //有在新名单中
                            if (member != null && TextUtils.equals(JUMPHelper.getFullId(member.getMemberId()), blackList)) {
                                lastMembers.remove(member);
                                break;
                            }
                        }
                    }
                }
            }

            String blackListString = "";
            if (lastMembers != null) {
                for (YYChatGroupMember member : lastMembers) {
                    // Members with an empty id are skipped here, which the white-list version does
                    // not do.
                    if (member != null && !TextUtils.isEmpty(member.getMemberId())) {
                        blackListString = TextUtils.isEmpty(blackListString) ? blackListString + JUMPHelper.getBareId(member.getMemberId()) : blackListString + "," + JUMPHelper.getBareId(member.getMemberId());
                    }
                }
            }

            String operator = JUMPHelper.getBareId(resultPacket.getOperator());
            if (!TextUtils.isEmpty(blackListString) && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(resultPacket.getFrom()))) {
                YYMessage pushMessage = new YYMessage();
                YYMessageContent operContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                operContent.setOppId(operator);
                operContent.setOperHand(blackListString);
                pushMessage.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(operContent), chatGroupId, operator, 505, resultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(pushMessage, true);
            }
        }
    }

    /**
     * Deletes the group row, its members and its chat, in that order, all keyed by the bare id of
     * the sender.
     */
    private void processChatGroupRemove(MUCOperateResultPacket resultPacket) {
        String chatGroupId = JUMPHelper.getBareId(resultPacket.getFrom());
        YYIMChatDBUtil.deleteChatGroup(chatGroupId, true);
        YYIMChatDBUtil.deleteMembersById(chatGroupId, true);
        YYIMChatDBUtil.deleteChat(chatGroupId);
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(chatGroupMemberListener);
        getConnect().removePacketListener(chatGroupRemoveListener);
        getConnect().removePacketListener(chatGroupOwnerChangeListener);
        getConnect().removePacketListener(faceToFaceGroupListener);
        this.faceCustomListeners.clear();
    }

    public void getChatGroupListByTs(final YYIMCallBack<Boolean> yyimCallBack) {
        // The stored maximum ts for the logged-in user is sent to the server as the point to fetch
        // changed groups from.
        long groupMaxTs = YYIMChatManager.getInstance().getYmSettings().getGroupMaxTs(YYIMSessionManager.getInstance().getUserId());
        restHandler.getChatGroupListByTs(groupMaxTs, new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String obj) {
                // The group list is written on a pool thread, and the day's active times are loaded only
                // after it, so that they land on its rows. yyimCallBack.onSuccess below can still run
                // before those rows are in the database.
                final YYChatGroupList result = JSON.parseObject(obj, YYChatGroupList.class);
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is written or notified when the list is missing or empty, but
                        // the day check below still runs.
                        if (result.getRoomItems() != null && result.getRoomItems().size() > 0) {
                            YYIMChatDBUtil.batchInsertOrUpdateChatGroup(result);
                            YYIMDBNotifier.getInstance().notifyChatGroup();
                        }
                        try {
                            // Converts the last load time and the current time into day-of-year
                            // and year for comparison.
                            long lastActiveTime = YYIMSettings.getInstance().getActiveLoadTs();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(lastActiveTime);
                            int lastActiveDay = calendar.get(Calendar.DAY_OF_YEAR);
                            int lastActiveYear = calendar.get(Calendar.YEAR);
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
                            // Example: a last load on day 40 and the current day 41 give 1, so
                            // active times reload. The same day in the same year gives 0, and
                            // nothing happens.
                            int deltaDays = currentDay - lastActiveDay;
                            // Across a new year the day number can fall, for instance from 365 to
                            // 2, and the year comparison still triggers the reload.
                            if (deltaDays > 0 || calendar.get(Calendar.YEAR) > lastActiveYear) {//跨天则更新活跃时间
                                loadActiveChatGroups();
                            }
                        } catch (Exception e) {
                            // A failure here is only logged; the group list written above stays in
                            // place.
                            YYIMLogger.d(TAG, "getChatGroupListByTs", e);
                        }
                    }
                });
                if (yyimCallBack != null) yyimCallBack.onSuccess(true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int errCode, String errMessage) {
                if (yyimCallBack != null) yyimCallBack.onError(errCode, errMessage);
            }
        });
    }

    public void setChatGroupSafeMode(final String chatGroupId, boolean safeMode, YYIMCallBack back) {
        restHandler.setChatGroupSafeMode(chatGroupId,safeMode,back);
    }

    public void setAtAll(final String chatGroupId, boolean status, YYIMCallBack back) {
        restHandler.setAtAll(chatGroupId,status,back);
    }

    public void setBanned(final String chatGroupId, boolean banned, YYIMCallBack back) {
        restHandler.setGroupMucBanned(chatGroupId,banned,back);
    }

    public void setBannedBlackList(final String chatGroupId, List<String> memberIdList, String toMemberId, YYIMCallBack<String> back) {
        restHandler.setGroupMucBannedBlackList(chatGroupId,memberIdList,toMemberId,back);
    }

    public void setBannedWhiteList(final String chatGroupId, List<String> memberIdList, String toMemberId, YYIMCallBack<String> back) {
        restHandler.setGroupMucBannedWhiteList(chatGroupId,memberIdList,toMemberId,back);
    }

    public void delChatGroupAdmin(final String chatGroupId, List<String> targets, YYIMCallBack back) {
        restHandler.delChatGroupAdmin(chatGroupId,targets,back);
    }

    public void assignChatGroupAdmin(final String chatGroupId, List<String> targets, YYIMCallBack back) {
        restHandler.assignChatGroupAdmin(chatGroupId,targets,back);
    }

    /**
     * Progress and errors are ignored. On success the "rooms" map of group id to time is applied
     * in one synchronous transaction.
     */
    public void loadActiveChatGroups() {
        restHandler.loadActiveChatGroups(new YYIMCallBack<String>() {

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int errCode, String errMessage) {}

            @Override
            public void onSuccess(String result) {
                try {
                    Map maps = JSON.parseObject(result, Map.class);
                    final Map datas = (Map) maps.get("rooms");
                    YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                        @Override
                        public void run() {
                            String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
                            ContentValues values = new ContentValues();
                            // First zeroes ACTIVE_TS on every group row of the logged-in user, so
                            // groups missing from the reply drop out of getActiveChatGroups.
                            values.put("ACTIVE_TS", 0);
                            YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, values, "jid=?", new String[]{userId});
                            Object[] keys = datas.keySet().toArray();
                            for (Object key : keys) {
                                // The same ContentValues is reused, and its ACTIVE_TS is
                                // overwritten for each key; the map value is turned into text and
                                // parsed by safeParseLong.
                                long time = JUMPHelper.safeParseLong(String.valueOf(datas.get(key)));
                                values.put("ACTIVE_TS", time);
                                YYIMChatDBUtil.updateChatGroup((String) key, values);
                                // The cached group, if present, gets the same time, so code
                                // reading the cache sees it without a reload.
                                YYChatGroup group = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache((String) key);
                                if (group != null) {
                                    group.setActiveTs(time);
                                }
                            }
                            // The load time is saved only while JUMPManager reports it is
                            // initialised; otherwise the stored time keeps its older day, and the
                            // next day check will reload again.
                            if (JUMPManager.isInited())
                                YYIMSettings.getInstance().setActiveLoadTs(System.currentTimeMillis());
                        }
                    });
                } catch (Exception e) {
                    // A parse failure of the reply is logged and leaves the table untouched, since
                    // the transaction is never started.
                    YYIMLogger.d(TAG, "loadActiveChatGroups", e);
                }
            }
        });
    }

    /**
     * Returns the logged-in user's groups with ACTIVE_TS above 0, skipping ids that begin with
     * "group". The newest activity comes first, and ts ascending breaks ties.
     */
    public List<YYChatGroup> getActiveChatGroups(String key) {
        List<YYChatGroup> groups = new ArrayList<YYChatGroup>();
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // With a non-empty key the name must contain it, so key "abc" becomes the argument
        // "%abc%". A null or empty key drops that clause and its argument together.
        String whereSql=!TextUtils.isEmpty(key)? "ACTIVE_TS >0 and jid =? and "
                +"chat_group_id not like \"group%\""
                +" and chat_group_name like ?"
                :"ACTIVE_TS >0 and jid =? and "
                +"chat_group_id not like \"group%\""
                ;
        String[] whereArgs = !TextUtils.isEmpty(key) ? new String[]{userId, "%" + key + "%"} : new String[]{userId};
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                ChatGroupDBTable.ALL_COLUMS, whereSql,
                whereArgs,"ACTIVE_TS DESC,ts");
        // Every row is read into a YYChatGroup, and the cursor is closed before returning.
        while (cursor.moveToNext()) {
            groups.add(new YYChatGroup(cursor));
        }
        cursor.close();
        return groups;
    }

    /**
     * Uses the same filters as getActiveChatGroups, but with ACTIVE_TS at or below 0, and it is
     * paged by a LIMIT clause.
     */
    public List<YYChatGroup> getUnActiveChatGroups(String key,int page,int pageSize) {
        List<YYChatGroup> groups = new ArrayList<YYChatGroup>();
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        String whereSql=!TextUtils.isEmpty(key)? "ACTIVE_TS <=0 and jid =? and "
                +"chat_group_id not like \"group%\""
                +" and chat_group_name like ?"
                :"ACTIVE_TS <=0 and jid =? and "
                +"chat_group_id not like \"group%\""
                ;
        String[] whereArgs = !TextUtils.isEmpty(key) ? new String[]{userId, "%" + key + "%"} : new String[]{userId};
        // SQLite reads "limit page,pageSize" as an offset followed by a count, so page is a row
        // offset: page 20 with pageSize 10 returns rows 21 to 30.
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                ChatGroupDBTable.ALL_COLUMS, whereSql,
                whereArgs,"ACTIVE_TS DESC,ts limit "+String.valueOf(page)+","+String.valueOf(pageSize));
        while (cursor.moveToNext()) {
            groups.add(new YYChatGroup(cursor));
        }
        cursor.close();
        return groups;
    }

    /**
     * Scans the member list that YYIMChatManager returns for false and -1, looking for the
     * logged-in user with owner status; a null list or no match gives false.
     */
    public boolean isGroupOwner(String chatGroupId) {
        List<YYChatGroupMember> members = YYIMChatManager.getInstance().getChatGroupMembers(chatGroupId, false, -1);
        if (members != null) {
            for (YYChatGroupMember member : members) {
                if (member == null) {
                    continue;
                }
                // Null members are skipped above, and the id is compared with the session user id
                // as returned.
                if (member.getId().equals(YYIMSessionManager.getInstance().getUserId()) && member.isOwner()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks for a black-list row keyed by the logged-in user, the given user and the group, all in
     * getFullId form. The finally block closes the cursor on the early true return as well.
     */
    public boolean inBlackList(String user, String group) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(BannedBlackListDBTable.CONTENT_URI, BannedBlackListDBTable.BANNED_ALL_COLUMNS, "user_id =? and member_id =? and chat_group_id =? ", new String[]{userId, JUMPHelper.getFullId(user), JUMPHelper.getFullId(group)}, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } finally {
            if (null != cursor) cursor.close();
        }
        return false;
    }

    /**
     * Same lookup as inBlackList, run against the white-list table.
     */
    public boolean inWhiteList(String user, String group) {
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(BannedWhiteListDBTable.CONTENT_URI, BannedWhiteListDBTable.BANNED_ALL_COLUMNS, "user_id =? and member_id =? and chat_group_id =? ", new String[]{userId, JUMPHelper.getFullId(user), JUMPHelper.getFullId(group)}, null);
            if (cursor.moveToNext()) {
                return true;
            }
        } finally {
            if (null != cursor) cursor.close();
        }
        return false;
    }

    /**
     * Owners are never banned. For others, a group with banned set bans the user unless they are
     * on the white list; otherwise only black-listed users are banned. An unknown group gives
     * false.
     */
    public boolean isBanned(String chatGroupId) {
        boolean isBanned = false;
        if (!isGroupOwner(chatGroupId)) {
            YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(chatGroupId);
            if (chatGroup != null) {
                // Example: a non-owner who is absent from the white list in a banned group gets
                // true; in a group that is not banned, the same user is banned only if
                // black-listed.
                if (chatGroup.isBanned()) {
                    if (!getInstance().inWhiteList(YYIMSessionManager.getInstance().getUserId(), chatGroupId)) {
                        isBanned = true;
                    }
                } else {
                    if (getInstance().inBlackList(YYIMSessionManager.getInstance().getUserId(), chatGroupId)) {
                        isBanned = true;
                    }
                }
            }
        }
        return isBanned;
    }

    /**
     * Routes each group detail reply by its type to the matching process method; any type without
     * a case is ignored.
     */
    private class ChatGroupMemberListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof MUCDetailInfoResultPacket) {
                MUCDetailInfoResultPacket resultPacket = (MUCDetailInfoResultPacket) packet;
                MUCDetailInfoResultPacket.Type mucChatRoomType = resultPacket.getType();
                switch (mucChatRoomType) {
                    case create:
                        processCreateResultPacket(resultPacket);
                        break;
                    case invite:
                        processInviteResultPacket(resultPacket);
                        break;
                    case exit:
                        processExitResultPacket(resultPacket);
                        break;
                    case modify:
                        processModifyResultPacket(resultPacket);
                        break;
                    case join:
                        processJoinResultPacket(resultPacket);
                        break;
                    case kickmember:
                        processKickMemberResultPacket(resultPacket);
                        break;
                    case announcement:
                        processAnnouncementResultPacket(resultPacket);
                        break;
                    case addWhiteList:
                        processAddWhiteListPacket(resultPacket);
                        break;
                    case removeWhiteList:
                        processRemoveWhiteListPacket(resultPacket);
                        break;
                    // Black-list add and remove are handled by the mute methods, which maintain
                    // the banned black-list table.
                    case addBlackList:
                        processAddMutePacket(resultPacket);
                        break;
                    case removeBlackList:
                        processRemoveMutePacket(resultPacket);
                        break;
                    // Turning the group-wide ban on or off only stores the group and a prompt; the
                    // black and white lists are left as they are.
                    case enableMucBanned:
                        processOpenMutePacket(resultPacket);
                        break;
                    case disableMucBanned:
                        processCloseMutePacket(resultPacket);
                        break;
                    case enableMemberAtAll:
                        processEnableMemberAtAllPacket(resultPacket);
                        break;
                    case disableMemberAtAll:
                        processDisableMemberAtAllPacket(resultPacket);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Any MUCOperateResultPacket that passes the filter is handled as a group removal and wipes
     * the group's local data.
     */
    private class ChatGroupRemoveListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof MUCOperateResultPacket) {
                processChatGroupRemove((MUCOperateResultPacket) packet);
            }
        }
    }

    /**
     * Hands role-change replies to processMucRoleConversionPacket, which writes the new roles and
     * the owner prompt.
     */
    private class ChatGroupOwnerChangeListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof MUCRoleConversionResultPacket) {
                processMucRoleConversionPacket((MUCRoleConversionResultPacket) packet);
            }
        }
    }

    /**
     * Passes on only participation and exit notifications. Each listener receives its own
     * YYFaceToFaceChatGroup, built from the same packet.
     */
    private class FaceToFaceGroupListener implements PacketListener {

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof MUCFaceNotifyPacket) {
                MUCFaceNotifyPacket mucFaceNotifyPacket = (MUCFaceNotifyPacket) packet;
                if (mucFaceNotifyPacket.getOperationType().equals(AbstactMUCFacePacket.OperationType.participation)) {
                    for (FaceToFaceCustomListener faceCustomListener : faceCustomListeners) {
                        // Listeners run on the thread that delivers the packet, in registration
                        // order.
                        faceCustomListener.onUserParticipat(new YYFaceToFaceChatGroup(mucFaceNotifyPacket));
                    }
                } else if (mucFaceNotifyPacket.getOperationType().equals(AbstactMUCFacePacket.OperationType.exit)) {
                    for (FaceToFaceCustomListener faceCustomListener : faceCustomListeners) {
                        faceCustomListener.onUserExit(new YYFaceToFaceChatGroup(mucFaceNotifyPacket));
                    }
                }
            }
        }
    }

}
