/*
 * Shows a list of media items as image thumbnails, each with a checkbox. Every image is scaled to
 * the fixed gallery item height, with its width kept in proportion. Items with known dimensions
 * are loaded asynchronously through ImageLoader. Items without dimensions are decoded on the
 * calling thread to measure them. Checkbox toggles are reported to an OnPagerItemListener by
 * position only, and the model's checked flag is not changed here.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.model.MediaModel;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.List;

public class ViewPagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<MediaModel> list;
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the most recent getView call only; each call reassigns it before use.
	 */
	ViewHolder holder;
	private float galheight = 0f;
    /**
     * Scratch values shared across getView calls. Each bind recomputes them, so they carry no
     * per-item state.
     */
    int width;
    int oldwidth;
    private DisplayImageOptions options;

	public ViewPagerAdapter(Context mContext, List<MediaModel> list) {
		this.mContext = mContext;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		// Target height in pixels for every thumbnail; widths are derived from it.
		this.galheight = mContext.getResources().getDimension(R.dimen.gallery_img_item_height);
		options = ImageLoaderUtil.getCommonDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    FrameLayout.LayoutParams imageParams;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_viewpager_tools, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
			holder.layout = (FrameLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaModel model = list.get(position);
		if (model.getWidth() > 0 && model.getHeight() > 0) {
		    // Width is scaled by the same ratio as height. For example, a 1200x900 image with
		    // galheight 300 gives scale 3 and a width of 400.
		    float scale = ((float)model.getHeight()) / galheight;
            oldwidth = (int)(model.getWidth() / scale);
            width = oldwidth;
            // An image wider than 80% of the window is shrunk to 80% of its own scaled width, so
            // it can still exceed that limit. With a 1080-wide window the limit is 864; a
            // 4000x1000 image at galheight 300 scales to 1200 and becomes 960.
            if (oldwidth > Util.getWindowWidth(mContext)*.8) {
                width = (int)(oldwidth  * .8);
            }
            imageParams = new FrameLayout.LayoutParams(width, (int)galheight);
            if (position == 0) {
                imageParams.setMargins(0, 0, 0, 0);
            }
            holder.img.setLayoutParams(imageParams);
            if (model.getUrl().startsWith("http") || model.getUrl().startsWith("content")) {
                ImageLoader.getInstance().displayImage(model.getUrl(), holder.img, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + model.getUrl(), holder.img, options);
            }
		} else {
            // Without dimensions the file is decoded here to measure it. If decoding returns null,
            // the recycled view's image is cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.img);
            Bitmap bitmap = BitmapUtils.loadFromFile(model.getUrl());
            if (bitmap != null) {
                float scale = ((float) bitmap.getHeight()) / galheight;
                oldwidth = (int) (bitmap.getWidth() / scale);
                width = oldwidth;
                if (oldwidth > Util.getWindowWidth(mContext) * .8) {
                    width = (int) (oldwidth * .8);
                }
                imageParams = new FrameLayout.LayoutParams(width, (int) galheight);
                holder.img.setLayoutParams(imageParams);
                holder.img.setImageBitmap(bitmap);
            } else {
                holder.img.setImageDrawable(null);
            }
        }
		
		// The old listener is removed before restoring the checked state, so setChecked on a
		// recycled view does not report a toggle.
		holder.checked.setOnCheckedChangeListener(null);
		holder.checked.setChecked(model.isChecked());
		// The callback reads the position back from this tag rather than capturing it.
		holder.checked.setTag(position);
		holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Must not be reached before setOnPagerItemListener, since the listener is called
				// without a check.
				onPagerItemListener.onItemListener(Integer.parseInt(String
						.valueOf(buttonView.getTag())));
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		CheckBox checked;
		FrameLayout layout;
	}
	

	
	/**
	 * Receives the adapter position of a checkbox whose state the user changed.
	 */
	public interface OnPagerItemListener{
		void onItemListener(int position);
	}
	
	private OnPagerItemListener onPagerItemListener;
	public void setOnPagerItemListener(OnPagerItemListener onPagerItemListener){
		this.onPagerItemListener = onPagerItemListener;
	}
}
