/*
 * Loads one user's avatar into an ImageView as a square rounded bitmap. executeTask looks in the
 * image loader's memory cache first, then either draws a default avatar or downloads the URL,
 * falling back to the default when the download fails. Default avatars are built on
 * AvatarThreadPool from the name, or from a stock drawable when the name is empty, and posted back
 * to the main thread. There, a cancel flag and a generation counter drop results from runs that
 * have been superseded.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.AvatarUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;

public class AvatarTask extends AbsAvatarTask {
	private static final String TAG = AvatarTask.class.getSimpleName();
	private String avatar;
	private String name;
	private int avatarRadius;
	/**
	 * volatile because cancel and executeTask write it on the caller's thread, while the runnable
	 * posted to the main thread reads it.
	 */
	private volatile boolean isCanceled = false;
	private long ts;
	/**
	 * Incremented by every executeTask. showDefault captures the value, so a bitmap from an older
	 * run is not displayed after the task has been executed again.
	 */
	private int generation;

	public AvatarTask(String avatar, String name, int avatarRadius) {
		this.avatar = avatar;
		this.name = name;
		this.avatarRadius = avatarRadius;
	}

	/**
	 * Only replaces the fields; the new values take effect on the next executeTask.
	 */
	public void resetTo(String avatar, String name, int avatarRadius) {
		this.avatar = avatar;
		this.name = name;
		this.avatarRadius = avatarRadius;
	}

	@Override
	public void cancel() {
		isCanceled = true;
	}

	@Override
	public void executeTask(final ImageView imageView) {
		// Stops any image-loader display still bound to the view. It then clears an earlier cancel
		// so the same task object can run again.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
		isCanceled = false;
		generation++;
		// Default avatars are keyed by name and size rather than by URL, so default avatars with
		// the same name and radius share one cached bitmap.
		String memoryCacheKey = Util.isDefaultAvatar(avatar) ? genDefaultAvatarCacheKey() : generateKey(avatar, new ImageSize(avatarRadius, avatarRadius));
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey);
		// A recycled cached bitmap is treated as a cache miss.
		if (bitmap != null && !bitmap.isRecycled()) {
			ImageLoaderUtil.SquareRoundedBitmapDisplayer displayer = new ImageLoaderUtil.SquareRoundedBitmapDisplayer(avatarRadius);
			displayer.display(bitmap, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
		} else {
			if (Util.isDefaultAvatar(avatar)) {
				// saveCache is true only on this path, so a default bitmap drawn after a failed
				// download is not put in the cache.
				showDefault(imageView, true);
			} else {
				// avatar_default is shown while the download runs.
				DisplayImageOptions options = ImageLoaderUtil.getSquareRoundedDisplayImageOptions(R.drawable.avatar_default, avatarRadius);
				ImageLoader.getInstance().displayImage(avatar, imageView, options, new ImageLoadingListener() {

					@Override public void onLoadingStarted(String imageUri, View view) {
					}

					@Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						MLog.i(TAG, String.format("onLoadingFailed imageUri=%s", imageUri));
						showDefault(imageView, false);
					}

					@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}

	private void showDefault(final ImageView imageView, final boolean saveCache) {
		// The fields are copied before the work goes to the pool, so the background run uses the
		// values from call time even if resetTo changes them meanwhile.
		final String taskName = name;
		final int taskRadius = avatarRadius;
		final String cacheKey = genDefaultAvatarCacheKey();
		final int taskGeneration = generation;
		AvatarThreadPool.getInstance().execute(new Runnable() {
			@Override public void run() {
				Bitmap bitmap;
				if (TextUtils.isEmpty(taskName)) {
					bitmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.avatar_default);
				} else {
					bitmap = AvatarUtil.createDefaultUserBitmap(taskName == null ? "" : String.valueOf(taskName));
				}
				final ImageLoaderUtil.SquareRoundedBitmapDisplayer displayer = new ImageLoaderUtil.SquareRoundedBitmapDisplayer(taskRadius);

				// Crop to a square
				if (bitmap != null && bitmap.getWidth() != bitmap.getHeight()) {
					int dimensionSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
					Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, dimensionSize, dimensionSize);
					if (scaledBitmap != bitmap) {
						bitmap.recycle();
					}
					bitmap = scaledBitmap;
				}

				final Bitmap newBitmap = bitmap;

				ESNBaseApplication.getMainHandler().post(new Runnable() {
					@Override public void run()
					{
						// Display is skipped when the task was cancelled or when executeTask has
						// run again since this default was requested.
						if (!isCanceled && taskGeneration == generation) {
							displayer.display(newBitmap, new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
						}
					}
				});

				// The cache put runs on the pool thread and does not depend on whether the bitmap
				// was displayed.
				if (saveCache) {
					ImageLoader.getInstance().getMemoryCache().put(cacheKey, bitmap);
				}
			}
		});
	}

	/**
	 * A null or empty name maps to "", so all nameless default avatars of one radius share a
	 * single key.
	 */
	private String genDefaultAvatarCacheKey() {
		return generateKey(TextUtils.isEmpty(name)?"":name, new ImageSize(avatarRadius,avatarRadius));
	}
}
