/*
 * Shows a single team avatar with rounded corners, and generates a coloured default when the team
 * has no real avatar. executeTask builds a cache key and shows a memory hit directly. On a miss it
 * either generates the default on AvatarThreadPool through showDefault, or has the image loader
 * fetch the avatar URL and falls back to showDefault if that fetch fails. isShowRectangle picks
 * whether a bitmap is drawn by showAvatar or by SquareRoundedBitmapDisplayer. cancel only stops
 * the posted display of a generated default.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.AvatarUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util2;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;

public class TeamAvatarTask extends AbsAvatarTask {
	private static final String TAG = TeamAvatarTask.class.getSimpleName();

	protected String id;
	private Context context;
	protected String avatar;
	/**
	 * Serves both as the corner size and as the square size in the cache key.
	 */
	private int avatarRadius;
	private int centerResId;
	private String name;

	private boolean isShowRectangle = false;
	private volatile boolean isCanceled = false;

	public TeamAvatarTask(Context context, String id, String avatar,
		String name, int avatarRadius, int centerResId, boolean isShowRectangle) {
		this.avatar = avatar;
		this.name = name;
		this.avatarRadius = avatarRadius;
		this.centerResId = centerResId;
		this.context = context;
		this.id = id;
		this.isShowRectangle = isShowRectangle;
	}
	
	/**
	 * Reuses the task for another team; context stays as the constructor set it.
	 */
	public void resetTo(String id, String avatar,
		String name, int avatarRadius, int centerResId, boolean isShowRectangle) {
		this.avatar = avatar;
		this.name = name;
		this.avatarRadius = avatarRadius;
		this.centerResId = centerResId;
		this.id = id;
		this.isShowRectangle = isShowRectangle;
	}

	/**
	 * Chooses between the generated default and a URL load; subclasses override this test.
	 */
	public boolean isDefaultIcon() {
		return Util.isDefaultGroupAvatar(avatar);
	}

	@Override
	public void cancel() {
		isCanceled = true;
	}

	@Override
	public void executeTask(final ImageView imageView) {
		isCanceled = false;
		final String cacheKey;
		if (isDefaultIcon()) {
			// Defaults are keyed by team id plus the flag, e.g. id "42" with isShowRectangle true
			// gives "42true", so the two display styles of one team are cached apart; real avatars
			// are keyed by their URL.
			cacheKey = generateKey(id
					+ isShowRectangle, new ImageSize(avatarRadius, avatarRadius));
		} else {
			cacheKey = generateKey(avatar,
					new ImageSize(avatarRadius, avatarRadius));
		}
		Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(cacheKey);
		if (bitmap != null && !bitmap.isRecycled()) {
			// A memory hit with isShowRectangle is drawn through showAvatar, otherwise through the
			// square-rounded displayer, as on the first load.
			if (isShowRectangle) {
				showAvatar(imageView, bitmap);
			} else {
				new ImageLoaderUtil.SquareRoundedBitmapDisplayer(avatarRadius).display(bitmap,
						new ImageViewAware(imageView), LoadedFrom.MEMORY_CACHE);
			}
		} else {

			if (isDefaultIcon()) {
				// Only this path caches the generated default, under cacheKey.
				showDefault(imageView, true, cacheKey);
			} else {
				DisplayImageOptions dis = ImageLoaderUtil.getSquareRoundedDisplayImageOptions(
						R.drawable.avatar_default, avatarRadius);
				// The loader shows the fetched image itself; the listener only reacts to failure.
				ImageLoader.getInstance().displayImage(avatar, imageView, dis, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						MLog.i(TAG, String.format("onLoadingFailed imageUri=%s", imageUri));
						// The fallback is shown but not cached, because the key on this path
						// belongs to the URL.
						showDefault(imageView, false, null);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

				});
			}
		}
	}

	private void showDefault(final ImageView imageView,
		final boolean saveCache, final String cacheKey) {
		// Fields are copied before the pool task starts, so a resetTo during generation does not
		// change what is drawn.
		final String name = this.name;
		final int centerResId = this.centerResId;
		final int avatarRadius = this.avatarRadius;
		final boolean isShowRectangle = this.isShowRectangle;
		AvatarThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String firstString = "";
				// The colour is looked up by the first character of the name's MD5 string; a null
				// or empty name, or a character with no entry, uses the "def" colour.
				if (!TextUtils.isEmpty(name)) {
					String md5Str = MD5Util2.getMd5Str(name);
					if (!TextUtils.isEmpty(md5Str)) {
						firstString = md5Str.substring(0, 1);
					}
				}
				String color = AvatarUtil.colorMap.get(firstString);
				color = TextUtils.isEmpty(color) ? AvatarUtil.colorMap.get("def") : color;
				final Bitmap finalBitmap = AvatarUtil.createDefaultUserBitmap(Color.parseColor(color),
						BitmapFactory.decodeResource(context.getResources(),
								centerResId));
				Bitmap bitmap = finalBitmap;
				// A non-square result is centre-cropped to its shorter side, e.g. 120 by 100
				// becomes 100 by 100; the original is recycled only when a new bitmap was
				// returned.
				if(bitmap != null && bitmap.getWidth() != bitmap.getHeight()) {
					int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, min, min);
					if(bitmap != finalBitmap) {
						finalBitmap.recycle();
					}
				}
				final Bitmap newBitmap = bitmap;
				// isCanceled is read when the post runs, so a cancel that arrives after generation
				// still suppresses the display.
				if (isShowRectangle) {
					ESNBaseApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if(!isCanceled)
							showAvatar(imageView, newBitmap);

						}
					});
				} else {
					final ImageLoaderUtil.SquareRoundedBitmapDisplayer displayer = new ImageLoaderUtil.SquareRoundedBitmapDisplayer(
							avatarRadius);
					ESNBaseApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							if(!isCanceled)
							displayer.display(newBitmap, new ImageViewAware(
									imageView), LoadedFrom.MEMORY_CACHE);
						}
					});
				}
				// The cache put runs even when cancel suppressed the display.
				if (saveCache) {
					ImageLoader.getInstance().getMemoryCache().put(cacheKey, newBitmap);
				}
			}
		});
	}

	/**
	 * The corner radius is half of avatarRadius, e.g. 80 gives 40, with no margin.
	 */
	private void showAvatar(ImageView view, Bitmap bitmap) {
		view.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, avatarRadius / 2,
				0));
	}
}
