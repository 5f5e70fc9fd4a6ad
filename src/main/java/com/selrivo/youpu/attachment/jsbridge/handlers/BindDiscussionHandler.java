/*
 * Looks up the discussion group bound to a source item and opens its chat on success; on failure
 * it reports the error to the page. handle stores the fragment and passes from_type and from_id to
 * requestBindGroup. requestBindGroup calls the ACTION_GET_BIND_DGROUP API asynchronously, with
 * this handler as the listener. The same parameter map also travels as the TaskMessage payload, so
 * onPostExecute can read the ids back when the reply arrives. The fragment field is shared between
 * handle and onPostExecute, so handle must run before any reply comes in.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理关联讨论组请求
 *
 * 用法：
 *  {
 *      parameters: {
 *      	from_type:'read',
 *      	from_id:'123456789012345678',
 *      }
 *  }
 */
public class BindDiscussionHandler extends JsBridgeHandler implements MAsyncTask.OnTaskListener {

	/**
	 * Kept from handle because the asynchronous reply brings no fragment of its own; it is used
	 * both to open the chat and to show tips.
	 */
	private WebBrowserFragment activity;

	public BindDiscussionHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		this.activity = activity;
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		String from_id = parameterJson.optString("from_id");
		String from_type = parameterJson.optString("from_type");
		requestBindGroup(from_type, from_id);
	}

	private void requestBindGroup(String from_type, String from_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("from_type", from_type);
		params.put("from_id", from_id);
        // params goes in twice: once as the request parameters, and once as the message obj that
        // onPostExecute casts back to Map<String, String>.
        MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, params), ESNConstants.InvokeRequestCategory.IM, ESNConstants.RequestInterface.ACTION_GET_BIND_DGROUP,params,this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void execute2() {

	}
	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface i) {

	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface i, String result) {
        // Replies for any other request interface are ignored.
        if (i == ESNConstants.RequestInterface.ACTION_GET_BIND_DGROUP) {
			Jmodel jmodel = null;
			try {
				jmodel = GsonUtils.getJmodel(result, null);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// A reply that cannot be read answers the page with -1000.
			if (jmodel == null) {
				jmodel = new Jmodel();
				jmodel.setError_code("-1000");
			}
            // With error_code "0" the callback is not called here; the page is answered only in
            // the else branch.
            if("0".equals(jmodel.getError_code())){
				try {
					JSONObject jsonObject = new JSONObject(result);
					new DiscussionGData(jsonObject.optString("data"));
					// The ids come from the map stored in requestBindGroup, not from the server
					// reply.
					if(taskMessage != null) {
						Map<String, String> params = (Map<String, String>) taskMessage.obj;
						ContactsClickListenerUtil.goDiscussionChat(activity.getActivity(), params.get("from_type"), params.get("from_id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				callback.callback(jmodel.toJson());
			}
            // Runs on both branches, including the fallback Jmodel with -1000.
            HttpResultUtil.showErrorByTipLevel(activity.getActivity(), jmodel);
		}
	}
}
