package com.galnovex.sns.im.core;

import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * IM settings: servers, keys, user preferences and the addresses of the IM's REST calls.
 * The servers come from the preferences that the app writes at start (IM_SERVER, IM_SERVER_PORT,
 * IM_SHORT_SERVER, ...). Two settings point them elsewhere, e.g. at the loopback stand-in: the
 * system property "im.server.address" (host:port of the long connection) and "esn.server.url"
 * (base of every REST address).
 */
public class YYIMSettings {

    public static final String IM_ADDRESS_PROPERTY = "im.server.address";
    public static final String SERVER_URL_PROPERTY = "esn.server.url";

    private static final String REST = "/sysadmin/rest";

    private static YYIMSettings instance = new YYIMSettings();

    private final Map<Integer, String> messageTypeIds = new HashMap<Integer, String>();
    private YYMessageNotifyListener messageNotifyListener;
    private Uri newmsgRingUri;
    private String esnUrl;
    private String esnPubaccountUrl;
    private String shortQrcodeUrl;

    private YYIMSettings() {
    }

    public static YYIMSettings getInstance() {
        return instance;
    }

    private YYIMPreferenceConfig config() {
        return YYIMPreferenceConfig.getInstance();
    }

    private static String property(String key) {
        String v = System.getProperty(key);
        return v == null || v.trim().length() == 0 ? null : v.trim();
    }

