/*
 * Binds a list of frequently used contacts (CommonUser) to contacts_list_item rows: avatar, name,
 * department, an admin badge and a divider. The constructor stores the list reference and does not
 * copy it. getCount and getView read it on every call, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.vo.CommonUser;

import java.util.List;

/**
 * 常用联系人adapter
 */
public class ContactsCommonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CommonUser> commonUsers;
	private Context mContext;

	public ContactsCommonAdapter(List<CommonUser> commonUsers, Context context) {
		this.commonUsers = commonUsers;
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, or this call fails.
		return commonUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return commonUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_list_item, null);
			holder = new ViewHolder2();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.isAdminView = (TextView) convertView.findViewById(R.id.is_admin);
			holder.deptNameView = (TextView) convertView.findViewById(R.id.tv_dept_name);// 组织单位
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);// 用户名称
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its ViewHolder2 from setTag, so the findViewById
			// lookups are skipped.
			holder = (ViewHolder2) convertView.getTag();
		}
		// The divider appears only between rows and is hidden on the last one.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		final CommonUser cUser = commonUsers.get(position);// 取得条目
		// An is_admin value of 1 shows the admin label and any other value hides it. Visibility is
		// set on every bind so a reused row does not keep the previous contact's badge.
		holder.isAdminView.setVisibility(cUser.getIs_admin() == 1 ? View.VISIBLE : View.GONE);
		// 头像
		String cUserImage = cUser.getAvatar();
		if (!TextUtils.isEmpty(cUserImage)) {
			// Switches the avatar URL to the middle size. "a/x.thumb.jpg" becomes
			// "a/x.middle.jpg", and "a/x" becomes "a/x.middle.jpg". replace changes every
			// "thumb.jpg" in the string. An empty or null URL is passed to the loader unchanged.
			if (cUserImage.endsWith("thumb.jpg")) {
				cUserImage = cUserImage.replace("thumb.jpg", "middle.jpg");
			} else {
				cUserImage = cUserImage + ".middle.jpg";
			}
		}
		LoadImageUtils.getInstance().loadAvatar(cUser.getName(), cUserImage, holder.avatarView);
		holder.avatarView.setVisibility(View.VISIBLE);
		// 联系人
		holder.userNameView.setText(cUser.getName());
		holder.deptNameView.setText(cUser.getDeptName());
		return convertView;
	}

	class ViewHolder2 {
		ImageView avatarView;
		TextView isAdminView;
		TextView deptNameView;
		TextView userNameView;
		View divider;
	}
}
