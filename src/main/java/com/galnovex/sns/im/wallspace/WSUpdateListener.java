package com.galnovex.sns.im.wallspace;

/**
 * Told when the wall space has something new.
 */
public interface WSUpdateListener {

    void onNewPost();

    void onNewPraise();

    void onNewReply(String postId);
}
