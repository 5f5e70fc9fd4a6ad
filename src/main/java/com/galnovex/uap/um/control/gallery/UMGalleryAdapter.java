package com.galnovex.uap.um.control.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.util.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of a gallery control. The data source is a JSON array whose items are image paths,
 * or objects naming the image under "src", "image" or "url"; getItem gives the item as given.
 */
public class UMGalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<Object> items = new ArrayList<Object>();
	private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	public UMGalleryAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(String json) {
		items.clear();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				items.add(array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void setItemWidth(String width) {
		itemWidth = UMAttributeHelper.getSize(width);
	}

	public void setItemHeight(String height) {
		itemHeight = UMAttributeHelper.getSize(height);
	}

	public void setScaletype(String type) {
		if (type.equalsIgnoreCase("fitxy")) {
			scaleType = ImageView.ScaleType.FIT_XY;
		} else if (type.equalsIgnoreCase("center")) {
			scaleType = ImageView.ScaleType.CENTER;
		} else if (type.equalsIgnoreCase("centercrop")) {
			scaleType = ImageView.ScaleType.CENTER_CROP;
		} else if (type.equalsIgnoreCase("centerinside")) {
			scaleType = ImageView.ScaleType.CENTER_INSIDE;
		} else {
			scaleType = ImageView.ScaleType.FIT_CENTER;
		}
	}

	static String imagePath(Object item) {
		if (item instanceof JSONObject) {
			JSONObject object = (JSONObject) item;
			for (String key : new String[] { "src", "image", "url" }) {
				if (object.has(key)) {
					return object.optString(key);
				}
			}
			return "";
		}
		return String.valueOf(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		view.setScaleType(scaleType);
		BitmapUtil.displayImage(view, imagePath(items.get(position)), context);
		return view;
	}
}
