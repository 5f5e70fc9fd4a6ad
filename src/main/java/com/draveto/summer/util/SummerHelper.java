/*
 * Holds app-wide static state for screen density and the IM configuration. init must run first to
 * set the density used by getSize, and readIMConfig must load www/imconfig.json before
 * getNotificationChat can return text.
 */
package com.draveto.summer.util;

import android.app.Activity;
import android.content.Context;

import com.galnovex.emm.util.Configure;
import com.galnovex.uap.um.application.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerHelper {

	public static final String ON_PAGE_FINISHED = "onPageFinished";
	public static final String yyim = "www/imconfig.json";
	public static final String yyim_sharedPreferences = "yyim_sharedPreferences";//imconfig保存信息的文件
	public static JSONObject yyim_config = null;//IMConfig.json内容
	public static String errorUrl = "";

	/**
	 * Any path not ending in .dsl, ignoring case, counts as HTML; e.g. "page.DSL" gives false.
	 */
	public static boolean isHtml(String path) {
		return !(path.toLowerCase().endsWith(".dsl"));
	}
	/**
	 * Stays -1 until init copies the display density.
	 */
	private static float mDensity = -1;

	public static float getDensity(){
		return mDensity;
	}

	/**
	 * Scales non-negative sizes by density and returns negative ones unchanged; with density 2.0,
	 * 10 becomes 20 and -1 stays -1.
	 */
	public static int getSize(int size){
		return size >=0? (int) (size * mDensity) : size;
	}

	public static void init(Activity activity) {
		mDensity = activity.getResources().getDisplayMetrics().density;
		ApplicationContext.getCurrent(activity);
		int density = (int) ApplicationContext.getDensity();
	}

	/**
	 * 从assets中读取imconfig.json文件
	 * @param context
	 */
	public static void readIMConfig(Context context) throws IOException, JSONException {
			InputStream is = null;
			is = context.getAssets().open(yyim);
			// If opening the asset fails, IOException propagates before yyim_config is assigned.
			yyim_config = Configure.getJsonFile(new InputStreamReader(is, Charset.forName("UTF-8")));
	}

	/**
	 * 获取Notification配置
	 * @param key
	 * @param extra
	 * @return 返回notification message
	 */
	public static String getNotificationChat(String key, String extra) {
		// Returns null when the config is not loaded or lacks "actions" or the key object, and an
		// empty string when the key object has no extra entry.
		String notification = null;
		if(yyim_config != null){
			JSONObject action = yyim_config.optJSONObject("actions");
			if(action != null){
				JSONObject cdata = action.optJSONObject(key);
				if(cdata != null){
					notification = cdata.optString(extra, "");
				}
			}
		}
		return notification;
	}
}
