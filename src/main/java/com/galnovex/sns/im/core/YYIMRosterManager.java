/*
 * Exposes roster (friend list) operations as a singleton and routes each one down one of three
 * paths: local DB reads through YYIMRosterDBUtil, calls to the roster provider from
 * YYIMProviderHandler, or packets sent over the JUMPManager connection. Operations that change
 * state run on the CommonThreadPoolExecutor. They return at once and report through YYIMCallBack
 * from that worker thread. Queries run on the caller's thread. init picks the RosterHanler
 * subscription mode from the chat settings and starts monitoring while the connection is not yet
 * authenticated. getRosterVcard writes the fetched contact profiles into the user table in a
 * single transaction.
 */
package com.galnovex.sns.im.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.manager.roster.RosterHanler;
import com.galnovex.sns.im.db.RosterTagDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jump.JUMPException;

/**
 * 好友管理器. 添加好友，删除好友，重命名好友，查询好友，查询邀请等。
 */
public class YYIMRosterManager {

    private static final String TAG = "YYIMRosterManager";

    /**
     * Built eagerly when the class loads, so getInstance only hands back this one object and never
     * constructs another.
     */
    private static YYIMRosterManager instance = new YYIMRosterManager();

    private YYIMRosterManager() {
    }

    public static synchronized YYIMRosterManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    void init() {
        // The settings are checked in order, so auto-accept wins when both flags are set. With
        // neither flag set, invites wait for a manual answer.
        if (YYIMChatManager.getInstance().getYmSettings().getAutoAcceptRosterInvite()) {
            // 如果需要自动接受好友请求
            RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.accept_all);
        } else if (YYIMChatManager.getInstance().getYmSettings().getAutoRefuseRosterInvite()) {
            // 如果需要自动拒绝好友请求
            RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.reject_all);
        } else {
            RosterHanler.setDefaultSubscriptionMode(RosterHanler.SubscriptionMode.manual);
        }

        // 未连接或未认证时开启监听
        if (!JUMPManager.getInstance().isConnected() || !JUMPManager.getInstance().isAuthenticated()) {
            // Monitoring starts here only while the connection is down or not yet authenticated.
            // With an authenticated connection this step is skipped.
            RosterHanler.getInstance().monitor();
        }
    }

    /**
     * 删除好友监听
     */
    void removeRosterListener() {
        if (JUMPManager.getInstance().getConnection() != null) {
            // Only reached when a connection object exists. With no connection, nothing is
            // cancelled.
            RosterHanler.getInstance().cancelMonitor();
        }
    }

    /**
     * 获取邀请个数
     *
     * @return 加好友邀请个数
     */
    public int getNewFriendsCount() {
        return YYIMRosterDBUtil.queryRosterInviteCount();
    }

    /**
     * 获取某个时间之后的好友请求个数
     *
     * @param time 某个时间戳
     * @return 好友请求个数
     */
    public int getNewFriendsCount(long time) {
        // The stored server/local time difference is added to the caller's time before the query.
        // With a difference of 5000 and a time of 1000000, the bound passed on is 1005000.
        return YYIMRosterDBUtil.queryRosterInviteCount(YYIMSettings.getInstance().getServerDiffLoacalTime() + time);
    }

    /**
     * 主动向服务端同步客户端的roster
     *
     * @param addRosters 需要增加的roster
     * @param remRosters 需要删除的roster
     */
    public void sendSyncRosterPacket(List<YYRoster> addRosters, List<YYRoster> remRosters) {
        YYIMLogger.v(TAG, "sendSyncRosterPacket");
        // Nothing is sent when both lists are null or empty. One non-empty list is enough to build
        // and send a packet.
        if ((addRosters == null || addRosters.size() <= 0) && (remRosters == null || remRosters.size() <= 0)) {
            return;
        }

        // A single packet carries both the additions and the removals, so they reach the server in
        // one send.
        RosterIncrementalSyncPacket packet = new RosterIncrementalSyncPacket();

        if (addRosters != null && addRosters.size() > 0) {
            for (YYRoster roster : addRosters) {
                RosterSyncItem item = new RosterSyncItem();
                // Each roster id is turned into a JID. Only that JID and the name go into the
                // item; no other roster field is sent.
                item.setJid(JUMPHelper.produceJidFromCustomer(roster.getRosterId()));
                item.setName(roster.getName());
                packet.addItem(item);
            }
        }

        if (remRosters != null && remRosters.size() > 0) {
            for (YYRoster remRoster : remRosters) {
                // Removals are sent as bare JIDs with no name attached.
                packet.addRemove(JUMPHelper.produceJidFromCustomer(remRoster.getRosterId()));
            }
        }

        try {
            // Any send failure is only logged, including the exception thrown when there is no
            // connection object. The caller gets no signal either way.
            JUMPManager.getInstance().getConnection().sendPacket(packet);
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
    }

    /**
     * 添加好友
     *
     * @param userId      用户ID
     * @param message     添加好友消息
     * @param yyimCallBack 回调函数
     */
    public void addRoster(final String userId, final String message, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "addRoster");
        // The provider call runs on the shared pool. addRoster returns immediately, and the
        // callback fires on a worker thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int ret = YYIMProviderHandler.getInstance().getRosterProvider().addRosterItem(userId, message);
                // The provider's return value decides the outcome. Zero or above is passed to
                // onError with that value as the code; a negative value calls onSuccess.
                if (yyimCallBack != null && ret >= 0) {
                    yyimCallBack.onError(ret, "");
                } else if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(null);
                }
            }
        });
    }

    /**
     * 接受好友邀请
     *
     * @param userId      用户ID
     * @param yyimCallBack 回调函数
     */
    public void acceptRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "acceptRosterInvite");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Acceptance is sent as a subscribed presence to the processed user id. Nothing is
                // written to the local database here.
                PresencePacket packet = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribed);
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(packet);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (JUMPException.NotConnectedException e) {
                    // A NotConnectedException maps to code 4001. Any other exception, including
                    // one from a missing connection object, falls to the next catch and maps to
                    // code 0 with the exception message.
                    YYIMLogger.d(TAG, "presence subscribe faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "presence subscribe faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 拒绝好友邀请
     *
     * @param userId      用户ID
     * @param yyimCallBack 回调函数
     */
    public void refuseRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "refuseRosterInvite");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Refusal uses the same exchange as acceptance, but with an unsubscribed presence.
                // It reports the same 4001 and 0 error codes.
                PresencePacket packet = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.unsubscribed);
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(packet);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(TAG, "presence subscribe faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "presence subscribe faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 删除好友
     *
     * @param userId      用户ID
     * @param yyimCallBack 回调函数
     */
    public void removeRoster(final String userId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "removeRoster");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int ret = YYIMProviderHandler.getInstance().getRosterProvider().deleteRosterItem(userId);
                // Follows addRoster's convention that a negative result means success. Here,
                // though, a non-negative result is always reported with code 0 rather than the
                // provider's value.
                if (yyimCallBack != null && ret >= 0) {
                    yyimCallBack.onError(0, "");
                } else if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(null);
                }
            }
        });
    }

    /**
     * 重命名好友
     *
     * @param userId      用户ID
     * @param newName  新名称
     * @param callBack 回调函数
     */
    public void renameRoster(final String userId, final String newName, final YYIMCallBack callBack) {
        YYIMLogger.v(TAG, "renameRoster");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The argument order is the new name first, then the user id.
                int ret = YYIMProviderHandler.getInstance().getRosterProvider().reNameRoster(newName, userId);
                // A negative result means success. Values from zero up are result codes from the
                // provider, mapped by the switch below.
                if (ret < 0) {
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                    return;
                }
                // Only 0, 2000 and 4001 are mapped. Any other non-negative value ends the task
                // without calling the callback at all.
                switch (ret) {
                    case 0:
                        if (callBack != null) {
                            callBack.onError(0, "unknown");
                        }
                        break;
                    // A provider result of 2000 is reported as code 4001 with a no-response
                    // message. By code alone, callers see the same 4001 as a lost connection.
                    case 2000:
                        if (callBack != null) {
                            callBack.onError(4001, "未响应");
                        }
                        break;
                    case 4001:
                        if (callBack != null) {
                            callBack.onError(4001, "未连接");
                        }
                        break;
                }
            }
        });
    }

    /**
     * 查询所有好友
     *
     * @return 好友列表
     */
    public List<YYRoster> getRosters() {
        // Goes through the roster provider, like getRosterById. The other list queries here read
        // through YYIMRosterDBUtil instead.
        return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItems();
    }

    /**
     * 查询所有好友, 包括等待客户端同意的好友
     */
    public List<YYRoster> getRostersContainAsk() {
        return YYIMRosterDBUtil.queryRostersContainAsk();
    }

    /**
     * 查询所有最近联系人
     *
     * @return 最近联系人列表
     */
    public List<YYRoster> getRecentRosters() {
        // Each recent chat yields exactly one roster. When the chat carries a user, that user is
        // attached to the roster; otherwise the roster is added as it came.
        List<YYRecentChat> recentChats = YYIMRosterDBUtil.queryRecentRosters();
        List<YYRoster> rosterList = new ArrayList<YYRoster>();
        for (YYRecentChat chat : recentChats) {
            YYRoster roster = chat.getRoster();
            YYUser yyUser = chat.getUser();
            if (yyUser != null) {
                roster.setUser(yyUser);
            }
            rosterList.add(roster);
        }
        return rosterList;
    }

    /**
     * 通过关键字查询好友列表
     *
     * @param key 查询关键字
     * @return 返回查询结果列表
     */
    public List<YYRoster> getRostersByKey(String key) {
        // Passes -1 as the limit, while the two-argument overload forwards the caller's limit
        // unchanged.
        return YYIMRosterDBUtil.queryRostersByKey(key, -1);
    }

    /**
     * 通过关键字查询好友列表
     *
     * @param key   查询关键字
     * @param limit 限制条数
     * @return 返回查询结果列表
     */
    public List<YYRoster> getRostersByKey(String key, int limit) {
        return YYIMRosterDBUtil.queryRostersByKey(key, limit);
    }

    /**
     * 通过用户ID查询好友
     *
     * @param rosterId 用户ID
     * @return 查询到的好友
     */
    public YYRoster getRosterById(String rosterId) {
        // Runs synchronously on the caller's thread. isCollectRoster calls it once, and
        // getRosterByTag calls it once per tag row.
        return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(rosterId);
    }

    /**
     * 获取所有邀请
     *
     * @return 所有邀请结果
     */
    public List<YYRoster> getInvites() {
        return YYIMRosterDBUtil.queryRosterInvites();
    }

    public boolean deleteInvite(String userId) {
        return false;
    }

    /**
     * 判断是否是好友关系
     *
     * @param userId 用户id
     * @return true:是好友false:不是
     */
    public boolean isCollectRoster(String userId) {
        YYRoster yyRoster = getRosterById(userId);
        // True only when the roster returned has a non-empty id. A null or empty id reads as "not
        // a friend".
        return !TextUtils.isEmpty(yyRoster.getId());
    }

    /**
     * 根据标签名称、获取联系人
     *
     * @param rosterTag 标签名称
     * @return list
     */
    public List<YYRoster> getRosterByTag(String rosterTag) {
        // The HashSet collapses repeated rosters when one contact appears in several rows, as far
        // as YYRoster equality allows. The list returned does not keep the query's row order.
        Set<YYRoster> rosterSet = new HashSet<>();
        Cursor cursor = null;
        try {
            // Selects tag-table rows whose roster_tag equals the given tag exactly.
            cursor = YYIMDBHandler.getInstance().query(RosterTagDBTable.CONTENT_URI,
                    RosterTagDBTable.REQUIRED_COLUMNS,
                    "roster_tag =?",
                    new String[]{rosterTag},
                    "roster_tag");

            while (cursor.moveToNext()) {
                // The stored jid is reduced to a bare id and looked up through the provider, one
                // lookup per row.
                YYRoster roster = getRosterById(JUMPHelper.getBareId(YMDbUtil.getString(cursor, "jid")));
                rosterSet.add(roster);
            }
        } finally {
            // Closing in finally releases the cursor even when a lookup inside the loop throws.
            if(cursor != null){
                cursor.close();
            }
        }
        return new ArrayList<>(rosterSet);
    }

    /**
     * 设置联系人标签
     *
     * @param userid   联系人用户id
     * @param tag      联系人标签集合
     * @param callBack 回调函数
     */
    public void setRosterTag(String userid, List<String> tag, YYIMCallBack callBack) {
        // Delegates straight to RosterHanler without adding any threading. The callback is handed
        // on unchanged.
        RosterHanler.getInstance().setRosterTag(userid,tag, callBack);
    }

    /**
     * 删除联系人标签
     *
     * @param userid 联系人用户id
     * @param tag    联系人标签集合
     */
    public void delRotserTag(final String userid, List<String> tag, final YYIMCallBack callBack) {
       // Like setRosterTag, this is a direct delegation with the callback passed through.
       RosterHanler.getInstance().delRotserTag(userid, tag, callBack);
    }

    /**
     * Requests roster vCards on a pool thread and stores each one as a user row plus its tags.
     * There is no callback; completion is signalled only through YYIMDBNotifier.notifyUser.
     */
    public void getRosterVcard(){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VCardPacket packet = new VCardPacket();
                // The roster type asks for the batch reply that the code below casts to
                // RosterVCardsPacket.
                packet.setType(VCardPacket.Type.roster);

                RosterVCardsPacket cardsPacket;
                try {
                    //请求好友名片
                    cardsPacket = (RosterVCardsPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                    // The whole batch runs inside one DB transaction. Users and tags change
                    // together, and notifyUser fires once at the end rather than once per contact.
                    YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                        @Override
                        public void run() {
                            for (VCardEntity entity : cardsPacket.getVcards()) {
                                YYUser user = new YYUser(entity);
                                // Updates first, keyed on the full jid. When no row matched (0
                                // rows updated), the user is inserted, so each vCard ends up as
                                // exactly one user row.
                                int ret = YYIMDBHandler.getInstance().update(UserDBTable.CONTENT_URI,user.toContentValues(), "jid=?", new String[]{JUMPHelper.getFullId(user.getUserId())});
                                if (ret == 0) {
                                    YYIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, user.toContentValues());
                                }

                                // Existing tags are cleared before the vCard's tags are added
                                // back, so a tag missing from the new vCard disappears locally.
                                YYIMChatDBUtil.delUserTag(user.getUserId());
                                for (String tag : user.getTags()) {
                                    YYIMChatDBUtil.addUserTag(user.getUserId(), tag);
                                }
                            }
                            YYIMDBNotifier.getInstance().notifyUser();
                        }
                    });

                } catch (Exception e) {
                    // Every failure here is only logged: a missing or error reply, a reply of
                    // another packet type failing the cast, or a database error.
                    YYIMLogger.d(TAG, e);
                }
            }
        });
    }
}
