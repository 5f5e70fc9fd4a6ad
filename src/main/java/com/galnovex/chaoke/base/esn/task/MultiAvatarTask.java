/*
 * Loads up to four avatar images on a background thread with the universal image loader, swapping
 * in the default avatar for any that fail, and merges them into one bitmap with
 * BitmapUtils.createAvatar. The result reaches the ImageView only if the view's current drawable
 * is an AsyncDrawable that points back to this task. The caller must place such a drawable in the
 * view before running; otherwise doInBackground returns null and the view is left as it is.
 */
package com.galnovex.chaoke.base.esn.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiAvatarTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Holds the task only weakly, so the drawable does not keep the task alive, while
	 * getAvatarTask can still find the task that owns a view.
	 */
	public static class AsyncDrawable extends RoundedBitmapDisplayer.RoundedDrawable {
		private final WeakReference<AsyncTask> avatarTaskReference;

		public AsyncDrawable(Bitmap bitmap, int cornerRadius, int margin,
				AsyncTask avatarTask) {
			super(bitmap, cornerRadius, margin);

			avatarTaskReference = new WeakReference<AsyncTask>(avatarTask);
		}

		public AsyncTask getUserAvatarTask() {
			return avatarTaskReference.get();
		}
	}

	protected final WeakReference<ImageView> imageViewReference;
	protected String[] imageUrls;
	protected final int COUNT = 4;

	protected DisplayImageOptions options;

	protected ImageSize targetSize;

	public MultiAvatarTask(ImageView imageView) {
		super();

		imageViewReference = new WeakReference<ImageView>(imageView);
		ImageViewAware imageAware = new ImageViewAware(imageView);
		// Uses the view's size, with 100 by 100 as the fallback when that size is not yet known.
		targetSize = ImageSizeUtils.defineTargetSizeForView(imageAware,
				new ImageSize(100, 100));

		options = ImageLoaderUtil
				.getSimpleDisplayImageOptions(R.drawable.avatar_default);
		// Cancels any pending image loader display on this view so it cannot later overwrite the
		// merged avatar.
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}

	public static AsyncTask getAvatarTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof AsyncDrawable) {
			AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
			return asyncDrawable.getUserAvatarTask();
		}

		return null;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {

		imageUrls = urls;

		Map<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();

		// Stops after COUNT images. If the view is collected partway through, the remaining URLs
		// are skipped.
		for (int i = 0; i < imageUrls.length && i < COUNT; i++) {
			if (imageViewReference != null
					&& imageViewReference.get() != null) {

				// A null placeholder under the bare URL is skipped when the bitmaps are collected.
				// Each bitmap goes under URL plus index, so a repeated URL still yields two
				// entries: with "u" at indexes 0 and 1 the keys are "u", "u0", "u1", and both
				// bitmaps are kept.
				map.put(imageUrls[i], null);

				Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUrls[i],
						targetSize, options);
				if (bm == null) {
					// 加载失败时使用默认头像
					bm = ImageLoader.getInstance().loadImageSync(
							"drawable://" + R.drawable.avatar_default, targetSize,
							options);
				}
				map.put(imageUrls[i] + i, bm);
			}
		}

		List<Bitmap> cascade_list = new ArrayList<Bitmap>();
		for (Bitmap bm : map.values()) {
			if (bm != null) {
				cascade_list.add(bm);
			}
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			// The identity check drops the work of a task that a newer task has replaced on the
			// same view.
			if (imageView != null && this == getAvatarTask(imageView)) {

				Bitmap bitmap = BitmapUtils.createAvatar(targetSize.getWidth(),
						targetSize.getHeight(),
						cascade_list.toArray(new Bitmap[] {}));
				return bitmap;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			// Checked again on the UI thread because the view may have been given to another task
			// while the bitmap was being built.
			if (imageView != null && this == getAvatarTask(imageView) && null != bitmap) {

				imageView.setImageBitmap(bitmap);
			}
		}

	}

	@SuppressLint("NewApi")
	public void executeTask(String... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// From API 11 onward, runs on MAsyncTask's THREAD_POOL_EXECUTOR; older versions use
			// plain execute.
			executeOnExecutor(MAsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
}
