/*
 * Helps list adapters reuse row views. The first call for a row inflates its layout and stores the
 * holder as the row's tag, and later calls with that recycled row just return the tag. Child views
 * are looked up once by id and cached, and each setter returns the holder so calls can be chained.
 * Image setters pass web addresses straight to the Universal Image Loader singleton and turn other
 * strings into file URIs.
 */
package com.galnovex.chaoke.base.esn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ViewHolder {

	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		mPosition = position;
		mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// setup view Holder item to convert view
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// On reuse, layoutId and position are ignored and the tag is cast, so convertView must be
		// a row this class created.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 根据holder内的指定id得到view对象.
	 * 
	 * @param viewId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// The SparseArray keeps each id's lookup, so findViewById runs once per id per row.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked; asking for the wrong view type fails with a ClassCastException
		// where the result is assigned.
		return (T) view;
	}

	// ========================================convert系列
	// start========================================
	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getTextView(viewId);
		if (text == null) {
			text = "";
		}
		view.setText(text);
		return this;
	}

	public ViewHolder setTextWithColor(int viewId, CharSequence content,
			int color) {
		TextView view = getTextView(viewId);
		if (content == null) {
			content = "";
		}
		view.setText(content);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getImageView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
		ImageView view = (ImageView) getView(viewId);
		view.setImageDrawable(drawable);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getImageView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	@Deprecated
	public ViewHolder setImageByUrl(int viewId, String url,
			DisplayImageOptions options) {
		ImageView view = getImageView(viewId);
		if (url != null && url.startsWith("http")) {
			ImageLoader.getInstance().displayImage(url, view, options);;
		} else {
			ImageLoader.getInstance().displayImage("file://" + url, view, options);
		}

		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url,
									DisplayImageOptions options, com.nostra13.universalimageloader.core.assist.ImageSize callback) {
		// A null url returns early, leaving whatever image the view already shows.
		if (url == null) {
			return this;
		}
		ImageView view = getImageView(viewId);
		if (url.startsWith("http")) {
			// The ImageSize is passed as the target size; the two nulls leave out the loading and
			// progress listeners.
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(
					view), options, callback, null,
					null);
		} else {
			ImageLoader.getInstance().displayImage("file://" + url, new ImageViewAware(view), options, callback,
					null, null);
		}

		return this;
	}

	@Deprecated
	public ViewHolder setImageByUrl(int viewId, String url) {
		// Null or empty urls skip loading, so the view keeps its previous image.
		if (!TextUtils.isEmpty(url)) {
			ImageView view = getImageView(viewId);
			if (url.startsWith("http")) {
				ImageLoader.getInstance().displayImage(url, view);
			} else {
				ImageLoader.getInstance().displayImage("file://" + url, view);
			}
		}
		return this;
	}

	@Deprecated
	public ViewHolder setImageByUri(int viewId,String url,DisplayImageOptions options) {
		ImageView view=getImageView(viewId);
		// No prefix is added here, so url must already carry its scheme.
		ImageLoader.getInstance().displayImage(url, view, options);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		View view = getView(viewId);
		if (view != null)
			view.setVisibility(visibility);
		return this;
	}

	// ================================convert系列
	// end============================================
	public int getPosition() {
		return mPosition;
	}

	private TextView getTextView(int viewId) {
		return getView(viewId);
	}

	private ImageView getImageView(int viewId) {
		return getView(viewId);
	}

}
