package com.galnovex.sns.im.core.manager.muc;

import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;

/**
 * Told when someone joins or leaves a face-to-face group.
 */
public interface FaceToFaceCustomListener {

    void onUserParticipat(YYFaceToFaceChatGroup group);

    void onUserExit(YYFaceToFaceChatGroup group);
}
