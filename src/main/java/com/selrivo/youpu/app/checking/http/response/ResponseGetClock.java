/*
 * Parses a month of clock-in records into CheckBean objects. It sets flag and message, then reads
 * maxsize, the month label and the gap range, which is split into start and end dates. Each list
 * item becomes a bean with id, uid, time, status, reason and instruct. The month and day numbers
 * are cut out of the time string.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.CheckBean;
import com.selrivo.youpu.app.checking.http.Data;
import com.galnovex.chaoke.base.esn.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetClock extends Data{
	private static final long serialVersionUID = 1L;
	private int maxSize;
	private ArrayList<CheckBean> checkList = new ArrayList<CheckBean>();
	private String yearMonth;
	private String startDate;
	private String endDate;
	public ResponseGetClock(JSONObject obj){
		super(obj);
		try {
			JSONObject o = new JSONObject(mMessage);
			// flag
			int flag = o.optInt("flag", -1);
			// message
			String msg = o.optString("message", "");
			setFlag(flag);
			setResMessage(msg);
			if (flag !=0) {
				JSONObject object = o.optJSONObject("error");
				if (object != null) {
					setResMessage(object.optString("errormsg"));
				}
			}
			
			//response
			JSONObject responseObj = o.optJSONObject("response");
			if (responseObj!= null) {
				maxSize = responseObj.optInt("maxsize", 0);
				yearMonth = responseObj.optString("month");
				String gap = responseObj.optString("gap");
				// gap must hold the "至" separator. "A至B" gives startDate "A" and endDate "B", but
				// a gap without it has no element at index 1.
				if (!StringUtils.isNullOrEmpty(gap)) {
					startDate = gap.split("至")[0];
					endDate = gap.split("至")[1];
				}
				// The list is required: a missing "list" throws JSONException, leaving checkList
				// empty after maxSize and the dates are set.
				JSONArray array = responseObj.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String uid = jsonObject.optString("uid", "");
						String checkinID = jsonObject.optString("checkinID", "");
						String time = jsonObject.optString("time", "");
						String status = jsonObject.optString("status", "");
						String reason = jsonObject.optString("reason", "");
						//补签结果
						String instruct = jsonObject.optString("instruct", "");
						CheckBean checkBean = new CheckBean();
						checkBean.setCheckingId(checkinID);
						checkBean.setUid(uid);
						checkBean.setCheckTime(time);
						checkBean.setCheckStatus(status);
						checkBean.setCheckReason(reason);
						checkBean.setCheckResult(instruct);
						// time must follow the form yyyy-MM-dd. substring(5,7) takes "MM", and
						// Integer.valueOf strips a leading zero, so "05" becomes 5. An empty or
						// shorter time string makes substring throw.
						String month = time.substring(5, 7);
						if (!StringUtils.isNullOrEmpty(month)) {
							checkBean.setMonth(Integer.valueOf(month));
						}
						// substring(8) takes everything after the second dash. The day number
						// parses only if time ends at the day, as in yyyy-MM-dd.
						String date = time.substring(8);
						if (!StringUtils.isNullOrEmpty(date)) {
							checkBean.setDate(Integer.valueOf(date));
						}
						checkList.add(checkBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public ArrayList<CheckBean> getCheckList() {
		return checkList;
	}
	public void setCheckList(ArrayList<CheckBean> checkList) {
		this.checkList = checkList;
	}
	public String getYearMonth() {
		return yearMonth;
	}
	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
