/*
 * Answers a page's phone-binding request. It reads the signed-in user from UserInfoManager and
 * opens BindPhoneActivity when no phone is bound. When a phone is already bound, it replies at
 * once through the inherited callback with a JSON Jmodel carrying error "-4". The request
 * parameters are not read, and the activity-result and execute2 hooks do nothing here.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class BindPhoneBridge extends JsBridgeHandler {

    public BindPhoneBridge(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment helper, JSONObject parameters) {
        checkPhoneBind(helper);
    }

    /**
     * 检查手机绑定
     *
     */
    private void checkPhoneBind(WebBrowserFragment helper) {
        final UserData user = UserInfoManager.getInstance().getUserInfo();
        // With no signed-in user the method returns without opening anything or calling the
        // callback, so the page gets no reply.
        if (user == null) {
            return;
        }
        if (!user.isPhoneBind()) {
            // This branch leaves the callback unused, and no result from the bind screen reaches
            // the page because onActivityResult is empty.
            BindPhoneActivity.start(helper.getActivity(), false, user.getMobilePhone(), "dudu");
        } else {
            Jmodel result = new Jmodel();
            result.setError("-4");
            result.setError_description("账号已经绑定");
            callback.callback(GsonUtils.toJson(result));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
