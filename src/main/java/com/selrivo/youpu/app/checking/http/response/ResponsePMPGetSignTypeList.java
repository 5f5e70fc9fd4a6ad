/*
 * Parses a reply into PmpSignType code and name pairs taken from response.signTypeList. Unlike the
 * other parsers, the response is read only when the flag is 0. A non-zero flag just swaps in
 * error.errormsg as the message and leaves the list empty.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.PmpSignType;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsePMPGetSignTypeList extends Data{
	private static final long serialVersionUID = 1L;
	private ArrayList<PmpSignType> signTypesList ;

	public ResponsePMPGetSignTypeList(JSONObject json) {
		super(json);
		signTypesList = new ArrayList<PmpSignType>();
		try {
			JSONObject jsonObject = new JSONObject(mMessage);
			int flag = jsonObject.optInt("flag",0);
			String msg = jsonObject.optString("message","");
			
			this.setFlag(flag);
			this.setResMessage(msg);
			
			if (flag!=0) {//返回错误
				JSONObject errorMsg = jsonObject.optJSONObject("error");
				if (errorMsg!=null) {
					this.setResMessage(errorMsg.optString("errormsg"));
				}
			}else {
				JSONObject response = jsonObject.optJSONObject("response");
				// A missing response object or array leaves the empty list created at the start of
				// the constructor.
				JSONArray signArray = response == null ? null : response.optJSONArray("signTypeList");
				if (signArray!=null) {
					signTypesList = new ArrayList<PmpSignType>();
					for (int j = 0; j < signArray.length(); j++) {
						JSONObject signType_obj = signArray.getJSONObject(j);
						// A missing info_code or info_name becomes "".
						String info_code = signType_obj.optString("info_code");
						String info_name = signType_obj.optString("info_name");
						
						PmpSignType pmpSignType = new PmpSignType();
						pmpSignType.setCode(info_code);
						pmpSignType.setName(info_name);
						signTypesList.add(pmpSignType);
					}
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Never null, since the list is set before any parsing and never set to null.
	 */
	public ArrayList<PmpSignType> getSignTypesList() {
		return signTypesList;
	}
}
