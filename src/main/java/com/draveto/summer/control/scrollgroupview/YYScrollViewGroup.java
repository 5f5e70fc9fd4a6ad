/*
 * A full-size FrameLayout that serves as a positioned FrameView container. Its two setRect
 * overloads write margins and size directly into its existing layout params. The FrameView
 * lifecycle and query methods do nothing, returning null, false or the view itself.
 */
package com.draveto.summer.control.scrollgroupview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.util.DensityUtil;

public class YYScrollViewGroup extends FrameLayout implements FrameView{

	
	/**
	 * The context is kept so setRect can look up the screen size.
	 */
	private Context context;
	public YYScrollViewGroup(Context context) {	
		super(context);
		this.context = context;
		// setRect casts these params to MarginLayoutParams, which FrameLayout.LayoutParams
		// extends.
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Replaces "auto" with the screen width or height from DensityUtil and parses any other value
	 * as pixels. For example, width "auto" with height "300" gives screen width by 300. Right and
	 * bottom margins are left unchanged.
	 */
	public void setRect(int left, int top, String width, String height) {
		int winWidth;
		int winHeight;
		if(width.equals("auto") && height.equals("auto")){
			winWidth = DensityUtil.getScreenWidth(context);
			winHeight = DensityUtil.getScreenHeight(context);

		} else if(width.equals("auto")){
			winWidth = DensityUtil.getScreenWidth(context);
			winHeight = Integer.parseInt(height);

		} else if(height.equals("auto")){
			winWidth = Integer.parseInt(width);
			winHeight = DensityUtil.getScreenHeight(context);

		} else {
			winWidth =Integer.parseInt(width);
			winHeight = Integer.parseInt(height);
		}
		
		// The params are changed in place without calling setLayoutParams.
		android.view.ViewGroup.MarginLayoutParams vLayoutParams = (android.view.ViewGroup.MarginLayoutParams) this.getLayoutParams();
		vLayoutParams.leftMargin = left;
		vLayoutParams.topMargin = top;
		vLayoutParams.width = winWidth;
		vLayoutParams.height = winHeight;
	}
	
	/**
	 * When both sizes are "auto", only the four margins change, and the width and height keep
	 * their current values. For example, width "200" with height "auto" gives a width of 200 and a
	 * MATCH_PARENT height.
	 */
	public void setRect(int left, int top, int right, int bottom, String width, String height) {
		
		android.view.ViewGroup.MarginLayoutParams vLayoutParams;
		
		if(width.equals("auto") && height.equals("auto")){			
			vLayoutParams = (android.view.ViewGroup.MarginLayoutParams) this.getLayoutParams();
			vLayoutParams.leftMargin = left;
			vLayoutParams.topMargin = top;
			vLayoutParams.rightMargin = right;
			vLayoutParams.bottomMargin = bottom;
		} else {
			// Reached when either size is not "auto". If only one of them is "auto",
			// it stays MATCH_PARENT inside the margins, as when both are "auto".
			int winWidth = width.equals("auto") ? LayoutParams.MATCH_PARENT : Integer.parseInt(width);
			int winHeight = height.equals("auto") ? LayoutParams.MATCH_PARENT : Integer.parseInt(height);
			
			vLayoutParams = (android.view.ViewGroup.MarginLayoutParams) this.getLayoutParams();
			vLayoutParams.leftMargin = left;
			vLayoutParams.topMargin = top;
			vLayoutParams.rightMargin = right;
			vLayoutParams.bottomMargin = bottom;
			vLayoutParams.width = winWidth;
			vLayoutParams.height = winHeight;
		}


		
		
	}

	@Override
	public SuperSummerFragment getFragment() {
		// There is no fragment, activity, web container or frame id, so callers get null from
		// these getters.
		return null;
	}

	@Override
	public Activity getActivity() {
		return null;
	}

	@Override
	public View getView() {
		// Returns the group itself so callers can add it to a view hierarchy.
		return this;
	}

	@Override
	public WebContainer getWebContainer() {
		return null;
	}

	@Override
	public String getFrameID() {
		return null;
	}

	/**
	 * The lifecycle and activity callbacks are no-ops, since the group keeps no state of its own.
	 */
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves the menu item unconsumed for other handlers.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		
	}



}
