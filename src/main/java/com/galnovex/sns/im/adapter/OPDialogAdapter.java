/*
 * Feeds a list of strings into dialog rows, one text view per row, using one of two row layouts
 * chosen by textLayout.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.sns.im.R;

import java.util.List;

public class OPDialogAdapter extends BaseAdapter {
	List<String> list;
	Context context;
	int textLayout = 0;// 0为第一种文件布局模式，1为第二种文本布局模式

	public OPDialogAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public OPDialogAdapter(List<String> list, Context context, int textLayout) {
		this.list = list;
		this.context = context;
		this.textLayout = textLayout;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly and it is held as given, not
		// copied.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OPDialogViewhold hold = null;
		if (convertView == null) {
			// The layout is picked only when a row is first inflated: 1 selects op_dialog_item2
			// and any other value op_dialog_item, and recycled rows keep the layout they were
			// built with.
			if (textLayout == 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.op_dialog_item2, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.op_dialog_item, parent, false);
			}
			hold = new OPDialogViewhold(convertView);
			convertView.setTag(hold);
		} else {
			hold = (OPDialogViewhold) convertView.getTag();
		}

		hold.name.setText(list.get(position));
		return convertView;
	}

	class OPDialogViewhold {
		TextView name;

		public OPDialogViewhold(View v) {
			name = (TextView) v.findViewById(R.id.item);
		}
	}
}
