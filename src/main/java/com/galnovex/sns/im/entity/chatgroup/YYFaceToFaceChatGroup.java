/*
 * Builds a face-to-face group from either of two server packets, keeping the group's bare id, its
 * member list and, for the notify packet, the cipher and the initiator. Each incoming member item
 * becomes a FaceToFaceMember, which looks up the locally known user for its bare id once, at
 * construction. The member's name and photo getters prefer that local user's non-empty values and
 * fall back to the values carried in the packet. Both constructors leave the member list null when
 * the packet has none.
 */
package com.galnovex.sns.im.entity.chatgroup;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCFaceNotifyPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 面对面群组实体对象
 */
public class YYFaceToFaceChatGroup {

    /**
     * 发起人
     */
    private String operator;

    /**
     * 创建好友组后返回
     */
    private String cipher;

    /**
     * 群组jid
     */
    private String mucId;

    /**
     * 群成员信息
     */
    private List<FaceToFaceMember> members;
    
    /**
     * Leaves every field null until the setters fill it.
     */
    public YYFaceToFaceChatGroup(){}

    /**
     * 初始化面对面群组信息
     *
     * @param packet packet对象
     */
    public YYFaceToFaceChatGroup(MUCFaceNotifyPacket packet) {
        // The cipher is kept as sent, while the sender and operator are reduced to bare ids.
        setCipher(packet.getCipher());
        setMucId(JUMPHelper.getBareId(packet.getFrom()));
        setOperator(JUMPHelper.getBareId(packet.getOperator()));
        // With no member list in the packet, members stays null rather than empty, so getMembers
        // callers must handle null.
        if (packet.getMembers() != null) {
            List<FaceToFaceMember> sesmebers = new ArrayList<>();
            for (MucMemberItem it : packet.getMembers()) {
                sesmebers.add(new FaceToFaceMember(it));
            }
            setMembers(sesmebers);
        }
    }

    /**
     * 初始化群组信息
     *
     * @param packet packet对象
     */
    public YYFaceToFaceChatGroup(MUCDetailInfoResultPacket packet) {
        // The detail packet path sets no cipher or operator, so both stay null.
        setMucId(JUMPHelper.getBareId(packet.getFrom()));
        if (packet.getMembers() != null) {
            List<FaceToFaceMember> sesmebers = new ArrayList<>();
            for (MucMemberItem it : packet.getMembers()) {
                sesmebers.add(new FaceToFaceMember(it));
            }
            setMembers(sesmebers);
        }
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getMucId() {
        return mucId;
    }

    public void setMucId(String mucId) {
        this.mucId = mucId;
    }

    public List<FaceToFaceMember> getMembers() {
        return members;
    }

    public void setMembers(List<FaceToFaceMember> members) {
        this.members = members;
    }

    /**
     * 面对面成员信息
     */
    public static class FaceToFaceMember implements IUser {

        /**
         * 用户id
         */
        @JSONField(name = "jid")
        private String id;
        /**
         * 用户头像
         */
        private String photo;
        /**
         * 用户名称
         */
        private String name;

        /**
         * Null after the no-arg constructor or when the lookup finds nothing; getPhoto and getName
         * check for null before using it.
         */
        private YYUser yyUser;

        public FaceToFaceMember() {
        }

        /**
         * 初始化
         *
         * @param it 群成员item信息
         */
        public FaceToFaceMember(MucMemberItem it) {
            // The id is made bare before the user lookup, so the query uses the bare form; the
            // result is captured once and not refreshed later.
            photo = it.getPhoto();
            id = JUMPHelper.getBareId(it.getJid());
            name = it.getName();
            yyUser = YYIMChatManager.getInstance().queryUser(id);
        }

        /**
         * Stores the id as given, without the bare-id reduction the item constructor applies.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getPhoto() {
            // The local user's icon wins only when it is non-empty; for example, an icon of ""
            // falls back to the packet photo.
            return yyUser != null && !TextUtils.isEmpty(yyUser.getIcon()) ? yyUser.getIcon() : photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        @Override
        public String getName() {
            // Same rule as getPhoto: a non-empty local name overrides the name from the packet.
            return yyUser != null && !TextUtils.isEmpty(yyUser.getName()) ? yyUser.getName() : name;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getIcon() {
            // Delegates so that IUser callers get the same local-first fallback as getPhoto.
            return getPhoto();
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
