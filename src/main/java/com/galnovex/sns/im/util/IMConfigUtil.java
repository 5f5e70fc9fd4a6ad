/*
 * Builds the token and registration URLs by joining the scheme and host from YYIMSettings with a
 * path read from YYIMPreferenceConfig, falling back to the IMConfigConstant defaults.
 */
package com.galnovex.sns.im.util;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMSettings;

/**
 *  产品化配置工具
 */
public class IMConfigUtil {
	/**
	 * Preference key for the registration path, spelled exactly as it is stored.
	 */
	public static final String REGITER_SERVER = "REGITER_SERVER";

	/**
	 * 获取token的servlet地址
	 */
	public static String getTokenServlet() {
		return YYIMSettings.getInstance().getIMShortScheme() + "://" + YYIMSettings.getInstance().getIMShortServer()
				+ YYIMPreferenceConfig.getInstance().getString("TOKEN_SERVLET", IMConfigConstant.DEFAULT_TOKEN_SERVLET);
	}
	
	
	/**
	 * 获取注册地址
	 */
	public static String getRegisterServer() {
		return YYIMSettings.getInstance().getIMShortScheme() + "://" + YYIMSettings.getInstance().getIMShortServer()
				+ YYIMPreferenceConfig.getInstance().getString(REGITER_SERVER, IMConfigConstant.DEFAULT_REGISTER_SERVLET);
	}
}
