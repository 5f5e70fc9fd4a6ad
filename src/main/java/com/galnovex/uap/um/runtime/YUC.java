/*
 * Opens a named component through YUCApplication, using a JSON description that supplies the
 * component name and its parameters. open sets create to false in componentParams, attaches the
 * activity and a callback whose methods both return null, and runs the message only when
 * YUCApplication.newInstance returns an instance.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;

import com.draveto.summer.yuc.YUCApplication;
import com.draveto.summer.yuc.YUCMessage;
import com.draveto.summer.yuc.YUCMessageCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class YUC {

    public static void open(JSONObject jsonObject, Activity activity){
        String componentName=jsonObject.optString("componentName");
        String componentOpenType=jsonObject.optString("componentOpenType");
        JSONObject params=jsonObject.optJSONObject("componentParams");

        YUCMessage yucMessage = new YUCMessage();
        yucMessage.setComponentName(componentName);
        yucMessage.setAction("open");
        try {
            // The input must hold a componentParams object, because optJSONObject returns null
            // without one. put writes create=false into that same object, so the caller's JSON
            // changes too.
            params.put("create",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        yucMessage.setParams(params);
        yucMessage.setContext(activity);
        yucMessage.setCallBack(new YUCMessageCallBack() {
            @Override
            public String onSuccess(String s, String s1) {
                return null;
            }

            @Override
            public String onError(String s, int i, String s1) {
                return null;
            }
        });
        YUCApplication yucApplication = YUCApplication.newInstance(activity);
        if (yucApplication != null){
            yucApplication.run(yucMessage);
        }
    }
}
