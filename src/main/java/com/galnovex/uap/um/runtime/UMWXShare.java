/*
 * Exposes share actions as static service calls that share one helper and one IWXAPI instance held
 * in static fields. init must run first: it takes the app id from the "appid" argument or from the
 * manifest metadata, builds the WeiXinHelper and registers the API. Each send method records its
 * entry through RTHelper.enterService. If init has not run, it shows a message and returns;
 * otherwise it forwards the argument values to the helper. getCaptureBitmap returns a screenshot
 * of the window below the status bar.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.share.WeiXinHelper;

public class UMWXShare {


	private static WeiXinHelper wx = null;
	private static IWXAPI wxApi;
	public static void init(UMEventArgs args){
		RTHelper.enterService(UMWXShare.class, "init", args);
		UMActivity activity = args.getUMActivity();
		ApplicationInfo appInfo=null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An explicit "appid" argument overrides the value read from the application's manifest
		// metadata.
		String appid=args.getString("appid",appInfo.metaData!=null?appInfo.metaData.getString("weixin_key_anroid"):null);
		wx = new WeiXinHelper(args.getUMActivity(), appid);
		wxApi = WXAPIFactory.createWXAPI(args.getUMActivity(), appid, true);
		// The app id is registered with the API before any send call uses it.
		wxApi.registerApp(appid);
	}
	public static void sendImage(UMEventArgs args){
		RTHelper.enterService(UMWXShare.class, "sendImage", args);
		if(wx==null){
			args.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}else{
			wx.image(args.getUMActivity(), wxApi,args.getString("image"),args.getString("type"));//type
		}
	}
	
	public static void sendText(UMEventArgs args){
		RTHelper.enterService(UMWXShare.class, "sendText", args);
		if(wx==null){
			args.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}else{
			// When no "text" argument is given, "UAP Mobile" is sent.
			wx.text(wxApi,args.getString("text","UAP Mobile"),args.getString("type"));//type
		}
	}

	public static void sendTextandImage(UMEventArgs args){
		RTHelper.enterService(UMWXShare.class, "sendImage", args);
		if(wx==null){
			args.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}else{
			// Shares a web page card built from the url, title, des, image and type arguments.
			wx.webpage(args.getUMActivity(), wxApi,args.getString("url"),args.getString("title"),args.getString("des"),args.getString("image"),args.getString("type"));//type																										
		}
	}
	
	/**
	 * Crops the decor view's drawing cache from the status bar's bottom down to the display
	 * height. For example, on a 1080×1920 display with a frame top of 63, the result is 1080×1857
	 * starting at y=63. The cache is released after cropping.
	 */
	public static Bitmap getCaptureBitmap(Activity activity) {
		// Captures the window content below the status bar
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);
		Bitmap b = Bitmap.createBitmap(b1,0,statusBarHeight, activity
		.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager()
		.getDefaultDisplay().getHeight()-statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}
}
