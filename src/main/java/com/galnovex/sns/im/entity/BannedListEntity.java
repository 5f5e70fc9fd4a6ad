package com.galnovex.sns.im.entity;

import android.content.ContentValues;

import com.galnovex.sns.im.core.YYIMSessionManager;

import java.io.Serializable;

/**
 * A member on the black or white list of a group's ban.
 */
public class BannedListEntity implements Serializable {

    private String chatGroupId;
    private String memberId;

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", YYIMSessionManager.getInstance().getFullUserId());
        values.put("member_id", memberId);
        values.put("chat_group_id", chatGroupId);
        // the list tables take every column on insert, this one empty
        values.putNull("extra_field");
        return values;
    }
}
