/*
 * Extends a call member with per-meeting view state: local user, speaker, shown in the main view,
 * selected, and an uppercase first letter for grouping. The copying constructor derives the
 * local-user and main-view flags from the session's user id and computes the letter from the
 * pinyin of the name. Setters return this, so copy() can chain every field over from another
 * member. equals and hashCode extend the parent's with the four flags but leave firstLetter out.
 */
package com.galnovex.sns.im.entity.netmetting;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.util.common.PinYinUtil;

import java.util.Locale;

/**
 * 会议成员
 */
public class NMMember extends YYVoipMember {

    private boolean isLocalUser;

    // 是否是发言人
    private boolean isSpeaker;

    private boolean isShowMainView;

    private boolean isSelected;
    private Character firstLetter;

    public boolean isSelected() {
        return isSelected;
    }

    public NMMember setIsSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public NMMember setIsSpeaker(boolean speaker) {
        isSpeaker = speaker;
        return this;
    }

    /**
     * The main-view flag starts equal to the local-user flag, so at first only the local user sits
     * in the main view. A null member id throws NullPointerException.
     */
    public NMMember(YYVoipMember member) {
        super(member);
        isSpeaker = false;

        isLocalUser = member.getMemberId().equals(YYIMSessionManager.getInstance().getUserId());
        isShowMainView = isLocalUser;
        isSelected = false;

        // A name whose pinyin spelling starts with "zhang" gives "z", which is stored as 'Z'. An
        // empty spelling gives null here and then '#'.
        String firstLetterTemp = PinYinUtil.converterFromPinYinSpell(member.getName());
        if (!TextUtils.isEmpty(firstLetterTemp)) {
            firstLetterTemp = firstLetterTemp.substring(0, 1);
        } else {
            firstLetterTemp = null;
        }
        // 非字母开头的名字归入 "#"
        if (TextUtils.isEmpty(firstLetterTemp) || !firstLetterTemp.matches("^[a-zA-Z]*")) {
            firstLetterTemp = "#";
        }
        // Locale.ROOT keeps the uppercase mapping the same on every device locale.
        firstLetter = firstLetterTemp.toUpperCase(Locale.ROOT).charAt(0);
    }

    /**
     * Leaves every flag false and firstLetter null.
     */
    public NMMember() {
    }

    public Character getFirstLetter() {
        return firstLetter;
    }

    public NMMember setFirstLetter(Character firstLetter) {
        this.firstLetter = firstLetter;
        return this;
    }

    public boolean isLocalUser() {
        return isLocalUser;
    }

    public NMMember setIsLocalUser(boolean localUser) {
        isLocalUser = localUser;
        return this;
    }

    /**
     * Overwrites this object's fields in place with those of src, so existing references to this
     * member see the new values. The chain mixes this class's setters with the parent's, so a
     * field added to either class must also be added here to be copied.
     */
    public void copy(NMMember src) {
        this
                .setIsSpeaker(src.isSpeaker())
                .setIsLocalUser(src.isLocalUser())
                .setIsShowMainView(src.isShowMainView())
                .setIsSelected(src.isSelected())
                .setFirstLetter(src.getFirstLetter())
                .setModerator(src.isModerator())
                .setMemberId(src.getMemberId())
                .setRtcId(src.getRtcId())
                .setName(src.getName())
                .setType(src.getType())
                .setMode(src.getMode())
                .setChannelId(src.getChannelId())
                .setKey(src.getKey())
                .setUserId(src.getUserId())
                .setUser(src.getUser())
                .setIsMuzzled(src.isMuzzled())
                .setIsMuteAudio(src.isMuteAudio())
                .setIsMuteVideo(src.isMuteVideo())
                .setIsLock(src.isLock())
                .setIsAllmute(src.isAllmute())
                .setTopic(src.getTopic())
                .setCreateTime(src.getCreateTime())
                .setState(src.getState())
        ;
    }

    public boolean isShowMainView() {
        return isShowMainView;
    }

    public NMMember setIsShowMainView(boolean showMainView) {
        isShowMainView = showMainView;
        return this;
    }

    /**
     * Equal only when the parent fields and all four flags match. Two members that differ only in
     * firstLetter compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NMMember)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        NMMember member = (NMMember) o;
        return isLocalUser() == member.isLocalUser() &&
                isShowMainView() == member.isShowMainView() &&
                isSpeaker() == member.isSpeaker() &&
                isSelected() == member.isSelected();
    }

    /**
     * Mixes exactly the fields that equals compares, so equal members hash alike. The two methods
     * must change together.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (isLocalUser() ? 1 : 0);
        result = 31 * result + (isShowMainView() ? 1 : 0);
        result = 31 * result + (isSpeaker() ? 1 : 0);
        result = 31 * result + (isSelected() ? 1 : 0);
        return result;
    }
}
