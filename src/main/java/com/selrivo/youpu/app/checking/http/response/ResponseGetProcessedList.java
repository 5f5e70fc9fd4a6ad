/*
 * Parses a reply listing crew members for a month into SignUser entries with rocalid and name,
 * plus a check name and count when a "check" object is given. Flag and message are recorded first,
 * with error.errormsg replacing the message on a non-zero flag. A JSONException stops the loop and
 * keeps the members already added.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetProcessedList extends Data{
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the reply has no "response" object, and "" when only the key is missing.
	 */
	private String month;	//考勤月份
	
	private List<SignUser> signList;
	
	/**
	 * The constructor never sets this, so it stays 0 unless setMaxsize is called.
	 */
	private int maxsize;



	public ResponseGetProcessedList(JSONObject json) {
		super(json);
		signList = new ArrayList<SignUser>();
		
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
			
			JSONObject json_response = jsonObject.optJSONObject("response");
			if (json_response != null) {
				month = json_response.optString("month", "");
				// getJSONArray throws when "crew" is missing, which leaves the list empty.
				JSONArray json_array = json_response.getJSONArray("crew");
				if (json_array != null) {
					for (int i = 0; i < json_array.length(); i++) {
						JSONObject json_object = json_array.getJSONObject(i);
						SignUser user = new SignUser();
						String rocalId = json_object.optString("rocalid", "");
						String name = json_object.optString("name", "");
						
						// A crew member without a "check" object keeps its default check fields.
						JSONObject json_check = json_object.optJSONObject("check");
						if (json_check != null) {
							String checkName = json_check.optString("name", "");
							// A count that is missing or not numeric becomes 0.
							int unCheckCount = json_check.optInt("count", 0);
							
							user.setCheckName(checkName);
							user.setUnCheckCount(unCheckCount);
						}
						user.setRocalid(rocalId);
						user.setName(name);
						signList.add(user);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMaxsize() {
		return maxsize;
	}

	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}
	
	/**
	 * Returns the list filled by the constructor itself, not a copy.
	 */
	public List<SignUser> getUserList() {
		return signList;
	}
	

}
