/*
 * Opens pages as dialog-style activities and closes them with a result, all driven by UMEventArgs.
 * showModalDialog hosts the page in NWDialogActivity when NativeWebHelper returns an app id for
 * the dialogId. Otherwise it uses the dialogId as an intent action. It then passes the geometry
 * and opacity from the features JSON as extras. When a callback is given, a request code from
 * Common.genericId is registered with an OpenViewCallBack listener on the current UMActivity
 * before startActivityForResult. close then sets the result code and extras and finishes. animMap,
 * filled once in the static block, turns animation-type names into the anim resource names used
 * for the enter transition.
 */
package com.galnovex.uap.um.runtime;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.um.animation.UMAnimation;
import com.galnovex.uap.um.animation.XAnimatorHelper;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.nativeweb.NWDialogActivity;
import com.galnovex.uap.um.core.nativeweb.NativeWebHelper;
import com.galnovex.uap.um.log.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Dialog Runtime
 * 
 */
public class UMDialog {
	/**
	 * Maps animation-type values to anim resource names; only these six keys yield an enter
	 * animation, and any other value resolves to resource id 0.
	 */
	private static HashMap<String, String> animMap = null;

	static {
		animMap = new HashMap<String, String>();
		animMap.put("bottom", "slide_in_bottom");
		animMap.put("left", "slide_in_left");
		animMap.put("right", "slide_in_right");
		animMap.put("top", "slide_in_top");
		animMap.put("scale_rotate", "scale_rotate");
		animMap.put("center", "fade_in_fast");
	}

	/**
	 * 以dialog本地窗口方式打开本地窗口
	 */
	private static void openNativeDialog(String appid, String appDir,
			UMEventArgs args) {
		RTHelper.enterService(UMView.class, "openNativeWebView", args);
		if (!Common.isEmpty(appDir)) {
			UMActivity act = args.getUMActivity();
			Intent intent = new Intent(act, NWDialogActivity.class);
			intent.putExtra("appid", appid);
			intent.putExtra("page", appDir);

			// Both spellings are accepted; when both are present the lowercase iskeep is read last
			// and wins. A true value keeps the current page open instead of finishing it after
			// launch.
			boolean isKeep = false;
			if (args.containkey("isKeep")) {
				isKeep = args.popBoolean("isKeep", false);
			}
			if (args.containkey("iskeep")) {
				isKeep = args.popBoolean("iskeep", false);
			}
			// The animation settings are taken with popString before the extras loop below, while
			// callback is read only after it, so callback is still present during the loop and
			// reaches the new activity as an extra.
			String animationType = args.popString("animation-type", "Fade");
			String animationDirection = args.popString(
					"animation-direction",
					"");
			String animationTime = args.popString("animation-time", "0.5");

			// Each remaining argument is fetched with getString and cast to String before being
			// forwarded as an extra.
			for (String key : args.keySet()) {
				Object value = args.getString(key);
				intent.putExtra(key, (String) value);
			}

			// 如果参数中带了回调函数，则需要放到管理器中，并传递唯一标识requestCode给新的Activity
			String callback = args.popString("callback", "");
			try {
				if (!Common.isEmpty(callback)) {
					int requestCode = Common.genericId();
					UMView um = new UMView();
					act.setOnUMActivityResultListener(um.new OpenViewCallBack(
							requestCode, callback));
					act.startActivityForResult(intent, requestCode);
				} else {
					act.startActivity(intent);
				}
			} catch (Exception e) {
				// 打开失败
				e.printStackTrace();
				act.showMessage("Error", e.getMessage());
				// A failed launch forces isKeep so the current page is not finished and the user
				// is not left without a screen.
				isKeep = true;
			}

			// 关闭当前页
			if (!isKeep) {
				act.finish();
			}

			// 执行动画
			if (!Common.isEmpty(animationType)) {
				UMAnimation.setAnimation(act, animationType, animationDirection,
						animationTime);
			}
		}
	}

