/*
 * Lists the kinds of search result rows and maps a chat message to a message result kind.
 */
package com.galnovex.sns.im.adapter.search;

import com.galnovex.sns.im.entity.YYMessage;

public enum SearchResultTypeEnum {
    USER,
    CHATGROUP,
    TEAM,
    TEAM_MESSGAE,
    GROUP_MESSAGE,
    SYS_MESSAGE,
    NOTIFY_MESSAGE,
    PUB_ACCOUNT_MESSGAE,
    FILE_ASSISTANT_MESSAGE,
    MESSAGE,
    PUBLIC_ACCOUNT,
    FILE,
    MODULE,
    MORE,
    ADDRESS,
    FILE_AND_MESSAGE,
    RECENT_CONTACTS,
    RECENT_CONTACTS_CHAT,//最近聊天点进去是聊天
    USER_CHAT,
    TODO_ITEMS,
    NET_SEARCH,
    XIAO_YOU;

    /**
     * Takes the other party's id from the message: fromId when direction is 0, otherwise toId.
     * Then it checks the chat type. For "groupchat", an id starting with "group" gives
     * TEAM_MESSGAE, and other ids give GROUP_MESSAGE. "systemchat" gives SYS_MESSAGE. For
     * "pubaccountchat", an id starting with "pubaccount" gives NOTIFY_MESSAGE, and other ids give
     * PUB_ACCOUNT_MESSGAE. Every other chat type gives MESSAGE. A null chat type or a null id
     * throws.
     */
    public static SearchResultTypeEnum getType(YYMessage msg) {
        String id = null;
        if (msg.getDirection().equals(0)) {
            id = msg.getFromId();
        } else {
            id = msg.getToId();
        }

        if (msg.getChat_type().equals("groupchat")) {
            if (id.startsWith("group")) {
                return TEAM_MESSGAE;
            } else {
                return GROUP_MESSAGE;
            }
        } else if (msg.getChat_type().equals("systemchat")) {
            return SYS_MESSAGE;
        } else if (msg.getChat_type().equals("pubaccountchat")) {
            if (id.startsWith("pubaccount")) {
                return NOTIFY_MESSAGE;
            } else {
                return PUB_ACCOUNT_MESSGAE;
            }
        }
        return MESSAGE;
    }
}
