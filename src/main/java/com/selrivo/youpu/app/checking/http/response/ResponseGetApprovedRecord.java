/*
 * Parses a page of approved attendance records. It sets flag and message, then reads maxsize and
 * the optional "list" array. Each element becomes one SignUser with date, gap, reason code and
 * name, step, cstate, cause, passind and reason. Every field is read with an opt method, so a
 * missing key yields "" or 0 instead of ending the parse.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetApprovedRecord extends Data{
	private static final long serialVersionUID = 1L;
	/**
	 * Total size reported by the server. It stays 0 when "response" is absent or has no maxsize.
	 */
	private int maxsize;
	private ArrayList<SignUser> signUsers = new ArrayList<SignUser>();
	public ResponseGetApprovedRecord(JSONObject obj){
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
				JSONObject error = json.optJSONObject("error");
				if (error != null) {
					setResMessage(error.optString("errormsg"));
				}
			}
			//response
			JSONObject response = json.optJSONObject("response");
			if (response!= null) {
				maxsize = response.optInt("maxsize", 0);
				JSONArray list = response.optJSONArray("list");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						// A non-object element throws JSONException. This stops the loop, keeping
						// the records already added.
						JSONObject object = list.getJSONObject(i);
						SignUser signUser = new SignUser();
						// The date is read from the key "data", not "date".
						String data = object.optString("data", "");
						String gap = object.optString("gap", "");
						String reasonCode = object.optString("reasonCode", "");
						// The server key is spelled "resonName". Its value is stored as the check
						// name.
						String resonName = object.optString("resonName", "");
						int step = object.optInt("step", 0);
						String cstate = object.optString("cstate", "");
						String cause = object.optString("cause", "");
						String passind = object.optString("passind", "");
						String reason = object.optString("reason", "");
						signUser.setDate(data);
						signUser.setGap(gap);
						signUser.setReasonCode(reasonCode);
						signUser.setCheckName(resonName);
						// A missing or non-numeric step gives 0, which shows no approval state.
						signUser.setStep(step);
						signUser.setCstate(cstate);
						signUser.setCause(cause);
						signUser.setPassind(passind);
						signUser.setReason(reason);
						signUsers.add(signUser);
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
	public ArrayList<SignUser> getSignUsers() {
		return signUsers;
	}
	public void setSignUsers(ArrayList<SignUser> signUsers) {
		this.signUsers = signUsers;
	}
	
}
