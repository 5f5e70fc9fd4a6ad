/*
 * Abstract base for menu tabs that stores the context and menu type, and builds the root view
 * once, during construction, by calling the subclass's createView.
 */
package com.selrivo.youpu.app.toutiao.menu;

import android.content.Context;
import android.view.View;

public abstract class BaseTab {

	private View rootView;

	public Context context;

	public int  menuType;

	public BaseTab(Context context, int menuType) {
		this.context = context;
		this.menuType = menuType;
		this.rootView = createView();
	}

	public View getRootView() {
		return rootView;
	}

	public abstract View createView();

	public void onResume(){

	}

	public void loadData(int menuType) {

	}

}
