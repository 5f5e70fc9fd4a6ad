/*
 * Parses the reply to a delete-leave-record call from the message text held by Data. It stores
 * flag and message, and when flag is nonzero and an "error" object exists, errormsg replaces the
 * message. It then reads response.msg into msg.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDeleteLeaveRecord extends Data{
	private static final long serialVersionUID = 1L;
	private String msg;
	public ResponseDeleteLeaveRecord(JSONObject obj){
		super(obj);
		try {
			JSONObject o = new JSONObject(mMessage);
			// flag
			int flag = o.optInt("flag", 0);
			// message
			String msg = o.optString("message", "");
			setFlag(flag);
			setResMessage(msg);
			if (flag !=0) {
				JSONObject object = o.optJSONObject("error");
				if (object != null) {
					setResMessage(object.optString("errormsg"));
				}
			}
			//response
			JSONObject responseObj = o.optJSONObject("response");
			if (responseObj!= null) {
				// getString throws when "msg" is missing. The catch then leaves msg null, while
				// flag and message are already set.
				this.msg = responseObj.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
