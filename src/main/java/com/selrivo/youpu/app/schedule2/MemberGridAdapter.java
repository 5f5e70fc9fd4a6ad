/*
 * Backs a member grid: up to eight members are shown as a name and avatar, followed by an add cell
 * and, when at least one member is present, a delete cell. setItems decides how many trailing
 * action cells exist through extraCount, and getCount adds that number to the member count.
 * getView uses getDataCount to tell member cells from the trailing action cells. Avatars are
 * loaded through an AvatarManager that is built once, with a radius taken from a dimension
 * resource.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.vo.Member;

import java.util.List;

class MemberGridAdapter<E extends Member> extends BaseAdapter {
	private List<E> items;

	private Context context;

	private LayoutInflater inflater;

	private AvatarManager avatarManager;

	private final int maxVisible = 5;

	/**
	 * Number of action cells after the members: 1 (add only) for a null or empty list, 2 (add and
	 * delete) otherwise. Only setItems changes it.
	 */
	private int extraCount = 1;

	private boolean selectionEnabled = false;

	private boolean editable;

	public MemberGridAdapter(Context context, boolean editable) {
		this.context = context;
		this.editable = editable;
		this.inflater = LayoutInflater.from(context);
		this.avatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.contact_follow_setting_avatar_width)).build();
	}

	public void setItems(List<E> items) {
		if (items == null || items.size() == 0) {
			this.extraCount = 1;
		} else {
			this.extraCount = 2;
			int maxLength = 8;
			// A longer list is cut to its first eight members, so 10 members give 8 member cells
			// plus 2 action cells, 10 cells in all. subList returns a view backed by the caller's
			// list.
			if (items.size() > maxLength)
				items = items.subList(0, maxLength);
		}
		this.items = items;
		this.notifyDataSetChanged();
	}

	public int getDataCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public int getCount() {
		return (items == null ? 0 : items.size()) + this.extraCount;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the members belong to the action cells and return null.
		return items != null && position >= 0 && position < items.size()
				? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		MemberViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_new_schedule_users_items, viewGroup, false);
			holder = new MemberViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		if (position < this.getDataCount()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
			UserData item = (UserData) getItem(position);
			if (item != null) {
				holder.title.setText(item.getName());

				avatarManager.loadAvatar(item.getName(), item.getAvatar(), holder.avatar);
			}
		} else {
			// A recycled view may still have a pending avatar load. Cancelling it stops that load
			// from replacing the action icon set below.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			// Both views are hidden first, so a cell that is neither the add nor the delete cell
			// stays blank.
			holder.title.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
			if (position == this.getDataCount()) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText("添加");
				holder.avatar.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(R.drawable.setting_add);
			} else if (position == this.getDataCount() + 1&& this.getDataCount()>0 && this.extraCount == 2) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText("删除");
				holder.avatar.setVisibility(View.VISIBLE);
				holder.avatar.setImageResource(R.drawable.setting_remove);
			}
		}
		return convertView;
	}

	class MemberViewHolder {
		TextView title;

		ImageView avatar;
	}
}
