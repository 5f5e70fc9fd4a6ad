package com.galnovex.chaoke.base.esn.task.avatar;

/**
 * Rewrites an avatar URL before it is loaded.
 */
public interface AvatarUrlIntercept {

    String process(String avatarUrl);
}
