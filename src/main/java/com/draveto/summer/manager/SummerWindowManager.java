/*
 * Opens, shows and closes web-view windows, each a fragment on a fragmentation-based activity, and
 * reports results back to script callbacks. openWindow posts an OpenWindowRunner to the UI thread.
 * The runner picks the fragment class, resolves appid and url, and then starts the fragment either
 * directly or hidden through startFragmentAfterWebView. For a hidden window, StartFragmentListener
 * hears "onPageFinished" and calls showWindow. ShowWindowRunner then builds a visible fragment
 * from the hidden one and starts it on top of the last tag in fragmentsList. Static fields for the
 * loading flag, progress dialog and pending callback are shared by all calls, and
 * CloseWindowRunner pops fragments and trims fragmentsList to match.
 */
package com.draveto.summer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelmetia.R;
import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.um.base.UMEventArgs;
import com.draveto.summer.control.YYFrameView;
import com.draveto.summer.control.scrollgroupview.CreateGroupFrameRunner;
import com.draveto.summer.core.FrameViewManager;
import com.draveto.summer.core.UIContainerListener;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SummerActionBarFragment;
import com.draveto.summer.core2.SummerLinkBarFragment;
import com.draveto.summer.core2.SummerMoliFragment;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.core3.SummerActionBarFragment3;
import com.draveto.summer.core3.SummerMinBridgeFragment;
import com.draveto.summer.plugin.FrameManager;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.LoadingProgressDialog;
import com.draveto.summer.util.SummerHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.SystemCookieManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the flag, dialog and callback below are shared by every activity and
 * window that goes through this class.
 */
public class SummerWindowManager {
	/**
	 * This class only ever sets it back to false: after a non-create window finishes loading, when
	 * a hidden window is shown, or when ShowWindowRunner gets null params.
	 */
	public static boolean isLoading = false;
	/**
	 * At most one dialog is tracked: showProgressDialog replaces it and removeProgressDialog
	 * dismisses it and sets it to null.
	 */
	private static LoadingProgressDialog progressDialog;
	/**
	 * Holds the callback of the openWindow call whose runner is running; each runner restores its
	 * own before use, and it is passed to CreateGroupFrameRunner for auto-open-frameGroup.
	 */
	private static CallbackContext callbackMy;
	public static void openWindow(final Context ctx,final SuperSummerFragment nowFragment,final JSONObject params,final CallbackContext callbackContext){
		// This must be set before the runner is built, because the runner's field initializer
		// copies it. A second openWindow that overwrites it before the first runner runs therefore
		// doesn't lose the first callback.
		callbackMy = callbackContext;
		((SuperSummerActivity) ctx).runOnUiThread(new OpenWindowRunner(ctx,nowFragment,params));
        
	}

	/**
	 * The top window is the fragment whose tag is last in fragmentsList; params are forwarded only
	 * when that fragment is a SummerActionBarFragment.
	 */
	public static void setText2ActionText(Context ctx, JSONObject params) {
		if (Fragmentation.getFragmentByTag(ctx, ((SupportActivity) ctx).fragmentsList.getLast()) instanceof SummerActionBarFragment) {
			((SummerActionBarFragment) Fragmentation.getFragmentByTag(ctx,
					((SupportActivity) ctx).fragmentsList.getLast())).setText2ActionBarText(params);
		}
	}
	
