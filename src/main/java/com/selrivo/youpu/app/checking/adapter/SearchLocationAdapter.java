/*
 * Shows location search results in one of two forms chosen by mode: mode 1 shows only the name in
 * a single text view, and any other mode hides that view and shows the name and address in a
 * paired layout. Recycled rows keep a holder that caches each view found by id in a SparseArray,
 * so repeated lookups on the same row skip searching the view tree.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapter extends BaseAdapter {
	private Context context;
	private List<CheckingSelectLocationBean> locations;

	// 1：只显示名称；其他：显示名称和地址
	private int mode = 1;

	private LayoutInflater inflater;

	public SearchLocationAdapter(Context context) {
		this.context = context;
		locations = new ArrayList<CheckingSelectLocationBean>();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the results with a copy of the given list and records the display mode, for example
	 * 1 for a list of names only.
	 */
	public void setLocations(List<CheckingSelectLocationBean> locations,
			int mode) {
		this.locations.clear();
		this.locations.addAll(locations);
		notifyDataSetChanged();
		this.mode = mode;
	}

	public List<CheckingSelectLocationBean> getLocations() {
		return locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_checking_search_adapter, parent, false);
			holder = new SearchViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (SearchViewHolder) convertView.getTag();

		TextView positionView = (TextView) holder
				.findViewById(R.id.tv_position);
		// Both branches set the visibility of both the name view and the paired layout, so a
		// recycled row that changes mode shows only one form.
		if (this.mode == 1) {
			positionView.setVisibility(View.VISIBLE);
			LinearLayout ll = (LinearLayout) holder
					.findViewById(R.id.ll_);
			ll.setVisibility(View.GONE);
			CheckingSelectLocationBean bean = locations.get(position);
			positionView.setText(bean.name);
		} else {
			positionView.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) holder
					.findViewById(R.id.ll_);
			ll.setVisibility(View.VISIBLE);

			// 加载搜索出来的结果
			TextView item1View = (TextView) holder.findViewById(R.id.tv_item1);
			TextView item2View = (TextView) holder.findViewById(R.id.tv_item2);
			CheckingSelectLocationBean bean = locations.get(position);

			item1View.setText(bean.name);
			item2View.setText(bean.address);

		}

		return convertView;
	}

	/**
	 * Caches views by id for one row. An id that is not in the row is searched again on each call,
	 * because the null stored for it reads back as a miss.
	 */
	private class SearchViewHolder {
		private SparseArray<View> views;
		private View itemView;

		public SearchViewHolder(View itemView) {
			this.itemView = itemView;
			views = new SparseArray<View>();
		}

		public View findViewById(int id) {
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
	}
}
