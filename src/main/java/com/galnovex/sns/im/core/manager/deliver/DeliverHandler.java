package com.galnovex.sns.im.core.manager.deliver;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.core.manager.intelligent.IntelligentHandler;
import com.galnovex.sns.im.core.manager.multiterminals.MultiTerminalsHandler;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.TodoCenterDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.intelligent.YYIntelligentContent;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.entity.multilogin.YYVersionEntity;
import com.galnovex.sns.im.entity.multiterminals.YYCommand;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.entity.user.YYUserProfile;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CacheUtil;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.support.CustomOnlineDeliverPacket;
import com.galnovex.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;
import com.galnovex.uap.sns.protocol.packet.support.UserOnlineDeliverPacket;
import com.galnovex.uap.sns.protocol.packet.support.UserProfileOnlineDeliverPacket;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

/**
 * Singleton through which both the REST-driven profile sync and the packet-driven updates reach
 * the shared private update helpers, so both paths write chat extras the same way.
 */
public class DeliverHandler extends PacketHandler {


    public static final String TAG = DeliverHandler.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * lazy-creation check.
     */
    private static final DeliverHandler instance = new DeliverHandler();

    /**
     * One listener instance is kept so that cancelMonitor can remove exactly the object that
     * monitor registered.
     */
    private DeliverPacketListener listener = new DeliverPacketListener();

    /**
     * Runs the profile REST calls; every public setter in this class goes through it.
     */
    private DeliverRestHandler restHandler = new DeliverRestHandler();

    private DeliverHandler() {

    }

    public static synchronized DeliverHandler getInstance() {
        return instance;
    }

