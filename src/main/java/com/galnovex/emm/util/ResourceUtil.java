/*
 * Looks up resource ids in the app's own package by name and type, and derives bare file names and
 * color ints from strings. Each getXxxId wrapper passes a fixed type name to getResourceIdByType.
 */
package com.galnovex.emm.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.util.StringTokenizer;

public class ResourceUtil {
	private static final String TAG = "ResourceUtil";

	private static int getResourceIdByType(final Context ctx, final String name,
			final String type) {
		// -1 remains only if getIdentifier throws; a name that is simply not found comes back as
		// 0, so both 0 and -1 mean not found.
		int id = -1;
		try {
			id = ctx.getResources().getIdentifier(name, type,
					ctx.getPackageName());
			if (id <= 0) {
				Log.d(TAG, "no found - " + name + "[" + type + "]");
			}
		} catch (Exception e) {
			Log.d(TAG, "no found - " + name + "[" + type + "]");
			Log.d(TAG, e.getMessage());
		}
		
		return id;
	}

	public static int getLayoutId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "layout");
	}

	public static int getStringId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "string");
	}

	public static int getDrawableId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "drawable");
	}

	public static int getStyleId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "style");
	}

	public static int getId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "id");
	}
	public static int getColorId(final Context ctx,final String name){
		return getResourceIdByType(ctx, name, "color");
	}
	public static int getAnimId(final Context ctx, final String name) {
		return getResourceIdByType(ctx, name, "anim");
	}
	public static int getRaw(final Context ctx, final String name){
		return getResourceIdByType(ctx, name, "raw");
	}

	/**
	 * @param path 带文件后缀的文件名
	 * @param isContainExt 是否需要带后缀
	 * @return 文件名
	 */
	public static String getFileName(String path, boolean isContainExt) {
		if (!isContainExt) {
			int tempIndex = 0;
			int tempLen = 0;
			// 46 is the char code of '.'; the loop walks every dot, leaving tempLen one past the
			// last one. For res/icon.9.png, dots at 8 and 10 give tempLen 11, the text before is
			// res/icon.9, and the .9 suffix is also cut, leaving res/icon.
			tempIndex = path.indexOf(46);
			for (; tempIndex >= 0; tempIndex = path.substring(tempLen)
					.indexOf(".")) {
				tempLen += tempIndex + 1;
			}
			if (tempLen > 0) {
				String pathTemp = null;
				pathTemp = path.substring(0, tempLen - 1);
				int nine = 0;
				nine = tempLen - 3 >= 0
						&& path.substring(tempLen - 3, tempLen - 1).equals(".9") ? 1
						: 0;
				if (nine == 1) {
					path = path.substring(0, tempLen - 3);
				} else {
					path = pathTemp;
				}
			}
		}
		String name = null;
		if (path.contains("/")) {
			// StringTokenizer skips empty tokens, so the last non-empty segment wins: a/b/ gives
			// b, and a path of only slashes gives null.
			StringTokenizer st = new StringTokenizer(path, "/");
			while (st.hasMoreElements()) {
				name = st.nextToken();
			}
		} else {
			name = path;
		}
		return name;
	}
	
    public static int getColor(String s){
		try{
		 	// Any parse exception, such as for an unknown color name, returns 0, the same int as a
		 	// fully transparent color.
		 	return Color.parseColor(s);
		}catch(Exception err){
			return 0;
		}
    }
}
