package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.entity.avatar.IUser;

/**
 * An image to load by its address, shown through the avatar loader.
 */
public class ImageLoadEntity implements IUser {

    private final String url;

    public ImageLoadEntity(String url) {
        this.url = url;
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public String getName() {
        return url;
    }

    @Override
    public String getIcon() {
        return url;
    }
}
