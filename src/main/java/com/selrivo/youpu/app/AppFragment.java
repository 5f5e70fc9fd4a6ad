/*
 * Hosts the app-center web page inside the host activity. It sets up that activity's navigation
 * bar according to a mode taken from MainActivity, and in mode 1 it offers a popup grid of plugins
 * that can be created. onActivityCreated runs goForwardPage, which sets mode and the bar, builds
 * the popup in mode 1, registers a network observer and returns the URL to load. In mode 1,
 * onResume and onHiddenChanged request the plugin list with this fragment as listener. The reply
 * goes through handleTaskResult and then savePluginData on a pool thread, then to reloadPage,
 * which posts the stored popup plugins to the UI thread. Tapping the add button calls goBackPage,
 * which shows them; it relies on the adapter and view that only createPluginPopup, mode 1, sets
 * up.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.ContextProvider;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppPluginAdapter2;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.library.utilties.UtlsTools;
import com.selrivo.youpu.view.ListenBlankGridView;
import com.selrivo.youpu.vo.AppPluginBean;
import com.selrivo.youpu.vo.AppPluginData;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppPluginDb;
import com.galnovex.chaoke.base.esn.events.CloseCreatePluginWindowEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.receiver.INetWorkChangeObserver;
import com.galnovex.chaoke.base.esn.receiver.YYNetworkReceiver;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.AppPlugin;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动平台的应用中心
 * 
 *
 */


