/*
 * Builds a JSON string describing the device, the window and the frame for a script caller.
 * getSysInfo walks every key passed in the event arguments and asks getDevice for one value per
 * key, using the window id and frame view id taken from the same arguments. getDevice answers a
 * fixed set of keys: system type and SDK version need no activity, while every other key reads the
 * activity, its window fragment or the frame manager, with sizes converted from pixels to dip.
 * Keys it does not recognise come back as an empty string, and the routing keys are stripped
 * before the string is returned.
 */
package com.galnovex.uap.um.runtime;

import android.os.Build;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.DensityUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerDevice {

		/**
		 * The result has one entry per argument key, so the caller picks the properties it wants
		 * by the keys it sends; a JSONException on one key is logged, that key is left out and the
		 * loop carries on.
		 */
		public static String getSysInfo(UMEventArgs args) {
			UMActivity activity  = args.getUMActivity();
			Iterator<String> iterator = args.keySet().iterator();
			JSONObject object = new JSONObject();
			// Both ids default to an empty string when absent and are passed to every getDevice
			// call.
			String winid =  args.getString("summer_system_window_id","");
			String frameviewid =  args.getString("summer_system_frameview_id","");
			
			while(iterator.hasNext()){
				String key = iterator.next();

				try {
					object.put(key, getDevice(key, (SuperSummerActivity)activity, winid, frameviewid));
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}
			
			// These routing keys arrive as arguments, so they would otherwise echo back into the
			// result with an empty value.
			object.remove("summer_system_window_id");
			object.remove("summer_system_frameview_id");
			
			object.remove("SummerExposedJs");
			
			return object.toString();
			
		}

		
		/**
		 * Key names a caller may request; OS is the fixed value reported for systemType, not a
		 * key.
		 */
		private static final String SYSTEM_TYPE = "systemType",
				SCREEN_WIDTH = "screenWidth", SCREEN_HEIGHT = "screenHeight",
				STATUS_BAR_HEIGHT = "statusBarHeight", STATUS_BAR_APPEARANCE="statusBarAppearance",
				STATUS_BARSTYLE="statusBarStyle", FULL_SCREEN="fullScreen", SYSTEM_VERSION = "systemVersion",
				OS = "android", WIN_HEIGHT = "winHeight", WIN_WIDTH = "winWidth",
				FRAME_WIDTH = "frameWidth", FRAME_HEIGHT = "frameHeight", FRAME_ID = "frameId";

		private static final String pageParam = "pageParam", winId = "winId";
		
		/**
		 * Keys are resolved through an ordered chain: systemType and systemVersion come before the
		 * null-activity check, so they work without an activity, while every later key yields null
		 * when there is no activity, and JSONObject.put drops a key whose value is null.
		 */
		private static String getDevice(String key, SuperSummerActivity activity, String winid,String frameviewid) {
			String value = "";
			
			if (key.equals(SYSTEM_TYPE)) {
				value = OS;
			} else if (key.equals(SYSTEM_VERSION)) {
				// Reports the API level number, not the release name.
				value = Build.VERSION.SDK_INT + "";
			} else if (activity == null){
				value = null;
			} else if (key.equals(STATUS_BAR_APPEARANCE)){
				value = activity.getFragmentByWindowID(winid).getStatusBarAppearance();
			} else if (key.equals(FULL_SCREEN)){
				value = activity.getFragmentByWindowID(winid).getFullScreen();
			} else if (key.equals(STATUS_BAR_HEIGHT)){
				// Pixel sizes become dip: on a 3x density screen, 1080 px becomes 360.
				value = DensityUtil.px2dip(activity, DensityUtil.getStatusHeight(activity)) + "";
			} else if (key.equals(STATUS_BARSTYLE)){
				value = activity.getFragmentByWindowID(winid).getStatusBarStyle();
			} else if (key.equals(SCREEN_WIDTH)) {
				value = DensityUtil.px2dip(activity, DensityUtil.getScreenWidth(activity)) + "";
			} else if (key.equals(SCREEN_HEIGHT)) {
				value = DensityUtil.px2dip(activity, DensityUtil.getScreenHeight(activity)) + "";
			}else if (key.equals(pageParam)){
				if (SummerRes.getPageParamJson() == null)
					value = "";
				else
					value = SummerRes.getPageParamJson().toString();
			} else if (key.equals(winId)){
				// A window id carrying the marker "hide" is reported without it and without
				// anything after it, so "mainhide" gives "main".
				if (winid.contains("hide"))
					value = winid.split("hide")[0];
				else
					value = winid;
			} else if(key.equals(WIN_WIDTH)){
				// winWidth and winHeight report the whole screen in dip, the same values as
				// screenWidth and screenHeight.
				value = DensityUtil.px2dip(activity, DensityUtil.getScreenWidth(activity)) + "";
			} else if (key.equals(WIN_HEIGHT)){
				value = DensityUtil.px2dip(activity, DensityUtil.getScreenHeight(activity)) + "";
			} else if (key.equals(FRAME_ID)){
				value = frameviewid;
			} else if (key.equals(FRAME_HEIGHT)){
				// The frame is found by id in the window's frame manager and measured from its
				// laid-out view; a missing frame gives an empty string, and a view not yet laid
				// out reports 0.
				FrameView frameView = activity.getFragmentByWindowID(winid).getFrameManager().getFrame(frameviewid);
				if (frameView == null)
					value = "";
				else 
					value = DensityUtil.px2dip(activity, frameView.getView().getHeight()) + "";
			} else if (key.equals(FRAME_WIDTH)){
				FrameView frameView = activity.getFragmentByWindowID(winid).getFrameManager().getFrame(frameviewid);
				if (frameView == null)
					value = "";
				else 
					value = DensityUtil.px2dip(activity, frameView.getView().getWidth()) + "";
			}
			
			return value;
		}
}
