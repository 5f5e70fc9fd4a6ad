package com.galnovex.uap.um.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.galnovex.uap.um.core.UMActivity;

public class BitmapUtil {
	public static Bitmap loadIdImage(String arg0, Context arg1) {
		return null;
	}

	public static String getBitmapFromSrc(String arg0, String arg1) {
		return null;
	}

	public static String getImageResourceIDByImageFileName(UMActivity arg0, String arg1) {
		return null;
	}

	public static Bitmap getBitmap(String arg0, UMActivity arg1) {
		return null;
	}

	public static Bitmap newFile(UMActivity arg0, String arg1) {
		return null;
	}

	public static String getIdBitmap(UMActivity arg0, int arg1) {
		return null;
	}

	public static Drawable getDrawableFromSrc(String arg0, String arg1) {
		return null;
	}

	public static int getImageResourceIDByImageFileName(Context arg0, String arg1) {
		return 0;
	}

	public static String getImageResourceIDByImageFileName(Activity arg0, String arg1) {
		return null;
	}

	public static void createSelector(Activity arg0, int arg1, int arg2, int arg3) {
	}

	public static Bitmap loadFromSdCard(String arg0) {
		return null;
	}

	public static Object zoomBitmap(Bitmap arg0, int arg1, int arg2) {
		return null;
	}

	public static void createSelector(Context arg0, int arg1, int arg2, int arg3) {
	}

	public static Bitmap getBitmap(String arg0, Context arg1) {
		return null;
	}

	public static void loadBitmapAsync(String arg0, Context arg1, SimpleCallback arg2) {
	}

	public static Object loadFileImage(String arg0, Context arg1) {
		return null;
	}

	public static String getImageResourceIDByImageFileName(UapJobService arg0, String arg1) {
		return null;
	}

	public static void displayRelativePathImage(ImageView arg0, String arg1, Context arg2) {
	}
}
