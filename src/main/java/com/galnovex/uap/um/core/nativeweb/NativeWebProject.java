/*
 * Builds a project description from JSON: a "define" block of named constants, the start page
 * name, configuration file name, app id, resource path and a list of view definitions.
 * parseJSONObject collects the defines first. It then replaces every #{name} in the whole JSON
 * text with that define's value, reparses the text and reads the other fields from the result.
 * View definitions go into a map keyed by id, which getView looks up, with one reserved id
 * standing for the start page.
 */
package com.galnovex.uap.um.core.nativeweb;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeWebProject {

	/**
	 * Top-level keys of the project JSON; a plain "resource" key is also read when RESOURCE gives
	 * nothing.
	 */
	private static final String DEFINE = "define";
	private static final String CONFIGURE = "configure";
	private static final String APP_ID = "appid";
	private static final String START = "start";
	private static final String VIEWS = "views";
	private static final String RESOURCE = "android-resource";
	
	// 项目的名称
	public static String PROJECT_NAME = "unknown";
	
	// 应用定义
	private HashMap<String, String> mConstantDefines;
	// 视图定义
	private HashMap<String, NativeWebViewDefine> mViewDefines;
	// 资源
	private String mResource;
	// 开始页面名称
	private String mStart;
	// 应用的配置文件名
	private String mApplicationConfigure;
	// 应用的ID
	private String mAppId;
	
	/**
	 * Every string starts as "" and both maps start empty, so fields the JSON leaves out stay
	 * empty rather than null.
	 */
	public NativeWebProject(){
		mConstantDefines = new HashMap<String, String>();
		mViewDefines = new HashMap<String, NativeWebViewDefine>();
		mResource = "";
		mStart = "";
		mApplicationConfigure = "";
		mAppId = "";
	}
	
	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getResource() {
		return mResource;
	}

	public void setResource(String mResource) {
		this.mResource = mResource;
	}

	public String getStart() {
		return mStart;
	}

	public void setStart(String mStart) {
		this.mStart = mStart;
	}

	public String getApplicationConfigure() {
		return mApplicationConfigure;
	}

	public void setApplicationConfigure(String mApplicationConfigure) {
		this.mApplicationConfigure = mApplicationConfigure;
	}
	
	public static NativeWebProject parseJSONObject(JSONObject json) {
		NativeWebProject project = new NativeWebProject();
		buildDefine(json, project);

		// Defines are resolved before anything else is read, so any field or view definition may
		// use #{name} references.
		JSONObject result = rebuildProjectJSONObject(json, project.mConstantDefines);
		// 解析资源路径
		if (result != null) {
			project.mResource = result.optString(RESOURCE);
			if(TextUtils.isEmpty(project.mResource))
			{
				project.mResource = result.optString("resource");
			}
			// 首启动页面
			project.mStart = result.optString(START);
			// 配置文件
			project.mApplicationConfigure = result.optString(CONFIGURE);
			// appid falls back to the static PROJECT_NAME, which is "unknown" unless something
			// assigns it first.
			project.mAppId = result.optString(APP_ID, PROJECT_NAME);
			
			JSONArray viewDefines = result.optJSONArray(VIEWS);
			if (viewDefines != null && viewDefines.length() > 0) {
				for (int i = 0; i < viewDefines.length(); i++) {
					JSONObject viewDefine;
					try {
						viewDefine = viewDefines.getJSONObject(i);
						// An element that is not a JSON object throws JSONException and is
						// skipped; a later view with the same id replaces an earlier one.
						NativeWebViewDefine nativeWebViewDefine = NativeWebViewDefine.parseViewDefine(viewDefine);
						project.mViewDefines.put(nativeWebViewDefine.getId(), nativeWebViewDefine);
					} catch (JSONException e) {
					}
				}
			}
		}

		// If rebuilding returned null, the project keeps its defines but every other field stays
		// empty.
		return project;
	}
	
	/**
	 * Substitution works on the serialized text, so each define value is inserted into the JSON as
	 * is; one that breaks the syntax, such as a double quote, makes parsing fail, prints the stack
	 * trace and returns null.
	 */
	private static JSONObject rebuildProjectJSONObject(JSONObject json,			HashMap<String,String> constantDefines) {
		JSONObject tJSONObject = null;
		try {
			String jsonString = getDefineValue(json.toString(), constantDefines);
			tJSONObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tJSONObject;
	}
	
	/**
	 * With two or more defines each value has #{...} references to the others replaced, each
	 * resolved once against the raw values, e.g. {"root":"/a","assets":"#{root}/img"} gives assets
	 * "/a/img". With one define the map is taken as is; with no define block mConstantDefines
	 * stays empty.
	 */
	private static void buildDefine(JSONObject json, NativeWebProject project){
		HashMap<String, String> tempDefines = null;
		JSONObject defineJSONObject = json.optJSONObject(DEFINE);
		if(defineJSONObject != null)
		{
			tempDefines = new HashMap<String, String>();
			for(Iterator<?> it = defineJSONObject.keys();it.hasNext();){
				String key = (String)it.next();
				tempDefines.put(key,  defineJSONObject.optString(key));
			}
			
			if(tempDefines.size() > 1)
			{
				for(String key : tempDefines.keySet()){
					String value = tempDefines.get(key);
					value = getDefineValue(value, tempDefines);
					project.mConstantDefines.put(key, value);
				}
			}
			else
			{
				project.mConstantDefines = tempDefines;
			}
		}
	}
	
	/**
	 * Applies each define as a literal #{key} replacement in the map's iteration order; text with
	 * no matching reference comes back unchanged.
	 */
	private static String getDefineValue(String value, HashMap<String, String> defines)
	{
		String result = value;
		for(String key : defines.keySet()){
			result = result.replace("#{" + key + "}", defines.get(key));
		}
		
		return result;
	}
	
	/**
	 * The reserved id "nativeweb_auto_start_page" returns the view named by start; other ids are
	 * looked up directly, giving null when unknown. id must not be null.
	 */
	public NativeWebViewDefine getView(String id) {
		NativeWebViewDefine result  = null;
		if(id.equals("nativeweb_auto_start_page"))
		{
			result = mViewDefines.get(mStart);
		}
		else
		{
			result = mViewDefines.get(id);
		}
		
		return result;
	}
	
	/**
	 * The "assets" define after substitution, or null when there is no such define.
	 */
	public String getAssetPath() {
		return mConstantDefines.get("assets");
	}
}
