package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

public class CheckinUserInfo implements Serializable{
	/**
	 * This field is static, so one uid is shared across the process and is not serialized with
	 * instances.
	 */
	private static String uid;
	/**
	 * @return the uid
	 */
	public static String getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public static void setUid(String uid) {
		CheckinUserInfo.uid = uid;
	} 
}