    /**
     * Registers the packet listener and an authentication hook; calling it again adds another
     * anonymous connection listener each time.
     */
    @Override
    public void monitor() {
        // The filter is built by nesting OrJumpFilter pairs, so a packet passes if it is any of
        // the four deliver packet classes. Packets that pass but match none of processPacket's
        // three branches are dropped there.
        JumpReplyFilter userProfileFilter = new JumpReplyFilter(UserProfileOnlineDeliverPacket.class);
        OrJumpFilter userProfileFilter1 = new OrJumpFilter(userProfileFilter, new JumpReplyFilter(UserOnlineDeliverPacket.class));

        OrJumpFilter userProfileFilter2 = new OrJumpFilter(userProfileFilter1, new JumpReplyFilter(MucOnlineDeliverPacket.class));

        OrJumpFilter userProfileFilter3 = new OrJumpFilter(userProfileFilter2, new JumpReplyFilter(CustomOnlineDeliverPacket.class));
        getConnect().addPacketListener(listener, userProfileFilter3);
        // After each successful authentication the full profile is fetched again, so local mute,
        // top and reminder state is rebuilt on every reconnect.
        getConnect().addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection connection) {
                getUserProfile();
            }
        });
    }

    /**
     * Removes only the packet listener; the authentication listener added in monitor stays
     * registered.
     */
    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(listener);
    }

    /**
     * Fetches the server profile and mirrors it locally; REST errors and progress are ignored, so
     * a failed fetch leaves the local state as it was.
     */
    public void getUserProfile() {
        restHandler.getUserProfile(new YYIMCallBack<YYUserProfile>() {
            @Override
            public void onSuccess(final YYUserProfile profile) {
                // The database part runs as one synchronous transaction, so the reset and the
                // lists below are written together before the settings and no-push steps that
                // follow.
                YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the mute and top flags in bulk first; the server lists then
                        // switch on only the listed chats. A chat missing from both lists
                        // therefore ends up with both flags off.
                        updateAllMsgDataChatExtra(false, false, false);
                        if (profile.getMuteItems() != null) {
                            for (String str : profile.getMuteItems()) {
                                // Entries in each list are routed by isGroupChat: group ids go to
                                // the group-extra table, the rest to the single-chat extra table.
                                // Both helpers get a bare id.
                                if (JUMPHelper.isGroupChat(str)) {
                                    updateChatGroupMsgDataDistub(JUMPHelper.getBareId(str), true, false);
                                } else {
                                    updateMsgDataMute(JUMPHelper.getBareId(str), true, false);
                                }
                            }
                        }
                        if (profile.getStickItems() != null) {
                            for (String str : profile.getStickItems()) {
                                if (JUMPHelper.isGroupChat(str)) {
                                    updateChatGroupMsgDataPush(JUMPHelper.getBareId(str), true, false);
                                } else {
                                    updateMsgDataPush(JUMPHelper.getBareId(str), true, false);
                                }
                            }
                        }

                        // Only group-chat entries are applied from the assistant list; any other
                        // entry in it is skipped.
                        if (profile.getGroupAssistantItems() != null) {
                            for (String str : profile.getGroupAssistantItems()) {
                                if (JUMPHelper.isGroupChat(str)) {
                                    updateChatGroupMsgCollectToGroup(JUMPHelper.getBareId(str), true, false);
                                }
                            }
                        }
                        // Stores the server's global intelligent-words switch string as is, then
                        // reloads the word list if the server's timestamp differs from the stored
                        // one.
                        updateIntelligentAbleGlobal(profile.getIntelligentable());
                        updateIntelligentTime(profile.getIntelligentWordsTime());
                        // Fired once after all rows are written, so recent-chat views refresh a
                        // single time instead of once per chat.
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                    }
                });

                // Reminder and no-disturb settings change only when the profile block is present;
                // a null block leaves every YYIMSettings value below as it was.
                if (profile.getProfile() != null) {
                    YYIMSettings.getInstance().setMessageRemind(profile.getProfile().isRemind());
                    YYIMSettings.getInstance().setNewmsgPreview(profile.getProfile().isPreview());
                    YYIMSettings.getInstance().setNewmsgRingmode(profile.getProfile().isSound());
                    YYIMSettings.getInstance().setNewmsgVibration(profile.getProfile().isVibration());
                    // safeParseInt is used because the server sends these hour and minute fields
                    // as strings.
                    YYIMSettings.getInstance().setNoInterrptionStartTimeH(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeHour()));
                    YYIMSettings.getInstance().setNoInterrptionStartTimeM(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeMinute()));
                    YYIMSettings.getInstance().setNoInterrptionEndTimeH(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeHour()));
                    YYIMSettings.getInstance().setNoInterrptionEndTimeM(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeMinute()));
                    // The silence flag changes only when the server sends a non-empty switch. "on"
                    // maps to true and any other text to false, and only then are silence
                    // listeners told.
                    if (!TextUtils.isEmpty(profile.getProfile().getSilenceModeSwitch())) {
                        YYIMSettings.getInstance().setSilenceMode(profile.getProfile().getSilenceModeSwitch().equals("on"));
                        YYIMDBNotifier.getInstance().notifySilenceInit();
                    }
                    if (!TextUtils.isEmpty(profile.getProfile().getNoDisturbSwitch())) {
                        YYIMSettings.getInstance().setNoInterrption(profile.getProfile().getNoDisturbSwitch().equals("on"));
                    }
                }
                // Applied even when the profile block is null; only a status of exactly 1 means
                // no-push, so 0, 2 or any other value turns it off.
                YYIMChatManager.getInstance().getYmSettings().setNoPushMessage(profile.getNoPushStatus() == 1 ? true : false);
                YYIMDBNotifier.getInstance().notifyMultiNoPush();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Sends the given key/value map as a profile update for the current session user; the callback
     * is passed straight to the REST layer.
     */
    public void setUserProfile(Map<String, String> params, final YYIMCallBack callBack) {
        restHandler.setUserProfile(params, YYIMSessionManager.getInstance().getUserId(), callBack);
    }

    /**
     * The key is a shared preference name; other code reading the intelligent-words switch must
     * use the same spelling.
     */
    private void updateIntelligentAbleGlobal(String str) {
        YYIMPreferenceConfig.getInstance().setString("INTELLIGENT_WRODS_ABLE", str);
    }

    /**
     * Compares against the stored time, with 0 when none is stored. For example, stored 0 and
     * server 1700 triggers a reload, while equal values skip it. This method itself never writes
     * the new time.
     */
    private void updateIntelligentTime(long times) {
        if (YYIMPreferenceConfig.getInstance().getLong("INTELLIGENT_WRODS_TIME", Long.valueOf(0)) != times)
            IntelligentHandler.getInstance().loadIntelligentWords(null);
    }

    /**
     * Sends "vibration" as "true" or "false". The local setting changes only in onSuccess, so a
     * failed request leaves the device and the server as they were.
     */
    public void setRemindVibration(final boolean isChecked, final YYIMCallBack callBack) {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("vibration", String.valueOf(isChecked));
        // The wrapper forwards success and error to the caller's callback when it is non-null;
        // progress is never forwarded.
        setUserProfile(parmas, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YYIMSettings.getInstance().setNewmsgVibration(isChecked);
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same server-first pattern as setRemindVibration, with the "sound" key and the ring-mode
     * setting.
     */
    public void setRemindSound(final boolean isChecked, final YYIMCallBack callBack) {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("sound", String.valueOf(isChecked));
        setUserProfile(parmas, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YYIMSettings.getInstance().setNewmsgRingmode(isChecked);
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same server-first pattern, with the "preview" key and the new-message preview setting.
     */
    public void setRemindPreview(final boolean isChecked, final YYIMCallBack callBack) {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("preview", String.valueOf(isChecked));
        setUserProfile(parmas, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YYIMSettings.getInstance().setNewmsgPreview(isChecked);
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Same server-first pattern, with the "remind" key and the message-remind setting.
     */
    public void setMessageRemind(final boolean isChecked, final YYIMCallBack callBack) {
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("remind", String.valueOf(isChecked));
        setUserProfile(parmas, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YYIMSettings.getInstance().setMessageRemind(isChecked);
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Only forwards the REST result to the caller; nothing local changes here, so the chat's mute
     * flag in the database is not touched by this call.
     */
    public void setUserMessageMute(String fromId, String targetId, final YYIMCallBack callBack) {
        restHandler.setUserMessageMute(fromId, targetId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Forwards the REST outcome only; the group's collect-to-assistant flag is written locally
     * only by getUserProfile or by a setIntoGroupAssistant deliver packet.
     */
    public void setGroupMessageInAssistant(String groupId, final YYIMCallBack callBack) {
        restHandler.setGroupMessageInAssistant(groupId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Forwards the REST outcome only; the local flag is cleared elsewhere, by a
     * cancelFromGroupAssistant deliver packet or the next full profile sync.
     */
    public void cancelGroupMessageInAssistant(String groupId, final YYIMCallBack callBack) {
        restHandler.cancelGroupMessageInAssistant(groupId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Forwards the REST outcome only, like setUserMessageMute.
     */
    public void cancelUserMessageMute(String fromId, String targetId, final YYIMCallBack callBack) {
        restHandler.cancelUserMessageMute(fromId, targetId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Forwards the REST outcome only; the local top flag is left to the setStick packet handling
     * and the profile sync.
     */
    public void setUserMessagePush(String fromId, String targetId, final YYIMCallBack callBack) {
        restHandler.setUserMessagePush(fromId, targetId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Forwards the REST outcome only; the local top flag is left to the cancelStick packet
     * handling and the profile sync.
     */
    public void cancelUserMessagePush(String fromId, String targetId, final YYIMCallBack callBack) {
        restHandler.cancelUserMessagePush(fromId, targetId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (null != callBack) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callBack) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Passes the flag straight to the REST layer; the local no-push setting changes when a
     * setNoPushStatus packet arrives or on the next profile sync.
     */
    public void setNoPushStatus(boolean noPush, final YYIMCallBack<String> callBack) {
        restHandler.setNoPushStatus(noPush, callBack);
    }

    /**
     * When opening, each field outside its range falls back to a default before the request is
     * sent. When closing, the times are ignored and a close request is sent instead.
     */
    public void setNoInterruption(boolean open, int startHour, int startMinute, int endHour, int endMunite, final YYIMCallBack callBack) {
        if (open) {
            // Example: startHour 25 becomes 23, endHour -1 becomes 7, and a minute of 60 becomes
            // 0, while 22:30 to 6:15 passes through unchanged.
            startHour = (startHour >= 0 && startHour <= 23) ? startHour : 23;
            endHour = (endHour >= 0 && endHour <= 23) ? endHour : 7;
            startMinute = (startMinute >= 0 && startMinute <= 59) ? startMinute : 0;
            endMunite = (endMunite >= 0 && endMunite <= 59) ? endMunite : 0;
            restHandler.setNoInterruptionTime(startHour, startMinute, endHour, endMunite, callBack);
        } else {
            restHandler.closeNoInterrption(callBack);
        }
    }

    /**
     * Only sends the request; the local silence setting follows later from a setSilenceMode or
     * cancelSilenceMode packet.
     */
    public void setSilenceMode(boolean open, final YYIMCallBack callBack) {
        restHandler.setSilenceMode(open, callBack);
    }

    /**
     * Builds one template extra and applies it to all rows in one bulk call; getUserProfile passes
     * false for every argument, which clears both flags everywhere.
     */
    private void updateAllMsgDataChatExtra(boolean isMute, boolean isStickTop, boolean unifiedFlag) {
        YYChatExtra exrtraSimple = new YYChatExtra();
        exrtraSimple.setChatDisturb(isMute ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        exrtraSimple.setChatTop(isStickTop ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.bulkUpdateChatExtra(exrtraSimple, unifiedFlag);
    }

    /**
     * Packet-driven overload; it always passes unifiedFlag true, while the profile sync calls the
     * three-argument form with false.
     */
    private void updateMsgDataMute(String chatId, boolean isMute) {
        updateMsgDataMute(chatId, isMute, true);
    }

    /**
     * Reads the existing extra so that other fields survive. When none exists, a fresh one keyed
     * by chatId is created and inserted.
     */
    private void updateMsgDataMute(String chatId, boolean isMute, boolean unifiedFlag) {
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra) {
            extra = new YYChatExtra(chatId);
        }
        extra.setChatDisturb(isMute ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra, unifiedFlag);
    }

    /**
     * Packet-driven overload for groups; it passes unifiedFlag true.
     */
    private void updateChatGroupMsgDataDistub(String chatgroupId, boolean isMute) {
        updateChatGroupMsgDataDistub(chatgroupId, isMute, true);
    }

    /**
     * Same read-modify-write as updateMsgDataMute, but on the group-extra table.
     */
    private void updateChatGroupMsgDataDistub(String chatgroupId, boolean isMute, boolean unifiedFlag) {
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatgroupId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatgroupId);
        }
        extra.setChatDisturb(isMute ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, unifiedFlag);
    }

    /**
     * The isMute argument here sets the collect-to-assistant flag, not the disturb flag. Other
     * group-extra fields are kept by reading the row first.
     */
    private void updateChatGroupMsgCollectToGroup(String chatgroupId, boolean isMute, boolean unifiedFlag) {
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatgroupId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatgroupId);
        }
        extra.setCollectToAssistant(isMute ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, unifiedFlag);
    }

    /**
     * Packet-driven overload; it passes unifiedFlag true.
     */
    private void updateMsgDataPush(String chatId, boolean isPush) {
        updateMsgDataPush(chatId, isPush, true);
    }

    /**
     * Sets the chat's top flag despite the method name; callers pass the stick state as isPush.
     */
    private void updateMsgDataPush(String chatId, boolean isPush, boolean unifiedFlag) {
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatId);
        if (null == extra) {
            extra = new YYChatExtra(chatId);
        }
        extra.setChatTop(isPush ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra, unifiedFlag);
    }

    /**
     * Packet-driven overload for groups; it passes unifiedFlag true.
     */
    private void updateChatGroupMsgDataPush(String chatId, boolean isPush) {
        updateChatGroupMsgDataPush(chatId, isPush, true);
    }

    /**
     * Sets the group's top flag on the existing or a new group extra, keeping other stored fields.
     */
    private void updateChatGroupMsgDataPush(String chatId, boolean isPush, boolean unifiedFlag) {
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (null == extra) {
            extra = new YYChatGroupExtra(chatId);
        }
        extra.setChatTop(isPush ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, unifiedFlag);
    }


    /**
     * Handles deliver packets on the connection's listener callback; some handlers work inline and
     * others hand their work to the common thread pool or a database transaction.
     */
    private class DeliverPacketListener implements PacketListener {

        /**
         * The instanceof order decides which handler a packet gets; only user-deliver packets also
         * fire notifyUserDeliver, and that happens after the local update.
         */
        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof UserProfileOnlineDeliverPacket) {
                setRemindSettingOnlineDeliverPacket(((UserProfileOnlineDeliverPacket) packet));
            } else if (packet instanceof UserOnlineDeliverPacket) {
                setUserOnlineDeliverPacket(((UserOnlineDeliverPacket) packet));
                YYIMDBNotifier.getInstance().notifyUserDeliver(((UserOnlineDeliverPacket) packet).getCategory(), ((UserOnlineDeliverPacket) packet).getAttributes());
            } else if (packet instanceof MucOnlineDeliverPacket) {
                setMucOnlineDeliverPacket(((MucOnlineDeliverPacket) packet));
            }
        }

        /**
         * Category names are compared case-sensitively with the enum constant names; unknown
         * categories and a null category do nothing.
         */
        private void setMucOnlineDeliverPacket(MucOnlineDeliverPacket packet) {
            if (packet != null && packet.getCategory() != null) {
                if (packet.getCategory().equals(DeliverType.revoke.toString())) {
                    // String.valueOf turns a missing packetId into the text "null", which is then
                    // passed as the message id.
                    YYIMChatDBUtil.updateMessageToRevoke(String.valueOf(packet.getAttributes().get("packetId")), getFromUserid(packet));
                } else if (packet.getCategory().equals(DeliverType.setSafeModel.toString())) {
                    processChatGroupSafeMode(packet);
                } else if (packet.getCategory().equals(DeliverType.assignAdmin.toString())) {
                    processChatGroupAssignAdmin(packet);
                } else if (packet.getCategory().equals(DeliverType.cancelAdmin.toString())) {
                    processChatGroupCancelAdmin(packet);
                } else if (packet.getCategory().equals(DeliverType.statRead.toString())) {
                    processChatGroupStatRead(packet);
                } else if (packet.getCategory().equals(DeliverType.intelligentAnalysis.toString())) {
                    processIntelligentMessageResult(packet);
                }
            }
        }

        /**
         * Returns the segment after the first slash, or null. For example, "room@host/u1" gives
         * "u1", "a/b/c" gives "b", and text without a slash, empty text or null gives null.
         */
        private String getFromUserid(CustomOnlineDeliverPacket customOnlineDeliverPacket) {
            String from = customOnlineDeliverPacket.getFrom();
            String fromUserId = null;
            if (!TextUtils.isEmpty(from)) {
                String[] split = from.split("/");
                if (split != null && split.length > 1) {
                    fromUserId = split[1];
                }
            }
            return fromUserId;
        }

        /**
         * Builds the read state from the whole packet and upserts it inside a database
         * transaction.
         */
        private void processChatGroupStatRead(final MucOnlineDeliverPacket deliverPacket) {
            YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                @Override
                public void run() {
                    YYMucMessageReadState state = new YYMucMessageReadState(deliverPacket);
                    YYIMChatDBUtil.updateOrInsertMucState(state);
                }
            });
        }

        /**
         * Demotes the listed members to plain member and, when the current user is the operator or
         * among the targets, stores a prompt message in the group.
         */
        private void processChatGroupCancelAdmin(final MucOnlineDeliverPacket deliverPacket) {

            // The group id comes from the bare part of the sender, while the operator comes from
            // the sender's resource part.
            final String chatGroupId = JUMPHelper.getBareId(deliverPacket.getFrom());
            if (null != deliverPacket.getAttributes()) {
                final List<String> userJids = (List<String>) deliverPacket.getAttributes().get("userJids");
                if (userJids != null) {
                    YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues contentValues = new ContentValues();
                            String operHand = StringUtils.parseResource(deliverPacket.getFrom());
                            String userId = JUMPHelper.getBareId(operHand);
                            // containSelf starts true when the current user is the operator, and
                            // the loop also sets it when the current user is among the demoted
                            // members.
                            boolean containSelf = userId.equals(YYIMSessionManager.getInstance().getUserId());
                            String memberIds = "";
                            for (String str : userJids) {
                                String memberId = JUMPHelper.getBareId(str);
                                if (memberId.equals(YYIMSessionManager.getInstance().getUserId())) {
                                    containSelf = true;
                                }
                                // Builds a comma-separated id list without a leading comma; for
                                // members x then y the result is "x,y".
                                memberIds = TextUtils.isEmpty(memberIds) ? memberIds + memberId : memberIds + "," + memberId;
                                contentValues.put("affiliation", MucMemberItem.Affiliation.member.getValue());
                                contentValues.put("assign_admin_time", 0);
                                // The affiliation filter limits the update to rows whose value is
                                // below the member value; rows already at or above it are left
                                // alone, and their admin time is not reset.
                                YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, contentValues,
                                        "id =? and chat_group_id =? and affiliation <?", new String[]{JUMPHelper.getFullId(memberId), JUMPHelper.getFullId(chatGroupId), String.valueOf(MucMemberItem.Affiliation.member.getValue())});
                            }
                            // Member listeners are told once, after all rows in the transaction
                            // are updated.
                            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
                            // notice message only when the current user is involved
                            if (containSelf && !deliverPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(deliverPacket.getFrom()))) {
                                YYMessage message = new YYMessage();
                                // The message time is local time plus the stored server offset, so
                                // it sorts with server-stamped messages.
                                long serverDateTime = System.currentTimeMillis() + YYIMSettings.getInstance().getServerDiffLoacalTime();
                                YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                                messageContent.setOppId(userId);
                                messageContent.setOperHand(memberIds);
                                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent), JUMPHelper.getBareId(deliverPacket.getFrom()), userId, 108, serverDateTime);
                                YYIMChatDBUtil.addMessageToDB(message, true, true);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Promotes the listed members to admin with the server's assign time, then stores a prompt
         * message; unlike cancel, the prompt does not depend on the current user being involved.
         */
        private void processChatGroupAssignAdmin(final MucOnlineDeliverPacket deliverPacket) {
            final String chatGroupId = JUMPHelper.getBareId(deliverPacket.getFrom());
            if (null != deliverPacket.getAttributes()) {
                final List<String> userJids = (List<String>) deliverPacket.getAttributes().get("userJids");
                if (userJids != null) {
                    YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues contentValues = new ContentValues();
                            String memberIds = "";
                            for (String str : userJids) {
                                String memberId = JUMPHelper.getBareId(str);
                                memberIds = TextUtils.isEmpty(memberIds) ? memberIds + memberId : memberIds + "," + memberId;
                                contentValues.put("affiliation", MucMemberItem.Affiliation.admin.getValue());
                                // The attribute is unboxed with a long cast, so it must arrive as
                                // a Long; a missing or differently typed value throws inside the
                                // transaction.
                                contentValues.put("assign_admin_time", (long) deliverPacket.getAttributes().get("assignAdminTime"));
                                // Only rows whose affiliation value is above admin are updated, so
                                // members already at admin or higher keep their role and original
                                // assign time.
                                YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, contentValues,
                                        "id =? and chat_group_id =? and affiliation >?", new String[]{JUMPHelper.getFullId(memberId), JUMPHelper.getFullId(chatGroupId), String.valueOf(MucMemberItem.Affiliation.admin.getValue())});
                            }
                            YYIMDBNotifier.getInstance().notifyMember(chatGroupId);
                            // Groups whose sender starts with "group", and groups for which
                            // isSenceGroup is true, get the role change but no prompt message.
                            if (!deliverPacket.getFrom().startsWith("group") && !JUMPHelper.isSenceGroup(JUMPHelper.getBareId(deliverPacket.getFrom()))) {
                                YYMessage message = new YYMessage();
                                String operHand = StringUtils.parseResource(deliverPacket.getFrom());
                                String userId = JUMPHelper.getBareId(operHand);
                                long serverDateTime = System.currentTimeMillis() + YYIMSettings.getInstance().getServerDiffLoacalTime();
                                YYMessageContent messageContent = new YYMessageContent("", YYMessage.CONTENT_PROMPT);
                                messageContent.setOppId(userId);
                                messageContent.setOperHand(memberIds);
                                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(messageContent), JUMPHelper.getBareId(deliverPacket.getFrom()), userId, 107, serverDateTime);
                                YYIMChatDBUtil.addMessageToDB(message, true, true);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Runs inline on the listener thread. A packet without attributes is ignored entirely,
         * including the notification.
         */
        private void processChatGroupSafeMode(MucOnlineDeliverPacket packet) {
            final String chatGroupId = JUMPHelper.getBareId(packet.getFrom());
            if (null != packet.getAttributes()) {
                // safeParseBoolean takes the raw attribute, so a missing "safeModel" goes through
                // the same parse as any other value.
                final boolean safeMode = JUMPHelper.safeParseBoolean(packet.getAttributes().get("safeModel"));
                ContentValues contentValues = new ContentValues();
                contentValues.put("SAFE_MODE", safeMode ? 1 : 0);
                // The database is written first and then the cached group, if one is cached, so
                // that the listeners notified last see the same value from both sources.
                YYIMChatDBUtil.updateChatGroup(chatGroupId, contentValues);
                YYChatGroup chatGroup = YYIMEntityCacheManager.getInstance().safeGetChatGroupCache(chatGroupId);
                if (chatGroup != null) {
                    chatGroup.setSafeMode(safeMode);
                }
                YYIMDBNotifier.getInstance().notifyChatGroup();
            }
        }

        /**
         * Categories are matched in order against the enum names; a packet without attributes is
         * ignored whatever its category.
         */
        private void setUserOnlineDeliverPacket(UserOnlineDeliverPacket packet) {
            if (packet.getAttributes() != null) {
                if (packet.getCategory().equals(DeliverType.revoke.toString())) {
                    YYIMChatDBUtil.updateMessageToRevoke(String.valueOf(packet.getAttributes().get("packetId")), getFromUserid(packet));
                } else if (packet.getCategory().equals(DeliverType.removeContacts.toString())) {
                    // Deletes the local chat for the removed contact, using the bare id taken from
                    // the "bareJID" attribute.
                    YYIMChatManager.getInstance().deleteChatById(JUMPHelper.getBareId(String.valueOf(packet.getAttributes().get("bareJID"))));
                } else if (packet.getCategory().equals(DeliverType.checkVersion.toString())) {
                    // The ts, upgrade and version attributes are read with toString, so each must
                    // be present or the listener call throws here.
                    long ts = JUMPHelper.safeParseLong(packet.getAttributes().get("ts").toString());
                    boolean upgrade = Boolean.parseBoolean(packet.getAttributes().get("upgrade").toString());
                    String version = packet.getAttributes().get("version").toString();
                    String[] newVersionTs = version.split("-");
                    String[] oldVersionTs = YYIMProviderHandler.getInstance().getEsnApiProvider().getVersion().split("-");
                    // Both versions are split on "-". With four parts each, the broadcast happens
                    // only when part 1 differs and parts 0, 2 and 3 match. Example: old "a-1-b-c"
                    // and new "a-2-b-c" broadcasts, while new "x-2-b-c" or an identical version
                    // does not.
                    if (newVersionTs.length == 4 && oldVersionTs.length == 4) {
                        if (newVersionTs[0].equals(oldVersionTs[0]) && !newVersionTs[1].equals(oldVersionTs[1]) && newVersionTs[2].equals(oldVersionTs[2]) && newVersionTs[3].equals(oldVersionTs[3])) {
                            YYVersionEntity esnVersionEntity = new YYVersionEntity(ts, upgrade, version);
                            Intent intent = new Intent(CommonConstants.JUMP_CHECK_VERSION);
                            intent.putExtra(CommonConstants.JUMP_CHECK_VERSION, esnVersionEntity);
                            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
                        }
                    } else {
                        // If either version does not split into exactly four parts, the broadcast
                        // is sent with no comparison.
                        YYVersionEntity esnVersionEntity = new YYVersionEntity(ts, upgrade, version);
                        Intent intent = new Intent(CommonConstants.JUMP_CHECK_VERSION);
                        intent.putExtra(CommonConstants.JUMP_CHECK_VERSION, esnVersionEntity);
                        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
                    }
                } else if (packet.getCategory().equals(DeliverType.TODO_ADD.toString())) {
                    processTodoAddPacket(packet);
                } else if (packet.getCategory().equals(DeliverType.TODO_DONE.toString()) || packet.getCategory().equals(DeliverType.TODO_DELETE.toString())) {
                    processTodoDonePacket(packet);
                } else if (packet.getCategory().equals(DeliverType.TODO_TYPE_ADD.toString())) {
                    processTodoTypeAddPacket(packet);
                } else if (packet.getCategory().equals(DeliverType.TODO_LATEST_READ.toString())) {
                    // latest-read deliveries are ignored
                } else if (packet.getCategory().equals(DeliverType.intelligentAnalysis.toString())) {
                    processIntelligentMessageResult(packet);
                } else if (packet.getCategory().equals(DeliverType.clientCommand.toString())) {
                    processMultiTerminalsCommand(packet);
                } else if (packet.getCategory().equals(DeliverType.ESN_APP_UPDATE.toString())) {
                    processAppH5UpdatePacket(packet);
                } else if (packet.getCategory().equals(DeliverType.TODO_READ.toString())) {
                    processTodoOneReadPacket(packet);
                } else if (packet.getCategory().equals(DeliverType.innerGroupUpdate.toString())) {
                    processInnerGroupUpdateResult(packet);
                }

            }
        }

        /**
         * Writes a server analysis result into the matching local message by updating its nested
         * intelligent content and storing the whole content again as the "message" column.
         */
        private void processIntelligentMessageResult(CustomOnlineDeliverPacket packet) {
            Map<String, Object> attributes = packet.getAttributes();
            // Both attributes are cast to String, so a non-string value throws here. A null map
            // from getAttributes also throws, since the attributes are never null-checked on this
            // path.
            String result = (String) attributes.get("intelligentAnalysisResult");
            String messageId = (String) attributes.get("messageId");
            YYMessage message = YYIMChatDBUtil.getMessageId(messageId);
            // A message with this id that is not stored locally is skipped. The content is
            // rewritten only when it already carries intelligent content.
            if (message == null) {
                return;
            }
            YYIntelligentContent yyIntelligentContent = message.getChatContent().getYyIntelligentContent();
            if (yyIntelligentContent != null) {
                yyIntelligentContent.setIntelligentResult(result);
                ContentValues contentValues = new ContentValues();
                contentValues.put("message", YYMessageContent.parseContent(message.getChatContent()));
                YYIMChatDBUtil.updateMessage(messageId, contentValues);
            }
        }

        /**
         * Any failure in building or dispatching the command is logged and swallowed, so one bad
         * command never breaks the packet listener.
         */
        private void processMultiTerminalsCommand(UserOnlineDeliverPacket packet) {
            try {
                YYCommand command = new YYCommand(packet);
                MultiTerminalsHandler.getInstance().notifyCommand(command);
            } catch (Exception e) {
                YYIMLogger.e(TAG, e.getMessage());
            }
        }

        private void processTodoLatestReadPacket(final UserOnlineDeliverPacket deliverPacket) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> detailData = deliverPacket.getAttributes();
                        long readTs = JUMPHelper.safeParseLong(String.valueOf(((Map<String, Object>) detailData.get("detailData")).get("latestReadTs")));
                        int unReadCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("unReadCount").toString());
                        YYIMChatDBUtil.batchUpdateTodoReadStates(readTs, false);
                        JUMPHelper.updateTodoNewCount(unReadCount);
                        YYIMDBNotifier.getInstance().notifyTodoCenterStateChange();
                    } catch (Exception e) {
                    }

                }
            });
        }

        private void processTodoOneReadPacket(final UserOnlineDeliverPacket deliverPacket) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> detailData = deliverPacket.getAttributes();
                        if (detailData != null) {
                            int readId = JUMPHelper.safeParseInt(String.valueOf(((Map<String, Object>) detailData.get("detailData")).get("id")));
                            int todoCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("todoCount").toString());
                            YYIMChatDBUtil.UpdateOrInsertTodoItemDB(readId);
                            JUMPHelper.updateTodoNewCount(todoCount);
                            JUMPHelper.updateLastTodoItem(ToDoCenterHandler.getInstance().getLastTodoItem(), todoCount, 0);
                            YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Relays the server's result code and group id as an app broadcast from a pool thread.
         * Missing attributes throw, are swallowed, and no broadcast is sent.
         */
        private void processInnerGroupUpdateResult(final UserOnlineDeliverPacket deliverPacket) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> attributes = deliverPacket.getAttributes();
                        int result = JUMPHelper.safeParseInt(attributes.get("result").toString());
                        String groupId = JUMPHelper.safeParseString(attributes.get("groupId").toString());
                        Intent intent = new Intent(CommonConstants.INNER_GROUP_UPDATE);
                        intent.putExtra("result", result);
                        intent.putExtra("groupId", groupId);
                        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * Relays qzid and appid as an app broadcast from a pool thread; a non-string value throws
         * on the cast and is swallowed, so nothing is sent.
         */
        private void processAppH5UpdatePacket(final UserOnlineDeliverPacket deliverPacket) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> attributes = deliverPacket.getAttributes();
                        String qzid = (String) attributes.get("qzid");
                        String appid = (String) attributes.get("appid");
                        Intent intent = new Intent(CommonConstants.JUMP_APP_H5_UPDATE);
                        intent.putExtra("qzid", qzid);
                        intent.putExtra("appid", appid);
                        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * Maps each profile category to a set/cancel pair of handlers by passing true or false;
         * unknown categories do nothing.
         */
        private void setRemindSettingOnlineDeliverPacket(UserProfileOnlineDeliverPacket packet) {
            if (packet.getCategory().equals(DeliverType.setStick.toString())) {
                setStickPacket(packet, true);
            } else if (packet.getCategory().equals(DeliverType.cancelStick.toString())) {
                setStickPacket(packet, false);
            } else if (packet.getCategory().equals(DeliverType.setMute.toString())) {
                setSetMutePacket(packet, true);
            } else if (packet.getCategory().equals(DeliverType.cancelMute.toString())) {
                setSetMutePacket(packet, false);
            } else if (packet.getCategory().equals(DeliverType.setNoPushStatus.toString())) {
                setsetNoPushStatusPacket(packet);
            } else if (packet.getCategory().equals(DeliverType.setNoDisturb.toString())) {
                setsetNoDisturb(packet, true);
            } else if (packet.getCategory().equals(DeliverType.cancelNoDisturb.toString())) {
                setsetNoDisturb(packet, false);
            } else if (packet.getCategory().equals(DeliverType.setIntoGroupAssistant.toString())) {
                setsetIntoGroupAssistant(packet, true);
            } else if (packet.getCategory().equals(DeliverType.cancelFromGroupAssistant.toString())) {
                setsetIntoGroupAssistant(packet, false);
            } else if (packet.getCategory().equals(DeliverType.setSilenceMode.toString())) {
                // Only the stored silence flag changes here; unlike getUserProfile, no silence
                // notification is fired.
                YYIMSettings.getInstance().setSilenceMode(true);
            } else if (packet.getCategory().equals(DeliverType.cancelSilenceMode.toString())) {
                YYIMSettings.getInstance().setSilenceMode(false);
            }
        }

        private void processTodoTypeAddPacket(CustomOnlineDeliverPacket packet) {
            try {
                List<String> listTodoType = JUMPHelper.safeParseList(CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).getAsObject(JUMPHelper.getTagByUserMark("todo_tab")));
                listTodoType.add(JUMPHelper.safeParseString(((Map) packet.getAttributes().get("detailData")).get("typeName")));
                CacheUtil.newInstance(YYIMChat.getInstance().getAppContext()).put(JUMPHelper.getTagByUserMark("todo_tab"), (Serializable) listTodoType);
            } catch (Exception e) {

            }
        }

        private void processTodoDonePacket(final CustomOnlineDeliverPacket deliverPacket) {

            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        YYTodoItem todoItem = JSON.parseObject(deliverPacket.getAttributes().get("detailData").toString(), YYTodoItem.class);
                        int todoCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("todoCount").toString());
                        int msgCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("unReadCount").toString());
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("doneStatus", todoItem.getDoneStatus());
                        contentValues.put("readStatus", 1);
                        // The url column is overwritten only when the item brings a non-empty
                        // mobile URL; otherwise the stored url stays.
                        if (!TextUtils.isEmpty(todoItem.getMUrl())) {
                            contentValues.put("url", todoItem.getMUrl());
                        }
                        YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI, contentValues,
                                "userId =? and todo_id =?",
                                new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(todoItem.getId())});
                        JUMPHelper.updateLastTodoItem(todoItem, todoCount, msgCount);
                        YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                    } catch (Exception e) {
                    }
                }
            });
        }


        /**
         * On a pool thread, parses the item, stamps it with the session user id, inserts it,
         * updates the counts and the last-item summary, then notifies database listeners before
         * YYIMNotifier. Any failure is logged and stops the remaining steps.
         */
        private void processTodoAddPacket(final CustomOnlineDeliverPacket deliverPacket) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        YYTodoItem todoItem = JSON.parseObject(deliverPacket.getAttributes().get("detailData").toString(), YYTodoItem.class);
                        int todoCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("todoCount").toString());
                        int msgCount = JUMPHelper.safeParseInt(deliverPacket.getAttributes().get("unReadCount").toString());
                        todoItem.setUserId(YYIMSessionManager.getInstance().getUserId());
                        YYIMDBHandler.getInstance().insert(TodoCenterDBTable.CONTENT_URI, todoItem.toContentValue());
                        JUMPHelper.updateLastTodoItem(todoItem, todoCount, msgCount);
                        YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                        YYIMNotifier.getInstance().notifyTodo(todoItem);
                    } catch (Exception e) {
                        YYIMLogger.e(TAG, e.getMessage());
                    }
                }
            });
        }

        /**
         * Uses unifiedFlag true; isIn sets the group's collect-to-assistant flag on, true, or off,
         * false.
         */
        private void setsetIntoGroupAssistant(UserProfileOnlineDeliverPacket packet, boolean isIn) {
            if (packet.getAttributes() != null) {
                String bareJId = String.valueOf(packet.getAttributes().get("bareJID"));
                updateChatGroupMsgCollectToGroup(JUMPHelper.getBareId(bareJId), isIn, true);
            }
        }

        /**
         * The switch is stored before the attribute check, so it changes even when no times
         * arrive. If attributes exist, all four time fields must be present, or toString throws
         * after the switch is already saved.
         */
        private void setsetNoDisturb(UserProfileOnlineDeliverPacket packet, boolean isNoDisturb) {
            YYIMSettings.getInstance().setNoInterrption(isNoDisturb);
            if (packet.getAttributes() != null) {
                String noDisturbBeginTimeHour = packet.getAttributes().get("noDisturbBeginTimeHour").toString();
                String noDisturbBeginTimeMinute = packet.getAttributes().get("noDisturbBeginTimeMinute").toString();
                String noDisturbEndTimeHour = packet.getAttributes().get("noDisturbEndTimeHour").toString();
                String noDisturbEndTimeMinute = packet.getAttributes().get("noDisturbEndTimeMinute").toString();
                int startHour = JUMPHelper.safeParseInt(noDisturbBeginTimeHour);
                int startMinute = JUMPHelper.safeParseInt(noDisturbBeginTimeMinute);
                int endHour = JUMPHelper.safeParseInt(noDisturbEndTimeHour);
                int endMinute = JUMPHelper.safeParseInt(noDisturbEndTimeMinute);
                YYIMSettings.getInstance().setNoInterrptionStartTimeH(startHour);
                YYIMSettings.getInstance().setNoInterrptionStartTimeM(startMinute);
                YYIMSettings.getInstance().setNoInterrptionEndTimeH(endHour);
                YYIMSettings.getInstance().setNoInterrptionEndTimeM(endMinute);
            }
        }

        /**
         * Only a value of exactly 1 turns no-push on; listeners are told after the setting
         * changes.
         */
        private void setsetNoPushStatusPacket(UserProfileOnlineDeliverPacket packet) {
            if (packet.getAttributes() != null) {
                int noPushStatus = JUMPHelper.safeParseInt(packet.getAttributes().get("noPushStatus").toString());
                YYIMChatManager.getInstance().getYmSettings().setNoPushMessage(noPushStatus == 1 ? true : false);
                YYIMDBNotifier.getInstance().notifyMultiNoPush();
            }
        }

        /**
         * Routes by isGroupChat to the group disturb flag or the single-chat disturb flag, both
         * through the packet overloads.
         */
        private void setSetMutePacket(UserProfileOnlineDeliverPacket packet, boolean isMute) {
            if (packet.getAttributes() != null) {
                String bareJId = String.valueOf(packet.getAttributes().get("bareJID"));
                if (JUMPHelper.isGroupChat(bareJId)) {
                    updateChatGroupMsgDataDistub(JUMPHelper.getBareId(bareJId), isMute);
                } else {
                    updateMsgDataMute(JUMPHelper.getBareId(bareJId), isMute);
                }
            }
        }

        /**
         * Routes by isGroupChat to the group or single-chat top flag; isStick is passed as the
         * isPush argument.
         */
        private void setStickPacket(UserProfileOnlineDeliverPacket packet, boolean isStick) {
            if (packet.getAttributes() != null) {
                String bareJId = String.valueOf(packet.getAttributes().get("bareJID"));
                if (JUMPHelper.isGroupChat(bareJId)) {
                    updateChatGroupMsgDataPush(JUMPHelper.getBareId(bareJId), isStick);
                } else {
                    updateMsgDataPush(JUMPHelper.getBareId(bareJId), isStick);
                }
            }
        }

    }


    /**
     * Each constant's name is the exact category string the handlers compare against through
     * toString, so renaming or re-casing a constant changes which packets match.
     */
    public enum DeliverType {
        setStick,
        cancelStick,
        setMute,
        cancelMute,
        addProfile,
        deleteProfile,
        removeProfile,
        revoke,
        setNoPushStatus,
        removeContacts,
        setNoDisturb,
        cancelNoDisturb,
        checkVersion,
        setIntoGroupAssistant,
        cancelFromGroupAssistant,
        setSilenceMode,
        cancelSilenceMode,
        setSafeModel,
        assignAdmin,
        cancelAdmin,
        statRead,
        TODO_ADD,
        TODO_DONE,
        TODO_TYPE_ADD,
        TODO_DELETE,
        TODO_LATEST_READ,
        TODO_READ,
        intelligentAnalysis,
        clientCommand,
        ESN_APP_UPDATE,
        innerGroupUpdate
    }


}
