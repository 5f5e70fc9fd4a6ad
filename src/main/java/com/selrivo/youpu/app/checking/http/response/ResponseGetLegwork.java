/*
 * Builds one OutCheckinBean from the "response" object of a server reply, after recording the
 * reply's flag and message. A non-zero flag swaps in error.errormsg as the message, but the
 * response object is still read. Callers get the bean through getBean. It is null when the reply
 * has no "response" object or cannot be parsed.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.OutCheckinBean;
import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetLegwork extends Data {

	private static final long serialVersionUID = 1L;
	private OutCheckinBean bean;

	public ResponseGetLegwork(JSONObject json) {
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
			// Every field is read with optString, which gives "" for a missing key. So no read
			// here throws, and a present response yields a bean with every setter called with
			// either the value or "".
			if(json_response !=null){
				bean = new OutCheckinBean();
				bean.setName(json_response.optString("name"));
				bean.setSubuid(json_response.optString("subuid"));
				bean.setTime(json_response.optString("time"));
				bean.setAddress(json_response.optString("address"));
				// Key lookups are case-sensitive: the coordinates come from "Longitude" and
				// "Latitude", while the other keys start in lower case.
				bean.setLongitude(json_response.optString("Longitude"));
				bean.setLatitude(json_response.optString("Latitude"));	
				
				bean.setSubject(json_response.optString("subject"));
				bean.setRemark(json_response.optString("remark"));
				bean.setAdjunct(json_response.optString("adjunct"));
				bean.setLegworkurl(json_response.optString("legworkurl"));
				
				bean.setPmpCustomer(json_response.optString("pmpCustomer"));
				bean.setPmpOrg(json_response.optString("pmpOrg"));
				
				bean.setGap(json_response.optString("gap"));
				bean.setCause(json_response.optString("cause"));
				bean.setSignInType(json_response.optString("signInType"));
				bean.setReason(json_response.optString("reason"));
				bean.setPassind(json_response.optString("passind"));
				bean.setPmpName(json_response.optString("pmpName"));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public OutCheckinBean getBean(){
		return bean;
	}

}
