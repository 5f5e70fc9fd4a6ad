/*
 * Reads the pending check-in approvals for one month into a list of ApprovlePenddingBean. It
 * copies flag and message, with errormsg replacing message on a nonzero flag. It then takes
 * "month" and walks the optional "crew" array, creating one bean per entry with rocalid, name and,
 * if present, the check count and name. Missing string fields become empty strings through
 * optString.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.ApprovlePenddingBean;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤审批的pending签到
 */
public class ResponseGetApprovPendding extends Data{
	private static final long serialVersionUID = 1L;
	private String month;
	/**
	 * Created empty up front, so the getter never returns null unless setAppBeanList passes null.
	 */
	private ArrayList<ApprovlePenddingBean> appBeanList = new ArrayList<ApprovlePenddingBean>();
	public ResponseGetApprovPendding(JSONObject obj){
		super(obj);
		try {
			JSONObject o = new JSONObject(mMessage);
			// flag
			int flag = o.optInt("flag", 0);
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
				month = responseObj.optString("month");
				JSONArray array = responseObj.optJSONArray("crew");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws if an element is not an object. Parsing stops
						// there, and only the beans added before that point stay in the list.
						JSONObject jsonObject = array.getJSONObject(i);
						ApprovlePenddingBean appBean = new ApprovlePenddingBean();
						String rocalid = jsonObject.optString("rocalid");
						appBean.setRocalid(rocalid);
						String name = jsonObject.optString("name");
						appBean.setName(name);
						// optJSONObject returns null when an entry lacks "check"; the entry is
						// still added without check details.
						JSONObject check = jsonObject.optJSONObject("check");
						if (check != null) {
							// The count is kept as a String here, so "" is stored when it is
							// absent.
							String count = check.optString("count");
							String checkname = check.optString("name");
							appBean.setCheckCount(count);
							appBean.setCheckName(checkname);
						}
						appBeanList.add(appBean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public ArrayList<ApprovlePenddingBean> getAppBeanList() {
		return appBeanList;
	}
	public void setAppBeanList(ArrayList<ApprovlePenddingBean> appBeanList) {
		this.appBeanList = appBeanList;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	
}
