/*
 * Builds the JSON body for the "UpdateDayPatch" service. getParam wraps a "serverid" object naming
 * the method and a "param" object holding the common fields, uid, date, gap and a "list" array.
 * The list has one object per interval, carrying sTime, eTime, reason and cause in list order.
 * setIntervals must be called before getParam: with intervals null, the size() call throws inside
 * the try and the method returns an empty string.
 */
package com.selrivo.youpu.app.checking.http.request;

import com.selrivo.youpu.app.checking.bean.AddCheckinIntervalBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUpdateDayPatch extends BaseRequest{

	private static final long serialVersionUID = 1L;
	private String uid;
	private String date = "";
	private String gap = "";
	private List<AddCheckinIntervalBean> intervals;
	private final String service = "UpdateDayPatch";

	@Override
	public String getParam() {
		String param = "";
		try {
			JSONObject serverid = new JSONObject();
			serverid.put("method", service);

			JSONObject paramobj = new JSONObject();
			// The random value comes from the inherited getRandom. port 1 and apiversion "63" are
			// sent unchanged with every call.
			paramobj.put("random", getRandom());
			paramobj.put("port", 1);
			paramobj.put("apiversion", "63");

			paramobj.put("uid", uid);
			paramobj.put("date", date);
			paramobj.put("gap", gap);
			JSONArray array = new JSONArray();
			AddCheckinIntervalBean interval = null;
			JSONObject objInterval = null;
			// Each interval becomes its own JSONObject. An empty list still sends "list" as an
			// empty array.
			for (int i = 0; i < intervals.size(); i++) {
				interval = intervals.get(i);
				objInterval = new JSONObject();
				objInterval.put("sTime", interval.sTime);
				objInterval.put("eTime", interval.eTime);
				objInterval.put("reason", interval.reason);
				objInterval.put("cause", interval.cause);
				array.put(objInterval);
			}
			paramobj.put("list", array);
			JSONObject obj = new JSONObject();
			obj.put("serverid", serverid);
			obj.put("param", paramobj);
			// The result has the form {"serverid":{"method":"UpdateDayPatch"},"param":{...}}. If
			// any put throws, param stays "" and that empty string is returned.
			param = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGap() {
		return gap;
	}

	public void setGap(String gap) {
		this.gap = gap;
	}

	public List<AddCheckinIntervalBean> getIntervals() {
		return intervals;
	}

	public void setIntervals(List<AddCheckinIntervalBean> intervals) {
		this.intervals = intervals;
	}
}
