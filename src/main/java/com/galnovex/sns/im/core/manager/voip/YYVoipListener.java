package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.sns.im.entity.voip.YYVoipMember;

import java.util.List;
import java.util.Set;

/**
 * Events of a net meeting.
 */
public interface YYVoipListener {

    /** Someone else started a meeting with the user among the invited. */
    void invite(String operator, Set<String> invites, List<YYVoipMember> members);

    void onUserJoin(List<YYVoipMember> members);

    void onUserAgree(List<YYVoipMember> members);

    void onUserExit(String userId);

    void onUserHand(String userId);

    void onUserRefuse(String userId);

    void onUserBusy(String userId, YYVoipMember.Type type);

    void onUserTimeOut(String userId);

    void onUserKick(String operator, Set<String> kicked);

    void onRoleConversion(String operator, String newModerator);

    void onUserMuzzle(String userId, boolean muzzle);

    void onUserMuteVideo(String userId, boolean mute);

    void onUserMuteAudio(String userId, boolean mute);

    void onNetMeetingMuzzle(boolean muzzle);

    void onNetMeetingLock(boolean lock);

    void onNetMeetingEnd(String channelId);

    void onNetMeetingTopicChange(String topic);

    void onUserNoCommPermissions(Set<String> userIds);
}
