/*
 * FrameLayout that lazily creates a WebContainer inside a SystemWebViewBase and passes lifecycle,
 * menu, permission and activity-result callbacks on to that container. newInstance builds it and
 * binds the owning fragment, which loadUrl needs for relative paths. The first loadUrl creates and
 * loads the container, nests its view in the wrapper, then attaches the wrapper to this frame;
 * later calls only load new URLs. Before that first load, the callbacks do nothing and
 * onOptionsItemSelected returns false.
 */
package com.draveto.summer.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draveto.summer.control.scrollview.SystemWebViewBase;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

public class YYFrameView extends FrameLayout implements FrameView {

	private final String mFrameID;
	private WebContainer web = null;
	/**
	 * Must be set before loadUrl receives a relative URL, because its Android file path is
	 * prepended to it.
	 */
	protected SuperSummerFragment mFragment = null;
	private SystemWebViewBase systemWebViewBase = null;
	protected YYFrameView(Context context, String frameId) {
		super(context);
		initCtl(context);
        mFrameID = frameId;
	}

	private void initCtl(Context context) {

		this.setBackgroundColor(Color.TRANSPARENT);
		systemWebViewBase = new SystemWebViewBase(context);
	}

	/**
	 * Stored under "pageParam" in the container's preferences; before the first loadUrl there is
	 * no container and the value is dropped.
	 */
	public void setPreferencesParameter(String pageParam) {
		if (web != null) {
			web.getPreferences().set("pageParam", pageParam);
		}
    }

    public void addEventListener(String eventName, UIContainerListener listener) {
        if(web!=null){
            web.addEventListener(eventName,listener);
        }
    }
    
    /**
     * Null or empty URLs load the container's default page, and http, https and file: URLs are
     * used unchanged. Any other string is treated as relative, so "index.html" becomes the
     * fragment's Android file path followed by index.html.
     */
    public void loadUrl(String url) {
    	boolean createWeb = false;
    	if (web == null) {
			web = new WebContainer(this);
			web.initContainer(null);
			if (TextUtils.isEmpty(url)) {
				web.loadDefaultUrl();
			}else {
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
					web.loadUrl(url);
				} else {
					web.loadUrl(mFragment.getmAndroidFilePath() + url);
				}
			}
			// Inserting at index 1 requires the wrapper to already hold a child at index 0, or
			// addView throws.
			systemWebViewBase.addView(web.getViewGroup(), 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			systemWebViewBase.setView();
			createWeb = true;
		}else {
			if (TextUtils.isEmpty(url)) {
				web.loadDefaultUrl();
			}else {
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
					web.loadUrl(url);
				} else {
					web.loadUrl(mFragment.getmAndroidFilePath() + url);
				}
			}
		}

    	// Runs on every call, so on Lollipop and later a WebView container gets a hardware layer
    	// each time a URL is loaded.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(web.getViewGroup() instanceof WebView) {
				web.getViewGroup().setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
			}
		}
    	
    	// The wrapper is added only on the call that created the container, so repeated loads
    	// never attach it twice.
    	if (createWeb) {
    		addView(systemWebViewBase,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		}
    }
    
	@Override
	public SuperSummerFragment getFragment() {
		return mFragment;
	}

	@Override
	public Activity getActivity() {
		// Casts the construction context, which therefore must be an Activity or this throws
		// ClassCastException.
		return (Activity)this.getContext();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public WebContainer getWebContainer() {
		return web;
	}

	@Override
	public String getFrameID() {
		return mFrameID;
	}
	
	/**
	 * The activity is the context unless it is null, in which case the fragment's context is used,
	 * so at least one of them must be non-null.
	 */
	public static YYFrameView newInstance(Activity activity, SuperSummerFragment mFragment, String frameId) {
		Context context = activity;
		if (activity == null) {
			context = mFragment.getContext();
		}
		YYFrameView frame = new YYFrameView(context, frameId);
		frame.mFragment = mFragment;
		return frame;
	}

	/**
	 * This and each forwarding callback below is skipped while no container has been created.
	 */
	@Override
	public void onPause() {
		if(web != null){
			web.onPause();
		}
	}

	@Override
	public void onResume() {
		if(web != null){
			web.onResume();
		}
	}

	@Override
	public void onStop() {
		if(web != null){
			web.onStop();
		}
	}

	@Override
	public void onStart() {
		if(web != null){
			web.onStart();
		}
	}

	@Override
	public void onDestroy() {
		if(web != null){
			web.onDestroy();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if(web != null){
			web.startActivityForResult(intent, requestCode, options);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(web != null){
			web.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(web != null){
			web.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return web!=null?web.onOptionsItemSelected(item):false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(web != null){
			web.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(web != null){
			web.onConfigurationChanged(newConfig);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        if(web != null){
            web.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
