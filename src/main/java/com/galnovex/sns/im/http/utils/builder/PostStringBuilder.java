package com.galnovex.sns.im.http.utils.builder;

import okhttp3.MediaType;

/**
 * POST with a text body.
 */
public class PostStringBuilder extends BaseBuilder {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public PostStringBuilder() {
        super("POST");
        mediaType = MediaType.parse("text/plain; charset=utf-8");
    }

    @Override
    public PostStringBuilder content(String content) {
        super.content(content);
        return this;
    }
}
