/*
 * Shows discussion groups as rows with a checkbox, plus a footer row that expands or collapses the
 * list. getItemViewType splits the rows: an entry whose gid is -1 becomes type 0 and uses the
 * footer layout, and every other entry becomes type 1 and uses the checkbox layout. getView reuses
 * a recycled view through the holder stored in its tag. A checkbox click flips that GroupData's
 * checked flag and reports the position and new state to the listener. The footer's text depends
 * on the list size and on where the footer sits.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.GroupData;

import java.util.List;

/**
 * 讨论组群联系人adapter
 */
public class ContactTeamAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private OnCheckedChangeListener changeListener;
	private Context mContext;
	private List<GroupData> list; 

	/**
	 * Called after a checkbox click, with the row position and the group's checked state after the
	 * toggle.
	 */
	public interface OnCheckedChangeListener {
		public void onChecked(int pos, boolean isChecked);
	}

	public ContactTeamAdapter(Context context, List<GroupData> list) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.changeListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		// A null or empty list, or a position past the end, falls through to type 1.
		if (list != null && list.size() > 0) {
			if (list.size() > position) {
				GroupData l = list.get(position);
				// A gid of -1 marks the footer entry, so it gets the footer layout (type 0).
				if (l.getGid() == -1) {
					return 0;
				}
			}
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder iHolder = null;
		FooterHolder fHolder = null;
		if (convertView == null) {
			if (getItemViewType(position) == 1) {
				iHolder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_team_contact, null);
				iHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				iHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checked);
				convertView.setTag(iHolder);
			} else {
				fHolder = new FooterHolder();
				convertView = inflater.inflate(R.layout.contact_footview, null);
				fHolder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(fHolder);
			}
		} else {
			// getViewTypeCount returns 2, so the list hands back only views of the same type and
			// the tag's holder class matches the row type.
			if (convertView.getTag() instanceof ItemHolder) {
				iHolder = (ItemHolder) convertView.getTag();
			} else {
				fHolder = (FooterHolder) convertView.getTag();
			}
		}

		if (getItemViewType(position) == 1) {
			final GroupData l = list.get(position);
			if (l == null) {
				return convertView;
			}
			if (l.getGid() == -1) {
				return convertView;
			}
			iHolder.checkBox.setChecked(l.isChecked());
			iHolder.nameView.setText(l.getGroupName());
			// A new listener is set on each bind so it captures this row's data and position,
			// replacing the one left by the row that last used this view.
			iHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The model flag is flipped before the callback, so the listener receives the
					// new value.
					l.setChecked(!l.isChecked());
					if (changeListener != null) {
						changeListener.onChecked(position, l.isChecked());
					}
				}
			});
		} else {
			// With exactly 9 entries, a footer at index 8 shows "open more". With 12 entries, a
			// footer at index 11 shows "pack up". In every other case the footer keeps whatever
			// text it already had.
			if (list.size() == 9) {
				if (position == 8) {
					fHolder.nameView.setText(mContext.getResources().getString(R.string.open_more));
				}
			} else if (list.size() > 9) {
				if (position == list.size() - 1) {
					fHolder.nameView.setText(mContext.getResources().getString(R.string.pack_up_more));
				}
			}
		}
		return convertView;
	}

	class ItemHolder {
		TextView nameView;
		CheckBox checkBox;
	}

	class FooterHolder {
		TextView nameView;
	}
}
