/*
 * A full-screen FrameLayout that acts as a FrameView without a web container of its own. It
 * borrows a YYScrollView's WebContainer through initWebContainer and passes event listeners,
 * lifecycle, activity-result, menu, state and permission calls on to it. Instances come only from
 * newInstance, which also keeps the newest one in a static field. None of the forwarding methods
 * checks for null, so initWebContainer must run before any of them, and only after the scroll view
 * has loaded a URL.
 */
package com.draveto.summer.control.scrollview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

/**
 * ViewPage控件支持类
 */
public class YYPagerView extends FrameLayout implements
		FrameView {
	@SuppressWarnings("unused")
	private static final String TAG = "com.draveto.summer.control.YYViewPager";
	/**
	 * Every newInstance call overwrites this, so it only ever refers to the most recently created
	 * pager.
	 */
	private static YYPagerView yyPagerView;
	private SuperSummerFragment mFragment;
	private String mFrameID;
	private WebContainer web = null;
	/**
	 * Holds the last colour passed to setBackgroundAll and stays -1 until then.
	 */
	private int backgroundAll = -1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private YYPagerView(Context context) {
		super(context);
	}

	/**
	 * 创建YYViewPage的实例
	 * 
	 * @param activity
	 * @param fragment
	 * @param frameID
	 */
	public static YYPagerView newInstance(Activity activity,
			SuperSummerFragment fragment, String frameID) {
		// Uses the activity when one is given and the fragment's context otherwise, so at least
		// one argument must be non-null. getActivity later casts this context to Activity.
		yyPagerView = new YYPagerView(activity != null ? activity : fragment.getContext());
		// FrameLayout.LayoutParams extends MarginLayoutParams, which is why the cast in setRect
		// works on a view built here.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		yyPagerView.setLayoutParams(params);
		yyPagerView.mFragment = fragment;
		yyPagerView.mFrameID = frameID;
		return yyPagerView;
	}

	/**
	 * 初始化WebContainer成员变量
	 *
	 * @param yyScrollview
	 */
	public void initWebContainer(YYScrollView yyScrollview){
		// The scroll view creates its container only on its first loadUrl, so calling this earlier
		// leaves web null.
		web = yyScrollview.getWebContainer();
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackgroundAll(int color) {
		this.backgroundAll = color;
		setBackgroundColor(color);
	}

	public void addEventListener(String eventname, UIContainerListener listener) {
		// The listener is registered on the borrowed container, which is the same object the
		// scroll view uses.
		web.addEventListener(eventname, listener);
	}

	/**
	 * 设置ViewPage布局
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
		MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
		margin.leftMargin = left;
		margin.topMargin = top;
		margin.rightMargin = right;
		margin.bottomMargin = bottom;
		// A side given as "auto" keeps its current size, and a number is parsed and applied to
		// both this view and the container's view group. For example, width "auto" with height
		// "300" sets only the two heights to 300, and both "auto" changes nothing but the margins.
		// Any other text makes parseInt throw NumberFormatException after the margins have already
		// been set.
		if (width.equals("auto") && !height.equals("auto")) {
			int dHeight = Integer.parseInt(height);
			margin.height = dHeight;
			// This resizes the shared container's view, which sits inside the scroll view's
			// layout.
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

	@Override
	public SuperSummerFragment getFragment() {
		return mFragment;
	}

	@Override
	public Activity getActivity() {
		return (Activity) getContext();
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public WebContainer getWebContainer() {
		// This returns null even after initWebContainer, so a caller asking this FrameView for its
		// container gets nothing.
		return null;
	}

	@Override
	public String getFrameID() {
		return mFrameID;
	}

	@Override
	public void onPause() {
		web.onPause();
	}

	@Override
	public void onResume() {
		web.onResume();
	}

	@Override
	public void onStop() {
		web.onStop();
	}


	@Override
	public void onStart() {
		web.onStart();
	}

	@Override
	public void onDestroy() {
		web.onDestroy();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		web.startActivityForResult(intent, requestCode,
				options);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		web.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		web.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The container's answer decides whether the menu item counts as handled.
		return web.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		web.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		web.onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults){
		web.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
