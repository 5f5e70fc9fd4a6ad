/*
 * Turns an absence-detail reply into one AddDetailInfo. It sets flag and message first, with
 * errormsg replacing message on a nonzero flag. When "response" exists, it copies date, sdate,
 * gap, reason and cause, then builds an applicant ListItem and an approver ListItem from
 * "applyInfo" and "approvalInfo". Every one of these fields is required: they are read with
 * getString or getJSONObject.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.AddDetailInfo;
import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGetAbsenceDetails extends Data {

	private static final long serialVersionUID = 1L;
//sdate	考勤异常的日期
//date	需要补签到的日期
//gap	区间时间段
//reason	补签原因
//cause	补签原因详述
//applyInfo	申请信息
//approvalInfo	审批信息
	
	private AddDetailInfo info;
	
	public ResponseGetAbsenceDetails(JSONObject obj){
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
			// info is assigned before any field is read. If a later key is missing, the
			// JSONException stops parsing and getInfo returns a partly filled object. Without
			// "response", getInfo returns null.
			if (responseObj!= null) {
				info = new AddDetailInfo();
				String date = responseObj.getString("date");
				String sdate = responseObj.getString("sdate");
				String gap = responseObj.getString("gap");
				String reason = responseObj.getString("reason");
				String cause = responseObj.getString("cause");
				info.setDate(date);
				info.setGap(gap);
				info.setReason(reason);
				info.setCause(cause);
				info.setSdate(sdate);
				
				//applyInfo
				JSONObject applyInfo = responseObj.getJSONObject("applyInfo");
				String applypsncode = applyInfo.getString("psncode");
				String psnname = applyInfo.getString("psnname");
				String image = applyInfo.getString("image");
				String time = applyInfo.getString("time");
				AddDetailInfo.ListItem item = new AddDetailInfo.ListItem();
				item.setPsncode(applypsncode);
				item.setPsnname(psnname);
				item.setImage(image);
				item.setTime(time);
				info.setApplyInfo(item);

				//approvalInfo
				JSONObject approvalInfo = responseObj.getJSONObject("approvalInfo");
				String psncode = approvalInfo.getString("psncode");
				String psnname2 = approvalInfo.getString("psnname");
				String image2 = approvalInfo.getString("image");
				String time2 = approvalInfo.getString("time");
				// status is required here. A missing value aborts before setApproveInfo, so the
				// approver item is never attached.
				String status = approvalInfo.getString("status");
				AddDetailInfo.ListItem item2 = new AddDetailInfo.ListItem();
				item2.setPsncode(psncode);
				item2.setPsnname(psnname2);
				item2.setImage(image2);
				item2.setTime(time2);
				item2.setStatus(status);
				info.setApproveInfo(item2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public AddDetailInfo getInfo() {
		return info;
	}
}
