/*
 * Parses a reply listing crew members for a month into SignUser entries carrying rocalid and name,
 * plus the name and count of a "check" object when one is present. Flag and message are recorded
 * first, with error.errormsg replacing the message on a non-zero flag. The crew is still read
 * either way, and a JSONException keeps the members added so far.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetRocalList extends Data {

	private static final long serialVersionUID = 1L;

	private ArrayList<SignUser> signList;
	/**
	 * Null when the reply lacks "response", and "" when only the key is missing; setMonth can
	 * overwrite it.
	 */
	private String month;

	public ResponseGetRocalList(JSONObject json) {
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

			JSONObject response = jsonObject.optJSONObject("response");
			if (response != null) {
				month = response.optString("month", "");
				// getJSONArray throws on a missing "crew", and the catch leaves the list empty.
				JSONArray json_array = response.getJSONArray("crew");
				if (json_array != null) {
					for (int i = 0; i < json_array.length(); i++) {
						JSONObject json_object = json_array.getJSONObject(i);
						SignUser user = new SignUser();
						// A missing rocalid or name becomes "".
						String rocalId = json_object.optString("rocalid", "");
						String name = json_object.optString("name", "");

						// A member without a "check" object keeps its default check fields.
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

	/**
	 * Returns the filled list itself; setSignList replaces it.
	 */
	public ArrayList<SignUser> getSignList() {
		return signList;
	}

	public void setSignList(ArrayList<SignUser> signList) {
		this.signList = signList;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
