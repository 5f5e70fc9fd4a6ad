/*
 * Switches step counting on or off from a page request. handle parses "parameters" and saves its
 * "enable" integer in the "pedometer" shared preferences, under the key from SportSettingKeys. It
 * binds the pedometer service only when that value is 1. No answer is sent to the page.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Context;
import android.content.Intent;

import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.pedometer.SportManager;
import com.selrivo.youpu.pedometer.SportSettingKeys;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计步模块
 */
public class PedometerHandler2 extends JsBridgeHandler {
	public PedometerHandler2(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject obj;
		int enable = 0;
		try {
			// Reading "parameters" as a string and parsing it again accepts either a nested object
			// or JSON text.
			String parameters = jsonObject.optString("parameters");
			obj = new JSONObject(parameters);
			enable = obj.optInt("enable");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the setting is saved before the service is bound.
		YouPuApplication.getContext().getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit().putInt(SportSettingKeys.getEnableKey(), enable).commit();
		if (1 == enable)
			SportManager.getInstance().bindPedometerService();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void execute2() {}
}
