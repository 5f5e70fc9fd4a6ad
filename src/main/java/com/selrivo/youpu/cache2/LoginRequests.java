/*
 * Builds the two login requests, sends them through MAsyncTask.doPost and returns the started
 * task. Both send the client id and secret, the device id, the model, and a device name looked up
 * from the manufacturer. The phone-code login also sends the SMS session id and code. The unified
 * login adds a fixed from_type flag and the multi-user choice. Each request also carries a Bundle
 * with the entered name and secret inside its TaskMessage. loginUnified clears the previous
 * session through CacheCleaner before it builds anything.
 */
package com.selrivo.youpu.cache2;

import android.os.Build;
import android.os.Bundle;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.selrivo.youpu.cache.CacheCleaner;

import java.util.HashMap;
import java.util.Map;

public class LoginRequests {

    public static MAsyncTask loginWithPhoneCode(String mobile, String smsCode, String sessid, MAsyncTask.NewOnTaskListener onTaskListener) {

        Map<String, String> params = new HashMap<String, String>();
        // The server keys are phone, sessid and code, while the bundle below stores the same
        // mobile and code under user_name and password.
        params.put("phone", mobile);
        params.put("sessid", sessid);
        params.put("code", smsCode);
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("device_id", Util.getDeviceId(ESNBaseApplication.getContext()));
        params.put("device_model", android.os.Build.MODEL);
        // The device name comes from PhoneNameUtil.getZHName applied to the manufacturer string,
        // not to the model.
        params.put("device_name", PhoneNameUtil.getZHName(android.os.Build.MANUFACTURER));

        Bundle bundle = new Bundle();
        bundle.putString("user_name", mobile);
        bundle.putString("password", smsCode);

        // Unlike doUnifiedLogin, the message's int slot is fixed at 0 and the category is
        // ACTION_OAUTH2.
        NewRequestModel requestModel = new NewRequestModel(
                new MAsyncTask.TaskMessage(0, bundle),
                ESNConstants.InvokeRequestCategory.ACTION_OAUTH2,
                ESNConstants.RequestInterface.ACTION_LOGIN_WITH_PHONE_CODE,
                params);
        return MAsyncTask.doPost(requestModel, onTaskListener);
    }

    /**
     * 统一登录，登录前先清除旧缓存
     */
    public static MAsyncTask loginUnified(String username, String password, int multiUserSelect, MAsyncTask.NewOnTaskListener onTaskListener) {
        // 新登陆清除老缓存
        CacheCleaner.getInstance().logout();
        return doUnifiedLogin(username, password, multiUserSelect, onTaskListener);
    }

    /**
     * 统一登录请求
     */
    private static MAsyncTask doUnifiedLogin(final String username, final String password, final int multiUserSelect, MAsyncTask.NewOnTaskListener onTaskListener) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("device_id", Util.getDeviceId(ESNBaseApplication.getContext()));
        params.put("device_model", android.os.Build.MODEL);
        params.put("device_name", PhoneNameUtil.getZHName(android.os.Build.MANUFACTURER));
        // The value is always "1" for this client.
        params.put("from_type", "1");//登录设备类型
        // The choice is sent as a decimal string (2 becomes "2") and is also placed in the
        // TaskMessage's int slot.
        params.put("multi_user_select", String.valueOf(multiUserSelect));

        Bundle bundle = new Bundle();
        // The bundle keys here are username and password, unlike the user_name key used by the
        // phone-code login.
        bundle.putString("username", username);
        bundle.putString("password", password);

        NewRequestModel requestModel = new NewRequestModel(
                new MAsyncTask.TaskMessage(multiUserSelect, bundle),
                ESNConstants.InvokeRequestCategory.ACTION_UNIFIED_LOGIN,
                ESNConstants.RequestInterface.ACTION_LOGIN,
                params);
        return MAsyncTask.doPost(requestModel, onTaskListener);
    }

}
