/*
 * Holds the common fields of a server reply built from a JSONObject: a status, where "1" alone
 * counts as OK, and a message. It also keeps a separate error flag and error text that start out
 * as failure values until set.
 */
package com.selrivo.youpu.app.checking.http;

import java.io.Serializable;

import org.json.JSONObject;

public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String STATUS = "status";
	
	public static final String MESSAGE = "message";
	
	public String mJsonStr = null;
	
	public String mStatus = null;
	public String mMessage = "";

	public int flag = -1;
	
	protected String resMessage = "网络异常";

	public Data(JSONObject json) {

		// With a null object mStatus stays null, so isResponseOK is false.
		if(json == null) return ;
		
		mJsonStr = json.toString();
		mStatus = json.optString(STATUS, "-1");
		mMessage = json.optString(MESSAGE, "");
	}
	
	public boolean isResponseOK() {
		return mStatus != null && mStatus.equals("1");
	}
	
	public String getStatus(){
		return mStatus;
	}
	
	public String getMessage(){
		return mMessage;
	}
	
	public boolean isError(){
		// flag starts at -1, so isError stays true until setFlag(0) is called.
		return flag != 0;
	}
	
	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	public void setResMessage(String resMessage) {
		this.resMessage = resMessage;
	}
	
	public String getResMessage() {
		return this.resMessage;
	}
}
