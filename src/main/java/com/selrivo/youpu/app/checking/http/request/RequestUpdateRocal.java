/*
 * Builds the JSON body for the "UpdateRocal" approval call. getParam packs uid, month, an inverted
 * isAll flag, a "list" of {"rocalid": id} objects and the approval code into the same
 * serverid/param envelope. Both getRandom and setRandom are overridden to use this class's own
 * random field, so the value set is the value sent. If JSON building throws, getParam returns an
 * empty string.
 */
package com.selrivo.youpu.app.checking.http.request;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUpdateRocal extends BaseRequest{

	private static final long serialVersionUID = 1L;
	private String uid;
	private String month;	//审批的月份
	private boolean isAll;		//false 表示全部统一审批
	private Vector<String> rocalids;		//考勤员工id列表，可为空
	private int approval;		//审批结果
	
	private final String service = "UpdateRocal";
	/**
	 * Read by getParam and by the overridden getRandom. It is null until setRandom is called.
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
			// The flag is sent inverted: isAll false becomes 1 and true becomes 0.
			paramobj.put("isAll", !isAll?1:0);
			JSONArray array = new JSONArray();
			JSONObject objRocal = null;
			// A null rocalids vector is allowed and yields an empty "list" array rather than an
			// error.
			if (rocalids != null) {
				for (int i = 0; i < rocalids.size(); i++) {
					objRocal = new JSONObject();
					objRocal.put("rocalid", rocalids.get(i));
					array.put(objRocal);
				}
			}
			paramobj.put("list", array);
			// approval is sent as a raw int. It defaults to 0 if setApproval was never called.
			paramobj.put("approval", approval);
			JSONObject obj = new JSONObject();
			obj.put("serverid", serverid);
			obj.put("param", paramobj);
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

	public boolean isAll() {
		return isAll;
	}

	public void setAll(boolean isAll) {
		this.isAll = isAll;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getApproval() {
		return approval;
	}

	public void setApproval(int approval) {
		this.approval = approval;
	}

	public Vector<String> getRocalids() {
		return rocalids;
	}

	public void setRocalids(Vector<String> rocalids) {
		this.rocalids = rocalids;
	}

	public String getService() {
		return service;
	}

	@Override
	public String getRandom() {
		return random;
	}

	@Override
	public void setRandom(String random) {
		this.random = random;
	}
	
	
}
