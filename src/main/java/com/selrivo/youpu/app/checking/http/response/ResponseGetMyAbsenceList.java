/*
 * Turns a monthly reply into a list of SignUser entries plus the month, after recording flag and
 * message (error.errormsg replaces the message when the flag is non-zero). month starts as "" and
 * the list as empty, so neither getter returns null even when parsing fails. Any JSONException
 * ends parsing at that point: entries added before it stay in the list, and later ones are
 * dropped.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignUser;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetMyAbsenceList extends Data {

	private static final long serialVersionUID = 1L;
	private List<SignUser> absenceList;
	private String month;

	public ResponseGetMyAbsenceList(JSONObject MessageData) {
		super(MessageData);
		month = "";
		absenceList = new ArrayList<SignUser>();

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
				// getString throws when "month" is missing, which leaves month as "" and the list
				// empty.
				month = json_response.getString("month");
				JSONArray json_list_array = json_response.getJSONArray("list");
				JSONArray json_profiles_array = null;
				
				for (int i = 0; i < json_list_array.length(); i++) {
					JSONObject json_LvItem = json_list_array.getJSONObject(i);

					// All four keys are required; a missing one throws and stops the loop, with
					// this item left out.
					String status = json_LvItem.getString("status");
					String date = json_LvItem.getString("date");
					String gap = json_LvItem.getString("gap");
					String isRecord = json_LvItem.getString("isRecord");
					
					SignUser signUser = new SignUser();
					// status arrives as text and is stored as an int, so "2" becomes 2.
					signUser.setStatus(Integer.parseInt(status));
					signUser.setDate(date);
					signUser.setGap(gap);
					signUser.setIsRecord(isRecord);
					
					// Only entries with isRecord "1" must carry a "profiles" array; other entries
					// keep SignUser's default profile fields.
					if (isRecord.equals("1")) {
						json_profiles_array = json_LvItem
								.getJSONArray("profiles");

						if (json_profiles_array != null
								&& json_profiles_array.length() > 0) {
							// the last profile entry is used
							JSONObject profiles = json_profiles_array
									.getJSONObject(json_profiles_array.length()-1);

							String passind = profiles.getString("passind");
							String reason = profiles.getString("reason");
							String step = profiles.getString("step");

							signUser.setPassind(passind);
							signUser.setStep(Integer.parseInt(step));
							signUser.setReason(reason);

						}
					}
					absenceList.add(signUser);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMonth() {
		return month;
	}

	public List<SignUser> getAbsenceList() {
		return absenceList;
	}
	
}
