package com.galnovex.chaoke.base.esn.vo;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SpecialFollowRespBean implements Serializable {

    private String avatar;
    private String username;
    private String memberId;

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getMemberId() {
        return memberId;
    }

    /** The followed member as a selectable user. */
    public ISelectUser toSelectUser() {
        final String id = memberId;
        final String name = username;
        final String icon = avatar;
        return new ISelectUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getAvatar() {
                return icon;
            }

            @Override
            public MType getType() {
                return MType.USER;
            }
        };
    }
}
