package com.galnovex.sns.im.entity.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.support.MucOnlineDeliverPacket;

import java.io.Serializable;

/**
 * How many members of a group read a message the user sent: statRead 1 counts all members,
 * 2 only those mentioned.
 */
public class YYMucMessageReadState implements Serializable {

    private String packetId;
    private String chatGroupId;
    private String userid;
    private int statRead;
    private int readCount;
    private int occupantCount;

    public YYMucMessageReadState(Cursor cursor) {
        packetId = YMDbUtil.getString(cursor, "packetId");
        chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "chatGroupId"));
        userid = YMDbUtil.getString(cursor, "userid");
        statRead = YMDbUtil.getInt(cursor, "statRead");
        readCount = YMDbUtil.getInt(cursor, "readcount");
        occupantCount = YMDbUtil.getInt(cursor, "occupantCount");
    }

    /** A message just sent: nobody has read it yet. */
    public YYMucMessageReadState(String packetId, String chatGroupId, int isAll, int statRead, int occupantCount) {
        this.packetId = packetId;
        this.chatGroupId = chatGroupId;
        this.userid = YYIMSessionManager.getInstance().getFullUserId();
        this.statRead = statRead;
        this.readCount = 0;
        this.occupantCount = occupantCount;
    }

    /** A state the server listed for the group. */
    public YYMucMessageReadState(String chatGroupId, YYMucMessageReadStateList.ListBean bean) {
        this.packetId = bean.getPacketId();
        this.chatGroupId = chatGroupId;
        this.userid = YYIMSessionManager.getInstance().getFullUserId();
        this.statRead = bean.getStatRead();
        this.readCount = bean.getReadCount();
        this.occupantCount = bean.getOccupantCount();
    }

    /** A change of the count the server pushed. */
    public YYMucMessageReadState(MucOnlineDeliverPacket packet) {
        this.packetId = packet.getPacketId();
        this.chatGroupId = JUMPHelper.getBareId(packet.getMucId());
        this.userid = YYIMSessionManager.getInstance().getFullUserId();
        this.statRead = packet.getStatRead();
        this.readCount = packet.getReadCount();
        this.occupantCount = packet.getOccupantCount();
    }

    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put("packetId", packetId);
        values.put("chatGroupId", JUMPHelper.getFullId(chatGroupId));
        values.put("userid", userid);
        values.put("statRead", statRead);
        values.put("readcount", readCount);
        values.put("occupantCount", occupantCount);
        return values;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public String getUserid() {
        return userid;
    }

    public int getStatRead() {
        return statRead;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getOccupantCount() {
        return occupantCount;
    }
}
