package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A picker of one or more wheels filled from bound data: a JSON array of columns, each an array
 * of entries (a flat array of entries gives one column).
 */
public class UMWheelPicker extends UMCustomPickerLayout {
	public UMWheelPicker(Context context) {
		super(context);
	}

	public void dataFromSrc(String json) {
		JSONArray columns;
		try {
			columns = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		removeAllViews();
		if (columns.length() > 0 && columns.optJSONArray(0) == null) {
			JSONArray single = new JSONArray();
			single.put(columns);
			columns = single;
		}
		for (int i = 0; i < columns.length(); i++) {
			JSONArray column = columns.optJSONArray(i);
			if (column == null) {
				continue;
			}
			UMCustomPickerItem item = new UMCustomPickerItem(getContext());
			item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			addView(item);
			item.setData(column, "");
		}
	}
}
