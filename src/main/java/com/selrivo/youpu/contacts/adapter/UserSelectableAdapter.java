/*
 * Builds the rows of a contact-picking list from UserData items in the contacts_select_item
 * layout, with convert filling one row at a time. Selection state lives in the shared
 * ContactsSelectDatas: convert reads it to set each item's selected flag and its select-button
 * image, and updateView redraws only that button for one id. setData sorts by pname without regard
 * to case before handing the list to the superclass, while setDataWithoutSort keeps the caller's
 * order. The biz type, set at construction or through setBizType, decides which extra text rows a
 * row shows beyond name and avatar.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.biz.SpecialFollowManager;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.YYRoster;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserSelectableAdapter extends ContactsSelectableAdapter<UserData> {
	
	public static final int TYPE_CALL = 1;
	
	/**
	 * convert's switch reads these values. ONLY_NAME adds nothing beyond name and avatar, COMPANY
	 * adds department and company, and ORG adds a special-follow or friend label, or else
	 * department and organization name.
	 */
	public static class BizType{
		public static final int ONLY_NAME = 0;
		public static final int COMPANY = 1;
		public static final int ORG = 2;
	}
	
	/**
	 * Any value outside BizType falls to the switch default, so the row shows only name and
	 * avatar.
	 */
	private int mBizType;
	
	/**
	 * Read once in the constructor, so later changes to the select data's flag do not reach this
	 * adapter.
	 */
	private boolean showUserDeptName;
	
	private AvatarManager mAvatarManager;
	
	public UserSelectableAdapter(Context context, ContactsSelectDatas selectDatas) {
		this(context, selectDatas, BizType.ONLY_NAME);
	}

	public UserSelectableAdapter(Context context, ContactsSelectDatas selectDatas, int bizType) {
		super(context, R.layout.contacts_select_item, selectDatas);
		showUserDeptName = selectDatas.isShowUserDeptName();
		initAvatarManager(context);
		mBizType = bizType;
	}
	
	private void initAvatarManager(Context context){
		// The avatar_width dimension is cast to int, so a fractional pixel size is truncated.
		mAvatarManager = new AvatarBuild(context).setAvatarRadius(
	                (int)context.getResources().getDimension(R.dimen.avatar_width)).build();
	}

	@Override
	public void setData(List<UserData> list) {
		// Sorting mutates the caller's list in place. A null list skips the sort but is still
		// handed to the superclass. Each item's getPname must be non-null, since
		// compareToIgnoreCase is called on it.
		if (null != list) {
            Collections.sort(list, new Comparator<UserData>() {

                @Override
                public int compare(UserData data1, UserData data2) {
                    return compareByPname(data1, data2);
                }

                public int compareByPname(UserData p1, UserData p2) {
                    return p1.getPname().compareToIgnoreCase(p2.getPname());
                }
            });
		}
		super.setData(list);
	}
	
	public void setDataWithoutSort(List<UserData> data){
        super.setData(data);
    }
	
	@Override
	public void updateView(String id, View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (selectDatas.isItemSelect(id)) {
			holder.setImageResource(R.id.select_btn, R.drawable.icon_selected);
		} else {
			holder.setImageResource(R.id.select_btn, R.drawable.icon_wait_select);
		}
	}

	@Override
	public void convert(ViewHolder holder, UserData data, int position) {
		// The last row hides its divider.
		holder.getView(R.id.divider).setVisibility((position == getCount() - 1) ? View.GONE : View.VISIBLE);
		// A negative id selects the email as the selection key. For example, id -1 with email a@b
		// gives "a@b", while id 42 gives "42". A null email becomes the string "null".
		final String id = data.getId() < 0 ? String.valueOf((Object) data.getEmail()) : String.valueOf(data.getId());
		data.setIs_selected(selectDatas.isItemSelect(id));
		final View selectBtn = holder.getView(R.id.select_btn);
		// Single-select lists hide the button entirely, so no image is set there.
		if (!selectDatas.isMultiSelect()) {
			selectBtn.setVisibility(View.GONE);
		} else {
			selectBtn.setVisibility(View.VISIBLE);
			if (selectDatas.isItemSelect(id)) {
				// A selected item that may not be deselected is drawn with the gray selected icon.
				if (selectDatas.isItemCanDel(id)) {
					holder.setImageResource(R.id.select_btn, R.drawable.icon_selected);
				} else {
					holder.setImageResource(R.id.select_btn, R.drawable.icon_gray_selected);
				}
			} else {
				holder.setImageResource(R.id.select_btn, R.drawable.icon_wait_select);
			}
		}
		
		if (data.isDeptLeader()) {
			holder.getView(R.id.tv_leader).setVisibility(View.VISIBLE);
		} else {
			holder.getView(R.id.tv_leader).setVisibility(View.GONE);
		}
		
		Util.setSearchStr(mContext, (TextView)holder.getView(R.id.user_name), data.getName(), mSearchStr);
		
        // The avatars array must hold at least one entry. A URL ending in thumb.jpg swaps every
        // "thumb.jpg" for "middle.jpg", and any other non-empty URL gets ".middle.jpg" appended.
        // For example, "x/a.thumb.jpg" becomes "x/a.middle.jpg" and "x/a" becomes
        // "x/a.middle.jpg". An empty URL is passed on unchanged.
        String avatarUrl = data.getAvatars()[0];
        if (!TextUtils.isEmpty(avatarUrl)) {
	        if (avatarUrl.endsWith("thumb.jpg")) {
	            avatarUrl = avatarUrl.replace("thumb.jpg", "middle.jpg");
	        } else {
	            avatarUrl += ".middle.jpg";
	        }
        }
        mAvatarManager.loadAvatar(data.getName(), avatarUrl, (ImageView)holder.getView(R.id.avatar));
        holder.setVisibility(R.id.avatar, View.VISIBLE);
		
		switch (mBizType) {
		case BizType.ONLY_NAME:
			break;
		case BizType.COMPANY:
			holder.setText(R.id.tv_dept_name, data.getDeptName());
			// The department row shows only when the select data allowed it and the name is
			// non-empty.
			holder.setVisibility(R.id.tv_dept_name, showUserDeptName && !TextUtils.isEmpty(data.getDeptName()) ? View.VISIBLE : View.GONE);
			String company = data.getCompany();
			if (TextUtils.isEmpty(company)) {
				holder.setVisibility(R.id.tv_middle_row_3, View.GONE);
			} else {
				holder.setText(R.id.tv_middle_row_3, company);
				holder.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
			}
			break;
		case BizType.ORG:
			// The roster and follow lookups are keyed by the muid as a decimal string.
			YYRoster roster = YYIMRosterManager.getInstance().getRosterById("" + data.getMuid());
			// Precedence: the special-follow label wins, then the friend label for a roster with a
			// non-empty id. Otherwise the row falls back to department and organization name.
			if (SpecialFollowManager.getInstance().isFollowed("" + data.getMuid())) {
				holder.setText(R.id.tv_middle_row_3, mContext.getString(R.string.address_title_special_follow));
				holder.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
				holder.setVisibility(R.id.tv_dept_name, View.GONE);
			} else if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
				holder.setText(R.id.tv_dept_name, data.getDeptName());
				holder.setVisibility(R.id.tv_dept_name, showUserDeptName && !TextUtils.isEmpty(data.getDeptName()) ? View.VISIBLE : View.GONE);
				String orgName = data.getOrgName();
				if (TextUtils.isEmpty(orgName)) {
					holder.setVisibility(R.id.tv_middle_row_3, View.GONE);
				} else {
					holder.setText(R.id.tv_middle_row_3, orgName);
					holder.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
				}
			} else {
				holder.setText(R.id.tv_middle_row_3, mContext.getString(R.string.contacts_my_friend));
				holder.setVisibility(R.id.tv_middle_row_3, View.VISIBLE);
				holder.setVisibility(R.id.tv_dept_name, View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does not refresh any row, so the new type applies the next time convert runs.
	 */
	public void setBizType(int bizType){
		mBizType = bizType;
	}

}
