package com.galnovex.uap.um.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images of the UM runtime: drawable resources by file name, files, assets of the light app and
 * images packaged with the classes.
 */
public class BitmapUtil {
	private static final String DEFAULT_SRC_PACKAGE = "com.galnovex.uap.um.drawable";

	/** The drawable resource id of an image file name ("back_normal.png" or "back_normal"), 0 when none. */
	public static int getImageResourceIDByImageFileName(Context context, String fileName) {
		if (fileName == null) {
			return 0;
		}
		String name = fileName;
		int slash = name.lastIndexOf('/');
		if (slash >= 0) name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static Bitmap loadIdImage(String fileName, Context context) {
		int id = getImageResourceIDByImageFileName(context, fileName);
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static Bitmap getIdBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * An image by path: a file ("file://" or absolute), an asset of the light app (relative path)
	 * or a drawable resource of that name.
	 */
	public static Bitmap getBitmap(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (path.startsWith("/android_asset/")) {
			return loadAsset(context, path.substring("/android_asset/".length()));
		}
		if (new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		Bitmap asset = loadAsset(context, path);
		if (asset == null) {
			asset = loadAsset(context, "www/" + path);
		}
		return asset != null ? asset : loadIdImage(path, context);
	}

	private static Bitmap loadAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap newFile(Context context, String path) {
		return getBitmap(path, context);
	}

	public static Bitmap loadFileImage(String path, Context context) {
		return getBitmap(path, context);
	}

	public static Bitmap loadFromSdCard(String path) {
		if (path != null && path.startsWith("file://")) path = path.substring(7);
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** An image packaged with the classes under the package pkg ("" = the UM drawables). */
	public static Bitmap getBitmapFromSrc(String pkg, String name) {
		String p = (pkg == null || pkg.length() == 0) ? DEFAULT_SRC_PACKAGE : pkg;
		InputStream in = BitmapUtil.class.getResourceAsStream("/" + p.replace('.', '/') + "/" + name);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// read already done
			}
		}
	}

	public static Drawable getDrawableFromSrc(String pkg, String name) {
		Bitmap bitmap = getBitmapFromSrc(pkg, name);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/** Normal / pressed states of two drawable resources; a missing one shows the colour. */
	public static StateListDrawable createSelector(Context context, int normalRes, int pressedRes, int color) {
		StateListDrawable selector = new StateListDrawable();
		Drawable pressed = pressedRes != 0 ? context.getResources().getDrawable(pressedRes) : new ColorDrawable(color);
		Drawable normal = normalRes != 0 ? context.getResources().getDrawable(normalRes) : new ColorDrawable(color);
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}

	public static void displayImage(ImageView view, String path, Context context) {
		Bitmap bitmap = getBitmap(path, context);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	public static void setImageLoader(ImageView view, String path, Context context) {
		displayImage(view, path, context);
	}

	public static void displayRelativePathImage(ImageView view, String path, Context context) {
		displayImage(view, path, context);
	}

	/** Loads the image off the UI thread; the callback gets 0 and the bitmap, or -1 and null. */
	public static void loadBitmapAsync(final String path, final Context context, final SimpleCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(path, context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(bitmap == null ? -1 : 0, bitmap);
					}
				});
			}
		}).start();
	}
}
