/*
 * Keeps process-wide resource state in static fields: a Context, shared fragment, navigation and
 * sheet collections, JSON configuration objects and an accumulated page-parameter object.
 * initResourceValue must be called before getWebAppLoction, which uses the stored Context to
 * resolve the web app folder under the app's files directory.
 */
package com.draveto.summer.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovex.uap.um.application.ApplicationContext;
import com.draveto.summer.control.molibar.model.Navigation;
import com.draveto.summer.control.molibar.model.Sheet;
import com.draveto.summer.core2.SuperSummerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerRes {

	public static final String ANCTION_BAR_THEME_BG = "action_bg";
	public static final String ANCTION_BAR_THEME_TITLE_COLOR = "action_title_color";
	public static final String TINT_COLOR = "tint_color";
	public static final String TINT_ACTIVE_COLOR = "tint_active_color";
	/**
	 * Set by initResourceValue; getWebAppLoction dereferences it, so initResourceValue has to run
	 * first.
	 */
	private static Context context;
	private static boolean inited = false;
	public static final String fragmentTag = "com.draveto.summer.core2.SuperSummerFragment";

	public static Map<String, SuperSummerFragment> moliFragmentsMap = new HashMap<>();
	public static Map<String, String> instanceCache = new HashMap<String, String>();
	public static List<Navigation> navigations = new ArrayList<Navigation>();
	public static List<Sheet> sheets = new ArrayList<Sheet>();
	public static JSONObject appConfig = new JSONObject();
	public static JSONObject themeConfig = new JSONObject();

	public static long startTime;
	public static final class id {
		public static final int fl_container = 2131427439;
		public static final int fl_hide_container =  2131427455;
	}

	private SummerRes() {}

	/**
	 * Replaces the stored Context on every call; the inited flag only records that a call has
	 * happened.
	 */
	public static synchronized void initResourceValue(Context context) {
		SummerRes.context = context;
		if (!inited) {
			inited = true;
		}
	}

	/**
	 * Accumulates parameters across every addPageParamJson call; getPageParamJson hands out this
	 * same live object, not a copy.
	 */
	private static JSONObject pageParamJson = new JSONObject();

	public static void addPageParamJson(JSONObject json) {
		// Each value is coerced to a string by optString, and a key already present is overwritten
		// by the newer value.
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = json.optString(key);
			try {
				pageParamJson.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public static JSONObject getPageParamJson() {
		return pageParamJson;
	}

	public static String configJsonPath = "www/config.json";

	/**
	 * Builds files dir + "/" + application ID + version, with no separator between ID and version:
	 * with files dir /x/files, ID demo and stored version 3 the result is /x/files/demo3.
	 */
	public static String getWebAppLoction() {
		final String webAppPath = "/"
				+ ApplicationContext.getCurrent(context).getApplicationID();
		String appFolderName = webAppPath;
		// An empty application ID leaves only the slash, so a fixed folder name is used instead.
		if (appFolderName.equals("/")) {
			appFolderName = "/webapplication";
		}
		String defaultAppVerLocation = "1";

		SharedPreferences preferences = context.getSharedPreferences(
				"updataversion", Context.MODE_PRIVATE);
		// An empty or absent stored version falls back to version 1 through defaultResUrl.
		String versioncode = preferences.getString("versioncode", "");

		String defaultResUrl = context.getFilesDir().getPath() + appFolderName
				+ defaultAppVerLocation;
		String resUrl = "";
		if (!TextUtils.isEmpty(versioncode)) {
			resUrl = context.getFilesDir().getPath() + appFolderName
					+ versioncode;
		} else {
			resUrl = defaultResUrl;
		}

		return resUrl;
	}
}
