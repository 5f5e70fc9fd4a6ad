/*
 * Opens a standalone H5 page from the "url" and "AndroidFilePath" intent extras, keeping
 * index.html when no url is given. If no params object exists yet, it builds one with that page
 * and the id "root" before the base setup runs.
 */
package com.draveto.summer;

import android.os.Bundle;
import android.text.TextUtils;

import com.draveto.summer.core2.SuperSummerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过URL访问独立H5项目
 * 
 * Intent参数: "AndroidFilePath" 为根路径, "url" 为页面相对路径
 */
public class OpenSummerActivity extends SuperSummerActivity {
    
    private String mUrl = "index.html";

    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	isShowLaunch = false;

    	String urlStr = getIntent().getStringExtra("url");
    	super.setmAndroidFilePath(getIntent().getStringExtra("AndroidFilePath"));
    	if (!TextUtils.isEmpty(urlStr)) {
    		mUrl = urlStr;
		}
        
		if(params == null){
			params = new JSONObject();
			try {
				params.put("url", mUrl);
				params.put("id", "root");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
 
        // Called last, so the path, the launch flag and the params are already set when the base
        // setup starts.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
    }


}
