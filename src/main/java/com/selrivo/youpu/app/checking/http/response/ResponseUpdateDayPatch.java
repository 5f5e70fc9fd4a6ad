/*
 * Parses an update reply: flag and message come from mMessage, error.errormsg replaces the message
 * on a nonzero flag, and response.msg is kept in msg for getMsg.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUpdateDayPatch extends Data {
	private static final long serialVersionUID = 1L;

	private String msg;

	public ResponseUpdateDayPatch(JSONObject data) {
		super(data);
		try {
			JSONObject json = new JSONObject(mMessage);
			int flag = json.optInt("flag", 0);
			String resMsg = json.optString("message", "");
			setFlag(flag);
			setResMessage(resMsg);
			if (flag != 0) {
				JSONObject errorJson = json.optJSONObject("error");
				if (null != errorJson) {
					resMsg = errorJson.optString("errormsg");
					setResMessage(resMsg);
				}
			}
			JSONObject responseJson = json.optJSONObject("response");
			if (null != responseJson) {
				// Throws into the catch when msg is absent; msg then stays null, as it does when
				// response is absent.
				msg = responseJson.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMsg() {
		return msg;
	}
}
