/*
 * Builds the JSON body for the IM_GetUserToken server method. The method name goes under
 * "serverid", and uid, nickname and fixed port and apiversion values go under "param".
 */
package com.selrivo.youpu.app.checking.http;

import com.selrivo.youpu.app.checking.http.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetImToken extends BaseRequest {

	private static final String REQUEST_METHOD = "IM_GetUserToken";
	
	private String uid;
	private String nickname;
	
	@Override
	public String getParam() {
		// Returned unchanged, as an empty string, if a JSONException interrupts building. A null
		// uid or nickname is not an error: JSONObject.put with a null value leaves that key out.
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject temp1 = new JSONObject();
			temp1.put("method", REQUEST_METHOD);
			JSONObject temp2 = new JSONObject();
			temp2.put("uid", uid);
			temp2.put("nickname", nickname);
			temp2.put("port", 1);
			temp2.put("apiversion","63");
			jsonObject.put("serverid", temp1);
			jsonObject.put("param", temp2);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
