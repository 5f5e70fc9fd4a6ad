/*
 * Fluent builder that collects avatar display settings and turns them into a configured
 * AvatarManager. Each setter returns the builder for chaining. build() fills in defaults for
 * values left at zero: a radius of DEFAULT_AVATARRADIUS dp converted to pixels, and the pubaccount
 * icon as the centered image. The preview image is copied only when it is positive, so a manager
 * built without one keeps zero.
 */
package com.galnovex.chaoke.base.esn.task.avatar;

import android.content.Context;
import android.graphics.Bitmap;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.util.UtlsTools;

public class AvatarBuild {
	//默认头像大小，单位（dp）
	public static final int DEFAULT_AVATARRADIUS = 40;

	private final Context context;
	private boolean showRectangle = false;
	private int avatarRadius;
	/**
	 * Drawable resource id shown before the real image; zero means none was set.
	 */
	private int preShowBitmap;
	private int centerInBitmapResId;
	// 图片类型，ARGB_4444/ARGB_8888/RGB_565
	private Bitmap.Config rgbMode = Bitmap.Config.RGB_565;

	public int getCenterInBitmap() {
		return centerInBitmapResId;
	}

	/**
	 * 显示在中间的默认icon，团队头像和公众号头像会用到
	 */
	public AvatarBuild setCenterInBitmap(int resId) {
		this.centerInBitmapResId = resId;
		return this;
	}

	public Bitmap.Config getRgbMode() {
		return rgbMode;
	}

	public AvatarBuild setRgbMode(Bitmap.Config rgbMode) {
		this.rgbMode = rgbMode;
		return this;
	}

	public AvatarBuild(Context context) {
		this.context = context;
	}

	public int getAvatarRadius() {
		return avatarRadius;
	}

	public AvatarBuild setAvatarRadius(int radius) {
		this.avatarRadius = radius;
		return this;
	}

	public int getPreShowBitmap() {
		return preShowBitmap;
	}

	public AvatarBuild setPreShowBitmap(int preShowBitmap) {
		this.preShowBitmap = preShowBitmap;
		return this;
	}

	/**
	 * The user and group variants both set the same avatar_default drawable; only the pubaccount
	 * variant differs.
	 */
	public AvatarBuild setDefaultUserIcon() {
		this.preShowBitmap = R.drawable.avatar_default;
		return this;
	}

	public AvatarBuild setDefaultMucIcon() {
		this.preShowBitmap = R.drawable.avatar_default;
		return this;
	}

	public AvatarBuild setDefaultPubaccountIcon() {
		this.preShowBitmap = R.drawable.default_im_pubaccount_icon;
		return this;
	}

	public boolean isShowRectangle() {
		return showRectangle;
	}

	public AvatarBuild setShowRectangle(boolean showRectangle) {
		this.showRectangle = showRectangle;
		return this;
	}

	/**
	 * Each call creates a new manager, so later changes to this builder do not affect managers
	 * that were already built.
	 */
	public AvatarManager build() {
		AvatarManager stubContext = new AvatarManager(context);
		// avatarRadius is treated as pixels here. A zero or negative value falls back to 40 dp,
		// converted to pixels for this context.
		if (avatarRadius > 0) {
			stubContext.setAvatarRadius(getAvatarRadius());
		} else {
			stubContext.setAvatarRadius(UtlsTools.dip2px(context, DEFAULT_AVATARRADIUS));
		}
		if (preShowBitmap > 0) {
			stubContext.setPreShowBitmap(preShowBitmap);
		}
		if (centerInBitmapResId > 0) {
			stubContext.setCenterInBitmapResId(centerInBitmapResId);
		} else {
			stubContext.setCenterInBitmapResId(R.drawable.default_im_pubaccount_icon);
		}
		stubContext.setShowRectangle(showRectangle);
		stubContext.setRgbMode(rgbMode);
		return stubContext;
	}

}
