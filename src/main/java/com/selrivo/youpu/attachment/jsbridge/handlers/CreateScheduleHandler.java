/*
 * Opens the schedule-creation screen from the page's hosting activity when the web page asks for
 * it. The request parameters are ignored, and no reply goes back through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.schedule2.NewCreateScheduleActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class CreateScheduleHandler extends JsBridgeHandler {

	public CreateScheduleHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void execute2() {
		
	}

	@Override
	public void handle(WebBrowserFragment page, JSONObject param) {
		Intent scheduleIntent = new Intent(page.getActivity(), NewCreateScheduleActivity.class);
		// A plain startActivity is used rather than a for-result call, so no result comes back to
		// this handler.
		page.getActivity().startActivity(scheduleIntent);
	}

}
