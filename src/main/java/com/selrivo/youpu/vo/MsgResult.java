/*
 * Holds a session id and the mobile_registed value, both as strings, with plain getters and
 * setters.
 */
package com.selrivo.youpu.vo;

public class MsgResult {
	private String sessid;

	private String mobile_registed;

	public String getMobile_registed() {
		return mobile_registed;
	}

	public void setMobile_registed(String mobile_registed) {
		this.mobile_registed = mobile_registed;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

}
