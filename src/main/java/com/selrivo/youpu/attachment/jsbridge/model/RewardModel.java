package com.selrivo.youpu.attachment.jsbridge.model;

import java.io.Serializable;

/**
 * A page's reward (transfer) request: the recipient and the app that asks for it.
 */
public class RewardModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String muid;
	private String username;
	private String avatar;
	private String appType;
	private String appid;

	public String getMuid() {
		return muid;
	}

	public String getUsername() {
		return username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAppType() {
		return appType;
	}

	public String getAppid() {
		return appid;
	}
}
