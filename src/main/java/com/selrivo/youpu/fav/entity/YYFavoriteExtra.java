/*
 * Turns a favorite's extra JSON into a typed object and holds the result. parse chooses the shape
 * by favorite type: feed favorites become a BaseJob subclass picked by the JSON's own type number.
 * Every other type is read as a chat message with its content, chat id and chat type, then linked
 * to a local group, subscription account or user. getChatType normalizes one chat type spelling as
 * it is read, and parse depends on that for its branch choice.
 */
package com.selrivo.youpu.fav.entity;

import com.selrivo.youpu.fav.FavoriteManager;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYUser;

import java.io.Serializable;

import org.json.JSONObject;

public class YYFavoriteExtra implements Serializable {

    private YYUser user;
    private BaseJob baseJob;
    private String content;// IM 文本内容，或者图片，语音，视频内容

    private YYChatGroup chatGroup;
    private YYPubAccount pubAccount;
    private YYMessageContent messageContent;
    private String chatId;
    private String chatType;

    public YYUser getUser() {
        return user;
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    public BaseJob getBaseJob() {
        return baseJob;
    }

    public void setBaseJob(BaseJob baseJob) {
        this.baseJob = baseJob;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public YYChatGroup getChatGroup() {
        return chatGroup;
    }

    public void setChatGroup(YYChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    public YYPubAccount getPubAccount() {
        return pubAccount;
    }

    public void setPubAccount(YYPubAccount pubAccount) {
        this.pubAccount = pubAccount;
    }

    public YYMessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(YYMessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Rewrites the stored value itself, so both spellings reach the pubaccountchat branch in
     * parse; chatType must be non-null, which parse ensures because optString never returns null.
     */
    public String getChatType() {
        if (chatType.equals("pubaccount")) {//订阅号类型chatType有两个(pubaccountchat,pubaccount)
            chatType = "pubaccountchat";
        }
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * 解析extra
     *
     * @param extra   收藏的extra JSON
     * @param favType 收藏类型
     */
    public static YYFavoriteExtra parse(String extra, int favType) {
        // Created before the try block, so any failure still returns this object with whatever
        // fields were set before it.
        YYFavoriteExtra favoriteExtra = new YYFavoriteExtra();

        try {
            if (favType == FavoriteManager.FavType.feed.ordinal()) {
                JSONObject jsonObject = new JSONObject(extra);
                // A missing or non-numeric type reads as 0, which, like any value other than 15,
                // 65 or 190, leaves baseJob null.
                int type = jsonObject.optInt("type");

                switch (type) {
                    case 15:
                        // The parsed object is turned back into a string so Gson can map it onto
                        // the chosen class.
                        FeedData feed = GsonUtils.toObject(jsonObject.toString(), FeedData.class);
                        favoriteExtra.setBaseJob(feed);
                        break;

                    case 65:
                        Vote vote = GsonUtils.toObject(jsonObject.toString(), Vote.class);
                        favoriteExtra.setBaseJob(vote);
                        break;

                    case 190:
                        FeedLog feedLog = GsonUtils.toObject(jsonObject.toString(), FeedLog.class);
                        favoriteExtra.setBaseJob(feedLog);
                        break;
                }
            } else {
                JSONObject jsonObject = new JSONObject(extra);

                favoriteExtra.setChatId(jsonObject.optString("chatId"));
                favoriteExtra.setContent(jsonObject.optString("content"));
                favoriteExtra.setChatType(jsonObject.optString("chatType"));

                // The message is decoded from the content string, using the message type
                // FavoriteManager derives from the favorite type.
                YYMessageContent messageContent = YYMessageContent.parseMessage(favoriteExtra.getContent(),
                    FavoriteManager.getInstance().toMessageType(favType));
                favoriteExtra.setMessageContent(messageContent);

                // getChatType is called for each comparison, so a pubaccount value has already
                // been rewritten before the pubaccountchat test.
                if (favoriteExtra.getChatType().equals("groupchat")) {//群聊
                    YYIMChatManager chatManager = YYIMChatManager.getInstance();
                    YYChatGroup chatGroup = chatManager.getChatGroupById(favoriteExtra.getChatId());
                    // A group not known to the chat manager gets a placeholder carrying the chat
                    // id and a fixed name.
                    if (chatGroup == null) {
                        chatGroup = new YYChatGroup();
                        chatGroup.setChatGroupId(favoriteExtra.getChatId());
                        chatGroup.setChatGroupName("群聊");
                    }
                    favoriteExtra.setChatGroup(chatGroup);

                } else if (favoriteExtra.getChatType().equals("pubaccountchat")) {//订阅号
                    YYIMChatManager chatManager = YYIMChatManager.getInstance();
                    YYPubAccount pubAccount = chatManager.queryPubAccount(favoriteExtra.getChatId());
                    // An unknown subscription account gets the same kind of placeholder.
                    if (pubAccount == null) {
                        pubAccount = new YYPubAccount();
                        pubAccount.setAccountId(favoriteExtra.getChatId());
                        pubAccount.setName("订阅号");
                    }
                    favoriteExtra.setPubAccount(pubAccount);

                } else if (favoriteExtra.getChatType().equals("chat")) {//单聊
                    YYIMChatManager chatManager = YYIMChatManager.getInstance();
                    // Unlike groups and accounts, an unknown user is stored as whatever queryUser
                    // returns, with no placeholder.
                    YYUser user = chatManager.queryUser(favoriteExtra.getChatId());
                    favoriteExtra.setUser(user);
                }
            }

        } catch (Exception e) {
        }

        // Any exception inside the try is swallowed, so callers always get a non-null object,
        // possibly with few or no fields set.
        return favoriteExtra;
    }
}
