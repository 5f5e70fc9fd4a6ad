/*
 * Opens TaskUserActivity for a task. The page's "taskId" goes in as the "task_id" string extra and
 * its "type" as the "user_type" int extra. Nothing is sent back to the page.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.task.TaskUserActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

public class TaskUserHandler extends JsBridgeHandler {
    public TaskUserHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        JSONObject p = obj.optJSONObject("parameters");
        Intent intent = new Intent(fragment.getActivity(), TaskUserActivity.class);
        intent.putExtra("task_id", p.optString("taskId"));
        // A missing or non-numeric type reads as 0, while a numeric string such as "2" is coerced
        // to 2.
        intent.putExtra("user_type", p.optInt("type"));
        fragment.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
