/*
 * Builds a group avatar as a circular composite of up to four member icons and shows it in an
 * ImageView. executeTask tries the memory cache first, then the disk cache on AvatarThreadPool,
 * and only then calls buildAvatar, which takes the first four members and hands them to
 * loadMemberIcon. That method inflates a one-to-four tile layout into view, sets per-tile options
 * in options1 to options4, and loads each member icon into its tile through load. The loader
 * callbacks count iconCount down, and the last one calls buildMucIcon, which renders view to a
 * bitmap, caches it under the group key and shows it. iconCount, view, isSaveIcon and the tile
 * options hold the state of a single run, so overlapping executeTask calls on one task would mix
 * their state.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.AvatarUtil;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiAvatarNewTask extends AbsAvatarTask {

	/**
	 * Built in the constructor from preBitmap; resetTo does not rebuild it.
	 */
	protected DisplayImageOptions options;
	/**
	 * Per-tile options for tiles one to four; a null entry marks a tile the current layout does
	 * not use, and the posted loader in loadMemberIcon checks for that.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;
	private DisplayImageOptions options4;
	private IGroupUser iGroupUser;
	/**
	 * Inflated composite layout of the current run, filled by loadMemberIcon and rendered by
	 * buildMucIcon.
	 */
	private View view;
	/**
	 * Side length used both in the cache key and as the decode bound for disk-cached bitmaps.
	 */
	private int imageSize;
	private AvatarUrlIntercept avatarUrlIntercept;
	/**
	 * Placeholder drawable resource id; a value of 0 or less falls back to avatar_default.
	 */
	private int preBitmap;
	private final Context context;

	private volatile boolean isCanceled = false;

	/**
	 * Uses both caches by default.
	 */
	public MultiAvatarNewTask(Context context, IGroupUser iGroupUser, int size,int preBitmap, AvatarUrlIntercept avatarUrlIntercept) {
		this(context, iGroupUser, size, preBitmap, avatarUrlIntercept, true);
	}

	/**
	 * With useCache false the composite is neither read from nor written to the image loader
	 * caches, and the build runs with a null key.
	 */
	public MultiAvatarNewTask(Context context, IGroupUser iGroupUser, int size,int preBitmap, AvatarUrlIntercept avatarUrlIntercept, boolean useCache) {
		options = ImageLoaderUtil.getSimpleMucMemberIconDisplay(preBitmap);
		this.iGroupUser = iGroupUser;
		this.imageSize = size;
		this.avatarUrlIntercept = avatarUrlIntercept;
		this.preBitmap = preBitmap;
		this.context = context;
		mUseCache = useCache;
	}

	/**
	 * Points a reused task at another group; context and the cache flag stay as the constructor
	 * set them.
	 */
	public void resetTo(IGroupUser iGroupUser, int size,int preBitmap, AvatarUrlIntercept avatarUrlIntercept) {
		this.iGroupUser = iGroupUser;
		this.imageSize = size;
		this.avatarUrlIntercept = avatarUrlIntercept;
		this.preBitmap = preBitmap;
	}
	
	@Override
	public void cancel() {
		isCanceled = true;
	}

	@Override
	public void executeTask(final ImageView imageView) {
		// Per-run state is reset so counts and tile options from an earlier run cannot leak into
		// this one; a null group leaves the ImageView untouched.
		iconCount = 0;
		view = null;
		options1 = null;
		options2 = null;
		options3 = null;
		options4 = null;
		isSaveIcon = true;
		if (iGroupUser != null) {
			isCanceled = false;
			if (!mUseCache) {
				// The placeholder shows at once while the composite is built off the calling
				// thread.
				if (preBitmap > 0) {
					imageView.setImageResource(preBitmap);
				} else {
					imageView.setImageResource(R.drawable.avatar_default);
				}
				// The pool task holds the view only weakly, so it does not keep a discarded view
				// alive; if the view has been collected, buildAvatar gets null and loads nothing.
				final WeakReference<ImageView> wrImageView = new WeakReference<ImageView>(
						imageView);
				AvatarThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						buildAvatar(wrImageView.get(), null);
					}

				});
			} else {
				// The key depends on the group id and the square size, so one group shown at two
				// sizes is cached twice.
				final String key = generateKey(iGroupUser.getId(),
						new ImageSize(imageSize, imageSize));
				Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					// A memory hit is drawn circular right away with no background work.
					new CircleBitmapDisplayer(-1, 0f).display(bitmap, new ImageViewAware(
							imageView), LoadedFrom.MEMORY_CACHE);
				} else {
					if (preBitmap > 0) {
						imageView.setImageResource(preBitmap);
					} else {
						imageView.setImageResource(R.drawable.avatar_default);
					}
					final WeakReference<ImageView> wrImageView = new WeakReference<ImageView>(
							imageView);
					AvatarThreadPool.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// A disk hit is decoded down to imageSize and put back into memory, so
							// later calls take the memory path above.
							File file = ImageLoader.getInstance().getDiskCache().get(key);
							Bitmap bitmap = null;
							if (file.exists()) {
								bitmap = BitmapUtils.getCompressBitmap(file.getPath(),
										imageSize, imageSize);
							}
							if (bitmap != null) {
								ImageLoader.getInstance().getMemoryCache().put(key, bitmap);
								final Bitmap finalCompressBitmap = bitmap;
								// The view is updated through handler rather than from the pool
								// thread, and only if it still exists and the bitmap was not
								// recycled in the meantime.
								handler.post(new Runnable() {
									@Override
									public void run() {
										ImageView tempImageView = wrImageView
												.get();
										if (tempImageView != null
												&& finalCompressBitmap != null
												&& !finalCompressBitmap
														.isRecycled()) {
											new CircleBitmapDisplayer(
													-1, 0f).display(
													finalCompressBitmap,
													new ImageViewAware(
															tempImageView),
													LoadedFrom.MEMORY_CACHE);
										}
									}
								});
							} else {
								// With no usable disk copy, the composite is built from the member
								// icons.
								buildAvatar(wrImageView.get(), key);
							}
						}

					});
				}
			}

		}
	}

	/**
	 * Collects at most four members, counting them in iconCount. With six members the loop adds
	 * the first four, iconCount reaches 4 and the loop stops; with two members it ends at 2.
	 * iconCount then equals the number of icon loads that load counts down.
	 */
	private void buildAvatar(ImageView imageView, String key) {
		List<IUser> users = iGroupUser.getUsers();
		if (users != null) {
			List<IUser> mucUserIcon = new ArrayList<IUser>();
			for (IUser muser : users) {
				mucUserIcon.add(muser);
				iconCount++;
				if (iconCount > 3) {
					break;
				}
			}
			// Null here means the weak reference was cleared, so nothing is loaded or cached.
			if (imageView != null) {
				loadMemberIcon(mucUserIcon, imageView, key);
			}
		}
	}

	private void loadMemberIcon(final List<IUser> mucUserIcon,
			final ImageView imageView, final String key) {

		// Picks the layout by member count; an empty list inflates nothing, view stays null from
		// the reset in executeTask, and no load or cache happens.
		if (mucUserIcon.size() == 4) {
			// do with 4 icon
			view = LayoutInflater.from(context).inflate(
					R.layout.muc_icon_view4, null);
		} else if (mucUserIcon.size() == 3) {
			// do with 3 icon;
			view = LayoutInflater.from(context).inflate(
					R.layout.muc_icon_view3, null);
		} else if (mucUserIcon.size() == 2) {
			// do with 2 icon;
			view = LayoutInflater.from(context).inflate(
					R.layout.muc_icon_view2, null);
		} else if (mucUserIcon.size() == 1) {
			// do with 1icon;
			view = LayoutInflater.from(context).inflate(
					R.layout.muc_icon_view1, null);
		}

		if (view != null) {
			// Each branch gives every tile options built from the member's name and tile position.
			// A missing name becomes "" and clears isSaveIcon, so buildMucIcon neither caches nor
			// shows this composite and the target keeps its placeholder.
			if (mucUserIcon.size() >= 4) {
				String user1 = null;
				String user2 = null;
				String user3 = null;
				String user4 = null;

				user1 = TextUtils.isEmpty(mucUserIcon.get(0).getName()) ? ""
						: mucUserIcon.get(0).getName();

				user2 = TextUtils.isEmpty(mucUserIcon.get(1).getName()) ? ""
						: mucUserIcon.get(1).getName();

				user3 = TextUtils.isEmpty(mucUserIcon.get(2).getName()) ? ""
						: mucUserIcon.get(2).getName();

				user4 = TextUtils.isEmpty(mucUserIcon.get(3).getName()) ? ""
						: mucUserIcon.get(3).getName();

				options1 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user1,
								AvatarUtil.Type.leftTop);
				options2 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user2,
								AvatarUtil.Type.rigitTop);
				options3 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user3,
								AvatarUtil.Type.leftBottom);
				options4 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user4,
								AvatarUtil.Type.rigitBottom);
				if (TextUtils.isEmpty(user4) || TextUtils.isEmpty(user3)
						|| TextUtils.isEmpty(user2) || TextUtils.isEmpty(user1)) {
					isSaveIcon = false;
				}

			} else if (mucUserIcon.size() >= 3) {
				// Three members: the first takes the newcenter tile and the other two the
				// right-hand top and bottom tiles.
				String user1 = null;
				String user2 = null;
				String user3 = null;

				user1 = TextUtils.isEmpty(mucUserIcon.get(0).getName()) ? ""
						: mucUserIcon.get(0).getName();

				user2 = TextUtils.isEmpty(mucUserIcon.get(1).getName()) ? ""
						: mucUserIcon.get(1).getName();

				user3 = TextUtils.isEmpty(mucUserIcon.get(2).getName()) ? ""
						: mucUserIcon.get(2).getName();

				options1 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user1,
								AvatarUtil.Type.newcenter);
				options2 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user2,
								AvatarUtil.Type.rigitTop);
				options3 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user3,
								AvatarUtil.Type.rigitBottom);
				if (TextUtils.isEmpty(user3) || TextUtils.isEmpty(user2)
						|| TextUtils.isEmpty(user1)) {
					isSaveIcon = false;
				}

			} else if (mucUserIcon.size() >= 2) {
				// Two members: both tiles use newcenter.
				String user1 = null;
				String user2 = null;
				user1 = TextUtils.isEmpty(mucUserIcon.get(0).getName()) ? ""
						: mucUserIcon.get(0).getName();

				user2 = TextUtils.isEmpty(mucUserIcon.get(1).getName()) ? ""
						: mucUserIcon.get(1).getName();

				options1 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user1,
								AvatarUtil.Type.newcenter);
				options2 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user2,
								AvatarUtil.Type.newcenter);
				if (TextUtils.isEmpty(user2) || TextUtils.isEmpty(user1)) {
					isSaveIcon = false;
				}
			} else if (mucUserIcon.size() >= 1) {
				String user1 = null;

				user1 = TextUtils.isEmpty(mucUserIcon.get(0).getName()) ? ""
						: mucUserIcon.get(0).getName();

				options1 = ImageLoaderUtil
						.getMucUserDisplayImageOptionsOnError(context, user1,
								AvatarUtil.Type.center);
				if (TextUtils.isEmpty(user1)) {
					isSaveIcon = false;
				}
			}

			// Loads start through handler; each used tile finds its ImageView inside view and gets
			// its member's icon URL, with an empty or default-avatar URL mapped to "".
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (options1 != null) {
						ImageView im = (ImageView) view
								.findViewById(R.id.icon1);
						String icon = TextUtils.isEmpty(mucUserIcon.get(0)
								.getIcon()) ? "" : mucUserIcon.get(0).getIcon();
						icon = Util.isDefaultAvatar(icon) ? "" : icon;
						load(icon, im, options1, imageView, key);
					}

					if (options2 != null) {
						ImageView im = (ImageView) view
								.findViewById(R.id.icon2);
						String icon = TextUtils.isEmpty(mucUserIcon.get(1)
								.getIcon()) ? "" : mucUserIcon.get(1).getIcon();
						icon = Util.isDefaultAvatar(icon) ? "" : icon;
						load(icon, im, options2, imageView, key);
					}

					if (options3 != null) {
						ImageView im = (ImageView) view
								.findViewById(R.id.icon3);
						String icon = TextUtils.isEmpty(mucUserIcon.get(2)
								.getIcon()) ? "" : mucUserIcon.get(2).getIcon();
						icon = Util.isDefaultAvatar(icon) ? "" : icon;
						load(icon, im, options3, imageView, key);
					}

					if (options4 != null) {
						ImageView im = (ImageView) view
								.findViewById(R.id.icon4);
						String icon = TextUtils.isEmpty(mucUserIcon.get(3)
								.getIcon()) ? "" : mucUserIcon.get(3).getIcon();
						icon = Util.isDefaultAvatar(icon) ? "" : icon;
						load(icon, im, options4, imageView, key);
					}

				}
			});
		}
	}

	/**
	 * The view was never attached, so it is measured and laid out as an exact square of
	 * muc_draw_width before drawing; without that its width and height would be 0 and createBitmap
	 * would throw.
	 */
	public Bitmap convertViewToBitmap(View view) {
		int size = (int) context.getResources()
				.getDimension(R.dimen.muc_draw_width);
		view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Called from the last loader callback, after every tile has either finished or failed.
	 */
	private void buildMucIcon(final ImageView imageView, final String key) {

		final Bitmap finalMucIcon = convertViewToBitmap(view);
		if (finalMucIcon != null && isSaveIcon) {
			if (mUseCache) {
				ImageLoader.getInstance().getMemoryCache().put(key, finalMucIcon);
				try {
					// A failed disk save is ignored, and the memory copy is still used.
					ImageLoader.getInstance().getDiskCache().save(key, finalMucIcon);
				} catch (IOException e) {
				}
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					// If the bitmap was recycled before this post ran, the whole task runs again
					// for the same view.
					if (finalMucIcon != null && !finalMucIcon.isRecycled()) {
						new CircleBitmapDisplayer(
								-1, 0f).display(finalMucIcon, new ImageViewAware(
								imageView), LoadedFrom.MEMORY_CACHE);
					} else {
						executeTask(imageView);
					}
				}
			});
		}
	}

	/**
	 * Cleared when any shown member lacks a name; gates both caching and display in buildMucIcon.
	 */
	private boolean isSaveIcon = true;
	/**
	 * Number of member icon loads still outstanding in the current run.
	 */
	private transient int iconCount = 0;
	private boolean mUseCache;

	private void load(final String url, final ImageView im,
			final DisplayImageOptions options, final ImageView imageView,
			final String key) {
		// Example: ".../a.thumb.jpg" becomes ".../a.middle.jpg", ".../a.big.jpg" is kept, and
		// ".../a.png" becomes ".../a.png.middle.jpg". replace swaps every occurrence of
		// "thumb.jpg", not only the suffix.
		String tempUrl = url;
		// request the middle-sized variant of the member icon
		if (!TextUtils.isEmpty(tempUrl)) {
			if (tempUrl.endsWith("thumb.jpg")) {
				tempUrl = tempUrl.replace("thumb.jpg", "middle.jpg");
			} else if (tempUrl.endsWith(".middle.jpg")) {

			} else if (tempUrl.endsWith(".big.jpg")) {

			} else {
				tempUrl = tempUrl + ".middle.jpg";
			}
		}

		// iconCount counts pending member icons; the last one to finish builds the group icon
		ImageLoader.getInstance().displayImage(
				tempUrl, im,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View loadedView) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View loadedView,
							Bitmap loadedImage) {
						// With three tiles, iconCount goes 3 to 2 to 1, and the third callback
						// builds the composite.
						if (iconCount > 1) {
							iconCount--;
						} else {
							buildMucIcon(imageView, key);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View loadedView,
							FailReason failReason) {
						// A failed tile counts the same as a finished one, so one broken URL does
						// not hold up the composite.
						if (iconCount > 1) {
							iconCount--;

						} else {
							buildMucIcon(imageView, key);

						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View loadedView) {
					}
				});
	}
}
