/*
 * Parses a reply whose response.list names users into SignUser entries that hold only name and
 * rocalid. Flag and message are recorded first, with error.errormsg replacing the message on a
 * non-zero flag. The list is created before parsing, so getUserList returns an empty list rather
 * than null when parsing fails, unless setUserList has stored null.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetlowerList extends Data {

	private static final long serialVersionUID = 1L;
	private ArrayList<SignUser> userList;
	public ResponseGetlowerList(JSONObject json) {
		super(json);
		userList = new ArrayList<SignUser>();
		try {
			JSONObject jsonObject = new JSONObject(mMessage);
			int flag = jsonObject.optInt("flag",0);
			String msg = jsonObject.optString("message","");
			
			this.setFlag(flag);
			this.setResMessage(msg);
			
			if (flag!=0) {//返回错误
				JSONObject errorMsg = jsonObject.optJSONObject("error");
				if (errorMsg != null) {
					this.setResMessage(errorMsg.optString("errormsg"));
				}
			}
			
			JSONObject response = jsonObject.optJSONObject("response");
			if (response!=null) {
				// getJSONArray throws on a missing "list", and the catch keeps whatever was added
				// so far. A missing name or rocalid in an item becomes "".
				JSONArray json_array = response.getJSONArray("list");
				if (json_array!=null) {
					for (int i = 0; i < json_array.length(); i++) {
						JSONObject json_object = json_array.getJSONObject(i);
						String rocalId = json_object.optString("rocalid", "");
						String name = json_object.optString("name", "");
						
						SignUser user = new SignUser();
						user.setName(name);
						user.setRocalid(rocalId);
						userList.add(user);
					}
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<SignUser> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<SignUser> userList) {
		this.userList = userList;
	}
	
}
