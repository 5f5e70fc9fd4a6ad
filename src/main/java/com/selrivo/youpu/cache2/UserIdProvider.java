/*
 * Plugin info that reports the user's getMuserId value as its name and getQzId value as its
 * description, both read fresh and converted to strings on each call.
 */
package com.selrivo.youpu.cache2;

import com.galnovex.ai.xiaoyoulibrary.plugin.PluginInfo;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

/**
 * 小优插件
 */
class UserIdProvider implements PluginInfo {

    @Override
    public String getName() {
        return String.valueOf(UserInfoManager.getInstance().getMuserId());
    }

    @Override
    public String getDescription() {
        return String.valueOf(UserInfoManager.getInstance().getQzId());
    }
}
