/*
 * Builds the JSON body for the "UpdatePerRocal" approval call. It uses the same serverid/param
 * envelope as the other requests, with uid, month, an inverted isAll flag, a "list" of absentID
 * objects and the approval code. random is kept in this class's own field through the overridden
 * setRandom, and getParam reads that field. The finished string is logged at debug level before it
 * is returned.
 */
package com.selrivo.youpu.app.checking.http.request;

import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUpdatePerRocal extends BaseRequest{

	private static final long serialVersionUID = 1L;
	private String uid;
	private String month;	//审批的月份
	private boolean isAll;		//false 表示全部统一审批
	private Vector<String> absents;		//考勤异常id列表，可为空
	private int approval;		//审批结果
	
	private final String service = "UpdatePerRocal";
	/**
	 * Set only through the overridden setRandom. getParam sends this field, so it stays null in
	 * the request unless setRandom is called first.
	 */
	private String random;

	@Override
	public String getParam() {
		String param = "";
		try {
			JSONObject serverid = new JSONObject();
			serverid.put("method", service);

			JSONObject paramobj = new JSONObject();
			paramobj.put("random", random);
			paramobj.put("port", 1);
			paramobj.put("apiversion", "63");

			paramobj.put("uid", uid);
			paramobj.put("month", month);
			// The boolean is inverted on the wire. setAll(false) sends "isAll":1 and setAll(true)
			// sends "isAll":0.
			paramobj.put("isAll", !isAll?1:0);
			JSONArray array = new JSONArray();
			JSONObject objRocal = null;
			// A null absents vector is allowed and produces an empty "list" array. Each id is
			// wrapped as {"absentID": id}, in vector order.
			if (absents != null) {
				for (int i = 0; i < absents.size(); i++) {
					objRocal = new JSONObject();
					objRocal.put("absentID", absents.get(i));
					array.put(objRocal);
				}
			}
			paramobj.put("list", array);
			paramobj.put("approval", approval);
			JSONObject obj = new JSONObject();
			obj.put("serverid", serverid);
			obj.put("param", paramobj);
			param = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The log runs even when building failed, so it then shows an empty payload.
		Log.d("考勤审批","考勤审批提交："+param);
		return param;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	public Vector<String> getAbsents() {
		return absents;
	}

	public void setAbsents(Vector<String> absents) {
		this.absents = absents;
	}

	public int getApproval() {
		return approval;
	}

	public void setApproval(int approval) {
		this.approval = approval;
	}

	@Override
	public void setRandom(String random) {
		this.random = random;
	}
	
	
}
