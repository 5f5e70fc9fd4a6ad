/*
 * Lists chat group members for picking or for custom click handling, using selection helpers from
 * UserAdapter. Each position gets one of two view types from isShown. Members found by
 * isAlreadyExistsMembers get a placeholder layout with no holder and are never bound. All other
 * members get a row with name, avatar and checkbox. In select mode, row clicks toggle the
 * selection. In custom-click mode, the checkbox is hidden and clicks go to onUserclick.
 * setMultiCall adds a rule that members with no mobile number get a deactivated checkbox.
 */
package com.galnovex.sns.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupAdminAdapter extends UserAdapter {

	private final Context context;
	private List<YYChatGroupMember> list = new ArrayList<YYChatGroupMember>();
	private final AvatarManager avatarManager;
	private boolean isMultiCall = false;
	
	public ChatGroupAdminAdapter(Context context) {
		super(false);
		this.context = context;
		AvatarBuild build = new AvatarBuild(context);
		build.setAvatarRadius((int) context.getResources().getDimension(R.dimen.item_member_icon_size)).setDefaultUserIcon();
		avatarManager=build.build();
	}

	public List<YYChatGroupMember> getData() {
		return list;
	}

	/**
	 * A null argument empties the list held now, in place, so the list object last passed in is
	 * cleared too.
	 */
	public void setData(List<YYChatGroupMember> list) {
		if (list != null) {
			this.list = list;
		} else {
			if (this.list == null) {
				this.list = new ArrayList<YYChatGroupMember>();
			}
			this.list.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 是否为群通话
	 * @param isMultiCall true 为群通话，通话中增加群成员
	 */
	public void setMultiCall(boolean isMultiCall) {
		this.isMultiCall = isMultiCall;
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
	
	private enum MemberShowType {
		SHOW_TYPE, GONE_TYPE
	}
	
	/**
	 * This and getView both decide through isShown. The list view therefore only recycles a view
	 * into a position whose layout it matches.
	 */
	@Override
	public int getItemViewType(int position) {
		boolean isShown = isShown(position);
		if (isShown) {
			return MemberShowType.SHOW_TYPE.ordinal();
		} else {
			return MemberShowType.GONE_TYPE.ordinal();
		}
	}
	
	private boolean isShown(int position) {
		return !isAlreadyExistsMembers(list.get(position).getId());
	}

	@Override
	public int getViewTypeCount() {
		return MemberShowType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			boolean isShown = isShown(position);
			if (isShown) {
				// Only this layout gets a ViewHold tag; the placeholder row has none, so holder is
				// null below and binding is skipped.
				convertView = LayoutInflater.from(context).inflate(R.layout.member_item, parent, false);
				convertView.setTag(new ViewHold(convertView));
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_nm_video_gone, parent, false);
			}
		}
		ViewHold holder = (ViewHold) convertView.getTag();
		if(holder!=null){
			final YYChatGroupMember memberData = list.get(position);
			holder.name.setText(memberData.getName());
			// Defaults to "" when the member has no user, so TextUtils.isEmpty treats that case as
			// having no mobile number.
			String mobile = "";
			if (memberData.getUser() != null) {
				mobile = memberData.getUser ().getMobile();
			}
			avatarManager.loadAvatarOnRoute(memberData, AvatarType.user, holder.icon);
			if (isSelect()) {
				// 判断是否已经是已有成员
				if (isAlreadyExistsMembers(memberData.getId())) {
					holder.mCheckbox.setEnabled(false);
					holder.mCheckbox.setChecked(false);
					holder.mCheckbox.setActivated(true);

					// 是否群通话，判断已选中群成员没有手机号就不可选择
					if (isMultiCall && TextUtils.isEmpty(mobile)) {
						holder.mCheckbox.setActivated(false);
					}
				} else {
					holder.mCheckbox.setEnabled(true);
					holder.mCheckbox.setChecked(isUserSelected(memberData.getId()));
					holder.mCheckbox.setActivated(true);

					// 是否群通话，判断未选中群成员是否有手机号不可选中
					if (isMultiCall && TextUtils.isEmpty(mobile)) {
						holder.mCheckbox.setActivated(false);
					}
				}
				
				// The toggle and selectChange run first; then the box is reset from
				// isUserSelected, so what it finally shows is the stored selection, not just the
				// raw toggle.
				holder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.mCheckbox.setChecked(!holder.mCheckbox
								.isChecked());
						selectChange(memberData, holder.mCheckbox.isChecked());
						holder.mCheckbox.setChecked(isUserSelected(memberData.getId()));
					}
				});
			} else if (isCustomClick()) {
				holder.mCheckbox.setVisibility(View.GONE);
				holder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onUserclick(memberData);
					}
				});
			}
		}
		return convertView;
	}

	private class ViewHold {
		View container;
		public TextView name;
		public ImageView icon;
		public CheckBox mCheckbox;

		public ViewHold(View view) {
			name = (TextView) view.findViewById(R.id.member_name);
			icon = (ImageView) view.findViewById(R.id.member_icon);
			mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
			container = view.findViewById(R.id.member_layout);
		}
	}
}
