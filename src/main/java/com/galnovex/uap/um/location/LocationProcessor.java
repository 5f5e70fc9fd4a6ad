/*
 * Holds the state and helpers shared by location processors. location() records the request and
 * the callback that subclass listeners read, so it must run before any fix arrives.
 * getLocationInfo builds a request from event arguments, and getDataObject and convertToJson turn
 * a fix into JSON. push writes that JSON to the bound field of the owning UMActivity.
 */
package com.galnovex.uap.um.location;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.util.SimpleCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationProcessor {
	
	protected static final int TIMEOUT = 3000; // 每3秒获取一次GPS的定位信息
	protected static final int DISTANCE = 10; // 每隔10米记录一次
	
	/**
	 * The reference is weak so the context can be collected while a processor lives, which means
	 * get() may return null.
	 */
	protected WeakReference<Context> mCtx = null;
	protected SimpleCallback listener = null;
	protected LocationInfo info = null;

	public LocationProcessor(Context ctx){
		this.mCtx = new WeakReference<Context>(ctx);
	}
	
	private static final String IS_GET_ADDRESS = "isGetAddress";
	/**
	 * 开始定位，保存定位参数和回调
	 */
	public void location(LocationInfo info,SimpleCallback listener){
		this.listener = listener;
		this.info = info;
	}
	/**
	 * 停止定位
	 */
	public abstract void destroy();
	
	/**
	 * 获取定位信息
	 * @param args UMEventArgs
	 * @return LocationInfo
	 */
	public LocationInfo getLocationInfo(UMEventArgs args){
		// The defaults are a single fix, the network provider, an empty bindfield and no address.
		// The key isGetAddress is read first, then isgetaddress, so {"isgetaddress": true} also
		// enables the address lookup.
		LocationInfo info = new LocationInfo();
		info.setSingle(args.getBoolean("single", true));
		info.setProvider(args.getBoolean("network", true) ? "network" : "gps");
		info.setBindfield(args.getString("bindfield", ""));
		boolean isGetAddress = false;
		if(args.containkey(IS_GET_ADDRESS)){
			isGetAddress =  args.getBoolean(IS_GET_ADDRESS, false);
		}else if(args.containkey((IS_GET_ADDRESS).toLowerCase())){
			isGetAddress =  args.getBoolean((IS_GET_ADDRESS).toLowerCase(), false);
		}
		info.setGetAddress(isGetAddress);
		return info;
	}
	
	/**
	 * 将定位信息 绑定到表单上
	 * @param object 定位数据
	 */
	void push(JSONObject object){
		 // Writes only when the context is a UMActivity, and info must already be set.
		 Context ctx = mCtx.get();
		 if(ctx != null && ctx instanceof UMActivity){
				((UMActivity)ctx).setValue(info.getBindfield(),object);
		 }
	}
	/** 
	 * 获取设置定位 所绑定的数据。
	 * @return
	 */
	JSONObject getDataObject(Location location){
		// Starts from the JSON already bound to the field, so its other keys are kept. The result
		// is null when the context is not a UMActivity and location is null. It is an empty object
		// without location fields when reading the bound value throws JSONException.
		JSONObject jo = null;
		
		try{
			Context ctx = mCtx.get();
			if(ctx != null && ctx instanceof UMActivity){
				jo = ((UMActivity)ctx).getUMContext().getJSONObject(info.getBindfield());
			}
			if(location != null){
				jo = convertToJson(jo,location);
			}
			
		}catch(JSONException exx){
			jo =  new JSONObject();
		}
		
		return jo;
	}
	
	/**
	 * 转换json
	 * 
	 * @param jo 已经存在的json,或为null
	 * @param location 要转换的 Location
	 * @return json
	 */
	public static JSONObject convertToJson(JSONObject jo, Location location) {

		if(jo == null){
			jo = new JSONObject();
		} 
		// location must not be null, because it is used here outside the try.
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		// A failed put is swallowed, which leaves a partly filled object.
		try {
			jo.put("latitude", latitude);
			jo.put("longitude", longitude);
			jo.put("speed", location.getSpeed());
			jo.put("provider",location.getProvider());
			jo.put("accuracy", (double)location.getAccuracy());
			
			if(location instanceof AMapLocation){
				jo.put("address", ((AMapLocation)location).getAddress());
			}else{
				jo.put("address", "");
			}
			
		} catch (Exception e) {

		}
		return jo;
	}
}
