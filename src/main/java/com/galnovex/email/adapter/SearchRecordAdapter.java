package com.galnovex.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The earlier search keywords, one row each.
 */
public class SearchRecordAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> data;

	public SearchRecordAdapter(Context context, List<String> data) {
		this.context = context;
		this.data = data;
	}

	public List<String> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(data.get(position));
		return convertView;
	}
}
