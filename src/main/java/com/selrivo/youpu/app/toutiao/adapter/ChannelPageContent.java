package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galnovex.chaoke.base.esn.vo.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a channel page's list adapters: holds the page's items; each subclass draws its rows.
 */
public abstract class ChannelPageContent extends BaseAdapter {

	protected Context context;
	protected List<Items> list = new ArrayList<Items>();
	protected int viewTypeCount = 1;

	public ChannelPageContent(Context context) {
		this.context = context;
	}

	public List<Items> getItems() {
		return list;
	}

	/** Replaces the items; null empties the page. */
	public void setItems(List<Items> items) {
		list = new ArrayList<Items>();
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	/** Appends the next page's items. */
	public void addItems(List<Items> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
