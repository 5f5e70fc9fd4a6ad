/*
 * Lists selectable locations, each row showing a name and an address, from a list the adapter owns
 * and refills through setLocations. Rows are inflated once and then recycled through a holder
 * stored as the view's tag.
 */
package com.selrivo.youpu.app.checking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表Adapter
 */
public class LocationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getLocations returns this same list, so edits made through it appear only after the adapter
	 * is notified.
	 */
	private List<CheckingSelectLocationBean> locations;
	
	class LocationViewHolder {
		private TextView nameView;
		private TextView addressView;
	}
	
	public LocationAdapter(Context context) {
		this.context = context;
		locations = new ArrayList<CheckingSelectLocationBean>();
	}
	
	public List<CheckingSelectLocationBean> getLocations() {
		return locations;
	}
	
	/**
	 * Copies the contents of the given list rather than keeping it, so later changes to the
	 * caller's list are not seen; passing null makes addAll throw.
	 */
	public void setLocations(List<CheckingSelectLocationBean> locations) {
		this.locations.clear();
		this.locations.addAll(locations);
		notifyDataSetChanged();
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
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_location_adapter, parent, false);
			LocationViewHolder holder = new LocationViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		}
		// The holder comes from the tag for both new and recycled rows, so both texts are
		// rewritten each time.
		LocationViewHolder holder = (LocationViewHolder) convertView.getTag();
		holder.nameView.setText(locations.get(position).name);
		holder.addressView.setText(locations.get(position).address);
		
		return convertView;
	}

}
