/*
 * Answers the page at once with the stored login info, using error_code "0" and a success
 * description. The data field holds the LoginInfo serialised by Gson, whereas LoginInfoHandler
 * builds a map.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

/**
 * 描述：获取当前登录人及企业信息
 * 返回data为Json格式，相关模型参考类：LoginInfo
 */
public class UserInfoHandler extends JsBridgeHandler {

	public UserInfoHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		Jmodel mJmodel = new Jmodel();
		mJmodel.setError_code("0");
		mJmodel.setError_description("成功");
		// data is set to a JSON string rather than an object, so the page receives the login info
		// as text to parse again.
		mJmodel.setData(GsonUtils.toJson(UserInfoManager.getInstance().getLoginInfo()));
		callback.callback(mJmodel.toJson());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	public void execute2() {
		
	}
}
