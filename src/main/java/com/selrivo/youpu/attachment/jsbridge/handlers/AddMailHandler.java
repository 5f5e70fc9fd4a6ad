/*
 * Opens the mail compose screen for a bridge request and answers the page once that screen
 * returns. handle reads the "users" string from "parameters" and lets Gson turn it into a User
 * list. openMailCompose converts each user into a UserData string and puts the list in the
 * "receiver_list" extra. The screen is started with request code 0x18, and onActivityResult sends
 * an empty Jmodel through the callback when that code comes back, whatever the result code.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP打开写邮件界面
 */
public class AddMailHandler extends JsBridgeHandler {
	public AddMailHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		String userlist = parameterJson.optString("users");

		// The TypeToken keeps the generic List<User> type, so Gson builds User elements rather
		// than plain maps.
		List<User> selectUser = (List<User>) GsonUtils.toObject(userlist, new TypeToken<List<User>>() {}.getType());

		openMailCompose(activity,selectUser);
	}

	private void openMailCompose(WebBrowserFragment activity,List<User> selectUser) {
		ArrayList<String> userInfo = new ArrayList<>();
		// A JSONException ends the loop early; users added before it are still passed on, and the
		// screen opens anyway.
		try {
			for (User userModel : selectUser) {
				UserData user = UserData.newInstance(userModel.getMemberId(), userModel.getPhone(), userModel.getName());
				userInfo.add(user.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent mailIntent = new Intent(activity.getActivity(), AddMemailActivity.class);
		mailIntent.putStringArrayListExtra("receiver_list", userInfo);
		mailIntent.putExtra("open_draft", false);//不从草稿箱打开，新建邮件
		// This request code must match the check in onActivityResult, or the page is never
		// answered.
		activity.startActivityForResult(mailIntent, 0x18);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x18) {
			Jmodel jmodel = new Jmodel();
			callback.callback(GsonUtils.toJson(jmodel));
		}
	}

	@Override
	public void execute2() {}
}