	private static class OpenWindowRunner implements Runnable{
		private JSONObject params = null;
		private SuperSummerActivity ctx;
		private SuperSummerFragment nowFragment;
		/**
		 * Captured in the constructor, which runs on the calling thread right after openWindow
		 * stores callbackMy.
		 */
		private CallbackContext callback = callbackMy;
		public OpenWindowRunner(Context ctx,SuperSummerFragment nowFragment,JSONObject params){
			this.params = params;
			this.ctx = (SuperSummerActivity) ctx;
			this.nowFragment = nowFragment;
		}
		@Override
		public void run() {
			// Restores this call's callback, because startFragmentAfterWebView reads the static
			// callbackMy when it hands auto-open-frameGroup to CreateGroupFrameRunner.
			callbackMy = callback;
			// With create true (the default), the window is built hidden and shown later on page
			// finish; with false it is started at once.
			boolean create = params.optBoolean("create", true);
			String type = params.optString("type");
			String mintype = params.optString("mintype");
			// For example, type "actionBar" with create true matches no branch in getTypeFragment
			// and yields a plain SuperSummerFragment.
			SuperSummerFragment fragment = getTypeFragment(create,type,mintype);
			fragment.set_ctx(ctx);
			//增加微应用前置点在于在启动window时即可获得当前window对象引用必须获得当前window的appid
			String appid = params.optString("appid");
			// If the current window has a local file path and no appid is given, the new window
			// inherits that path and its url is left as is; otherwise setAppid fills in the appid
			// and may rewrite the url.
			if(!TextUtils.isEmpty(nowFragment.getmAndroidFilePath()) && TextUtils.isEmpty(appid)){
				fragment.setmAndroidFilePath(nowFragment.getmAndroidFilePath());
			}else{
				setAppid(fragment,appid);
			}
			fragment.setParam(params);
			// Defaults: isKeep true keeps the current window under the new one, no progress
			// dialog, and the window is shown.
			boolean isKeep = params.optBoolean("isKeep", true);
			boolean showProgress = params.optBoolean("showProgress", false);
			boolean show = params.optBoolean("show", true);
			String url = params.optString("url");
			// Remote pages are always shown; StartFragmentListener calls showWindow only for
			// http(s) urls anyway.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				show = true;
			}
			// While hidden, the window id carries a "hide" suffix, e.g. id "main" becomes
			// "mainhide"; a non-create window gets plain "main" back below.
			String id = params.optString("id","noname");
			fragment.setWindowId(id + "hide");
			if(showProgress){
				SummerWindowManager.showProgressDialog(ctx,"");
			}
			
			// Only direct-start windows set the animator here; hidden windows get theirs in
			// ShowWindowRunner when they are shown.
			if(!create){
				fragment.setWindowId(id);
				DefaultHorizontalAnimator defaultHorizontalAnimator;
				
				// Without an "animation" object, a none/none/0 animator is set, so an animator
				// left on the activity by an earlier window does not carry over.
				JSONObject anim = params.optJSONObject("animation");
				//增加对动画非空验证
				if (anim != null) {
					String animType = anim.optString("type");
					String subType = anim.optString("subType");
					String duration = anim.optString("duration");
					defaultHorizontalAnimator = new DefaultHorizontalAnimator();
					defaultHorizontalAnimator.setAnimation(animType,
							subType, duration);
					ctx.setFragmentAnimator(defaultHorizontalAnimator);
				}else{
					DefaultHorizontalAnimator fragmentAnimator = new DefaultHorizontalAnimator();
					fragmentAnimator.setAnimation("none","none", "0");
					ctx.setFragmentAnimator(fragmentAnimator);
				}
				// This block runs last and so decides the animator in effect: type "none" gives no
				// animation, and any other type passes type, subType and duration through as
				// strings.
				JSONObject animation = params.optJSONObject("animation");
				if (animation != null) {
					String animType = animation.optString("type");
					if (animType.equals("none")) {
						DefaultHorizontalAnimator horizontalAnimator = new DefaultHorizontalAnimator();
						horizontalAnimator.setAnimation("none","none", "0");
						ctx.setFragmentAnimator(horizontalAnimator);
					} else {
						String subType = animation.optString("subType");
						String duration = animation.optString("duration");
						defaultHorizontalAnimator = new DefaultHorizontalAnimator();
						defaultHorizontalAnimator.setAnimation(animType,
								subType, duration);
						ctx.setFragmentAnimator(defaultHorizontalAnimator);
					}
				} else {
					DefaultHorizontalAnimator fragmentAnimator = new DefaultHorizontalAnimator();
					fragmentAnimator.setAnimation("none","none", "0");
					ctx.setFragmentAnimator(fragmentAnimator);
				}
			}

			// minSummer windows load their url on the fragment itself and are started at once
			// whatever create says; all other types go through the root frame view.
			if("minSummer".equals(type))
				startFragmentAfterMinWebView(ctx,nowFragment,fragment,isKeep,create,show);
			else
				startFragmentAfterWebView(ctx,nowFragment, fragment,isKeep, create,show);
		}

