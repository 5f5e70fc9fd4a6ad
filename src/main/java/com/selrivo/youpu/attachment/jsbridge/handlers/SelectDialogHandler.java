/*
 * Shows a selection dialog for the page and returns the picked value and key. handle reads values,
 * checkvalue, keys and checkkey from "parameters". showSelectDialog builds a SelectDialog wired to
 * the shared click listener. The listener answers the page only on the OK button, with the
 * dialog's checked value and key. Cancel just dismisses the dialog, so the page gets no reply.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.dialog.SelectDialog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelectDialogHandler extends JsBridgeHandler {

	/**
	 * Replaced on each request; the listener reads this field, so a click always acts on the most
	 * recently shown dialog.
	 */
	private SelectDialog dialog;

	/**
	 * One listener instance serves every dialog this handler creates.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View view) {
			
			Map<String, String> data = new HashMap<String, String>();
			// Clicks on any other view id match no case and do nothing.
			switch (view.getId()) {
			case R.id.tv_select_cancel:
				dialog.dismissDialog();
				break;
			case R.id.tv_select_ok://确定              
				// The values are read after dismissDialog, so the dialog must still hold them once
				// dismissed.
				dialog.dismissDialog();
				data.put("value", dialog.getCheckValues());
				data.put("key", dialog.getmCheckey());
				Jmodel jmodel = new Jmodel();
				jmodel.setData(data);
				callback.callback(GsonUtils.toJson(jmodel));
				break;
			}

		}
	};

	public SelectDialogHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		String values = parameterJson.optString("values");//待选的值
		String checkvalue = parameterJson.optString("checkvalue");
		String keys = parameterJson.optString("keys");//待选的key 
		String checkkey = parameterJson.optString("checkkey");
		showSelectDialog(activity,values,checkvalue,keys,checkkey);
	}

	private void showSelectDialog(WebBrowserFragment activity,String values,String checkvalue,String keys,String checkkey) {
		
		dialog = new SelectDialog(activity.getActivity(), clickListener, values, checkvalue,keys, checkkey);
		dialog.showDialog();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}


	@Override
	public void execute2() {

	}

}
