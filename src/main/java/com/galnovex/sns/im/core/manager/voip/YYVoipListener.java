package com.galnovex.sns.im.core.manager.voip;

import com.galnovex.sns.im.entity.voip.YYVoipMember;

import java.util.List;
import java.util.Set;

/**
 * Events of a net meeting.
 */
public interface YYVoipListener {

    void onUserJoin(List<YYVoipMember> members);

    void onUserAgree(List<YYVoipMember> members);

    void onUserMuzzle(String userId, boolean muzzle);

    void onNetMeetingMuzzle(boolean muzzle);

    void onNetMeetingLock(boolean lock);

    void onUserNoCommPermissions(Set<String> userIds);

    void onNetMeetingEnd(String channelId);

    void onNetMeetingTopicChange(String topic);
}
