/*
 * Lists the chat groups returned by YYIMChatManager, showing each group's name and icon. The list
 * stays empty until requery fetches it and redraws. Each row shows either a fixed drawable set
 * through setDefaultIcon or a group avatar loaded by an AvatarManager. That manager is built once
 * in the constructor with the default group icon and a radius taken from a dimension resource.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupAdapter extends UserAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Empty until the first requery, so the list shows no rows before then.
	 */
	private List<YYChatGroup> chatgroupList = new ArrayList<>();
	private int defaultIcon;
	private AvatarManager avatarManager;

	public ChatGroupAdapter(Context context) {
		super(false);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		AvatarBuild build = new AvatarBuild(context);
		build.setDefaultMucIcon().setAvatarRadius((int) context.getResources().getDimension(R.dimen.contract_list_icon_size));
	 	avatarManager = build.build();
	}

	public void setDefaultIcon(int defaultIcon) {
		this.defaultIcon = defaultIcon;
	}
	
	public void requery() {
		// Replaces the whole list with the reference returned by getChatGroups; nothing is merged
		// or copied here.
		chatgroupList = YYIMChatManager.getInstance().getChatGroups();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatgroupList.size();
	}

	@Override
	public YYChatGroup getItem(int position) {
		return chatgroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YYChatGroup chatgroup = chatgroupList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.view_chatgroup_list_item,
					parent, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.chatgroup_icon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.chatgroup_name);

			// The holder is stored under a resource-id key rather than the plain tag, and it is
			// read back with the same key below.
			convertView.setTag(R.string.HOLDER_TAG_VIEW_HOLDER, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.string.HOLDER_TAG_VIEW_HOLDER);
		}

		holder.nameText.setText(chatgroup.getChatGroupName());
		// Resource ids are positive and the field defaults to 0, so a fixed icon is used only
		// after setDefaultIcon gets a real id; calling setDefaultIcon(0) switches back to loading
		// avatars.
		if (defaultIcon > 0) {
			holder.iconView.setImageResource(defaultIcon);
		} else {
			avatarManager.loadAvatarOnRoute(
					chatgroup, AvatarType.muc, holder.iconView);
		}

		return convertView;
	}
	
	static class ViewHolder {
		ImageView iconView;
		TextView nameText;
	}
}
