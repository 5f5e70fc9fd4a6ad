/*
 * Supplies ViewPager pages for previewing images, one page per string in the list given to
 * setStrings. Each page is a new d view that is tagged with its source string and filled by
 * Universal Image Loader. A page is removed from the container when it is destroyed.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;

import java.util.List;

import uk.co.lanravex.d;

public class ImagePriviewAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mStrs;
	private List<MediaModel> models;
	private DisplayImageOptions options;

	public ImagePriviewAdapter(Context mContext, List<MediaModel> gallery) {
		this.mContext = mContext;
		this.models = gallery;
		options = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
	}

	/**
	 * Until this is called the pager has zero pages; the MediaModel list passed to the constructor
	 * does not affect the count.
	 */
	public void setStrings(List<String> models) {
		this.mStrs = models;
	}

	@Override
	public int getCount() {
		return mStrs == null ? 0 : mStrs.size();

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((d) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String res = mStrs.get(position);
		d zoomImageView = new d(mContext);
		zoomImageView.setTag(R.id.attachment_image, res);
		if(res.startsWith("http")||res.startsWith("content")){
			ImageLoader.getInstance().displayImage(res, zoomImageView, options);
		}else{
			
			ImageLoader.getInstance().displayImage("file://"+res, zoomImageView, options);
		}
		container.addView(zoomImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return zoomImageView;

	}
}