		/**
		 * 补全appid，并将本地url改写为已安装应用包下的路径
		 * @param fragment
		 * @param appid
         */
		private void setAppid(SuperSummerFragment fragment, String appid) {
			// A missing appid is taken from the current window's params.
			if(TextUtils.isEmpty(appid)){
				appid = nowFragment.getParam().optString("appid");
			}

			String url = params.optString("url");
			//如果不是网络路径，才需要修改url
			if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
				// The app record is looked up per user first, with a second lookup as fallback.
				EmmAppInfo appInfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(ctx)).find(appid);
				if(appInfo == null){
					appInfo = AppXDBUtils.getInstance("").find(appid);
				}
				String fileLocationPath = YYUDALoca.getAppLoca(ctx, appid);
				// The location stored under appid plus user id is preferred and falls back to the
				// plain appid location. For example, appid "a1" and user "u7" are looked up as
				// "a1u7".
				String newappid = appid + EMMSDKConfig.getUserId(ctx);
				String newfileLocationPath = YYUDALoca.getAppLoca(ctx, newappid);
				if(TextUtils.isEmpty(newfileLocationPath)){
					newfileLocationPath = fileLocationPath;
				}
				if(appInfo != null){
					String version = appInfo.getInstalledVersion();
					url = "file:///"+newfileLocationPath+"/"+appid+"/"+ version+"/www/" + url;
					fragment.setmAndroidFilePath("file:///"+newfileLocationPath+"/"+appid+"/"+version+"/www/");
				}
			}
			// params is the object later handed to fragment.setParam, so the new window sees the
			// resolved appid and url.
			params.remove("appid");
			params.remove("url");
			try {
				params.put("appid",appid);
				params.put("url",url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        /**
         * 要启动MinSummer窗口时，调用此方法。
         * @param activity
         * @param nowFragment
         * @param newFragment
         * @param isKeep        true:保留当前窗口，false:关闭当前窗口后启动
         * @param create
         * @param show
         */
        private void startFragmentAfterMinWebView(final SuperSummerActivity activity,final SuperSummerFragment nowFragment, final SuperSummerFragment newFragment, final boolean isKeep,
                                              boolean create, final boolean show) {

            final SummerMinBridgeFragment minFragment = (SummerMinBridgeFragment)newFragment;

            // When a "www" directory exists under the web app location, the activity's file path
            // prefix is pointed at it before the url is loaded.
            if (minFragment.getParam() != null) {
                File f = new File(SummerRes.getWebAppLoction() + "/www");
                if (f.exists())
                    activity.setmAndroidFilePath("file://" + SummerRes.getWebAppLoction() + "/www/");
                minFragment.loadUrl(minFragment.getParam().optString("url"));
            }
            // keepCookie defaults to true; only an explicit false clears the cookies.
            if (!minFragment.getParam().optBoolean("keepCookie",true)) {
                minFragment.clearCookie(false);
            }
            // start pushes the new window above the current one; startWithPop removes the current
            // one first.
            if (isKeep) {
                nowFragment.start(minFragment);
            } else {
            	nowFragment.startWithPop(minFragment);
            }

        }
	}

	/**
	 * Registered on the root frame's "onPageFinished" event of a newly started window. Through its
	 * other callbacks it also records start time and handles load errors.
	 */
	protected static class StartFragmentListener implements UIContainerListener {
		private boolean show = true;
		private SuperSummerFragment hideFragment;
		private Activity ctx;
		private boolean create;
		/**
		 * Stays empty with the three-argument constructor, which turns off error-page handling in
		 * loadErrorEvent.
		 */
		String errorUrl = "";
		public StartFragmentListener(Activity ctx,SuperSummerFragment newFragment,boolean show){
			this.show = show;
			this.hideFragment = newFragment;
			this.ctx = ctx;
		}
		public StartFragmentListener(Activity ctx,SuperSummerFragment newFragment,boolean show,boolean create){
			this.show = show;
			this.hideFragment = newFragment;
			this.ctx = ctx;
			this.create = create;
			this.errorUrl = SummerHelper.errorUrl;
		}
		@Override
		public void doEvent(Object... args) {
			// Non-http(s) pages are not shown by this listener.
			if (show) {
				if(hideFragment.getParam().optString("url").startsWith("http://") || hideFragment.getParam().optString("url").startsWith("https://")){
					SummerWindowManager.showWindow(ctx, hideFragment, null);
				}
			}
			//关闭进度加载条
			if(!create){
            	// Only direct-start windows clear the loading flag here; hidden ones clear it when
            	// ShowWindowRunner shows them.
            	SummerWindowManager.isLoading = false;
			}
			// The progress dialog is removed on every page finish, whether or not the window was
			// shown.
			hideFragment.loadFinish();
			SummerWindowManager.removeProgressDialog();
		}

		@Override
		public void startEvent(String time) {
			// Stored statically; getOpenWinTime reports the last recorded value.
			SupportFragment.openWindowTime = time;
			
		}

		@Override
		public void loadErrorEvent(String url) {
			// errorUrl is replaced by the failing url, so the same url failing twice in a row is
			// not redirected again. For example, if U fails, errorUrl becomes U and the error page
			// loads; if U then fails again, the urls match and nothing is done.
			if(!TextUtils.isEmpty(errorUrl) && !errorUrl.equals(url)){
				errorUrl = url;
				// The container stays invisible for about one second while the error page loads,
				// then a background thread posts it back to visible on the UI thread.
				hideFragment.getWebContainer().getViewGroup().setVisibility(View.INVISIBLE);
				hideFragment.loadUrl(SummerHelper.errorUrl);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							ctx.runOnUiThread(new Runnable() {
								public void run() {
									hideFragment.getWebContainer().getViewGroup().setVisibility(View.VISIBLE);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
		

	}

	/**
	 * 要启动窗口时，调用此方法。 
	 * @param activity 
	 * @param nowFragment
	 * @param newFragment 
	 * @param isKeep true:保留当前窗口，false:关闭当前窗口后启动
	 * @param create
	 * @param show
	 */
	public static void startFragmentAfterWebView(final Activity activity,final SuperSummerFragment nowFragment, final SuperSummerFragment newFragment,final boolean isKeep, boolean create, final boolean show) {
	  // Each window gets a fresh root layout and a root frame view; an existing frame manager is
	  // kept.
	  newFragment.setmRootView(new FrameLayout(activity));
		if (newFragment.get_frames() == null) {
			newFragment.set_frames(new FrameViewManager(activity));
		}
		newFragment.setFrameView(YYFrameView.newInstance(activity, newFragment, "root"));

		String winType = newFragment.getParam().optString("type");

		// When a "www" directory exists under the web app location, the activity's file path
		// prefix is set before the root frame loads its url.
		if (newFragment.getParam() != null) {
			// 设置自定义前缀，在wgt中的情况下
			File f = new File(SummerRes.getWebAppLoction() + "/www");
			if (f.exists())
				((SuperSummerActivity) activity).setmAndroidFilePath("file://" + SummerRes.getWebAppLoction() + "/www/");
			newFragment.getFrameView().loadUrl(newFragment.getParam().optString("url"));
		}else{
			//这句代码的意思在于， 不传Url的情况应该也能启动窗口
			newFragment.getFrameView().loadUrl(null);
		}
		// Cookies are cleared only when the root container's view group is a WebView.
		if (!newFragment.getParam().optBoolean("keepCookie",true)) {
			WebContainer wc = newFragment.getFrameView().getWebContainer();
			if(wc != null && wc.getViewGroup() != null && wc.getViewGroup() instanceof WebView){
				WebView view = wc.getViewGroup();
				SystemCookieManager cookieMgr = new SystemCookieManager(view);
				cookieMgr.clearCookies();
			}
		}
		// pageParam is handed to SummerRes as a whole JSON object.
		JSONObject pageParam = newFragment.getParam().optJSONObject("pageParam");
		if(pageParam != null){
			SummerRes.addPageParamJson(pageParam);
		}
		// The root frame is registered under "root" and its view is attached before the fragment
		// is started.
		newFragment.get_frames().addFrame("root", newFragment.getFrameView());
		newFragment.getmRootView().addView(newFragment.getFrameView().getView());
		
		// Create windows are started hidden and later replaced by a visible fragment built in
		// ShowWindowRunner. Other windows start directly, with the addBackListener flag defaulting
		// to false.
		if (create) {
			if (!winType.equals("")) {
			}
             ((SupportActivity) activity).getFragmentation().startHideFragment(R.style.Base_Widget_AppCompat_PopupMenu,newFragment);
		} else {
			newFragment.setAddBack(newFragment.getParam().optBoolean("addBackListener",false));
		        if (isKeep) {
			        nowFragment.start(newFragment);
		        } else {
			        	nowFragment.startWithPop(newFragment);
		      }
        }

		// Auto-opened frame groups are posted to the UI thread with callbackMy, which
		// OpenWindowRunner restored to its own call's callback before reaching here.
		JSONObject frameGroup = newFragment.getParam().optJSONObject("auto-open-frameGroup");
		// Logs milliseconds elapsed since FrameManager.startTime.
		Log.w("CreateGroupFrame", "time0---:" + (System.currentTimeMillis() - FrameManager.startTime));
		if (frameGroup != null) {
			activity.runOnUiThread(new CreateGroupFrameRunner(null,activity,newFragment,frameGroup,callbackMy));
		}
		// The listener receives create so that it clears isLoading only for direct-start windows.
		newFragment.getFrameView().addEventListener("onPageFinished",new StartFragmentListener(activity,newFragment,show,create));

    }
	
	/**
	 * Maps type to a fragment class: actionBar (only when not create), minSummer (actionBar
	 * mintype or bridge), tabBar and externalLink; anything else, including "" and null-safe
	 * misses, gives SuperSummerFragment.
	 */
	private static SuperSummerFragment getTypeFragment(boolean create,String type,String miniType){
		if("actionBar".equals(type) && !create)
			return SummerActionBarFragment.newInstance();
		else if("minSummer".equals(type)){
			if("actionBar".equals(miniType)){
				return SummerActionBarFragment3.newInstance();
			}
			return SummerMinBridgeFragment.newInstance();
		}
		else if("tabBar".equals(type))
			return SummerMoliFragment.newInstance();
		else if("externalLink".equals(type)){
			return SummerLinkBarFragment.newInstance();
		}else
			return SuperSummerFragment.newInstance();
		
	}

	  /**
	   * Opens each entry of the "frames" array through openTypeFrame, passing true only for the
	   * last index.
	   */
	  private static void setWindowType(Activity activity, SuperSummerFragment newFragment) {
		JSONArray typeFramesArr = newFragment.getParam().optJSONArray("frames");
		for (int type = 0; type < typeFramesArr.length(); type++) {
			JSONObject istatusBar = typeFramesArr.optJSONObject(type);
			if ( type == typeFramesArr.length() - 1) {
				openTypeFrame(newFragment,activity, istatusBar, true);
			} else {
				openTypeFrame(newFragment,activity, istatusBar, false);
			}
		}
	}

	/**
	 * The runner is posted to the UI thread; the callback argument is not passed on.
	 */
	public static void showWindow(Activity activity, SuperSummerFragment hideFragment, CallbackContext callbackContext) {
		activity.runOnUiThread(new ShowWindowRunner(activity,hideFragment));
	}
	private static class ShowWindowRunner implements Runnable{
		private JSONObject params = null;
		private SuperSummerActivity ctx;
		private SuperSummerFragment hideFragment;
		public ShowWindowRunner(Context ctx,SuperSummerFragment hideFragment){
			// Params are read once, when the runner is built.
			this.params = hideFragment.getParam();
			if(ctx instanceof SuperSummerActivity){
				this.ctx = (SuperSummerActivity)ctx;
			}
			this.hideFragment =hideFragment;
		}
		@Override
		public void run() {
			
			// With no params, only the loading flag is cleared.
			if (params == null) {
				isLoading = false;
			}else if (hideFragment != null && hideFragment.getTag() != null && hideFragment.getTag().contains("hideframe")) {
				if (hideFragment.getShow()) {
					
				} else {
					params = hideFragment.getParam();
					// The visible fragment is built from the hidden one, taking its frame manager
					// if it has none of its own.
					SuperSummerFragment fragment = SuperSummerFragment.newInstance(hideFragment);
					
					if (fragment.getFrameManager() == null) {
						fragment.setFrameManager(hideFragment.getFrameManager());
					}

					fragment.setParam(params);
					boolean isKeep = params.optBoolean("isKeep", true);
					fragment.setAddBack(params.optBoolean("addBackListener",false));
					// The visible window uses the plain id, without the "hide" suffix added while
					// it was hidden.
					fragment.setWindowId(params.optString("id","noname"));
					String type = params.optString("type");
					if (type.equals("tabbartype")) {
						fragment.addTabbar(ctx, fragment.getmRootView());
					}
					JSONObject anim = params.optJSONObject("animation");
					DefaultHorizontalAnimator defaultHorizontalAnimator;
					if (anim != null) {
						String animType = anim.optString("type");
						// Both "none" and an empty type mean no animation.
						if (animType.equals("none") || animType.equals("")) {
							defaultHorizontalAnimator = new DefaultHorizontalAnimator();
							defaultHorizontalAnimator.setAnimation("none", "none", "0");
							ctx.setFragmentAnimator(defaultHorizontalAnimator);
						} else {
							String subType = anim.optString("subType");
							String duration = anim.optString("duration");
							defaultHorizontalAnimator = new DefaultHorizontalAnimator();
							defaultHorizontalAnimator.setAnimation(animType,
									subType, duration);
							ctx.setFragmentAnimator(defaultHorizontalAnimator);
						}
					} else {
						DefaultHorizontalAnimator fragmentAnimator = new DefaultHorizontalAnimator();
						fragmentAnimator.setAnimation("none", "none", "0");
						ctx.setFragmentAnimator(fragmentAnimator);
					}
					// If fragmentsList is empty, it is seeded with the tag of the first non-null
					// fragment known to the fragment manager, so getLast below has a current
					// window.
					if (ctx.fragmentsList.size() == 0) {
						List<Fragment> allFragments = ctx.getSupportFragmentManager().getFragments();
						if (allFragments.size() > 0) {
							for (int j = 0; j < allFragments.size(); j++) {
								if (allFragments.get(j) == null)
									continue;
								ctx.fragmentsList.addLast(allFragments.get(j).getTag());
								break;
							}
						}
					}
					// If no fragment matches the last tag, nothing is started, but the dialog is
					// still removed and isLoading cleared.
					SuperSummerFragment nowFragment = (SuperSummerFragment) Fragmentation.getFragmentByTag(ctx,ctx.fragmentsList.getLast());
					if (nowFragment != null) {
						if (isKeep) {
							hideFragment.setShow(true);
							nowFragment.start(fragment);
						} else {
							hideFragment.setShow(true);
							nowFragment.startWithPop(fragment);
						}
					}
					SummerWindowManager.removeProgressDialog();
					isLoading = false;
				}

			}
		}
	}

	/**
	 * Loads the speech service class by name and invokes its public openWin(UMEventArgs). The
	 * receiver argument is ignored when that method is static. Any exception is only printed.
	 */
	public static void openSpeechWindow(final Context ctx, final JSONObject param,
			final CallbackContext callbackContext) {
		Class<?> OpenSpeechService = null;
		Method openSpeachMethod;
		UMEventArgs args = new UMEventArgs((SuperSummerActivity) ctx);
		args.put("param", param);
		try {
			OpenSpeechService = (Class<?>) Class.forName("com.galnovex.uap.service.speech.OpenSpeechService");
			openSpeachMethod = OpenSpeechService.getMethod("openWin", UMEventArgs.class);
			Object speechService = OpenSpeechService;
			openSpeachMethod.invoke(speechService, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves appid and url the same way as OpenWindowRunner.setAppid, but uses only the plain
	 * appid location and sets no file path; the rewritten params are then passed to openWin.
	 */
	public static void openNormalSpeechWindow(final Context ctx, final SuperSummerFragment nowFragment, final JSONObject param,
			final CallbackContext callbackContext) {
		String appid = param.optString("appid");
		if(TextUtils.isEmpty(appid)){
			appid = nowFragment.getParam().optString("appid");
		}
		String url = param.optString("url");
		if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
			EmmAppInfo appInfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(ctx)).find(appid);
			if(appInfo == null){
				appInfo = AppXDBUtils.getInstance("").find(appid);
			}
			String fileLocationPath = YYUDALoca.getAppLoca(ctx, appid);
			if(appInfo != null){
				url = "file:///"+fileLocationPath+"/"+appid+"/"+ appInfo.getInstalledVersion()+"/www/" + url;
			}
		}
		param.remove("appid");
		param.remove("url");
		try {
			param.put("appid",appid);
			param.put("url",url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Class<?> OpenSpeechService = null;
		Method openSpeachMethod;
		UMEventArgs args = new UMEventArgs((SuperSummerActivity) ctx);
		args.put("param", param);
		try {
			OpenSpeechService = (Class<?>) Class.forName("com.galnovex.uap.service.speech.OpenSpeechService");
			openSpeachMethod = OpenSpeechService.getMethod("openWin", UMEventArgs.class);
			Object speechService = OpenSpeechService;
			openSpeachMethod.invoke(speechService, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reflective call as openSpeechWindow, but targets openWaveWin.
	 */
	public static void openWaveWindow(final Context ctx, final JSONObject param,
			final CallbackContext callbackContext) {
		Class<?> OpenSpeechService = null;
		Method openWaveMethod;
		UMEventArgs args = new UMEventArgs((SuperSummerActivity) ctx);
		args.put("param", param);
		try {
			OpenSpeechService = (Class<?>) Class.forName("com.galnovex.uap.service.speech.OpenSpeechService");
			openWaveMethod = OpenSpeechService.getMethod("openWaveWin", UMEventArgs.class);
			Object waveService = OpenSpeechService;
			openWaveMethod.invoke(waveService, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves appid and a local url the same way as openNormalSpeechWindow, then calls
	 * openWaveWin.
	 */
	public static void openWaveSpeechWindow(final Context ctx, final SuperSummerFragment nowFragment, final JSONObject param,
			final CallbackContext callbackContext) {
		String appid = param.optString("appid");
		if(TextUtils.isEmpty(appid)){
			appid = nowFragment.getParam().optString("appid");
		}
		String url = param.optString("url");
		if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
			EmmAppInfo appInfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(ctx)).find(appid);
			if(appInfo == null){
				appInfo = AppXDBUtils.getInstance("").find(appid);
			}
			String fileLocationPath = YYUDALoca.getAppLoca(ctx, appid);
			if(appInfo != null){
				url = "file:///"+fileLocationPath+"/"+appid+"/"+ appInfo.getInstalledVersion()+"/www/" + url;
			}
		}
		param.remove("appid");
		param.remove("url");
		try {
			param.put("appid",appid);
			param.put("url",url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Class<?> OpenSpeechService = null;
		Method openWaveMethod;
		UMEventArgs args = new UMEventArgs((SuperSummerActivity) ctx);
		args.put("param", param);
		try {
			OpenSpeechService = (Class<?>) Class.forName("com.galnovex.uap.service.speech.OpenSpeechService");
			openWaveMethod = OpenSpeechService.getMethod("openWaveWin", UMEventArgs.class);
			Object waveService = OpenSpeechService;
			openWaveMethod.invoke(waveService, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void openTypeFrame(SuperSummerFragment superFragment,Activity activity, JSONObject tabBarJson, boolean finish) {
		// A new FrameManager is created for each frame opened.
		FrameManager frameManager = new FrameManager();
		frameManager.openTypeFrame(activity, tabBarJson,superFragment);
	}

	public static void closeWindow(Context ctx, SuperSummerFragment nowFragment,JSONObject params,
			CallbackContext callbackContext) {
		// The soft keyboard is hidden on the calling thread before the close is posted to the UI
		// thread.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = ((SuperSummerActivity) ctx).getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		((SuperSummerActivity) ctx).runOnUiThread(new CloseWindowRunner(ctx,nowFragment,params));
	}
	
	private static class CloseWindowRunner implements Runnable{
		private JSONObject params = null;
		private Context ctx;
		private SuperSummerFragment fragment;
		public CloseWindowRunner(Context ctx,SuperSummerFragment fragment,JSONObject params){
			this.params = params;
			this.fragment = fragment;
			this.ctx = ctx;
		}
		@Override
		public void run() {
			// Without params, the current window is popped and the last tag is dropped so that
			// fragmentsList stays in step.
			if(params==null){
				fragment.pop();
				if(((SupportActivity)ctx).fragmentsList.size()>0){
					((SupportActivity)ctx).fragmentsList.removeLast();
				}
			}else{
				
				// With params, pops back to the window id given in params (not inclusive), then
				// drops from fragmentsList every tag after the one whose window id equals params
				// "id"; i-- keeps the index on the element that slid into the removed slot.
				fragment.popTo("com.draveto.summer.core2.SuperSummerFragment", params.optString("id"),false);
				SupportFragment closeToFragment=null;
				boolean closed = false;
				// For example, with tags [A,B,C,D] and id matching B: B sets closed at i=1, C is
				// removed at i=2 and i goes back to 1, then D slides into index 2 and is removed,
				// leaving [A,B].
				for(int i = 0;i<((SupportActivity)ctx).fragmentsList.size();i++){
					if(((SupportActivity)ctx).fragmentsList.size()>i){
						closeToFragment = Fragmentation.getFragmentByTag(ctx,((SupportActivity)ctx).fragmentsList.get(i));
						if(closeToFragment.getWindowId().equals(params.optString("id"))){
							closed = true;
						}else if(closed){
							((SupportActivity)ctx).fragmentsList.remove(i);
							i--;
						}
					}
				}
			}

		}
	}
	public static void reOpenMoli(Context ctx,String tag){
		// Does nothing for an empty tag, a null context, or a fragment that is not a
		// SummerMoliFragment.
		if (!TextUtils.isEmpty(tag)&&ctx!=null)
		{
			SupportFragment fragmentByTag = Fragmentation.getFragmentByTag(ctx, tag);
			if (fragmentByTag instanceof SummerMoliFragment)
			{
				((SummerMoliFragment) fragmentByTag).reOpen();
			}
		}
	}
	/**
	 * A new dialog is created with the given context on each call; msg is used only at
	 * creation. A dialog already showing is removed first.
	 */
	public static void showProgressDialog(Context ctx,String msg){
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.removeProgressDialog();
		}
		progressDialog = new LoadingProgressDialog(ctx,msg);
		// Back can cancel the dialog; touching outside cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.showProgressDialog("");

	}
	public static void removeProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.removeProgressDialog();
		}
		// Cleared even when not showing, so the next showProgressDialog always starts fresh.
		progressDialog = null;
	}

	public static void setResult(Context ctx, JSONObject result, CallbackContext callbackContext) {
		if (result != null) {
			// A non-empty id with one of the four social types is forwarded by reflection to a
			// static sendHonorMessage, with the callback stored inside the JSON. Reflection or
			// JSON failures answer with a fixed error message, and other types with an id reach no
			// branch.
			if (!result.optString("id").equals("")) {
				//朋友圈部分
				if (result.optString("type").equals("honor") || result.optString("type").equals("unhonor") || result.optString("type").equals("team_honor") || result.optString("type").equals("bless")) {
					try {
						result.put("callbackContext", callbackContext);
						Class<?> cl = (Class<?>) Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");
						Method method = cl.getMethod("sendHonorMessage", JSONObject.class);
						method.invoke(cl, result);
					} catch (ClassNotFoundException e) {
						callbackContext.error("消息发送失败");
					} catch (NoSuchMethodException e) {
						callbackContext.error("消息发送失败");
					} catch (IllegalAccessException e) {
						callbackContext.error("消息发送失败");
					} catch (InvocationTargetException e) {
						callbackContext.error("消息发送失败");
					} catch (JSONException e) {
						callbackContext.error("消息发送失败");
					}
				}
			}else if(result.optString("type").equals("share")){
				//分享部分
				int resultCode = result.optInt("resultCode", 0);
				Intent intent = new Intent();
				intent.putExtra("data", result.toString());
				((Activity) ctx).setResult(resultCode, intent);
				callbackContext.success();
			}
			else {
				// Every other result without an id goes back under the extra "result", with the
				// same resultCode default.
				int resultCode = result.optInt("resultCode", 0);
				Intent intent = new Intent();
				intent.putExtra("result", result.toString());
				((Activity) ctx).setResult(resultCode, intent);
				callbackContext.success();
			}
		}

	}

	public static void getOpenWinTime(Context ctx, CallbackContext callbackContext) {
		// Reports the time last stored by StartFragmentListener.startEvent, whichever window that
		// was.
		callbackContext.success (SupportFragment.openWindowTime);
	}

	public static void removeStartPage(Context ctx) {
		((SuperSummerActivity) ctx).removeStartPage();
	}
}
