/*
 * Parses the pending-approval crew list into SignUser objects. It sets flag and message, then
 * reads month and walks "crew". Each entry becomes a user with rocalid, name and optional check
 * details. The check count is read as an int that defaults to 0.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetApprovalPendingList extends Data{
	private static final long serialVersionUID = 1L;
	private String month;
	/**
	 * Starts empty, so a failed or empty reply leaves getSignList returning an empty list.
	 */
	private ArrayList<SignUser> signList = new ArrayList<SignUser>();
	public ResponseGetApprovalPendingList(JSONObject obj){
		super(obj);
		try {
			JSONObject json = new JSONObject(mMessage);
			// flag
			int flag = json.optInt("flag", 0);
			// message
			String msg = json.optString("message", "");
			setFlag(flag);
			setResMessage(msg);
			if (flag !=0) {
				JSONObject object = json.optJSONObject("error");
				if (object != null) {
					setResMessage(object.optString("errormsg"));
				}
			}
			//response
			JSONObject response = json.optJSONObject("response");
			if (response!= null) {
				month = response.optString("month", "");
				// getJSONArray throws when "crew" is missing or not an array. month is already set
				// by then, and signList stays empty.
				JSONArray crew = response.getJSONArray("crew");
				if (crew != null) {
					for (int i = 0; i < crew.length(); i++) {
						JSONObject object = crew.getJSONObject(i);
						SignUser user = new SignUser();
						String rocalid = object.optString("rocalid", "");
						String name = object.optString("name", "");
						// A crew entry without a "check" object keeps its default check
						// fields.
						JSONObject check = object.optJSONObject("check");
						if (check != null) {
							String checkname = check.optString("name", "");
							// A missing or non-numeric count gives 0, unlike the string count used
							// by ResponseGetApprovPendding.
							int count = check.optInt("count", 0);
							user.setCheckName(checkname);
							user.setUnCheckCount(count);
						}
						// rocalid and name are set after the check fields, and each defaults to ""
						// when absent.
						user.setRocalid(rocalid);
						user.setName(name);
						signList.add(user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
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
