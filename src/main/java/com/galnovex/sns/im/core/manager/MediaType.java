package com.galnovex.sns.im.core.manager;

/**
 * Kinds of media kept for a chat.
 */
public enum MediaType {
    image, video, micVideo, file, doc
}
