/*
 * Restyles the hosting page's navigation bar from a menu description sent by the web page. handle
 * first stores the page's nav bar, progress bar and JS bridge in fields, and goes on only when all
 * three exist. applyNavMenu parses the description into a NewNavMenu and stores it on the page. It
 * then sets visibility, colors, the divider, the progress bar, and the left, right and centre
 * items. Item clicks call into the page's JavaScript by each item's callback name, using the
 * bridge field saved by handle.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.WebBrowserFragment.JsBridgeClient;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.vo.h5.NewNavMenu;
import com.selrivo.youpu.vo.h5.NewNavMenuItem;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.HorizontalProgressBar;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.List;

import org.json.JSONObject;

public class NavBarHandler2 extends JsBridgeHandler{

	private JsBridgeClient bridge;
	private NavBar navBar;
	private HorizontalProgressBar progressBar;
	private String tintColor;
	private NewNavMenu navMenu;
	
	public NavBarHandler2(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void execute2() {
	}

	@Override
	public void handle(WebBrowserFragment page, JSONObject param) {
		JSONObject targetInfo=param.optJSONObject("parameters");

		navBar=page.getNavBar();
		progressBar=page.getProgressBar();
		bridge=page.getJsBridge();
		// If any of the three is missing, the request is ignored.
		if (navBar!=null&&progressBar!=null&&bridge!=null) {
			applyNavMenu(page, targetInfo);
		}
	}
	
	private void applyNavMenu(WebBrowserFragment page,JSONObject navMenuJson) {

		if (navMenuJson!=null) {
			navMenu=GsonUtils.toObject(navMenuJson, NewNavMenu.class);
			page.setNewNavMenu(navMenu);
			
			tintColor=navMenu.getTintColor();
			// A hide value of 1 hides the bar and skips all other styling. The static navHidden
			// flag also skips the styling but leaves the bar's visibility unchanged.
			if (navMenu.getHide()==1) {
				navBar.setVisibility(View.GONE);
			}
			else{
				if (!WebBrowserFragment.navHidden) {
					if (!TextUtils.isEmpty(navMenu.getBackgroundColor())) {
						try {
							int color=Color.parseColor(navMenu.getBackgroundColor());
							navBar.setBackgroundColor(color);
							// Text color follows the background: the nav_bg resource color gets
							// the main text color, and any other color gets white. An unparsable
							// color throws IllegalArgumentException, which is swallowed so the
							// rest of the styling still runs.
							if (color== YouPuApplication.getContext().getResources().getColor(R.color.nav_bg)) {
								navBar.setAllTextColor(YouPuApplication.getContext().getResources().getColor(R.color.main_text_color));
							}
							else{
								navBar.setAllTextColor(YouPuApplication.getContext().getResources().getColor(R.color.color_white));
							}
						} catch (IllegalArgumentException e) {
						}
					}
					int showDivider=navMenu.getHideShadowImage();
					if (showDivider==0) {
						navBar.setDividerVisibility(View.VISIBLE);
					}
					else{
						navBar.setDividerVisibility(View.GONE);
					}
					
					if (!TextUtils.isEmpty(navMenu.getProgressBarColor())) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setColor(navMenu.getProgressBarColor());
					}
					else{
						progressBar.setVisibility(View.GONE);
					}
					// This runs after the background-based choice, so a non-empty tint color
					// overrides it.
					if (!StringUtil.isEmptyOrNull(tintColor)) {
						navBar.setAllTextColor(tintColor);
					}
					setupLeftItems(navMenu.getLeftItems());
					setupRightItems(navMenu.getRightItems());
					if (navMenu.getCenterItems()!=null&&navMenu.getCenterItems().size()>0) {
						setupCenterTitle(navMenu.getCenterItems().get(0));
					}
				}
			}
		}
		
	}
	
	private void setupLeftItems(List<NewNavMenuItem> leftItems){
		if (leftItems!=null&&leftItems.size()>0) {
			NewNavMenuItem leftIv1Item=null;
			NewNavMenuItem leftItem2 = null;
			// Only the first two entries are used: the first becomes the back button and the
			// second the close button. Any further items are ignored.
			for (int i = 0; i < leftItems.size(); i++) {
				if (i==0) {
					leftIv1Item=leftItems.get(i);
				}
				else if (i==1) {
					leftItem2=leftItems.get(i);
					break;
				}
			}
			if (leftIv1Item!=null) {
				navBar.setNavLeftBackBtn(leftIv1Item.getTitleColor(),leftIv1Item.getIcon());
			}
			if (leftItem2!=null) {
				if (navBar.getLeftIv2()!=null) {
					navBar.getLeftIv2().setVisibility(View.GONE);
				}
				navBar.setNavLeftCloseBtn(leftItem2.getTitleColor(), leftItem2.getTitle());
			}
		}
		finishNavSetup();
	}

	private void finishNavSetup() {
		
	}

	private void setupCenterTitle(NewNavMenuItem newCenterItem){
		View titleView = navBar.setNavTitleView(newCenterItem.getTitle(), newCenterItem.getTitleColor(),newCenterItem.getIcon(),newCenterItem.getTitlePosition());
		bindItemClick(newCenterItem.getCallback(),newCenterItem.toJSON(),titleView);
	}	
	/**
	 * 设置右边按钮
	 */
	private void setupRightItems(List<NewNavMenuItem> items){
		// Existing right views are cleared first, so a new menu replaces the old one rather than
		// adding to it; a null list leaves the current views in place. Items are added from last
		// to first, and the flag is true for every item except the one at index 0.
		if (items!=null) {
			navBar.removeAllRightViews();
			int count=items.size();
			View rightView;
			for (int i = count-1; i >= 0; i--) {
				NewNavMenuItem item=items.get(i);
				rightView=navBar.setNavRightView(item.toJSON(), i>0);
				bindItemClick(item.getCallback(),item.toJSON(),rightView);
			}
		}
	}
	
	private void bindItemClick(final String action,final JSONObject params, View view) {
		// Items without a callback name get no click listener. The JavaScript handler's response
		// is ignored.
		if (!TextUtils.isEmpty(action)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bridge.callHandler(action, params, new WVJBWebViewClient.WVJBResponseCallback() {
						
						@Override
						public void callback(Object data) {
						}
					});
				}
			});
		}
	}

}
