/*
 * Parses an attendance-detail reply into a CheckinDetaiBean. It sets flag and message, then reads
 * the required date, gap and status strings and the "profiles" array. The array is converted to a
 * list of Profile objects with Gson and attached to the bean. leaderuid and name are not assigned
 * by this constructor, so their getters return null.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.app.checking.bean.CheckinDetaiBean;
import com.selrivo.youpu.app.checking.http.Data;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetAttendanceDetails extends Data {
	private static final long serialVersionUID = 1L;
	private String leaderuid;
	private String name;
	private CheckinDetaiBean detaiBean;
	private List<CheckinDetaiBean.Profile> profiles;

	public ResponseGetAttendanceDetails(JSONObject mServerObject) {
		super(mServerObject);
		try {
			JSONObject mJsonObject = new JSONObject(mMessage);
			// flag
			int flag = mJsonObject.optInt("flag", 0);
			// message
			String msg = mJsonObject.optString("message", "");
			setFlag(flag);
			setResMessage(msg);

			if (flag != 0) {
				JSONObject errObject = mJsonObject.optJSONObject("error");
				if (errObject != null) {
					setResMessage(errObject.optString("errormsg"));
				}
			}

			JSONObject response = mJsonObject.optJSONObject("response");
			if (response != null) {
				// These getters throw when a key is missing. detaiBean then stays null, because it
				// is only created after all reads succeed.
				String date = response.getString("date");
				String gap = response.getString("gap");
				String status = response.getString("status");
				JSONArray array = response.getJSONArray("profiles");
				// The anonymous TypeToken subclass captures List<Profile> as a generic Type, so
				// Gson builds Profile elements instead of untyped maps. The JSONArray is
				// serialized back to text because Gson parses from a string here.
				Type type = new TypeToken<List<CheckinDetaiBean.Profile>>() {}.getType();
				Gson gson = new Gson();
                profiles = gson.fromJson(array.toString(), type);
				detaiBean = new CheckinDetaiBean();
				detaiBean.setDate(date);
				detaiBean.setGap(gap);
				detaiBean.setStatus(status);
				detaiBean.setProfiles(profiles);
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

	public CheckinDetaiBean getDetaiBean() {
		return detaiBean;
	}

}
