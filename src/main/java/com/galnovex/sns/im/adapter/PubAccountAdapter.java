/*
 * Lists public accounts as one row each, showing a name and an avatar, using the chat group list
 * item layout. One AvatarManager, built in the constructor with the default public account icon
 * and a radius from contract_list_icon_size, loads every icon. Before each load, getView sets the
 * manager's centered overlay to a video icon for the account id netconference and resets it to 0
 * for every other account, because the same manager serves all rows.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYPubAccount;

import java.util.ArrayList;
import java.util.List;

public class PubAccountAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * setPubAccountList replaces this reference without notifying, so the caller must call
	 * notifyDataSetChanged.
	 */
	private List<YYPubAccount> pubAccountList = new ArrayList<YYPubAccount>();
	/**设置头像*/
	private AvatarManager avatarManager;
	public void setPubAccountList(List<YYPubAccount> pubAccountList) {
		this.pubAccountList = pubAccountList;
	}
	
	/**
	 * Stored on each row view under the R.string.HOLDER_TAG_VIEW_HOLDER tag key rather than the
	 * plain tag.
	 */
	static class ViewHolder{
		ImageView iconView;
		TextView nameText;
	}

	public PubAccountAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		
		//设置头像
		AvatarBuild avb = new AvatarBuild(context);
		// getDimension returns pixels as a float, and the cast truncates them to whole pixels for
		// the radius.
		avb.setDefaultPubaccountIcon().setAvatarRadius((int)context.getResources().getDimension(R.dimen.contract_list_icon_size));
		this.avatarManager = avb.build();
	}

	@Override
	public int getCount() {
		return pubAccountList.size();
	}

	@Override
	public YYPubAccount getItem(int position) {
		return pubAccountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final YYPubAccount pubAccount = pubAccountList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_chatgroup_list_item, parent, false);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.chatgroup_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.chatgroup_name);
			convertView.setTag(R.string.HOLDER_TAG_VIEW_HOLDER, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.string.HOLDER_TAG_VIEW_HOLDER);
		}
		viewHolder.nameText.setText(pubAccount.getName());
		// equals is called on the account id, so every account in the list needs a non-null id.
		if (pubAccount.getAccountId().equals("netconference")) {
			avatarManager.setCenterInBitmapResId(R.drawable.video_pub_account_icon);
			avatarManager.loadAvatarOnRoute(pubAccount, AvatarType.pubaccount, viewHolder.iconView);
		} else {
			avatarManager.setCenterInBitmapResId(0);
			avatarManager.loadAvatarOnRoute(pubAccount, AvatarType.pubaccount, viewHolder.iconView);
		}
		return convertView;
	}

}
