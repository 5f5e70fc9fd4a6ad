/*
 * Looks up Android resource IDs by name at run time instead of through compiled R constants. Each
 * public method fixes one resource type and passes it to a single private lookup. Every lookup
 * searches the context's own package.
 */
package com.galnovex.uap.um.util;

import android.content.Context;

import com.galnovex.uap.um.log.Log;

public class ResourceUtil {
	private static final String TAG = "ResourceUtil";
	/**
	 * The lookup is done by getIdentifier, which returns 0 when nothing matches. An exception
	 * leaves the initial -1 in place. Callers should therefore treat any result of 0 or below as
	 * missing.
	 */
	private static int getResourceIdByType(Context context,String name,String type) {
		int id = -1;
		try{
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
			// A miss is logged here, but the 0 from getIdentifier is still returned.
			if(id<=0){
				Log.d(TAG, "no found - "+name+"["+type+"]");
			}
		}catch(Exception e){
			Log.d(TAG, "no found - "+name+"["+type+"]");
			Log.d(TAG, e.getMessage());
		}
		return id;
	}
	
	public static int getLayoutId(Context context, String name) {
		return getResourceIdByType(context,name,"layout");
	}

	public static int getStringId(Context context, String name) {
		return getResourceIdByType(context,name,"string");
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceIdByType(context,name,"drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getResourceIdByType(context,name,"style");
	}

	public static int getId(Context context, String name) {
		return getResourceIdByType(context,name,"id");
	}

	public static int getColorId(Context context, String name) {
		return getResourceIdByType(context,name,"color");
	}

	public static int getAnimId(Context context, String name){
		return getResourceIdByType(context,name,"anim");
	}
	
	public static int getDimens(Context context, String name){
		return getResourceIdByType(context,name,"dimen");
	}
	
	public static int getRaw(Context context, String name){
		return getResourceIdByType(context,name,"raw");
	}
}
