/*
 * Opens the task editor for task types 35 and 180, then notifies the web page when the editor
 * returns. handle stores the page in a field that onActivityResult reads later, so handle must run
 * before any result arrives.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.selrivo.youpu.app.task.TaskEditActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.WebBrowserFragment.JsBridgeClient;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.vo.h5.NavMenu;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class TaskEditHandler extends JsBridgeHandler {

	private WebBrowserFragment page;
	public TaskEditHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NavMenu navMenu = page.getNavMenu();
		JsBridgeClient jsBrige=page.getJsBridge();
		// 23 is the request code used in handle, and the result code itself is not examined. If
		// the page's nav menu has a first value with a non-empty key, that key is called as a
		// JavaScript handler; otherwise the original callback receives an empty Jmodel.
		if(requestCode == 23){
			if (navMenu!=null&&navMenu.getValues()!=null&&navMenu.getValues().get(0)!=null&&!TextUtils.isEmpty(navMenu.getValues().get(0).getKey())) {
				if (jsBrige!=null) {
					jsBrige.callHandler(navMenu.getValues().get(0).getKey(), null, new WVJBWebViewClient.WVJBResponseCallback() {
						
						@Override
						public void callback(Object data) {
							
						}
					});
				}
			}else{
			    Jmodel jmodel = new Jmodel();
				if(null != callback)
					callback.callback(GsonUtils.toJson(jmodel));
			}
		}
	}

	@Override
	public void handle(WebBrowserFragment page, JSONObject param) {

		this.page = page;
		
		JSONObject paramJson=param.optJSONObject("parameters");
		String id = paramJson.optString("id");
		int type = paramJson.optInt("type");
		// A missing type_id reads as 0.
		int typeId = paramJson.optInt("type_id");
		
		// Any other type starts nothing and sends no reply.
		switch (type) {
		case 35:
		case 180: {
			
			Intent intent = new Intent(page.getActivity(), TaskEditActivity.class);
			// id不为空时传入任务id
			if (!TextUtils.isEmpty(id))
				intent.putExtra("task_id", id);

			intent.putExtra("type_id", typeId);
			intent.putExtra("extra_type", type);
			page.startActivityForResult(intent,23);
		}
			break;
			
		default:
			break;
		}

		
	}

	@Override
	public void execute2() {
		
	}

}