    private static String serverUrlOverride() {
        String url = property(SERVER_URL_PROPERTY);
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    // ---- keys and servers ----

    public String getAppKey() {
        return config().getString("APP_KEY", "");
    }

    public String getEtpKey() {
        return config().getString("ETP_KEY", "");
    }

    public String getImServer() {
        String address = property(IM_ADDRESS_PROPERTY);
        if (address != null) {
            int colon = address.lastIndexOf(':');
            return colon > 0 ? address.substring(0, colon) : address;
        }
        return config().getString("IM_SERVER", "");
    }

    public String getImServerPort() {
        String address = property(IM_ADDRESS_PROPERTY);
        if (address != null && address.lastIndexOf(':') > 0) {
            return address.substring(address.lastIndexOf(':') + 1);
        }
        return config().getString("IM_SERVER_PORT", "5222");
    }

    /** The domain of the IM addresses. */
    public String getImServerName() {
        return config().getString("IM_SERVER_NAME", "im.example");
    }

    public boolean isSLLConnect() {
        if (property(IM_ADDRESS_PROPERTY) != null) {
            return false;
        }
        return config().getBoolean("IS_SLL_CONNECT", false);
    }

    public String getIMShortScheme() {
        String url = serverUrlOverride();
        if (url != null) {
            return URI.create(url).getScheme();
        }
        return config().getString("IM_SHORT_SCHEME", "https");
    }

    public String getIMShortServer() {
        String url = serverUrlOverride();
        if (url != null) {
            return url.substring(url.indexOf("://") + 3);
        }
        return config().getString("IM_SHORT_SERVER", "");
    }

    /** Base of the IM's REST addresses. */
    public String getImRestServer() {
        return restBase();
    }

    private String restBase() {
        return getIMShortScheme() + "://" + getIMShortServer() + REST;
    }

    public String getFileServer() {
        return getIMShortScheme() + "://" + stripScheme(config().getString("UPLOAD_FILE_SERVER", getIMShortServer() + REST + "/resource"));
    }

    public String getDownloadFileServer() {
        return getIMShortScheme() + "://" + stripScheme(config().getString("DOWNLOAD_FILE_SERVER", getIMShortServer() + REST + "/resource"));
    }

    private String stripScheme(String server) {
        String rest = server.contains("://") ? server.substring(server.indexOf("://") + 3) : server;
        String url = serverUrlOverride();
        if (url != null) {
            // the path stays, the host goes to the configured server
            String shortServer = getIMShortServer();
            if (rest.startsWith(shortServer + "/")) {
                return rest;
            }
            int slash = rest.indexOf('/');
            return shortServer + (slash >= 0 ? rest.substring(slash) : "");
        }
        return rest;
    }

    public String getTodoShortUrl() {
        String url = serverUrlOverride();
        return url != null ? url : config().getString("GET_TODO_SHORT_URL", "");
    }

    public String getESNUrl() {
        String url = serverUrlOverride();
        if (url != null) {
            return url + "/";
        }
        return esnUrl;
    }

    public void setESNUrl(String url) {
        this.esnUrl = url;
    }

    public String getESNPubaccountUrl() {
        String url = serverUrlOverride();
        return url != null ? url : esnPubaccountUrl;
    }

    public void setESNPubaccountUrl(String url) {
        this.esnPubaccountUrl = url;
    }

    public void setShortQrcodeUrl(String url) {
        this.shortQrcodeUrl = url;
    }

    /** The resource of this device in the IM address. */
    public String getDeviceResource() {
        return "android";
    }

    public String getChatGroupDomainPrefix() {
        return "conference";
    }

    public boolean isOneWayRosterRelationship() {
        return config().getBoolean("ONE_WAY_ROSTER", false);
    }

    /** True when users' cards come with the customer's own data, so every field is shown. */
    public boolean getUserLoadedInCustomer() {
        return config().getBoolean("USER_LOADED_IN_CUSTOMER", false);
    }

    public boolean isLoadChatGroupByVersion() {
        return true;
    }

    public boolean getAutoAcceptRosterInvite() {
        return config().getBoolean("AUTO_ACCEPT_ROSTER_INVITE", false);
    }

    public boolean getAutoRefuseRosterInvite() {
        return config().getBoolean("AUTO_REFUSE_ROSTER_INVITE", false);
    }

    // ---- message types and notification ----

    public void setMessageTypeId(int type, String typeId) {
        messageTypeIds.put(type, typeId);
    }

    public String getMessageTypeId(int type) {
        return messageTypeIds.get(type);
    }

    public YYMessageNotifyListener getMessageNotifyListener() {
        return messageNotifyListener;
    }

    public void setMessageNotifyListener(YYMessageNotifyListener listener) {
        this.messageNotifyListener = listener;
    }

    public Uri getNewmsgRingUri() {
        return newmsgRingUri;
    }

    private String userKey(String key) {
        return key + "_" + YYIMSessionManager.getInstance().getUserId();
    }

    public boolean isMessageRemind() {
        return config().getBoolean(userKey("MESSAGE_REMIND"), true);
    }

    public void setMessageRemind(boolean remind) {
        config().setBoolean(userKey("MESSAGE_REMIND"), remind);
    }

    public boolean isNewmsgPreview() {
        return config().getBoolean(userKey("NEWMSG_PREVIEW"), true);
    }

    public void setNewmsgPreview(boolean preview) {
        config().setBoolean(userKey("NEWMSG_PREVIEW"), preview);
    }

    public boolean isNewmsgRingmode() {
        return config().getBoolean(userKey("NEWMSG_RINGMODE"), true);
    }

    public void setNewmsgRingmode(boolean ring) {
        config().setBoolean(userKey("NEWMSG_RINGMODE"), ring);
    }

    public boolean isNewmsgVibration() {
        return config().getBoolean(userKey("NEWMSG_VIBRATION"), true);
    }

    public void setNewmsgVibration(boolean vibration) {
        config().setBoolean(userKey("NEWMSG_VIBRATION"), vibration);
    }

    public boolean isNoInterrption() {
        return config().getBoolean(userKey("NO_INTERRPTION"), false);
    }

    public void setNoInterrption(boolean noInterrption) {
        config().setBoolean(userKey("NO_INTERRPTION"), noInterrption);
    }

    public int getNoInterrptionStartTimeH() {
        return config().getInt(userKey("NO_INTERRPTION_START_H"), 22);
    }

    public void setNoInterrptionStartTimeH(int h) {
        config().setInt(userKey("NO_INTERRPTION_START_H"), h);
    }

    public int getNoInterrptionStartTimeM() {
        return config().getInt(userKey("NO_INTERRPTION_START_M"), 0);
    }

    public void setNoInterrptionStartTimeM(int m) {
        config().setInt(userKey("NO_INTERRPTION_START_M"), m);
    }

    public int getNoInterrptionEndTimeH() {
        return config().getInt(userKey("NO_INTERRPTION_END_H"), 8);
    }

    public void setNoInterrptionEndTimeH(int h) {
        config().setInt(userKey("NO_INTERRPTION_END_H"), h);
    }

    public int getNoInterrptionEndTimeM() {
        return config().getInt(userKey("NO_INTERRPTION_END_M"), 0);
    }

    public void setNoInterrptionEndTimeM(int m) {
        config().setInt(userKey("NO_INTERRPTION_END_M"), m);
    }

    public boolean isNoPushMessage() {
        return config().getBoolean(userKey("NO_PUSH_MESSAGE"), false);
    }

    public void setNoPushMessage(boolean noPush) {
        config().setBoolean(userKey("NO_PUSH_MESSAGE"), noPush);
    }

    public boolean isSilenceMode() {
        return config().getBoolean(userKey("SILENCE_MODE"), false);
    }

    public void setSilenceMode(boolean silence) {
        config().setBoolean(userKey("SILENCE_MODE"), silence);
    }

    // ---- versions and time stamps ----

    public long getServerDiffLoacalTime() {
        return config().getLong("SERVER_DIFF_LOCAL_TIME", 0L);
    }

    public void setServerDiffLoacalTime(long diff) {
        config().setLong("SERVER_DIFF_LOCAL_TIME", diff);
    }

    public long getChatVersion(String chatId) {
        return config().getLong(userKey("CHAT_VERSION_" + chatId), 0L);
    }

    public void setChatVersion(String chatId, long version) {
        config().setLong(userKey("CHAT_VERSION_" + chatId), version);
    }

    public void setInitChatVersion(boolean init) {
        config().setBoolean(userKey("INIT_CHAT_VERSION"), init);
    }

    public long getGroupMaxTs(String userId) {
        return config().getLong("GROUP_MAX_TS_" + userId, 0L);
    }

    public void setGroupMaxTs(long ts, String userId) {
        config().setLong("GROUP_MAX_TS_" + userId, ts);
    }

    public boolean isChatGroupAlreadyLoadAllMembers(String chatGroupId) {
        return config().getBoolean(userKey("GROUP_ALL_MEMBERS_" + chatGroupId), false);
    }

    public void setChatGroupAlreadyLoadAllMembers(String chatGroupId, boolean loaded) {
        config().setBoolean(userKey("GROUP_ALL_MEMBERS_" + chatGroupId), loaded);
    }

    public long getActiveLoadTs() {
        return config().getLong(userKey("ACTIVE_LOAD_TS"), 0L);
    }

    public void setActiveLoadTs(long ts) {
        config().setLong(userKey("ACTIVE_LOAD_TS"), ts);
    }

    public void setLoadPubaccountTs(long ts) {
        config().setLong(userKey("LOAD_PUBACCOUNT_TS"), ts);
    }

    public long getTodoIncrementalTs() {
        return config().getLong(userKey("TODO_INCREMENTAL_TS"), 0L);
    }

    public void setTodoIncrementalTs(long ts) {
        config().setLong(userKey("TODO_INCREMENTAL_TS"), ts);
    }

    public boolean getEvenInitLastTodo() {
        return config().getBoolean(userKey("EVEN_INIT_LAST_TODO"), false);
    }

    public void setEvenInitLastTodo(boolean even) {
        config().setBoolean(userKey("EVEN_INIT_LAST_TODO"), even);
    }

    public long getUserLoadRecentChatTs(String userId) {
        return config().getLong("LOAD_RECENT_CHAT_TS_" + userId, 0L);
    }

    public void setUserLoadRecentChatTs(String userId, long ts) {
        config().setLong("LOAD_RECENT_CHAT_TS_" + userId, ts);
    }

    public boolean getUserNeedLoadDigest(String userId) {
        return config().getBoolean("NEED_LOAD_DIGEST_" + userId, true);
    }

    public void setUserNeedLoadDigest(String userId, boolean need) {
        config().setBoolean("NEED_LOAD_DIGEST_" + userId, need);
    }

    public void setUserViewedGroupAssistant(String userId, boolean viewed) {
        config().setBoolean("VIEWED_GROUP_ASSISTANT_" + userId, viewed);
    }

    public void setUserViewedSubsribed(String userId, String group, boolean viewed) {
        config().setBoolean("VIEWED_SUBSCRIBED_" + userId + "_" + group, viewed);
    }

    public String getRtcVendorKey(String userId) {
        return config().getString("RTC_VENDOR_KEY_" + userId, "");
    }

    // ---- REST addresses: %s are filled with String.format by the callers ----

    public String getServerTimeUrl() {
        return restBase() + "/version/servertime";
    }

    public String getViewMessageFileUrl() {
        return restBase() + "/resource/view";
    }

    public String getChatMediasUrl() {
        return restBase() + "/%s/%s/%s/chat/%s/medias";
    }

    public String getChatMediasSearchUrl() {
        return restBase() + "/%s/%s/%s/muc/%s/medias/search";
    }

    public String getQrcodeInfoUrl() {
        return restBase() + "/%s/%s/qrcode/info";
    }

    public String getCreateQrCodeUrl() {
        return restBase() + "/%s/%s/qrcode/create";
    }

    public String getTeamQrcodeUrl() {
        return (shortQrcodeUrl != null ? shortQrcodeUrl : restBase()) + "/team/%s";
    }

    public String getChatGroupQrcodeUrl() {
        return (shortQrcodeUrl != null ? shortQrcodeUrl : restBase()) + "/muc/%s";
    }

    public String getOnlineClientListUrl() {
        return restBase() + "/%s/%s/%s/clients";
    }

    public String getKickOnlineClientUrl() {
        return restBase() + "/%s/%s/%s/clients/%s/kick";
    }

    public String getMultiTerminalsListUrl() {
        return restBase() + "/%s/%s/%s/terminals";
    }

    public String getMultiTerminalsCommandUrl() {
        return restBase() + "/%s/%s/%s/terminals/command";
    }

    public String getUserProfileUrl() {
        return restBase() + "/%s/%s/%s/profile";
    }

    public String getSetUserProfileUrl() {
        return restBase() + "/%s/%s/profile/%s";
    }

    public String getNoPushStatusUrl() {
        return restBase() + "/%s/%s/%s/profile/nopush";
    }

    public String getSilenceModeUrl() {
        return restBase() + "/%s/%s/%s/profile/silence";
    }

    public String getSetNoInterrptionUrl() {
        return restBase() + "/%s/%s/%s/profile/nodisturb";
    }

    public String getSetUserMessageMuteUrl() {
        return restBase() + "/%s/%s/%s/profile/mute";
    }

    public String getSetUserMessagePushUrl() {
        return restBase() + "/%s/%s/%s/profile/push";
    }

    public String getGroupAssistantUrl() {
        return restBase() + "/%s/%s/%s/profile/groupassistant";
    }

    public String getIntelligentAbleUrl() {
        return restBase() + "/%s/%s/%s/intelligent/able";
    }

    public String getIntelligentItemAbleUrl() {
        return restBase() + "/%s/%s/%s/intelligent/item/able";
    }

    public String getIntelligentWordsUrl() {
        return restBase() + "/%s/%s/%s/intelligent/words";
    }

    public String getIntelligentFinishUrl() {
        return restBase() + "/%s/%s/%s/intelligent/finish";
    }

    public String getEsnSpaceTokenUrl() {
        return restBase() + "/%s/%s/%s/esn/token?access_token=%s";
    }

    public String getTodoIncrementalDataUrl() {
        return getTodoShortUrl() + "/todocenter/user/todo/incremental";
    }

    public String getTodoIncrementalDataUrlNew() {
        return getTodoShortUrl() + "/todocenter/user/todo/%s/incremental/%s";
    }

    public String getTodoHistoryDataUrl() {
        return getTodoShortUrl() + "/todocenter/user/todo/history";
    }

    public String getTodoReadedUrl() {
        return getTodoShortUrl() + "/todocenter/user/todo/readed";
    }

    public String getTodoTypeUrl() {
        return getTodoShortUrl() + "/todocenter/user/todo/types";
    }

    public String signOneReadedUrl() {
        return getTodoShortUrl() + "/todocenter/%s/%s/user/%s/todo/%s/readed";
    }
}
