/*
 * Shows the already-selected items as a strip of names or avatars; whether they are departments or
 * contacts is fixed per instance by the SelectCategory. Each item's toString is parsed as JSON
 * into DeptData or UserData, both to display it and to look it up by key. After the base class
 * changes the list through addData, addItem, deleteItem or setData, the registered
 * OnDataChangeListener is notified. removeItem also notifies, because it deletes through
 * deleteItem. Key lookups compare the department id, or for users the numeric id when positive and
 * the string id otherwise.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.SelectGroupData.SelectCategory;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;

import java.util.List;

import org.json.JSONException;

/**
 * 已选联系人adapter
 * 
 */
public class ContactsSelectAdapter extends CommonAdapter<SubjectData> {

	/**
	 * Built once per adapter, with the avatar_width dimension, truncated to int, as the avatar
	 * radius.
	 */
	private AvatarManager mAvatarManager;
	private OnDataChangeListener dataChangeListener;//已选联系人改变监听器
	private SelectCategory selectGroup;//已选联系人时的分组标记

	public ContactsSelectAdapter(Context context, int layoutResId, SelectCategory selectGroup) {
		super(context, layoutResId);
		this.selectGroup = selectGroup;
		initAvatarManager(context);
	}

	private void initAvatarManager(Context context) {
		mAvatarManager = new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width)).build();
	}

	@Override
	public void convert(ViewHolder holder, SubjectData item, int pos) {
		try {
			// Department mode shows the short-name text and hides the avatar, and other modes do
			// the reverse. Both visibilities are set on every bind so a reused row shows the right
			// view.
			if (SelectCategory.SELECT_DEPT == selectGroup) {
				holder.getView(R.id.tv_name).setVisibility(View.VISIBLE);
				holder.getView(R.id.iv_avatar).setVisibility(View.GONE);
				// A parse failure is caught below and only printed, leaving the row's views as
				// they were set before the failure.
				holder.setText(R.id.tv_name, DeptData.newInstance(item.toString()).getDeptShortName());
			} else {
				holder.getView(R.id.tv_name).setVisibility(View.GONE);
				holder.getView(R.id.iv_avatar).setVisibility(View.VISIBLE);
				UserData user = UserData.newInstance(item.toString());
				mAvatarManager.loadAvatar(user.getName(), user.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断参数key值的数据项是否存在于适配器列表中
	 * 
	 * @param key
	 * @return
	 */
	public boolean constantsItem(String key) {
		try {
			for (int i = 0; i < mDatas.size(); i++) {
				String item = mDatas.get(i).toString();
				// In department mode the key is compared with the decimal department id, so key
				// "42" matches id 42. Categories other than department and contact match nothing
				// and return false.
				if (SelectCategory.SELECT_DEPT == selectGroup && key.equals(String.valueOf(DeptData.newInstance(item).getId()))) {
					return true;
				} else if (SelectCategory.SELECT_CONTACT == selectGroup) {
					UserData user = UserData.newInstance(item);
					int id = user.getId();
					// A user with a positive numeric id matches on that id. With id 0 or below the
					// string id is used, so id 0 with strId "abc" matches key "abc".
					if (key.equals((id > 0) ? String.valueOf(id) : user.getStrId())) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error on any item ends the scan and returns false, even when a later item
			// would have matched.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void addData(List<SubjectData> list) {
		super.addData(list);
		// The listener fires after the base class has changed the data, so it sees the new
		// contents.
		dataChanged();
	}

	@Override
	public void addItem(SubjectData subject) {
		super.addItem(subject);
		dataChanged();
	}

	@Override
	public void deleteItem(int position) {
		super.deleteItem(position);
		dataChanged();
	}

	@Override
	public void setData(List<SubjectData> list) {
		super.setData(list);
		dataChanged();
	}

	/**
	 * 按key删除适配器中的某数据项
	 * 
	 * @param key
	 */
	public void removeItem(String key) {
		try {
			for (int i = 0; i < mDatas.size(); i++) {
				String item = mDatas.get(i).toString();
				if (SelectCategory.SELECT_DEPT == selectGroup && key.equals(String.valueOf(DeptData.newInstance(item).getId()))) {
					// Only the first match is removed. The break is needed because deleting shifts
					// the later indices. deleteItem is the override, so the listener fires.
					deleteItem(i);
					break;
				} else if (SelectCategory.SELECT_CONTACT == selectGroup) {
					UserData user = UserData.newInstance(item);
					int id = user.getId();
					if (key.equals((id > 0) ? String.valueOf(id) : user.getStrId())) {
						deleteItem(i);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已选联系人发生变化
	 */
	private void dataChanged() {
		// With no listener registered, changes go unreported.
		if (dataChangeListener != null) {
			dataChangeListener.onDataChanged();
		}
	}

	/**
	 * 已选联系人改变监听接口
	 */
	public static interface OnDataChangeListener {
		void onDataChanged();
	}

	/**
	 * 设置已选联系人改变监听器
	 * 
	 * @param listener
	 */
	public void setDataChangeListener(OnDataChangeListener listener) {
		this.dataChangeListener = listener;
	}
}
