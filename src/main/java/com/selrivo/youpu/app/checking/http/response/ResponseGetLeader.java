/*
 * Reads a server reply held in the inherited Data state, records its flag and message, and keeps
 * the uid and name of the first entry of response.list. When the flag is non-zero, the message is
 * replaced by error.errormsg, but the response object is still read.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetLeader extends Data{
	private static final long serialVersionUID = 1L;
	
	private String leaderuid;
	private String name;
	
	
	public ResponseGetLeader(JSONObject json) {
		super(json);
		try {
			JSONObject jsonObject = new JSONObject(mMessage);
			int flag = jsonObject.optInt("flag", 0);
			String msg = jsonObject.optString("message", "");
			
			this.setFlag(flag);
			this.setResMessage(msg);
			
			if (flag != 0) {// 返回错误
				JSONObject errorMsg = jsonObject.optJSONObject("error");
				if (errorMsg != null) {
					this.setResMessage(errorMsg.optString("errormsg"));
				}
			}
			
			JSONObject response = jsonObject.optJSONObject("response");
			if (response != null) {
				// getJSONArray throws when "list" is missing or is not an array, and the catch
				// then leaves both fields null. An empty list also leaves them null.
				JSONArray list = response.getJSONArray("list");
				if (list != null) {
					if (list.length()>=1) {
						JSONObject json_LvItem = list.getJSONObject(0);
						leaderuid = json_LvItem.optString("leaderuid", "");
						name = json_LvItem.optString("name", "");
					}
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getLeaderuid() {
		return leaderuid;
	}
	public String getName() {
		return name;
	}

	
}
