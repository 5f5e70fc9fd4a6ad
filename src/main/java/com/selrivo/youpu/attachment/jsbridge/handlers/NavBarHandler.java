/*
 * Shows the host's navigation bar and sets it up from a NavMenu that Gson parses out of the
 * "parameters" string. The menu sets the title, the title indicator, the right-side button or
 * text, the background and text colours, and optionally landscape orientation. Nothing happens
 * while the static WebBrowserFragment.navHidden flag is set. Otherwise the handler clears
 * navMenuHidden, the flag HideNavBarHandler sets. handle fetches the bar into a field, and
 * applyNavMenu then works on that field.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.vo.h5.NavMenu;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.NavBar.RightMode;

import org.json.JSONObject;

/**
 * 显示NavBar
 */
public class NavBarHandler extends JsBridgeHandler {
    /**
     * Assigned in handle before applyNavMenu is called. applyNavMenu relies on it being set.
     */
    private NavBar navBar;
	public NavBarHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        if(WebBrowserFragment.navHidden) {
            return;
        }
        navBar=host.getNavBar();
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
            WebBrowserFragment.navMenuHidden = false;
            String params = json.optString("parameters");
            // The parsed menu is handed to the host through setNavMenu even when it is null.
            NavMenu menus = GsonUtils.toObject(params, NavMenu.class);
			host.setNavMenu(menus);
            if (menus != null) {
                // The title is applied in this order: the first center value, then currentNavTitle
                // if it is non-empty, then the menu title. With center "A", currentNavTitle "B"
                // and title "C", the bar shows "C".
                if (menus.getCenterValues() != null && menus.getCenterValues().size() > 0) {
                    navBar.showTitleIndicator();
                    navBar.setTitle(menus.getCenterValues().get(0).getValue());
                    if (!TextUtils.isEmpty(WebBrowserFragment.currentNavTitle)){
                    	navBar.setTitle(WebBrowserFragment.currentNavTitle);
					}
                } else {
                    navBar.hideTitleIndicator();
                }
                if (!TextUtils.isEmpty(menus.getTitle())) {
                    navBar.setTitle(menus.getTitle());
                }
                String screenOrientation= menus.getScreenOrientation();
                // Only "2" requests landscape. Any other value leaves the current orientation as
                // it is.
                if ("2".equals(screenOrientation)){
                	if (host.getActivity() != null){
                		host.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                	}
				}
            }
			applyNavMenu(menus);
        }
    }

	private void applyNavMenu(NavMenu menu){
		// A null menu leaves the colours and the right side as they were.
		if(menu==null){
			return;
		}
		// Color.parseColor throws on a string it cannot parse. The catch then leaves the
		// background and text colours unchanged, while a value like "#3366FF" is applied.
		if (!TextUtils.isEmpty(menu.getNavColor())) {//处理导航栏颜色
			try {
				int navColor = Color.parseColor(menu.getNavColor());
				navBar.setBackgroundColor(navColor);
				// Text becomes the main text colour only when the background equals nav_bg
				// exactly. Any other background gets white text.
				if(navColor==YouPuApplication.getContext().getResources().getColor(R.color.nav_bg)){
					navBar.setAllTextColor(YouPuApplication.getContext().getResources().getColor(R.color.main_text_color));
				}else{
					navBar.setAllTextColor(YouPuApplication.getContext().getResources().getColor(R.color.color_white));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Type 1 with an icon shows that icon as a button. Type 1 without an icon falls back to a
		// disabled right side with drawable -1. Type 2 shows rightTitle as text, and any other
		// type disables the right side.
		if(menu.getType()==1){//导航栏有图片
			navBar.setRightMode(RightMode.BUTTON);
			if(!TextUtils.isEmpty(menu.getIcon())){
				navBar.setRightDrawable(menu.getIcon());
			}else{
				navBar.setRightMode(RightMode.DISABLED);
				navBar.setRightDrawable(-1);
			}
		} else if(menu.getType()==2){//导航栏文字
			navBar.setRightMode(RightMode.TEXT);
			navBar.setRightText(menu.getRightTitle());
		} else {
			navBar.setRightMode(RightMode.DISABLED);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}
}
