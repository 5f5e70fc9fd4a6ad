/*
 * Opens the feed operation screen for a web page request, passing the raw "parameters" value as
 * the "group_info" extra with KEY_VIEW_MODE set to 1. No reply is sent through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class FeedOperateHandler extends JsBridgeHandler {

	public FeedOperateHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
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
		// optString returns a nested JSON object in its string form, so the activity receives
		// serialized JSON; a missing key gives an empty string.
		String info=param.optString("parameters");
		Intent intent = new Intent(page.getActivity(), FeedOperateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_VIEW_MODE",1);
		bundle.putString("group_info", info);
		intent.putExtras(bundle);
		page.startActivity(intent);
	}

}
