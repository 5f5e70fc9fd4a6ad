/*
 * Parses one day's attendance reply into a MyAttendanceBean whose sign list merges two server
 * arrays. Flag and message are recorded first, with error.errormsg replacing the message when the
 * flag is non-zero. Under "response", uid, today, type, timeBucket, "fillAttendanceList" and
 * "signInList" are all required. getString, getInt and getJSONArray throw when a key is missing,
 * which ends parsing in the catch.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.MyAttendanceBean;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetMyAttendance extends Data {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the bean returned by getMyAttendanceBean; it is null unless the whole response object
	 * parsed.
	 */
	private MyAttendanceBean myAttendanceBean;

	public ResponseGetMyAttendance(JSONObject json) {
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

			JSONObject json_response = jsonObject.optJSONObject("response");
			if (json_response != null) {
				String uid = json_response.getString("uid");
				String today = json_response.getString("today");
				// type is read as a number and kept as text, so 1 becomes "1".
				String type = json_response.getInt("type") + "";
				String timeBucket = json_response.getString("timeBucket");

				// The bean is kept in the field only after both arrays are read. A missing array
				// then leaves the bean null and the flag at -1.
				MyAttendanceBean myAttendanceBean = new MyAttendanceBean();
				myAttendanceBean.setUid(uid);
				myAttendanceBean.setToday(today);
				myAttendanceBean.setType(type);
				myAttendanceBean.setTimeBucket(timeBucket);

				// Fill entries are added before sign-in entries, so the list holds all fill
				// records first and then all sign-ins, each group in server order.
				List<MyAttendanceBean.SignData> signList = new ArrayList<MyAttendanceBean.SignData>();
				JSONArray json_FillAttendanceList_array = json_response
						.getJSONArray("fillAttendanceList");
				JSONArray json_signInList_array = null;
				if (json_FillAttendanceList_array != null
						&& json_FillAttendanceList_array.length() > 0) {
					for (int i = 0; i < json_FillAttendanceList_array.length(); i++) {
						JSONObject json_LvItem = json_FillAttendanceList_array
								.getJSONObject(i);

						String passind = json_LvItem.getString("passind");
						String gap = json_LvItem.getString("gap");
						String reason = json_LvItem.getString("reason");
						String cause = json_LvItem.getString("cause");
						String step = json_LvItem.getString("step");

						MyAttendanceBean.SignData signData = new MyAttendanceBean.SignData();
						signData.setPassind(passind);
						signData.setGap(gap);
						signData.setReason(reason);
						signData.setCause(cause);
						signData.setStep(step);
						// dataType 2 marks an entry built from fillAttendanceList (passind, gap,
						// reason, cause, step); its sign-in fields stay unset.
						signData.setDataType(2);
						signList.add(signData);
					}
				}

				json_signInList_array = json_response.getJSONArray("signInList");
				if (json_signInList_array != null
						&& json_signInList_array.length() > 0) {
					for (int i = 0; i < json_signInList_array.length(); i++) {
						JSONObject json_LvItem = json_signInList_array
								.getJSONObject(i);

						String ID = json_LvItem.getString("ID");
						String Time = json_LvItem.getString("Time");
						String Type = json_LvItem.getString("Type");
						String address = json_LvItem.getString("address");

						MyAttendanceBean.SignData signData = new MyAttendanceBean.SignData();
						signData.setID(ID);
						signData.setTime(Time);
						signData.setType(Type);
						signData.setAddress(address);
						// dataType 1 marks an entry built from signInList (ID, Time, Type,
						// address), so the two kinds in the mixed list can be told apart by this
						// value.
						signData.setDataType(1);
						signList.add(signData);
					}
				}
				myAttendanceBean.setSignList(signList);
				// The local bean shadows the field, so the explicit this. is what stores it.
				this.myAttendanceBean = myAttendanceBean;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// -1 overrides the server's flag, so callers checking the flag see that parsing
			// failed.
			this.setFlag(-1);
		}

	}

	public MyAttendanceBean getMyAttendanceBean() {
		return myAttendanceBean;
	}

}
