/*
 * A minimal user for selection and IM avatar lookups: chained setters fill the id, name and
 * avatar, and the same avatar string answers both getAvatar and getIcon. The type is always USER.
 */
package com.galnovex.chaoke.base.esn.data;

import android.app.Activity;

import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.Serializable;

public class SimpleSelectUser implements ISelectUser, IUser, Serializable {
    private String id;
    private String name;
    private String avatar;

    /**
     * Activity does not implement Serializable, so Java serialization of an instance holding a
     * non-null activity throws NotSerializableException.
     */
    private Activity activity;

    public SimpleSelectUser setId(String id) {
        this.id = id;
        return this;
    }

    public SimpleSelectUser setName(String name) {
        this.name = name;
        return this;
    }

    public SimpleSelectUser setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getIcon() {
        return this.avatar;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    @Override
    public MType getType() {
        return MType.USER;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
