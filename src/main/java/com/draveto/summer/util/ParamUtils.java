/*
 * Reads user, login and configuration values for the app from several stores: manifest meta-data,
 * an application-level value store, and SharedPreferences files. User token, id and name all come
 * from one JSON string produced by getUserInfo. getUserInfo prefers the live application value and
 * mirrors it into a CacheDataBase so it can still be read when the live value is empty. Group
 * settings are stored as one JSON object per group ID in a preferences file, read and rewritten
 * whole on each set.
 */
package com.draveto.summer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.core.YYApplication;
import com.galnovex.emm.util.StringUtils;
import com.galnovex.uap.apm.utils.CacheDataBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于获取基本参数
 * */
public class ParamUtils {

	/**
	 * 获取AndroidManifest.xml 的 meta-data值
	 * */
	public static String getMetaDataValue(Context context, String name) {
		// Returns an empty string when the package lookup fails or the name is absent; any
		// non-null meta-data value, numeric or boolean included, is returned through toString.
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SummerActivity", "Could not read the name in the manifest file.");
		}
		if (value == null) {
			Log.d("SummerActivity", "The name '" + name + "' is not defined in the manifest file's meta data.");
			return "";
		}

		return value.toString();
	}

	private static final String HONOR_SP_NAME = "honor_sp";

	private static final String HONOR_USER_INFO = "userinfo";

	private static final String HONOR_TOKEN = "token";

	private static final String HONOR_USER_ID = "id";

	private static final String HONOR_USER_NAME = "userName";

	/**
	 * 获取用户信息
	 * */
	private static String getUserInfo(Context context) {
		String userString = YYApplication.getInstance().getValue(
				HONOR_USER_INFO);
		CacheDataBase cacheDataBase = new CacheDataBase(context, HONOR_SP_NAME);
		String result = "";
		if (!TextUtils.isEmpty(userString)) {
			// The first four characters of the live value are dropped, and the rest is cached and
			// later parsed as JSON.
			result = userString.substring(4, userString.length());
			cacheDataBase.keep(HONOR_USER_INFO, result);

		} else {
			// Falls back to the last cached copy, or an empty string if none was kept.
			result = cacheDataBase.read(HONOR_USER_INFO, "");
		}
		return result;
	}
	
	/**
	 * 从LoginInfo中读取token
	 */
	public static String getUserToken(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("token","");
	}

	/**
	 * 获取userToken
	 * */
	public static String getMAUserToken(Context context) {
		String userinfo = "";
		String userToken = "";
		try {
			userinfo = getUserInfo(context);
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jsonObject = new JSONObject(userinfo);
				// getString throws JSONException for a missing key, which is caught so an empty
				// token is returned.
				userToken = jsonObject.getString(HONOR_TOKEN);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userToken;
	}

	/**
	 * 获取userId
	 * */
	public static String getUserId(Context context) {
		String userinfo = "";
		String userId = "";
		try {
			userinfo = getUserInfo(context);
			if (!TextUtils.isEmpty(userinfo)) {
				userId = new JSONObject(userinfo).getString(HONOR_USER_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userId;
	}


	 /**获取用户名称**/
	public static String getUserName(Context context) {
		String userinfo = "";
		String userName = "";
		try {
			userinfo = getUserInfo(context);
			if (!TextUtils.isEmpty(userinfo)) {
				JSONObject jsonObject = new JSONObject(userinfo);
				userName = jsonObject.getString(HONOR_USER_NAME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty or missing name is replaced with 自己.
		if(StringUtils.isEmpty(userName)){
			userName = "自己";
		}
		return userName;
	}


	public static String getGroupSetting(Context context, String groupId, String key){
		String name = "YOUWENHUA";
		SharedPreferences mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Each group ID maps to a JSON object string of key/value settings; a missing group,
		// missing key or malformed JSON yields an empty string.
		String resultStr = mSharedPreferences.getString(groupId, "");
		if(!TextUtils.isEmpty(resultStr)){
			try {
				JSONObject result = new JSONObject(resultStr);
				return result.optString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return "";
	}
	
	public static void setGroupSetting(Context context, String groupId, String key, String value){
		String name = "YOUWENHUA";
		SharedPreferences mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Reads the group's current object, starting from an empty one, adds or replaces the key,
		// and writes the whole object back with commit, which writes synchronously; malformed
		// stored JSON is caught and nothing is written.
		String resultStr = mSharedPreferences.getString(groupId, "");
		if(TextUtils.isEmpty(resultStr)){
			resultStr = new JSONObject().toString();
		}
		if(!TextUtils.isEmpty(resultStr)){
			try {
				JSONObject result = new JSONObject(resultStr);
				result.put(key, value);
				mSharedPreferences.edit().putString(groupId, result.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	public static String getLoginInfo(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(key,"");
	}
}