public class AppFragment extends WebBrowserFragment implements
		View.OnClickListener, WebBrowserFragment.OnUrlLoadingListener, MAsyncTask.NewOnTaskListener {

	/**
	 * Log tag used for every MLog call in this class.
	 */
	private static final String TAG2 = AppFragment.class.getSimpleName();
	/**
	 * Rebuilt each time goBackPage shows the popup, and dismissed and cleared in onDestroy.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Set only when the host activity implements INavBar; every navigation-bar update checks it or
	 * assumes it is set.
	 */
	private INavBar navBar2;
	/**
	 * Keeps the last non-empty tab title, so an empty title from getTabTitle(3) leaves the
	 * previous one in place.
	 */
	private String title;
	private int mode;
	/**
	 * Set only when the host implements PopupCloseListener; stays null otherwise, and closing then
	 * only dismisses the popup.
	 */
	private PopupCloseListener closeListener;

	private INetWorkChangeObserver netStateObserver;
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, Object data) {
		// Every task that names this fragment as its listener is expected to deliver a Jmodel
		// here.
		handleTaskResult(message, ri, (Jmodel) data);
	}

	/**
	 * Returns the popup last built by goBackPage, or null before the first show or after
	 * onDestroy.
	 */
	public PopupWindow configureWebSettings() {
		return popupWindow;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof INavBar) {
			navBar2 = (INavBar) activity;
		}
		if(activity instanceof PopupCloseListener){
			closeListener = (PopupCloseListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the host is not a MainActivity, or no navigation bar is available, goForwardPage
		// returns "" and nothing is loaded here.
		String mainpageUrl = goForwardPage();
		MLog.d(TAG2, "mainpageUrl is " + mainpageUrl);
		if (!StringUtil.isEmptyOrNull(mainpageUrl)) {
			loadLocalUrl(mainpageUrl);
		}
	}

	private String goForwardPage() {
		// mode comes from the main activity's systemType: 0 shows the text button for app-center
		// management, 1 shows the dropdown title and the plugin-creation popup. Another host keeps
		// the current mode.
		int temp_mode = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).systemType : mode;
		// Stored so that onResume, onHiddenChanged and the loading-indicator overrides branch on
		// the same value.
		mode = temp_mode;
		String mainpageUrl = "";
		// With no navigation bar the title and URL steps are skipped, but the popup and the
		// network observer are still set up below.
		if (navBar2 != null && navBar2.getNavBar() != null) {
			if (temp_mode == 0) {
				if (getActivity() instanceof MainActivity) {
					String titleStr = ((MainActivity) getActivity())
							.getTabTitle(3);
					title = StringUtil.isEmptyOrNull(titleStr) ? title : titleStr;
					navBar2.getNavBar().hideTitleIndicator();
					navBar2.getNavBar().setRightMode(NavBar.RightMode.TEXT);
					navBar2.getNavBar().getRightTv().setVisibility(View.VISIBLE);
					navBar2.getNavBar()
							.setRightText(
									getActivity().getResources().getString(
											R.string.desc_spread));
				}
			} else {
				if (getActivity() instanceof MainActivity) {
					title = UserInfoManager.getInstance().getQzName();
					navBar2.getNavBar().setTitleImage(
							R.drawable.icon_nav_drop_down);
					navBar2.getNavBar().showTitleIndicator();
					// On the first call popPlugins is still null, so the add icon only appears
					// once reloadPage has filled the list.
					if(popPlugins!=null&&popPlugins.size()>0){
						navBar2.getNavBar().setRightDrawable(R.drawable.icon_add);
					}else{
						navBar2.getNavBar().setRightDrawable(-1);
					}
					
					// -1 is passed where no icon is wanted, the same value used above when the
					// plugin list is empty.
					navBar2.getNavBar().setRightDrawable2(-1);
					navBar2.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
				}
			}

			if (getActivity() instanceof MainActivity) {
				mainpageUrl = ((MainActivity) getActivity()).getAppPageUrl();
			}
			navBar2.getNavBar().setTitle(title);
			navBar2.getNavBar().setNavNewsRightSign(false);
			navBar2.getNavBar().setRightDrawable3(-1);
			navBar2.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
		}

		setNavBarVisible(false);

		if(temp_mode==1){
			createPluginPopup();
			setPageLoadListener(this);
		}

		if(netStateObserver == null) {
			netStateObserver = new INetWorkChangeObserver(){
				@Override
				public void onNetTypeChange(HashMap<String, Integer> content) {
					int current = content.get("current");
					int pre = content.get("pre");
					// reload once the network comes back from an unknown state
					if ((current == 1
							&& pre == -1) || (current == 0
							&& pre == -1)) {
						if(getWebView() != null) {
							getWebView().reload();
						}
					}
				}
			};
		}
		// The observer object is created once and reused, but both registrations run on every call
		// and are undone in onDestroy.
		YYNetworkReceiver.registerNetworkStateReceiver(getContext());
		YYNetworkReceiver.registerObserver(netStateObserver);

		return mainpageUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater,container,savedInstanceState);
	}

	@Override	
	public void onResume() {
		super.onResume();
		// Each return to this fragment in mode 1 refreshes the plugin list and tells the page
		// through the backToWebView JS handler.
		if (mode == 1) {
			AppDataManager.getInstance().fetchAppPlugins(this);
			callJsHandler("backToWebView", "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Repeats the bar setup from goForwardPage, because another tab may have changed the
		// shared bar while this fragment was hidden.
		if (!hidden) {
			if (navBar2 != null && navBar2.getNavBar() != null) {
				if (mode == 0) {
					if (getActivity() instanceof MainActivity) {
						String titleStr = ((MainActivity) getActivity())
								.getTabTitle(3);
						title = StringUtil.isEmptyOrNull(titleStr) ? title : titleStr;
						navBar2.getNavBar().hideTitleIndicator();
						navBar2.getNavBar().setRightMode(NavBar.RightMode.TEXT);
						navBar2.getNavBar().getRightTv().setVisibility(View.VISIBLE);
						navBar2.getNavBar()
								.setRightText(
										getActivity().getResources().getString(
												R.string.desc_spread));
					}
				} else {
					if (getActivity() instanceof MainActivity) {
						title = UserInfoManager.getInstance().getQzName();
						navBar2.getNavBar().setTitleImage(
								R.drawable.icon_nav_drop_down);
						navBar2.getNavBar().showTitleIndicator();
						if(popPlugins!=null&&popPlugins.size()>0){
							navBar2.getNavBar().setRightDrawable(R.drawable.icon_add);
						}else{
							navBar2.getNavBar().setRightDrawable(-1);
						}
						navBar2.getNavBar().setRightDrawable2(-1);
						navBar2.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
						// While the web page has back history the bar stays hidden, matching what
						// onUrlLoading does during navigation.
						if (getWebView().canGoBack()) {
							navBar2.getNavBar().setVisibility(View.GONE);
						} else {
							navBar2.getNavBar().setVisibility(View.VISIBLE);
						}
					}
					// Like onResume, showing the fragment again in mode 1 refetches plugins and
					// calls the page's backToWebView handler.
					AppDataManager.getInstance().fetchAppPlugins(this);
					callJsHandler("backToWebView", "");
				}
				navBar2.getNavBar().setTitle(title);
				navBar2.getNavBar().setNavNewsRightSign(false);
				navBar2.getNavBar().setRightDrawable3(-1);
				navBar2.getNavBar().getRightBt2RedDot().setVisibility(View.GONE);
			}
		}
		super.onHiddenChanged(hidden);
	}
	

	@Override
	public void onClick(View v) {
		// The casts below assume the host is a MainActivity, since pluginPopBg is a field of that
		// class.
		if(v.getId()==R.id.nav_right_tv){
			//跳转应用中心管理
			Intent intent = new Intent(getActivity(),AppMainpageMoreActivity.class);
			getActivity().startActivity(intent);
		}else if(v.getId()==R.id.nav_right_bt){
			//加号
			((MainActivity)getActivity()).pluginPopBg.setVisibility(View.VISIBLE);
			// The host's backdrop is made visible before the plugin popup opens over it.
			goBackPage();
		}
	}

	private void reloadPage() {
		// Reads from the local database on the calling thread, which on the savePluginData path is
		// a pool thread; only the UI changes are posted below.
		final List<AppPlugin> plugins = AppPluginDb.getInstance().getPopPluginsFromLocal();
		if(getActivity() == null) {
			return;
        }
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Assigned even when the list is empty, so a later goBackPage shows whatever the
				// database held; the early return only skips setting the icon.
				popPlugins = plugins;
				// The activity is checked again because the fragment may have detached between
				// posting and running.
				if(plugins.size() == 0 || getActivity()==null){
					return;
				}
				if(getActivity() instanceof MainActivity){
					MainActivity activity = (MainActivity) getActivity();
					// The icon is set only while the app tab is showing, so another tab's bar is
					// left alone.
					if(activity.isAppTabActive()) {
						navBar2.getNavBar().setRightDrawable(R.drawable.icon_add);
					}
				} else if(getActivity() instanceof AppMainpageMoreActivity) {
					navBar2.getNavBar().setRightDrawable(R.drawable.icon_add);
				}
			}
		});
	}

	public void goBackPage() {
		if(popupWindow!=null){
			popupWindow = null;
		}
		// The adapter gets the latest popPlugins, replaced by reloadPage, before the popup is
		// shown.
		pluginAdapter.setPlugins(popPlugins);
		pluginAdapter.notifyDataSetChanged();
		// The width is the screen width minus 10 dp on each side: if dip2px gives 30 px on a 1080
		// px screen, the popup is 1020 px wide.
		popupWindow = new PopupWindow(pluginListView,
				UtlsTools.getwidth(getContext())
				-Util.dip2px(getContext(), 10.0F)*2, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.create_pop_anim_style);
		// Centred on rootView and shifted up by 20 dp through the negative y offset.
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, -Util.dip2px(getContext(),20.0F));  
	}
	
	private List<AppPlugin> popPlugins;
	private String appCode;
	private View pluginListView;
	private AppPluginAdapter2 pluginAdapter;
	private void createPluginPopup(){
		// Inflated without a parent; goBackPage later wraps this same view in a new PopupWindow
		// each time.
		pluginListView= LayoutInflater.from(getContext()).inflate(R.layout.layout_create_plugin_list, null);
		ListenBlankGridView cpGv = (ListenBlankGridView) pluginListView.findViewById(R.id.create_plugin_gv);
		pluginAdapter = new AppPluginAdapter2(popPlugins, getContext());
		cpGv.setAdapter(pluginAdapter);
		cpGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's list, the one the grid shows, even after
				// reloadPage has replaced popPlugins.
				AppPlugin p = (AppPlugin) pluginAdapter.getItem(position);
				UnifyAppManager.getInstance().openPlugin(p.getAppid(), 1,new WeakReference<Activity>(getActivity()));
			}
		});
		cpGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// A touch on an empty part of the grid closes the popup and tells the host.
		cpGv.setOnTouchInvalidPositionListener(new ListenBlankGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				hideCustomView();
				return true;
			}
		});
		pluginListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the back key continue to other handlers after the popup has
				// been closed.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					hideCustomView();
				}
				return false;
			}
		});
	}
	

	public void handleTaskResult(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri,
			Jmodel jmodel) {
		try {
			// Only an error_code of "0" counts as success; anything else is logged with its code
			// and description.
			if("0".equals(jmodel.getError_code())) {
				switch (ri) {
					case INVOKE_APP_GET_MOBILE_PLUGIN_LIST:
						final AppPluginBean pluginBean = (AppPluginBean) jmodel.getData();
						// The current language is saved on every successful plugin-list reply,
						// even one with no data.
						SharedPreferencesUtil.saveString(ContextProvider.getContext(), "sp_language_app_plugin", LanguageUtil.getLanguageString());
						if (pluginBean != null) {
							// Saving and syncing run on the shared pool rather than on the thread
							// that delivered the reply.
							CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									savePluginData(pluginBean);
								}
							});
						}
						break;
					default:
						break;
				}
			} else {
				MLog.e(TAG2, "action is " + ri + " error_code: "
						+ jmodel.getError_code() + " error_des: " + jmodel.getError_description());
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	private void savePluginData(AppPluginBean pluginBean) {
		// Local data is rewritten only when ischange is 1; otherwise the stored plugins are kept
		// and only the code fetch and reload follow.
		if(pluginBean.getIschange()== 1){
			List<AppPluginData> allPlugins = pluginBean.getMobilepluginlist();
			// Keys end in qzId + "_" + muserId, so with qzId 12 and user 34 the hash sits under
			// the prefix followed by "12_34".
			SharedPreferencesUtil.saveString(ContextProvider.getContext(), ESNConstants.PrefsConfig.PREFS_KEY_HASH_APP_PLUGHIN + UserInfoManager.getInstance().getQzId() + "_"+ UserInfoManager.getInstance().getMuserId(),
					 pluginBean.getHash());
			SharedPreferencesUtil.saveInt(ContextProvider.getContext(), ESNConstants.PrefsConfig.PREFS_KEY_IS_SHOW_APPPLUGIN + UserInfoManager.getInstance().getQzId() + "_"+ UserInfoManager.getInstance().getMuserId(),
					pluginBean.getIsmobileplugin());
			// The full plugin list is synced with flag 0 and the creatable list with flag 1, the
			// list that reloadPage later reads back.
			UnifyAppManager.getInstance().syncPlugins(allPlugins, 0);

			List<AppPluginData> popPlugins = pluginBean.getCreatepluginlist();
			UnifyAppManager.getInstance().syncPlugins(popPlugins, 1);

		}
		hideCustomViewAndFetchCode();
	}

	private void hideCustomViewAndFetchCode(){
		// The code request is only started here; reloadPage below runs without waiting for its
		// reply.
		AppDataManager.getInstance().fetchQrCode(new MAsyncTask.OnTaskListener() {
			@Override
			public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {

			}

			@Override
			public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, final String response) {
				CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The reply is parsed on a pool thread into a Jmodel whose data is a map
						// of strings; its "code" entry is kept in appCode.
						Jmodel jmodel = GsonUtils.getJmodel(response, new TypeToken<Map<String, String>>() {}.getType());
						if (jmodel != null && jmodel.getError_code().equals("0")) {
							Map<String, String> codeMap = (Map<String, String>) jmodel.getData();
							String code = codeMap.get("code");
							appCode = code;
						} else {
							if (getActivity() != null) {
								if (jmodel != null) {
									MLog.e(TAG2, "get code error error_code: "
											+ jmodel.getError_code() + " error_des: " + jmodel.getError_description());
								}
							}
						}
					}
				});

			}
		});
		reloadPage();
	}

	@Override
	public void onUrlLoading(WebView webView, String url) {
		if(getActivity()!=null){
			if(getActivity() instanceof MainActivity){
				// Bar changes happen only while the host reports the app main page as the work
				// desk.
				if(((MainActivity)getActivity()).isAppMainpageWorkDesk()){
					// A page with back history hides the bar; returning to the first page restores
					// the drop-down title and the button mode.
					if (webView.canGoBack()) {
						navBar2.getNavBar().setVisibility(View.GONE);
					} else {
						navBar2.getNavBar()
						.setTitleImage(R.drawable.icon_nav_drop_down);
						navBar2.getNavBar().showTitleIndicator();
						navBar2.getNavBar().setRightMode(NavBar.RightMode.BUTTON);
						navBar2.getNavBar().setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Called with a CloseCreatePluginWindowEvent and closes the popup the same way a blank-area
	 * touch does.
	 */
	public void onEventMainThread(CloseCreatePluginWindowEvent event){
		hideCustomView();
	}
	
	private void hideCustomView(){
		// Dismissing first and then notifying lets the host hide the backdrop it showed in
		// onClick.
		dismissPopup();
		if(closeListener!=null){
			closeListener.onPopupClosed();
		}
	}
	
	private void dismissPopup(){
		// Dismisses only a popup that is showing; a null or already closed popup is left
		// untouched.
		if(popupWindow!=null){
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * webView popup 关闭通知
	 *
	 */
	public interface PopupCloseListener{
		/**
		 * Implemented by a host activity to learn that the plugin popup was closed.
		 */
		void onPopupClosed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The popup is dismissed and its reference dropped, and the network receiver and observer
		// registered in goForwardPage are unregistered.
		if(popupWindow!=null) {
			dismissPopup();
			popupWindow =null;
		}
		YYNetworkReceiver.unRegisterNetworkStateReceiver(getContext());
		YYNetworkReceiver.unregisterObserver(netStateObserver);
	}

	@Override
	protected boolean shouldShowProgress() {
		// In mode 1 the page shows the app_web_loading image instead of the progress indicator,
		// and the next two methods supply that image.
		if(mode == 1){
			return false;
		}
		return super.shouldShowProgress();
	}

	@Override
	protected boolean shouldShowLoadingImage() {
		if(mode == 1){
			return true;
		}
		return super.shouldShowLoadingImage();
	}

	@Override
	protected int getLoadingImageResId() {
		if(mode == 1){
			return R.drawable.app_web_loading;
		}
		return super.getLoadingImageResId();
	}
}
