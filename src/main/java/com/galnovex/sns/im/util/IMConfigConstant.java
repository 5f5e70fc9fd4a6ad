/*
 * Compile-time defaults for server endpoints and feature switches. IMConfigUtil reads
 * DEFAULT_TOKEN_SERVLET and DEFAULT_REGISTER_SERVLET only as fallbacks, when the preference store
 * holds no override for its key.
 */
package com.galnovex.sns.im.util;

/**
 *  产品化配置相关常量
 */
public class IMConfigConstant {
	public static final String DEFAULT_IM_SERVER = "stellar.example";
	public static final String DEFAULT_IM_SERVER_PORT = "5227";
	/**
	 * These are complete URLs, unlike the relative servlet paths below, so they need no host
	 * prefix.
	 */
	public static final String DEFAULT_FILE_SERVER = "https://im.example/sysadmin/rest/resource";
	public static final String DEFAULT_MESSAGE_VERSION_SERVER = "https://im.example/sysadmin/rest/version";
	/**
	 * Relative path that IMConfigUtil prefixes with the configured scheme and host, so it must
	 * begin with a slash.
	 */
	public static final String DEFAULT_REGISTER_SERVLET = "/demo/register";
	public static final String DEFAULT_MODIFY_PASSWORD_SERVLET = "https://im.example/sysadmin/rest/user";
	public static final String DEFAULT_TOKEN_SERVLET = "/sysadmin/rest/demo/token";
	/**
	 * Format templates with two %s placeholders for String.format; the create and info forms
	 * differ only in their last segment.
	 */
	public static final String CREATE_QRCODE = "https://im.example/sysadmin/rest/user/%s/%s/mucqrcode";
	public static final String QRCODE_INFO = "https://im.example/sysadmin/rest/user/%s/%s/mucqrcode/info";
	public static final String DEFAULT_WALLSPACEURL = "https://im.example/sysadmin/plugins";
	
	// 是否自动注册
	public static final boolean DEFAULT_SUPPORT_ANONYMOUS_LOGIN = false;
	// 支持的应用入口
	public static final boolean DEFAULT_SUPPORT_AUTO_APP_ETP = true;
	// 支持修改密码
	public static final boolean DEFAULT_SUPPORT_MODIFY_PASSWARD = true;
	// 支持修改人员信息
	public static final boolean DEFAULT_SUPPORT_MODIFY_USER_INFO = true;
	// 支持修改通讯录
	public static final boolean DEFAULT_SUPPORT_MODIFY_ROSTER = true;
	// 支持搜索公众号
	public static final boolean DEFAULT_SUPPORT_SEARCH_PUBACCOUNT = true;
	// 支持朋友圈
	public static final boolean DEFAULT_SUPPORT_WALLSPACE = true;
	// 支持云盘
	public static final boolean DEFAULT_SUPPORT_CLOUD_DISK = true;
	public static final boolean DEFAULT_ONE_WAY_RELATIONSHIP = false;
	public static final boolean SHOW_VOIP = true;
	public static final boolean SHOW_MULTI_CALL = true;
}
