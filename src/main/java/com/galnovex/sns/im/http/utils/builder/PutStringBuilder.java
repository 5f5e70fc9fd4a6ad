package com.galnovex.sns.im.http.utils.builder;

import okhttp3.MediaType;

/**
 * PUT with a text body.
 */
public class PutStringBuilder extends BaseBuilder {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public PutStringBuilder() {
        super("PUT");
        mediaType = MediaType.parse("text/plain; charset=utf-8");
    }
}
