/*
 * Builds the preference key for the enable flag of the current organisation.
 */
package com.selrivo.youpu.pedometer;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

public class SportSettingKeys {

    public static String getEnableKey() {
        return "enable_" + Integer.toString(UserInfoManager.getInstance().getQzId());
    }
}
