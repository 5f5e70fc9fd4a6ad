/*
 * Answers the page at once with the signed-in user's details and opens no screen. handle reads
 * LoginInfo from the UserInfoManager singleton. When it is null, the reply carries error_code "-1"
 * and a description. Otherwise the reply's data is a flat map built from its fields. Either way,
 * the callback is called once per request.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：获取当前登录人及企业信息
 * 返回data为Json格式，相关模型参考类：LoginInfo
 */
public class LoginInfoHandler extends JsBridgeHandler {

    public LoginInfoHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
        Jmodel jmodel = new Jmodel();
        LoginInfo loginInfo = UserInfoManager.getInstance().getLoginInfo();
        if(loginInfo == null){
            jmodel.setError_code("-1");
            jmodel.setError_description("用户信息为空");
        } else {
            // Each map value is a string: numeric and boolean fields go through String.valueOf, so
            // an isAdmin of true is sent as "true".
            Map<String,String> data = new HashMap<>();
            data.put("userId", String.valueOf(loginInfo.getUserId()));
            data.put("muid", String.valueOf(loginInfo.getMuid()));
            data.put("name", loginInfo.getName());
            data.put("qzId",String.valueOf(loginInfo.getQzId()));
            data.put("email",loginInfo.email());
            data.put("mobile",loginInfo.getMobile());
            data.put("loginName",loginInfo.getLoginName());
            data.put("isAdmin", String.valueOf(loginInfo.isAdmin()));
            data.put("qzName",loginInfo.getQzName());
            data.put("accessToken", loginInfo.getAccessToken());
            data.put("avatar", loginInfo.getAvatar());
            jmodel.setData(data);
        }
        // Reached on both the null and the filled path, so the page always gets a reply.
        callback.callback(jmodel.toJson());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
