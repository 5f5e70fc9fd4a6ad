package com.galnovex.uap.um.control.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.ImageSelector;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of the image selector: each shows an image file (loaded in the background, kept in a
 * small cache) and toggles its selection when tapped. A change of the selection runs the
 * selector's "selectonchange" action with the selected paths.
 */
public class ImageSelectorAdapter extends BaseAdapter {
	private final Context context;
	private final ImageSelector selector;
	private final List<ImageItem> images;
	private final List<String> selected = new ArrayList<String>();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(60);
	private String selectMethod;

	/** Given to the grid; it keeps nothing from the scrolling. */
	public final AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public ImageSelectorAdapter(Context context, ImageSelector selector, List<ImageItem> images) {
		this.context = context;
		this.selector = selector;
		this.images = images;
	}

	public void setSelectMethod(String method) {
		selectMethod = method;
	}

	public void addBitmapCache(String path, Bitmap bitmap) {
		cache.put(path, bitmap);
	}

	public synchronized void setSelectItem(String path, boolean isChecked) {
		selected.remove(path);
		if (isChecked) {
			selected.add(path);
		}
		if (!TextUtils.isEmpty(selectMethod) && context instanceof UMActivity) {
			UMEventArgs args = new UMEventArgs((UMActivity) context);
			args.put(ImageSelector.SELECTED, getSelectImage());
			ActionProcessor.execView(selector, selectMethod, args);
		}
	}

	public boolean isSelected(String path) {
		return selected.contains(path);
	}

	/** The selected paths, in the order chosen, as a JSON array. */
	public synchronized String getSelectImage() {
		return new JSONArray(selected).toString();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageSelectorItem item = convertView instanceof ImageSelectorItem ? (ImageSelectorItem) convertView
				: new ImageSelectorItem(this, context);
		String path = images.get(position).getImagePath();
		item.setPosition(position);
		item.setImageBitmap(null);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			item.setImagePath(path);
			item.setImageBitmap(bitmap);
		} else {
			item.loadImageFromPath(position, path);
		}
		item.setSelectedItem(isSelected(path));
		return item;
	}
}
