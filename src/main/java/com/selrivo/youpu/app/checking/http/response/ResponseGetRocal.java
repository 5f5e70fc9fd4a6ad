/*
 * Parses a paged reply into one SignUser per date. Each row carries status, absence and activity
 * ids and an out flag, plus gap, cause, step, passind and reason from its first profile entry.
 * Flag and message are recorded first, with error.errormsg replacing the message on a non-zero
 * flag. Nearly every read uses an opt method with a default, so missing keys give defaults instead
 * of exceptions; a JSONException still ends the loop and keeps the rows already added.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetRocal extends Data {
	private static final long serialVersionUID = 1L;
	private ArrayList<SignUser> signUsers;
	/**
	 * Set from response.maxsize; it is 0 when the key or the response object is missing, and
	 * setMaxsize can overwrite it.
	 */
	private int maxsize;
	
	
	public ResponseGetRocal(JSONObject json) {
		super(json);
		signUsers = new ArrayList<SignUser>();
		try {
			JSONObject jsonObject = new JSONObject(mMessage);
			int flag= jsonObject.optInt("flag",0);
			String msg = jsonObject.optString("message","");
			this.setFlag(flag);
			this.setResMessage(msg);
			if (flag!=0) {//返回错误
				JSONObject errorMsg = jsonObject.optJSONObject("error");
				if (errorMsg!=null) {
					this.setResMessage(errorMsg.optString("errormsg"));
				}
			}
			JSONObject response = jsonObject.optJSONObject("response");
			if (response!=null) {
				maxsize = response.optInt("maxsize", 0);
				
				// optJSONArray returns null for a missing "list", so the list simply stays empty
				// instead of throwing.
				JSONArray json_array = response.optJSONArray("list");
				JSONArray json_profile = null;
				if (json_array!=null) {
					for (int i = 0; i < json_array.length(); i++) {
						// getJSONObject throws if an element is not an object, which is one way
						// this loop can stop early.
						JSONObject json_item = json_array.getJSONObject(i);
						SignUser signUser = new SignUser();
						
						String date = json_item.optString("date", "");
						int statue = json_item.optInt("status", 0);
						String absentID = json_item.optString("absentID","");
						int isout = json_item.optInt("isout", 0);
						String actID = json_item.optString("actID","");
						
						signUser.setDate(date);
						signUser.setStatus(statue);
						signUser.setAbsentID(absentID);
						signUser.setIsout(isout);
						signUser.setActID(actID);
						
						// Like "list", each item's "profile" array is optional. A missing one
						// leaves the reason empty (the list shows it through a switch) and the
						// other profile fields unset for this item.
						json_profile = json_item.optJSONArray("profile");
						if (json_profile!=null && json_profile.length() > 0) {
							// Only the first profile is read; later entries are ignored.
							JSONObject profile = json_profile.getJSONObject(0);
							// A profile without "gap" gets the default string given here; other
							// missing keys become "" or 0.
							String gap = profile.optString("gap", "8:30-17:00");
							String cause = profile.optString("cause", "");
							String passind = profile.optString("passind", "");
							String reason = profile.optString("reason", "");
							int step = profile.optInt("step", 0);
							
							signUser.setGap(gap);
							signUser.setCause(cause);
							signUser.setStep(step);
							signUser.setPassind(passind);
							signUser.setReason(reason);
						} else {
							signUser.setReason("");
						}
						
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
