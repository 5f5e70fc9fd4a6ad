/*
 * Opens the schedule detail screen for the scheduleId and member_id in the page's parameters,
 * without replying to the page.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.schedule2.NewScheduleDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import org.json.JSONObject;

/**
 * 日程详情的处理器
 */
public class ScheduleDetailHandler extends JsBridgeHandler {
	
	
	public ScheduleDetailHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment host, JSONObject json) {
		JSONObject jsonObject = json.optJSONObject("parameters");

		if (jsonObject != null) {
			// member_id defaults to the signed-in user's id, e.g. {"scheduleId": 12} opens
			// schedule 12 for the current user; a missing scheduleId gives 0, and null parameters
			// open nothing.
			int memberId = jsonObject.optInt("member_id", UserInfoManager.getInstance().getMuserId());
			int scheduleId = jsonObject.optInt("scheduleId");
			NewScheduleDetailActivity.start(host.getActivity(), scheduleId, memberId, 2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void execute2() {

	}
}
