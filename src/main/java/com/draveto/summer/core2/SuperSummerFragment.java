/*
 * Hosts one web-backed app window as a fragment. On first view creation it builds a FrameLayout
 * root, a FrameViewManager and a root YYFrameView, then loads the URL named in the window's JSON
 * param, or a default or tab URL, and keeps the root hidden until the page reports it has
 * finished. Window appearance (fullscreen, status bar visibility, icon style, orientation) comes
 * from param, falls back to manifest meta-data, and is applied to the host activity's window.
 * Lifecycle, menu, permission, activity-result and configuration callbacks are forwarded to
 * frameView, and page timing goes to ApmService. Closing or destroying a window trims the host
 * SupportActivity's fragmentsList of window tags and restores the status bar style of the window
 * left on top.
 */
package com.draveto.summer.core2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galnovex.uap.apm.utils.ApmService;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.SummerService;
import com.draveto.summer.SystemBarTintManager;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.control.scrollgroupview.YYScrollViewGroup;
import com.draveto.summer.control.scrollview.YYScrollView;
import com.draveto.summer.control.tabbar.CompleTabbar;
import com.draveto.summer.control.tabbar.YYTabbarButton;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core.FrameViewManager;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.plugin.XService;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;
import com.draveto.summer.util.KeyBoardListener;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SummerHelper;
import com.draveto.summer.util.SystemUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperSummerFragment extends SupportFragment {

	/**
	 * Key inside param and frameParam that holds the page parameters; read by getPageParam,
	 * getFramePageParam and onCreateView.
	 */
	public static final String PAGE_PARAM = "pageParam";
	private static LoadingProgressDialog progressDialog;
	/**
	 * Window options such as id, url, pageParam, addBackListener, fullScreen, statusBarAppearance,
	 * orientation and statusBarStyle. When null, onCreateView loads a default or tab URL and
	 * setWindAttr reads meta-data only.
	 */
	protected JSONObject param;
	/**
	 * Host activity, set by onAttach or set_ctx before most methods run; it is cast to
	 * SupportActivity wherever fragmentsList or the file path is read.
	 */
	protected Activity _ctx;
	protected FrameLayout mRootView;//根布局
	private JSONObject frameParam;//frame的参数
	protected Map<String,String> titleMap;
	protected String webTitle;
	private boolean isMoliTab;
	private boolean isUrlLoaded;
	private String moliFrameId;//魔力tab模式的id
	private String moliTabUrl;//魔力tab模式的url
	private static SuperSummerFragment fromeFragment;
	private String currentPageWinId;
	private boolean addBack = false;//是否为Frame添加返回键监听的回调
	protected FrameViewManager _frames = null;// frame管理
	public  YYFrameView frameView = null;// webview

	/**
	 * Last URL whose load error was handled. It starts as SummerHelper.errorUrl in onCreateView,
	 * so a failure of the error page itself is not handled again.
	 */
	private String error_url ;
	private SensorManager mSensorManager;
	/**
	 * Accelerometer listener given to listenGravitySensor; onStart registers it again after onStop
	 * has unregistered it.
	 */
	private XService.MySensorEventListener sensorEventListener;
	/**
	 * Copied into the fragment that newInstance(fromFragment) creates, so timing carries over to a
	 * window that reuses the views.
	 */
	private String openwinStartTime;
	public String getOpenwinStartTime() {
		return openwinStartTime;
	}
	public void setOpenwinStartTime(String openwinStartTime) {
		this.openwinStartTime = openwinStartTime;
	}
	public void set_ctx(Activity mActivity){
		_ctx = mActivity;
	}
	private String androidFilePath;
	public  String getmAndroidFilePath(){
		// A non-empty path of its own wins; otherwise the host activity's path is used, which
		// needs _ctx to be a SupportActivity.
		return !TextUtils.isEmpty(androidFilePath)?androidFilePath:((SupportActivity) _ctx).getmAndroidFilePath();
	}
	public  void setmAndroidFilePath(String androidFilePath){
		this.androidFilePath=androidFilePath;
	}

	public FrameViewManager get_frames() {
		return _frames;
	}

	public void set_frames(FrameViewManager _frames) {
		this._frames = _frames;
	}

	/**
	 * 沉浸状态时状态栏字体是light还是dark
	 */
	private String statusBarStyle = "false";

	public void setStatusBarStyle(String statusBarStyle) {
		this.statusBarStyle=statusBarStyle;
	}
	
	/**
	 * 沉浸模式开关
	 */
	private String fullScreen="false";
	
	/**
	 *  接收导航里的statusBarAppearance属性,false表示非沉浸模式
	 */
	private String statusBarAppearance ="false";

	/**
	 *  接收导航里的orientation属性,设置旋转方向
	 */
	private String screenOrientation;

	/**
	 * 判断wondow是否是显示状态
	 */
	private boolean isShow = false;
	protected String appid;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setShow(boolean isshow){
		isShow = isshow;
	}

	public boolean getShow(){
		return isShow;
	}

	public String getScreenOrientation() {
		return screenOrientation;
	}

	public String getStatusBarStyle() {
		return statusBarStyle;
	}

	public String getStatusBarAppearance() {
		return statusBarAppearance;
	}

	public String getFullScreen() {
		return fullScreen;
	}

	/**
	 * optString returns "" for an absent key, so a missing key and a null param both give "".
	 */
	public String getPageParam() {
		if (param != null) {
			return param.optString(PAGE_PARAM);
		}
		return "";
	}

	/**
	 * The fragment starts with no root view, so onCreateView builds every view from scratch.
	 */
	public static SuperSummerFragment newInstance(){
		Bundle args = new Bundle();
		SuperSummerFragment f = new SuperSummerFragment();
		f.setArguments(args);
		return f;
	}
	/**
	 * Takes over fromFragment's root layout and web frame instead of building new ones, and
	 * fromFragment must already have a root view. The layout is first detached from its old parent
	 * because a view can have only one parent. Since mRootView is then non-null, onCreateView
	 * skips construction and returns this same layout.
	 */
	public static SuperSummerFragment newInstance(SuperSummerFragment fromFragment){
		SuperSummerFragment f = new SuperSummerFragment();
		f.setOpenwinStartTime(fromFragment.getOpenwinStartTime());
		//直接重用之前的rootview
		FrameLayout oldRootView = fromFragment.mRootView;
		if(oldRootView.getParent()!=null){
			((ViewGroup)oldRootView.getParent()).removeView(oldRootView);
		}
		f.mRootView = fromFragment.mRootView;
		f.frameView = fromFragment.frameView;
		return f;
	}

	public void setParam(JSONObject param) {
		this.param =param;
	}

	/**
	 * Creates an empty param on demand so callers can add keys. After this call param is never
	 * null again, which changes which branches onCreateView and setWindAttr take.
	 */
	public JSONObject getParam() {
		if (param == null) {
			param=new JSONObject();
		}
		return param;
	}
	public void setFramePageParam(JSONObject frameParam){
		this.frameParam = frameParam;
	}
	public String getFramePageParam(){
		return frameParam != null ? frameParam.optString(PAGE_PARAM) : "";
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final Activity ctx = getActivity();
		// Window attributes are applied on every view creation with isFristEntry true, including
		// when a reused root view is returned.
		setWindAttr(ctx, true);
		error_url = SummerHelper.errorUrl;

		// Views are built only once per fragment. A fragment that already holds a root view, such
		// as one made by newInstance(fromFragment), returns it unchanged.
		if (mRootView == null) {
			mRootView = new FrameLayout(ctx);
			// Kept invisible until onPageFinished fires, so a partly loaded page is not shown.
			mRootView.setVisibility(View.INVISIBLE);

			_frames=new FrameViewManager(ctx);
			frameView= YYFrameView.newInstance(ctx,this,"root");
			if (param!=null) {
				JSONObject jsParam = param.optJSONObject(PAGE_PARAM);
                if(jsParam != null){
                	// Page parameters are registered with SummerRes before the URL loads.
                	SummerRes.addPageParamJson(jsParam);
                }
				if(!param.optString("id").equals("")){
					// The window id set here is what ApmService.startPage receives and what
					// CloseWindowRunner matches against.
					setWindowId(param.optString("id"));
				}
				if (!param.optString("url").equals("")) {
					frameView.loadUrl(param.optString("url"));
				}
				// Only the exact string "true" turns on back-key forwarding for frames.
				if(param.optString("addBackListener").equals("true")){
					setAddBack(true);
				}
			}else {
				// Without param, an ordinary window loads with a null URL, while a tab-mode window
				// loads moliTabUrl.
				if(!isMoliTab()){
					frameView.loadUrl(null);
				}else{
					frameView.loadUrl(getMoliTabUrl());
				}
			}
			//监听页面加载完成
			frameView.addEventListener("onPageFinished", new UIContainerListener() {

				@Override
				public void startEvent(String openWindowStart) {
					// Stores the start time passed in by the container when a page load begins.
					openWindowTime = openWindowStart;
				}

				@Override
				public void doEvent(Object... args) {
					// Reveals the root that onCreateView hid, then runs loadFinish.
					mRootView.setVisibility(View.VISIBLE);
					loadFinish();
				}
				@Override
				public void loadErrorEvent(String url) {
					// Returns early when no error page is configured, or when this URL was the
					// last one handled, so repeated failures of one URL load the error page only
					// once.
					if(TextUtils.isEmpty(error_url) || error_url.equals(url)){
						return;
					}
					error_url = url;
					// The web view is hidden while the error page loads and shown again about one
					// second later.
					frameView.getWebContainer().getViewGroup().setVisibility(View.INVISIBLE);
					frameView.loadUrl(SummerHelper.errorUrl);
					// The wait runs on its own thread so the UI thread is not blocked, and the
					// visibility change is posted back with runOnUiThread because views must be
					// changed on the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								ctx.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										frameView.getWebContainer().getViewGroup().setVisibility(View.VISIBLE);
									}
								});


							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			// getFrameManager() returns _frames, so in tab mode both calls register frameView
			// under moliFrameId in the same manager.
			if (!isMoliTab()){
				_frames.addFrame("root", frameView);
			}else{
				//魔力tab模式
				//rootview中的frameview显示的最终父容器
				getFrameManager().addFrame(getMoliFrameId(),frameView);
				// 将魔力tab模式需要显示的页面存入framemanager
				_frames.addFrame(getMoliFrameId(),frameView);
			}
			mRootView.addView(frameView.getView());
		}
		// Timing applies only to windows opened with param. When fragmentsList holds more than one
		// tag, the page for the last tag is ended before this window's page starts.
		if (param!=null){
			//获取当前为FragmentList中的所有fragment
			LinkedList<String> fragmentsList = ((SupportActivity)_ctx).fragmentsList;
			if (fragmentsList.size()>1){
				//如果fragmentlist中有多个fragment,则先结束上一个fragment的计时
				ApmService.getInstance(ctx).endPage(Fragmentation.getFragmentByTag(ctx,fragmentsList.getLast()));
			}
			ApmService.getInstance(ctx).startPage(getWindowId(),this);
		}
		return mRootView;
	}
	public void setmRootView(FrameLayout mRootView) {
		this.mRootView = mRootView;
	}

	public FrameLayout getmRootView() {
		return mRootView;
	}

	/**
	 * Adds a full-width, bottom-aligned tab bar at its default height. A tap at position 2, for
	 * example, runs javascript:tabbarClickListener(2) in the root web view.
	 */
	public void addTabbar(Context ctx,FrameLayout mRootView) {
		CompleTabbar tabbar = new CompleTabbar(ctx);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				tabbar.getTabbarView().getDefaultHeight());
		lp.gravity = Gravity.BOTTOM;
		mRootView.addView(tabbar.getTabbarView(), lp);
		tabbar.setOnTabbarClickListener(new YYTabbarButton.OnTabbarClickListener() {
			@Override
			public void onTabbarClick(int position) {
				Log.d("position", position + "");
				frameView.getWebContainer().loadUrl("javascript:tabbarClickListener(" + position + ")");
			}
		});

	}
	/**
	 * Each of the four settings takes its param value and falls back to meta-data when that value
	 * is empty; without param all four come from meta-data. With isFristEntry false the stored
	 * values are reapplied without being read again, and system UI flags are set at once instead
	 * of after a delay.
	 */
	protected void setWindAttr(Context context, boolean isFristEntry){
		if(isFristEntry){
			if (param!=null) {
				fullScreen =param.optString("fullScreen");
				if(fullScreen.equals("")){
					fullScreen = FileUtils.getMetaDataValue(context,"fullScreen");
				}
				statusBarAppearance =param.optString("statusBarAppearance");
				if(statusBarAppearance.equals("")){
					statusBarAppearance =FileUtils.getMetaDataValue(context,"statusBarAppearance");
				}
				screenOrientation = param.optString("orientation");
				if(screenOrientation.equals("")){
					screenOrientation = FileUtils.getMetaDataValue(context,"orientation");
				}
				statusBarStyle = param.optString("statusBarStyle");
				if(statusBarStyle.equals("")){
					statusBarStyle = FileUtils.getMetaDataValue(context,"statusBarStyle");
				}
			}else{
				fullScreen = FileUtils.getMetaDataValue(context,"fullScreen");
				statusBarAppearance =FileUtils.getMetaDataValue(context,"statusBarAppearance");
				screenOrientation = FileUtils.getMetaDataValue(context,"orientation");
				statusBarStyle = FileUtils.getMetaDataValue(context,"statusBarStyle");
			}
		}

		//-----------------沉浸模式开关---------------
		if (TextUtils.isEmpty(statusBarAppearance)){
			// An empty appearance counts as "true", so only an explicit "false" hides the status
			// bar.
			statusBarAppearance = "true";
		}

		if("false".equals(statusBarAppearance)){
			setNoStatus();
		}
		//--------旋转方向
		if(!TextUtils.isEmpty(screenOrientation)){
			//设置横屏
			if("landscape".equals(screenOrientation)){
				// Only "landscape" and "portrait" are acted on; any other value leaves the
				// activity's requested orientation unchanged.
				_ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			//设置竖屏
			if("portrait".equals(screenOrientation)){
				_ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// Only exactly "false" clears the fullscreen and translucent flags. Any other value, empty
		// included, starts the keyboard listener instead.
		if ("false".equals(fullScreen)) {
			_ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 显示通知栏
			_ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 取消透明状态栏
		}else {
			KeyBoardListener.getInstance(_ctx).init();
		}
		//---------通知栏属性---------
		if (!TextUtils.isEmpty(fullScreen) && "true".equals(fullScreen)) {
			// Status bar styling runs only when fullScreen and statusBarAppearance are both "true"
			// and the API level is 19 or higher. The bar is made visible and translucent, then
			// tinted.
			if("true".equals(statusBarAppearance)){
				if (Build.VERSION.SDK_INT >= 19) {
					_ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 显示状态栏
					setTranslucentStatus(true);//透明状态栏
					SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
					tintManager.setStatusBarTintEnabled(true);//启用状态栏着色

					// 设置状态栏白色字体、图标
					if (!TextUtils.isEmpty(statusBarStyle)  && "light".equals(statusBarStyle)) {
						// "light" clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR by setting
						// LAYOUT_FULLSCREEN alone, which gives light icons, and colours the bar
						// gray on API 21 and above. When the system is reported as "sys_miui", the
						// reflective extra flag is cleared instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if(SystemUtils.getSystem().equals("sys_miui")){
								MIUISetStatusBarLightMode(_ctx.getWindow(), false);
							}else {
								if (isFristEntry){
									// On first entry the flags are posted 500 ms later through a
									// Handler on the calling thread's looper; later calls set them
									// at once.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											_ctx.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
										}
									},500);
								}else {
									_ctx.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
								}
							}
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							_ctx.getWindow().setStatusBarColor(Color.GRAY);
						}
					}
					// 设置状态栏黑色字体、图标
					else if (!TextUtils.isEmpty(statusBarStyle) && "dark".equals(statusBarStyle)) {
						// "dark" adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR for dark icons on a white
						// bar, or sets the reflective extra flag on a system reported as
						// "sys_miui".
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if(SystemUtils.getSystem().equals("sys_miui")){
								MIUISetStatusBarLightMode(_ctx.getWindow(), true);
							}else {
								if (isFristEntry){
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											_ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
													| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
										}
									},500);
								}else {
									_ctx.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
								}

							}
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							_ctx.getWindow().setStatusBarColor(Color.WHITE);
						}
					}
					// Runs after either style. With no recognised style, only the translucent flag
					// and this transparent tint are applied.
					tintManager.setStatusBarTintColor(Color.TRANSPARENT);//设置状态栏颜色
				}
			}
		}
	}
	/**
	 * 适配小米状态栏字体模式
	 */
	public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
		// Returns true only if the vendor LayoutParams class, its flag field and the window's
		// setExtraFlags method all resolve and the call succeeds; any exception leaves the result
		// false. setExtraFlags takes a value and a mask, so dark passes the flag as both, and
		// light passes 0 under the same mask to clear it.
		boolean result = false;
		if (window != null) {
			Class clazz = window.getClass();
			try {
				int darkModeFlag = 0;
				Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
				Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
				// The field is static, so the object given to getInt is ignored.
				darkModeFlag = field.getInt(layoutParams);
				Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
				if (dark) {
					extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
				} else {
					extraFlagField.invoke(window, 0, darkModeFlag);
				}
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}
	/**
	 * Runs on the UI thread through closeWindow and first clears SummerWindowManager.isLoading.
	 */
	private class CloseWindowRunner implements Runnable {

		private JSONObject params = null;

		public CloseWindowRunner(JSONObject params) {
			this.params = params;
		}

		@Override
		public void run() {
			SummerWindowManager.isLoading = false;
			// With no params it pops this fragment and drops the last tag, on the basis that the
			// last tag belongs to this window.
			if(params==null){
				//当closewindow的参数不传时，pop当前的window
				SuperSummerFragment.this.pop();
				if(((SupportActivity)_ctx).fragmentsList.size()>0){
					((SupportActivity)_ctx).fragmentsList.removeLast();
				}

			}else{
				//当closewindows的参数传入程序要关闭的窗口的名字
				SuperSummerFragment.this.popTo(SuperSummerFragment.class.getName(), SuperSummerFragment.this.getWindowId(), false);
				// After popTo this window's id, the loop walks fragmentsList from the bottom. Tags
				// whose fragment no longer exists are removed. Once the tag whose window id equals
				// params "id" is seen, every later tag is removed too. For example [a, b, c] with
				// id "b" keeps a and b and drops c. i steps back after each removal so the
				// following tag is not skipped.
				boolean isPop = false;
				for (int i = 0; i < ((SupportActivity)_ctx).fragmentsList.size(); i++) {
					if(((SupportActivity)_ctx).fragmentsList.size()>i){
						if (Fragmentation.getFragmentByTag(_ctx,((SupportActivity) _ctx).fragmentsList.get(i))==null) {
							((SupportActivity)_ctx).fragmentsList.remove(i);
							--i;
							continue;
						}
						// A missing "id" gives "", so no tag matches, isPop stays false and only
						// stale tags are removed.
						if (Fragmentation.getFragmentByTag(_ctx,((SupportActivity) _ctx).fragmentsList.get(i)).getWindowId()!=null&&params!=null&&(Fragmentation.getFragmentByTag(_ctx,((SupportActivity) _ctx).fragmentsList.get(i)).getWindowId().equals(params.optString("id")))) {
							isPop = true;
						}else if (isPop==true){
							((SupportActivity)_ctx).fragmentsList.remove(i);
							--i;
						}
					}
				}
			}
		}
	}
	public void closeWindow(JSONObject params, CallbackContext callbackContext) {
		// Posting the runner lets callers on non-UI threads close windows.
		_ctx.runOnUiThread(new CloseWindowRunner(params));
	}
	public YYFrameView getFrameView() {
		return frameView;
	}

	public void setFrameView(YYFrameView frameView) {
		this.frameView = frameView;
	}

	/**
	 * 设置状态栏透明
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		Window win = _ctx.getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	/**
	 * 设置状态栏不显示
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setNoStatus(){
		Window win = _ctx.getWindow();
		WindowManager.LayoutParams attrs = win.getAttributes();
		// In setWindAttr only the fullScreen "false" branch clears FLAG_FULLSCREEN again.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		_ctx.getWindow().setAttributes(attrs);
	}
	public void onAttach(Activity ctx){
		super.onAttach(ctx);
		// Stores the host and initialises SummerHelper before the view is created, since
		// onCreateView and setWindAttr depend on _ctx.
		_ctx = ctx;
		SummerHelper.init(_ctx);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden&&frameView!=null&&frameView.getWebContainer()!=null){
			// Calls the page's summerOnResume inside a JavaScript try/catch, so a page without
			// that function raises no error.
			frameView.getWebContainer().loadUrl("javascript:try{summerOnResume()}catch(e){}");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Forwarded for every tag, while onStart, onResume and onStop skip tags containing
		// "hideframe".
		if (frameView != null) {
			frameView.onPause();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onResume() {
		super.onResume();
		//页面显示的时候调用
		ApmService.getInstance(_ctx).renderedPage( this);
		String mTag = getTag();
		// A null tag, or a tag containing "hideframe", is not forwarded to frameView.
		if (mTag!=null&&!mTag.contains("hideframe")) {
			if (frameView != null) {
				frameView.onResume();
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(sensorEventListener);
			mSensorManager = null;
			// Setting shake to true marks the listener for registration again in the next onStart.
			shake = true;
		}
		//隐藏的frame不处理
		String mTag = getTag();
		if (mTag!=null&&!mTag.contains("hideframe")) {
			if (frameView != null) {
					frameView.onStop();
			}
		}
	}
	@Override
	public void onStart() {
		// Registers the same listener again, at SENSOR_DELAY_NORMAL rather than
		// listenGravitySensor's SENSOR_DELAY_UI, and does so before super.onStart.
		if(mSensorManager == null && shake){
			mSensorManager = (SensorManager) _ctx.getSystemService(_ctx.SENSOR_SERVICE);
			mSensorManager.registerListener(sensorEventListener,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					mSensorManager.SENSOR_DELAY_NORMAL);
			shake = false;
		}
		super.onStart();
		//跳过隐藏的fragment
		String mTag = getTag();
		if (mTag!=null&&!mTag.contains("hideframe")) {
			if (frameView != null) {
				frameView.onStart();
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		SummerWindowManager.isLoading = false;
		String mTag = getTag();
		// Every cleanup step below needs a non-empty tag.
		if (!TextUtils.isEmpty(mTag)){
			//根据上一个window的statusBarStyle恢复状态栏样式
			if (!TextUtils.isEmpty(mTag)&&((SupportActivity) _ctx).fragmentsList.size()>0&&!mTag.contains("hideframe")){
				// Restores the status bar style of the window whose tag is now last. If no
				// fragment matches that tag, the style is left out of the arguments. The matched
				// fragment is cast to SuperSummerFragment and _ctx to UMActivity.
				if (fullScreen.equals("true")){
					SupportFragment f = Fragmentation.getFragmentByTag(_ctx,((SupportActivity) _ctx).fragmentsList.get(((SupportActivity) _ctx).fragmentsList.size() - 1));
					UMEventArgs args = new UMEventArgs((UMActivity) this._ctx);
					if (null!=f){
						args.put("statusBarStyle", ((SuperSummerFragment) f).getStatusBarStyle());
					}
					SummerService.setStatusBarStyle(args);
				}
			}

			if(mSensorManager != null&&!mTag.contains("hideframe")){
				mSensorManager.unregisterListener(sensorEventListener);
				mSensorManager = null;
				shake = true;
			}
			if(!mTag.contains("hideframe")){

				// A window that asked for an orientation puts the activity back to portrait when
				// it is destroyed.
				if (param !=null && !param.optString("orientation").equals("")){
					_ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ApmService.getInstance(getContext()).endPage(this);
				//清空rootview中所有可能占用内存的view
				if(mRootView!=null){
					// For each root child: a YYScrollViewGroup first has its FrameView children
					// destroyed. Each child is then cast to ViewGroup and emptied. A child that is
					// a FrameView also gets onDestroy.
					for (int i = 0; i < mRootView.getChildCount(); i++) {
						if(mRootView.getChildAt(i)!=null){
							if(mRootView.getChildAt(i) instanceof YYScrollViewGroup){
								YYScrollViewGroup parentView = (YYScrollViewGroup)mRootView.getChildAt(i);
								for (int j = 0; j < parentView.getChildCount(); j++) {
									View view = parentView.getChildAt(j);
									if ((view instanceof FrameView) && (FrameView)view!=null) {
										((FrameView)view).onDestroy();
									}
								}
							}
							((ViewGroup)mRootView.getChildAt(i)).removeAllViews();
							if((mRootView.getChildAt(i) instanceof FrameView)){
								if((FrameView)mRootView.getChildAt(i)!=null){
									((FrameView)mRootView.getChildAt(i)).onDestroy();
								}
							}
						}
					}
				}
			}
			/**
			 * 将当前window对应的hideframe移出fragmentstack
			 */
			if(!mTag.contains("hideframe")){
				// The hide frame's tag is the runtime class name, then the window id, then
				// "hideframe". For window id "main" in this class that is
				// com.draveto.summer.core2.SuperSummerFragmentmainhideframe. Removal errors are
				// ignored.
				String tag = this.getClass().getName()+this.getWindowId()+"hideframe";
				try{
					mFragmentation.remove(tag);
				}catch (Exception e){
				}
			}
			// When windows remain, tab-mode content is reopened for the tag now on top.
			if (((SupportActivity)_ctx).fragmentsList != null&&((SupportActivity)_ctx).fragmentsList.size()>0){
				//将魔力imtab模式显示的内容接着显示
				SummerWindowManager.reOpenMoli(_ctx,((SupportActivity)_ctx).fragmentsList.getLast());
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Delegated to frameView and not to super; without a frameView nothing is started.
		if(frameView!=null){
			frameView.startActivityForResult(intent, requestCode, options);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(frameView!=null){
			frameView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if(frameView!=null){
			frameView.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false when there is no frameView.
		return frameView != null && frameView.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// frameView's state is written before super saves the fragment's own state.
		if(frameView!=null){
			frameView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(frameView!=null){
			frameView.onConfigurationChanged(newConfig);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A non-empty frameId means a named frame made the permission request. The result goes to
		// that frame, and frameId is reset to "" so the next result defaults to frameView.
		if(!TextUtils.isEmpty(frameId)){
			//操作为frame
			FrameView frame = getFrameManager().getFrame(frameId);
			if(frame!=null){
				frame.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			setFrameId("");
		}else{
			if(frameView!=null){
				frameView.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	public void loadUrl(String url) {
		if(frameView!=null){
			frameView.loadUrl(url);
		}
	}

	public FrameViewManager getFrameManager() {return _frames;}
	public void setFrameManager(FrameViewManager framemanage) {this._frames = framemanage;}
	//添加frameView并显示在根布局中
	public void addFrame(String frameName, FrameView frameView) {
		// The new frame's view is added on top of the existing root children. Unlike removeFrame,
		// this does not post to the UI thread.
		_frames.addFrame(frameName, frameView);
		mRootView.addView(frameView.getView());
	}
	//删除指定的frameView
	public void removeFrame(final String frameName){
		// The frame is unregistered at once, while its view is removed, and destroyed if it is a
		// YYScrollView, on the UI thread. An unknown name does nothing.
		final FrameView frame=_frames.getFrame(frameName);
		if(frame!=null){
			_frames.removeFrame(frameName);
			this._ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRootView.removeView(frame.getView());
					if(frame.getView() instanceof YYScrollView){
						((YYScrollView)frame.getView()).onDestroy();
					}
				}
			});
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState){
	}

	public void onWindowFocusChanged(boolean hasFocus){
		if(frameView!=null){
			frameView.onWindowFocusChanged(hasFocus);
		}
	}

	public void onNewIntent(Intent intent) {
		String function = "";
		String winIdConfig = "";
		JSONObject res;
		String chatType = intent.getStringExtra("chatType");
		if(TextUtils.isEmpty(chatType))
			return;
		// "chat", "systemchat" and "admin" all use the notificationChat section. The method
		// returns when chatType, the function or the winId config is empty.
		if (chatType.equals("chat")|| chatType.equals("systemchat")|| chatType.equals("admin")) {
			function = SummerHelper.getNotificationChat("notificationChat", "function");
			winIdConfig = SummerHelper.getNotificationChat("notificationChat", "winId");
			if (TextUtils.isEmpty(function)||TextUtils.isEmpty(winIdConfig)){
				return;
			}
		} else if (chatType.equals("groupchat")) {
			function =SummerHelper.getNotificationChat("notificationGroupchat","function");
			winIdConfig = SummerHelper.getNotificationChat("notificationGroupchat","winId");
			if (TextUtils.isEmpty(function)||TextUtils.isEmpty(winIdConfig)){
				return;
			}
		} else if (chatType.equals("pubaccountchat")) {
			function = SummerHelper.getNotificationChat("notificationPubaccountchat","function");
			winIdConfig =SummerHelper.getNotificationChat("notificationPubaccountchat","winId");
			if (TextUtils.isEmpty(function)||TextUtils.isEmpty(winIdConfig)){
				return;
			}
		}
		/**
		 *在这传入配置文件中的winid 和 framename
		 */
		String[] pairs = winIdConfig.split("\\|");

		// winId config has the form "window|frame". For example "chatWin | list" gives windowId
		// "chatWin" and frameName "list"; without "|" frameName stays empty.
		String windowId = pairs[0].trim();
		String frameName="";
		if (pairs.length>1){
			frameName = pairs[1].trim();
		}
		String message = intent.getStringExtra("message");
		String chatID = intent.getStringExtra("chatID");
		res = new JSONObject();

		try {
			res.put("chatID", chatID);
			res.put("chatType", chatType);
			if (message != null) {
				// A message that is not valid JSON makes put throw, and the exception is
				// swallowed, so res keeps only chatID and chatType.
				res.put("result", new JSONObject(message));
			}

		} catch (JSONException e) {
		}
		// Every "()" in the function becomes the result JSON as its argument; for example onChat()
		// becomes onChat({"chatID":"7","chatType":"chat"}). The script then runs in the named
		// window and frame, with _ctx cast to SuperSummerActivity.
		function = function.replace("()", "(" + res.toString() + ")");
		FrameManager.loadScript((SuperSummerActivity)_ctx,windowId,frameName, function);

	}

	public void listenGravitySensor(XService.MySensorEventListener mSensorEventListener) {
		// The listener is stored so that onStop, onDestroy and removelistenGravitySensor can
		// unregister it.
		sensorEventListener = mSensorEventListener;
		mSensorManager = (SensorManager) _ctx.getSystemService(_ctx.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorEventListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				mSensorManager.SENSOR_DELAY_UI);
	}
	public void removelistenGravitySensor(){
		// Leaves shake unchanged.
		if(mSensorManager!=null){
			mSensorManager.unregisterListener(sensorEventListener);
			mSensorManager=null;
		}
	}
	/**
	 * 是否是Frame可以添加返回键监听的标志
	 */
	public boolean isAddBack() {
		return addBack;
	}

	public void setAddBack(boolean addBack) {
		this.addBack = addBack;
	}

	public boolean isMoliTab() {
		return isMoliTab;
	}

	public void setMoliTab(boolean isMoliTab) {
		this.isMoliTab = isMoliTab;
	}

	public String getMoliTabUrl() {
		return moliTabUrl;
	}

	public void setMoliTabUrl(String moliTabUrl) {
		this.moliTabUrl = moliTabUrl;
	}

	public boolean isUrlLoaded() {
		return isUrlLoaded;
	}

	public void setUrlLoaded(boolean isUrlLoaded) {
		this.isUrlLoaded = isUrlLoaded;
	}

	public String getMoliFrameId() {
		return moliFrameId;
	}

	public void setMoliFrameId(String moliFrameId) {
		this.moliFrameId = moliFrameId;
	}

	/**=============================================当前fragment中webview的操作对象===================================*/
	private WebContainer webView;
	/**
	 * Set directly, or filled on the first getWebContainer call from frameView's container and
	 * returned from then on. frameView must exist on that first call.
	 */
	public void setWebContainer(WebContainer webView){
		this.webView = webView;
	}
	public WebContainer getWebContainer(){
		if(webView==null){
			webView = frameView.getWebContainer();
		}
		return webView;
	}
}
