package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;

import java.util.List;

/**
 * Users: loaded from the server, kept in the local database.
 */
public abstract class IUserProvider {

    public abstract int loadUser(String userId);

    public abstract YYUser queryUserNotLoad(String userId);

    public abstract YYUser queryUser(String userId);

    public abstract List<YYSearchEntity> searchUserByKey(String key) throws Exception;

    public abstract void updateUser(YYUser user) throws Exception;

    public abstract void updateUserOnMemery(YYUser user);
}
