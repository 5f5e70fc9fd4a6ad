/*
 * Backs a list that mixes department rows (item type 0) with member rows (item type 1), drawing
 * each with its own layout and a shared view holder. Selection state lives in the
 * ContactsSelectDatas passed to the constructor: getView reads it to pick the select icon, and
 * selectItem changes it and then redraws. A tap on a department row's left select button is
 * passed, with that row's DeptData, to the hosting Context when it implements
 * ISelectGroupListener, which can then call selectItem. Search highlighting uses the search text
 * from ContactsSelectDatas when present and the adapter's own copy otherwise.
 */
package com.selrivo.youpu.contacts.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.ISelectGroupListener;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.SelectGroupData.SelectCategory;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DeptAdapter extends BaseAdapter implements android.view.View.OnClickListener {

    private Context mContext;

    private AvatarManager mAvatarManager;

    private ContactsSelectDatas selectDatas;

    private String mSearchStr;

    private boolean mShowLastDivider;
    private boolean mSelectedDel;

    private List<String> mInitSelectIds;
    private List<String> mNewSelectIds;

    private List<DeptData> mDatas;
    private UserData userData;

    /**
     * Stays SELECT_CONTACT when the constructor gets a null ContactsSelectDatas; otherwise copied
     * from it once and never updated.
     */
    private SelectCategory selectCategory = SelectCategory.SELECT_CONTACT;

    private boolean newSelect;
    private boolean mShowLeftImg;

    /**
     * Filters which departments show a select button, via isSelectableDeptType: 0 allows every
     * department type, 1 or 2 allows only departments of that same type.
     */
    private int mDeptType = 0;

    /**
     * Uses department filter 0, so every department type can be selected.
     */
    public DeptAdapter(Context context, ContactsSelectDatas selectData) {
        this(context, selectData, 0);
    }

    public DeptAdapter(Context context, ContactsSelectDatas selectData, int deptType) {
        mContext = context;
        selectDatas = selectData;
        mDeptType = deptType;
        // The signed-in user is read once here and is used to mark the user's own department;
        // later changes to the user info are not seen.
        userData = UserInfoManager.getInstance().getUserInfo();
        if (selectData != null) {
            selectCategory = selectData.getSelectCategory();
            newSelect = selectData.isNewSelect();
        }
        initAvatarManager(context);
    }

    private void initAvatarManager(Context context) {
        mAvatarManager = new AvatarBuild(context)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * A non-null list is stored by reference, not copied. A null list empties the current list in
     * place, so a list obtained earlier from getData is cleared too.
     */
    public void setData(List<DeptData> datas) {
        if (datas != null) {
            mDatas = datas;
        } else {
            if (mDatas == null) {
                mDatas = new ArrayList<DeptData>();
            } else {
                mDatas.clear();
            }
        }
        notifyDataSetChanged();
    }

    public List<DeptData> getData() {
        return mDatas;
    }

    /**
     * Returns null when there is no data or the position is past the end.
     */
    public DeptData getItem(int position) {
        return mDatas != null && position < mDatas.size() ? mDatas.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView needs each type to lie in [0, getViewTypeCount()), so DeptData.getType() must
     * return 0 or 1 here.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 rows show the department name, member count, sub-department indicator and "my
     * department" tag. Type 1 rows show an avatar, the name and a leader tag.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptData data = getItem(position);
        ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == 0) {
                convertView = View.inflate(mContext, R.layout.contacts_group_list_item_1, null);
                holder.tvDeptName = (TextView) convertView.findViewById(R.id.contacts_list_item_name);
                holder.tvMyDept = (TextView) convertView.findViewById(R.id.text2);
                holder.vIndicator = convertView.findViewById(R.id.indicator);
                holder.tvMemberCount = (TextView) convertView.findViewById(R.id.contacts_list_item_count);
                holder.tvQzName = (TextView) convertView.findViewById(R.id.tv_middle_row_2);
                holder.leftBtnSelect = (ImageView) convertView.findViewById(R.id.select_btn_1);
                // The left button's tag is what onClick hands to the listener, so it must hold
                // this row's DeptData.
                holder.leftBtnSelect.setTag(data);
                // Department names are capped at 80% of the window width; see below for the
                // narrower cap when the "my department" tag is shown.
                int width_all = (int) (Util.getWindowWidth(mContext) * 0.8f);
                holder.tvDeptName.setMaxWidth(width_all);
            } else {
                convertView = View.inflate(mContext, R.layout.contacts_select_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.user_name);
                holder.tvAdmin = (TextView) convertView.findViewById(R.id.is_admin);
                holder.tvLeader = (TextView) convertView.findViewById(R.id.tv_leader);
            }
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.btnSelect = (ImageView) convertView.findViewById(R.id.select_btn);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.btnSelect.setTag(data);
            convertView.setTag(holder);
        } else {
            // Recycled member rows have no left button, so it is only re-tagged when present.
            holder = (ViewHolder) convertView.getTag();
            if (holder.leftBtnSelect != null) {
                holder.leftBtnSelect.setTag(data);
            }
        }

        if (type == 0) {
            holder.ivAvatar.setVisibility(View.GONE);
            // In department-selection or new-select mode the row gets a select button and the
            // click listener. Otherwise it only shows the sub-department arrow.
            if (selectCategory == SelectCategory.SELECT_DEPT || newSelect) {
                updateView(convertView, data, selectDatas != null && selectDatas.isMultiSelect(), type);
                // In new-select mode the count appears only when both the data flag and newSelect
                // are true.
                holder.tvMemberCount.setVisibility(data.isShowMemberCount() && newSelect ? View.VISIBLE : View.GONE);
                holder.leftBtnSelect.setOnClickListener(this);
            } else {
                String deptId = String.valueOf(data.getId());
                updateIndicator(data, holder, deptId);
                holder.tvMemberCount.setVisibility(data.isShowMemberCount() ? View.VISIBLE : View.GONE);
            }
            // A non-empty short name takes precedence over the full name.
            String deptName = data.getSubName();
            if (TextUtils.isEmpty(deptName)) {
                deptName = data.getName();
            }
            Util.setSearchStr(mContext, holder.tvDeptName, deptName, selectDatas != null ? selectDatas.getSearchStr() : mSearchStr);
            holder.tvMemberCount.setText(String.valueOf(data.getMember_count()));
            holder.tvMyDept.setBackgroundResource(R.drawable.contacts_blue_bg);
            holder.tvMyDept.setTextColor(mContext.getResources().getColor(R.color.color_709fff));
            // The "my department" tag takes room, so the name is narrowed to 60% of the window.
            // For example, a window 1000 px wide gives 600 instead of 800.
            if (userData != null && userData.getDeptId() == data.getId()) {
                holder.tvMyDept.setVisibility(View.VISIBLE);
                holder.tvMyDept.setText(R.string.my_dept);
                int width = (int) (Util.getWindowWidth(mContext) * 0.6f);
                holder.tvDeptName.setMaxWidth(width);
            } else {
                holder.tvMyDept.setText("");
                holder.tvMyDept.setVisibility(View.GONE);
                holder.tvDeptName.setMaxWidth((int) (Util.getWindowWidth(mContext) * 0.8f));
            }
            if (!TextUtils.isEmpty(data.getOrgName())) {
                holder.tvQzName.setText(data.getOrgName());
                holder.tvQzName.setVisibility(TextView.VISIBLE);
            } else {
                holder.tvQzName.setText("");
                holder.tvQzName.setVisibility(TextView.GONE);
            }
        } else if (type == 1) {
            holder.ivAvatar.setVisibility(View.VISIBLE);
            updateView(convertView, data, selectDatas != null && selectDatas.isMultiSelect(), type);
            mAvatarManager.loadAvatar(data.getName(), data.getAvatar(), holder.ivAvatar);
            holder.tvName.setText(data.getName());
            if (data.isLeader()) {
                holder.tvLeader.setVisibility(View.VISIBLE);
            } else {
                holder.tvLeader.setVisibility(View.GONE);
            }
        }
        // Every row but the last gets a divider; the last one gets it only when
        // setShowLastDivider(true) was called.
        if (mShowLastDivider || position < getCount() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Worked example: with mDeptType 1, a department of type 2 returns false and its button is
     * hidden, while one of type 1 returns true.
     */
    private boolean isSelectableDeptType(int deptType) {
        boolean result = false;
        if (mDeptType == 0
                || (mDeptType == 1 && deptType == 1)
                || (mDeptType == 2 && deptType == 2)) {
            result = true;
        }
        return result;
    }

    /**
     * Picks which of the two select buttons to use and hides the other, then sets that button's
     * visibility and icon from the selection state. getView must have set the holder as the view's
     * tag first.
     */
    private void updateView(View convertView, DeptData data, boolean multiSelect, int type) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String id = String.valueOf(data.getId());
        ImageView btnSelect = null;
        // Department selection and new-select department rows use the left button; every other
        // case uses the right one.
        if (selectCategory == SelectCategory.SELECT_DEPT
                || (newSelect && type == 0)) {
            btnSelect = holder.leftBtnSelect;
            holder.btnSelect.setVisibility(View.GONE);
        } else {
            btnSelect = holder.btnSelect;
            if (holder.leftBtnSelect != null) {
                holder.leftBtnSelect.setVisibility(View.GONE);
            }
        }

        if (data.getType() == 0) {
            updateIndicator(data, holder, id);
        }
        // In multi-select mode the icon has three states: selected and removable, selected but
        // locked (gray, not removable), or not selected. Each is checked under the category that
        // matches the row type.
        if (multiSelect) {
            btnSelect.setVisibility(isSelectableDeptType(data.getDeptType()) ? View.VISIBLE : View.GONE);
            SelectCategory cg = type == 0 ? SelectCategory.SELECT_DEPT : SelectCategory.SELECT_CONTACT;
            if (selectDatas != null && selectDatas.isItemSelect(cg, id)) {
                if (selectDatas.isItemCanDel(cg, id)) {
                    btnSelect.setImageResource(R.drawable.icon_selected);
                } else {
                    btnSelect.setImageResource(R.drawable.icon_gray_selected);
                }
            } else {
                btnSelect.setImageResource(R.drawable.icon_wait_select);
            }
        } else {
            // In single-select mode only department selection shows a button, as a checked or
            // unchecked mark; in any other single-select case the button is hidden.
            if (!multiSelect && selectCategory == SelectCategory.SELECT_DEPT) {
                btnSelect.setVisibility(isSelectableDeptType(data.getDeptType()) ? View.VISIBLE : View.GONE);
                if (selectDatas != null && selectDatas.isItemSelect(selectCategory, id)) {
                    btnSelect.setImageResource(R.drawable.icon_checked);
                } else {
                    btnSelect.setImageResource(R.drawable.icon_check_normal);
                }
            } else {
                btnSelect.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The arrow is hidden when the department has no sub-departments. Outside department selection
     * it is also hidden when there is no selection data or the department is already selected.
     * INVISIBLE keeps the arrow's space, so row layout does not shift.
     */
    private void updateIndicator(DeptData dept, ViewHolder holder, String id) {
        if (dept == null || !dept.hasSub()
                || (selectCategory != SelectCategory.SELECT_DEPT && (selectDatas == null
                || selectDatas.isItemSelect(SelectCategory.SELECT_DEPT, id)))) {
            holder.vIndicator.setVisibility(View.INVISIBLE);
        } else {
            holder.vIndicator.setVisibility(View.VISIBLE);
        }
    }

    public class ViewHolder {
        public ImageView ivAvatar;
        public ImageView btnSelect;
        public ImageView leftBtnSelect;
        public TextView tvName;
        public TextView tvDeptName;
        public TextView tvAdmin;
        public TextView tvLeader;
        public TextView tvMyDept;
        public TextView tvMemberCount;
        public TextView tvQzName;
        public View vIndicator;
        public View divider;
    }

    /**
     * Toggles the department or member: an unselected item is added, a selected one is removed
     * only if the selection data allows its deletion, and a locked one stays as is. In new-select
     * mode, departments are added as a group with their member count and position. The list is
     * redrawn even when selectDatas is null.
     */
    public void selectItem(DeptData dept, int pos) {
        String id = String.valueOf(dept.getId());
        if (selectDatas != null) {
            if (!newSelect) {
                if (!selectDatas.isItemSelect(id)) {
                    selectDatas.addSelectData(dept);
                } else if (selectDatas.isItemCanDel(id)) {
                    selectDatas.removeSelectData(dept);
                }
            } else {
                if (!selectDatas.isItemSelect(id)) {
                    if (dept.getType() == 0) {
                        selectDatas.addNewSelectGroup(SelectCategory.SELECT_DEPT, String.valueOf(id), dept.getMember_count(), 0, pos);
                    } else {
                        selectDatas.addSelectData(dept);
                    }
                } else if (selectDatas.isItemCanDel(id)) {
                    if (dept.getType() == 0) {
                        selectDatas.removeNewSelectGroup(SelectCategory.SELECT_DEPT, id);
                    } else {
                        selectDatas.removeSelectData(dept);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it on first use, and redraws.
     */
    public void addDeptData(List<DeptData> datas) {
        if (mDatas == null) {
            mDatas = new ArrayList<DeptData>();
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * The clicked view's tag is the DeptData stored by getView. Clicks are dropped when the
     * Context does not implement ISelectGroupListener.
     */
    @Override
    public void onClick(View v) {
        if (mContext instanceof ISelectGroupListener) {
            ((ISelectGroupListener) mContext).onSelectGroup(SelectCategory.SELECT_DEPT, (DeptData) v.getTag(), this);
        }
    }

    /**
     * Does not call notifyDataSetChanged, so visible rows keep their old highlighting until the
     * next redraw.
     */
    public void setSearchStr(String searchStr) {
        if (selectDatas != null) {
            selectDatas.setSearchStr(searchStr);
        }
        mSearchStr = searchStr;
    }


    public void setShowLastDivider(boolean mShowLastDivider) {
        this.mShowLastDivider = mShowLastDivider;
    }
}
