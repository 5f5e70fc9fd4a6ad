package com.galnovex.sns.im.http.utils.builder;

/**
 * DELETE; its parameters go into the query string.
 */
public class DeleteBuilder extends BaseBuilder {

    public DeleteBuilder() {
        super("DELETE");
    }
}
