/*
 * Opens the task comment screen for the task id sent by the page, and tells the page when that
 * screen returns. handle puts "taskId" into the "task_id" extra and starts TaskCommentActivity
 * with request code 0x16. For that code, onActivityResult answers with an empty Jmodel whatever
 * the result code or data.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.task.TaskCommentActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

/**
 * 任务评论
 */
public class TaskCommentHandler extends JsBridgeHandler {
	public TaskCommentHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		// A missing taskId becomes an empty string and is still passed on.
		String  taskId = parameterJson.optString("taskId");
		Intent i = new Intent(activity.getActivity(), TaskCommentActivity.class);
		i.putExtra("task_id", taskId);
		activity.startActivityForResult(i, 0x16);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0x16){
			Jmodel jmodel = new Jmodel();
			callback.callback(GsonUtils.toJson(jmodel));
		}
	}

	@Override
	public void execute2() {}
}