	/**
	 * 弹出模式对话框方式打开页面
	 * 
	 * @param args
	 */
	public static void showModalDialog(UMEventArgs args) {
		RTHelper.enterService(UMView.class, "open", args);
		String appDir = args.popString("dialogId", "");
		if (!Common.isEmpty(appDir)) {
			UMActivity act = args.getUMActivity();
			

			Intent intent;
			// 需要优先判断是不是本地方式打开
			String appId = NativeWebHelper.isNativeWebView(appDir);
			// A non-empty app id means the page is a native web view hosted in NWDialogActivity;
			// otherwise dialogId itself becomes the intent action string.
			if(!TextUtils.isEmpty(appId)){
				intent = new Intent(act, NWDialogActivity.class);
				intent.putExtra("appid", appId);
				intent.putExtra("page", appDir);
			}else{
				intent = new Intent(appDir);
			}
			
			String animationType = args.popString("animation-type", "center"); // 动画效果
			// Direction and time are only consumed here; the transition used below depends solely
			// on animation-type, which defaults to center (fade_in_fast).
			args.popString("animation-direction","");// 动画效果的方向
			args.popString("animation-time", "500");// 动画效果的时间

			try {
				// A missing features or arguments object, or an opacity that Float.valueOf cannot
				// parse, ends in the catch below, which overwrites any extras already set with the
				// -1 placeholders.
				JSONObject featureJson = args.getJSONObject("features");
				JSONObject argJson = args.getJSONObject("arguments");

				int dialogLeft = UMAttributeHelper.getSize(featureJson.optString("dialogLeft", null));
				int dialogTop = UMAttributeHelper.getSize(featureJson.optString("dialogTop", null));
				int dialogWidth = UMAttributeHelper.getSize(featureJson.optString("dialogWidth", null));
				int dialogHeight = UMAttributeHelper.getSize(featureJson.optString("dialogHeight", null));
				// 透明度 0到1之间 默认为0.5
				float opacity = Float.valueOf(featureJson.optString("opacity","0.5"));

				intent.putExtra("dialogLeft", dialogLeft);
				intent.putExtra("dialogTop", dialogTop);
				intent.putExtra("dialogWidth", dialogWidth);
				intent.putExtra("dialogHeight", dialogHeight);
				intent.putExtra("arguments", argJson.toString());
				intent.putExtra("isdialog", true);
				intent.putExtra("opacity", opacity);// 透明度0-1
			} catch (Exception e) {
				Toast.makeText(act, "json error  check features{} or arguments{}", Toast.LENGTH_SHORT).show();
				intent.putExtra("dialogLeft", -1);
				intent.putExtra("dialogTop", -1);
				intent.putExtra("dialogWidth", -1);
				intent.putExtra("dialogHeight", -1);
				intent.putExtra("arguments", "");
				intent.putExtra("isdialog", true);
				intent.putExtra("opacity", 175);
			}

			// 如果参数中带了回调函数，则需要放到管理器中，并传递唯一标识requestCode给新的Activity
			String callback = args.popString("callback", "");
			// An unknown animation-type gives 0, which makes overridePendingTransition run without
			// an enter animation; the exit animation is always 0.
			int id_enter_anim = getDialogAnimationResourceId(act, animationType );
			Log.d("UMDialog", "enter anim - "+id_enter_anim);

			try {
				// With a callback, the listener is attached to this activity under a fresh request
				// code before launch, so the dialog's result can be matched to it; without one the
				// dialog starts with no result expected.
				if (!Common.isEmpty(callback)) {
					int requestCode = Common.genericId();
					UMView um = new UMView();
					act.setOnUMActivityResultListener(um.new OpenViewCallBack(requestCode, callback));
					act.startActivityForResult(intent, requestCode);
				} else {
					act.startActivity(intent);
				}
				act.overridePendingTransition(id_enter_anim, 0);
			} catch (Exception e) {
				// 打开失败
				e.printStackTrace();
				act.showMessage("Error", e.getMessage());
			}

		}
	}

	private static int getDialogAnimationResourceId(Context context, String animControlName) {
		if (animMap.containsKey(animControlName)) {
			return XAnimatorHelper.getAnimResourceId(context, animMap.get(animControlName));
		} else {
			return 0;
		}
	}

	/**
	 * 关闭Dialog
	 * 
	 * @param args
	 */
	public static void close(UMEventArgs args) {
		RTHelper.enterService(UMView.class, "close", args);

		UMActivity act = args.getUMActivity();

		Intent intent = new Intent();
		// All arguments, including the result code key itself, are copied to the result Intent as
		// String extras.
		for (String key : args.keySet()) {
			Object value = args.getString(key);
			intent.putExtra(key, (String) value);
		}

		int resultCode;
		// Lowercase resultcode takes precedence and resultCode is the fallback.
		if (args.containkey("resultcode")) {
			resultCode = args.getInt("resultcode");
		} else {
			resultCode = args.getInt("resultCode");
		}
		// setResult must come before finish so Android delivers the code and extras to the
		// activity that started this one for a result.
		act.setResult(resultCode, intent);
		act.finish();
	}

}
