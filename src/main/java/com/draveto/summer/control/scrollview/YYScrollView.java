/*
 * A full-screen, white FrameLayout that shows a Cordova-backed WebContainer inside a
 * SystemWebViewBase child. The constructor builds the base view, and the container is created on
 * the first loadUrl, attached inside the base view and reused by later loads. Lifecycle, menu,
 * result, state and permission calls go on to the container and are skipped while it does not
 * exist. setPreferencesParameter, addEventListener and setRect have no such guard, so they need a
 * prior loadUrl. A background colour chosen before loading is kept and applied once the container
 * is created.
 */
package com.draveto.summer.control.scrollview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.CordovaPreferences;

/**
 * 滚动条控件支持类
 */
public class YYScrollView extends FrameLayout implements FrameView {

	private static final String TAG = "com.draveto.summer.control.YYScrollView";

	private String url;
	public static final int HEADER = 1;
	public static final int FOTTER = 2;
	private Rect webRect = new Rect(0, 0, 0, 0);
	private WebContainer web = null;
	private SuperSummerFragment mFragment = null;
	private SystemWebViewBase systemWebViewBase = null;
	private CordovaPreferences mCordovaPreferences = null;
	/**
	 * A value of -1 means no colour has been chosen; loadUrl applies any other value to the
	 * container after each load.
	 */
	private int backgroundAll = -1;

	private LinearLayout ll = null;

	private String mFrameID;

	/**
	 * This changes only through setLoaded, and loadUrl does not touch it.
	 */
	private boolean loaded;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private YYScrollView(Context context) {
		super(context);
		// Building the base view here means setBackgroundAll and the first loadUrl can count on
		// systemWebViewBase being present.
		initCtl(context);
	}

	/**
	 * 创建ScrollView的实例
	 * 
	 * @param activity
	 * @param fragment
	 * @param frameID
	 */
	public static YYScrollView newInstance(Activity activity,
			SuperSummerFragment fragment, String frameID) {
		// Uses the activity first and the fragment's context otherwise. The
		// FrameLayout.LayoutParams set below extend MarginLayoutParams, as the cast in setRect
		// requires.
		YYScrollView yyscrollview = new YYScrollView(
				activity != null ? activity : fragment.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		yyscrollview.setLayoutParams(params);
		yyscrollview.mFragment = fragment;
		yyscrollview.mFrameID = frameID;
		return yyscrollview;
	}

	@Override
	public SuperSummerFragment getFragment() {
		return mFragment;
	}

	@Override
	public Activity getActivity() {
		return (Activity) getContext();
	}

	private void initCtl(Context context) {
		setBackgroundColor(Color.WHITE);
		// The base view fills this layout, and loadUrl later inserts the container's view into it.
		systemWebViewBase = new SystemWebViewBase(context);
		addView(systemWebViewBase, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	public void onRefreshComplete() {}

	@Override
	public WebContainer getWebContainer() {
		return this.web;
	}

	@Override
	public String getFrameID() {
		return mFrameID;
	}

	/**
	 * 设置页面参数
	 * 
	 * @param params
	 */
	public void setPreferencesParameter(String params) {
		// This needs the container from a prior loadUrl. The same preferences object is cached for
		// getPreferencesParameter, which returns null until this runs.
		web.getPreferences().set("pageParam", params);
		mCordovaPreferences = web.getPreferences();
	}

	/**
	 * 获取页面参数
	 * 
	 * @return CordovaPreferences
	 */
	public CordovaPreferences getPreferencesParameter() {
		return mCordovaPreferences;
	}

	public void addEventListener(String eventname, UIContainerListener listener) {
		web.addEventListener(eventname, listener);
	}

	@Override
	public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
		super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
	}

	/**
	 * 加载url
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// The container is created and attached once, on the first load, while later calls reuse
		// it and only load the new address.
		if (web == null) {
			web = new WebContainer(this);
			web.initContainer(null);

			if (url.startsWith("http://") || url.startsWith("https://")) {
				web.loadUrl(url);
			} else {
				web.loadUrl(mFragment.getmAndroidFilePath() + url);
			}
			// Index 1 places the container's view after the base view's first child;
			// ViewGroup.addView throws if the base view has no child yet.
			systemWebViewBase.addView(web.getViewGroup(), 1,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			systemWebViewBase.setView();
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				web.loadUrl(url);
			} else {
				web.loadUrl(mFragment.getmAndroidFilePath() + url);
			}
		}
		// The colour is reapplied after every load, so one set before the container existed still
		// reaches it.
		if (backgroundAll != -1) {
			web.getViewGroup().setBackgroundColor(backgroundAll);
		}

	}

	/**
	 * 显示webView
	 */
	public void showWebView() {
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * 设置布局
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param width
	 * @param height
	 */
	public void setRect(int left, int top, int right, int bottom, String width,
			String height) {
		// The same rules apply as in the pager's setRect: "auto" keeps a side and numbers go
		// through parseInt. Because the container's view is resized as well, loadUrl has to come
		// first.
		MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
		margin.leftMargin = left;
		margin.topMargin = top;
		margin.rightMargin = right;
		margin.bottomMargin = bottom;
		if (width.equals("auto") && !height.equals("auto")) {
			int dHeight = Integer.parseInt(height);
			margin.height = dHeight;
			web.getViewGroup().getLayoutParams().height = dHeight;
		} else if (!width.equals("auto") && height.equals("auto")) {
			int dWidth = Integer.parseInt(width);
			margin.width = dWidth;
			web.getViewGroup().getLayoutParams().width = dWidth;
		} else if (!width.equals("auto") && !height.equals("auto")) {
			int dWidth = Integer.parseInt(width);
			int dHeight = Integer.parseInt(height);
			margin.width = dWidth;
			margin.height = dHeight;
			web.getViewGroup().getLayoutParams().width = dWidth;
			web.getViewGroup().getLayoutParams().height = dHeight;
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackgroundAll(int color) {
		this.backgroundAll = color;
		setBackgroundColor(color);
		// This layout and the base view change colour at once.
		systemWebViewBase.setBackgroundColor(color);
		// 页面尚未加载时，颜色在loadUrl中应用
		if (web != null) {
			web.getViewGroup().setBackgroundColor(color);
		}
	}

	@Override
	public void onPause() {
		// This and the other forwarded calls below do nothing until the first loadUrl creates the
		// container.
		if (web != null) {
			web.onPause();
		}
	}

	@Override
	public void onResume() {
		if (web != null) {
			web.onResume();
		}
	}

	@Override
	public void onStop() {
		if (web != null) {
			web.onStop();
		}
	}

	@Override
	public void onStart() {
		if (web != null) {
			web.onStart();
		}
	}

	@Override
	public void onDestroy() {
		if (web != null) {
			web.onDestroy();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if (web != null) {
			web.startActivityForResult(intent, requestCode, options);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (web != null) {
			web.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (web != null) {
			web.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a container, the item is reported as not handled.
		return web != null ? web.onOptionsItemSelected(item) : false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (web != null) {
			web.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (web != null) {
			web.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (web != null) {
			web.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
