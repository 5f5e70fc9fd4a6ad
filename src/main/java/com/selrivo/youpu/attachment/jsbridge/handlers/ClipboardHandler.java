/*
 * Copies a text string sent by the web page into the system clipboard, shows a short confirmation
 * dialog, and replies to the page through the bridge callback with an empty Jmodel serialized to
 * JSON.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class ClipboardHandler extends JsBridgeHandler {

	public ClipboardHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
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
		// The text comes from the "content" field of the nested "parameters" object; optString
		// gives an empty string when the field is missing.
		JSONObject paramJson=param.optJSONObject("parameters");
		String content=paramJson.optString("content");
		
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){  
			//得到剪贴板管理器  
			ClipboardManager cmb = (ClipboardManager)page.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
			// This replaces the current primary clip. Below Honeycomb the whole branch is skipped,
			// so nothing is copied and no reply is sent.
			cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));
			((MFragmentActivity)page.getActivity()).showCustomDialog("复制成功", 1000L);
			Jmodel jmodel=new Jmodel();
			callback.callback(GsonUtils.toJson(jmodel));
		}  
	}

}
