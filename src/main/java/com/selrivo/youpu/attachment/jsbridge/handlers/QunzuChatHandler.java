/*
 * Opens a group chat for a page request and sends no answer back. handle reads "sceneid", "qzid"
 * and "itemid" from "parameters" and joins them into one chat id.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class QunzuChatHandler extends JsBridgeHandler {
	public QunzuChatHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		String sceneId = parameterJson.optString("sceneid");
		String qzId = parameterJson.optString("qzid");
		String itemId = parameterJson.optString("itemid");
		// The id has the form sgroup_<qzid>_<sceneid>_<itemid>: qzid 12, sceneid 3 and itemid 45
		// give "sgroup_12_3_45". A missing key becomes an empty part, as in "sgroup_12__45".
		ContactsClickListenerUtil.goQunzuChat(activity.getActivity(),"sgroup_"+qzId+"_"+sceneId+"_"+itemId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void execute2() {

	}
}
