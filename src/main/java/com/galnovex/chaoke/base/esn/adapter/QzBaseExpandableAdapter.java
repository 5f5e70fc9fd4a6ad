/*
 * Serves as the base for a two-level list of Quanzi entries, where each group's children come from
 * its getSubChildren list. It renders the name, the highlight and the tag icons shared by both
 * levels. Subclasses supply the layout ids and any extra per-row binding through three abstract
 * methods. The highlighted entry is defaultQzId when one is set, otherwise the current id from
 * UserInfoManager.
 */
package com.galnovex.chaoke.base.esn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.List;

public abstract class QzBaseExpandableAdapter extends BaseExpandableListAdapter {
	private List<Quanzi> mQzs;
	protected Context mContext;
	/**
	 * A value of -1 means no override, and setCommonView then falls back to the id from
	 * UserInfoManager.
	 */
	protected int defaultQzId = -1;

	public QzBaseExpandableAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Replaces the list and refreshes the view; a null list shows no groups.
	 */
	public void setQzs(List<Quanzi> datas) {
		mQzs = datas;
		notifyDataSetChanged();
	}
	
	public List<Quanzi> getQzs(){
		return mQzs;
	}

	public void setDefaultQzId(int qzId) {
		defaultQzId = qzId;
	}

	@Override
	public int getGroupCount() {
		return mQzs == null ? 0 : mQzs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mQzs == null) {
			return 0;
		}
		List<Quanzi> children = mQzs.get(groupPosition).getSubChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Quanzi getGroup(int groupPosition) {
		return mQzs.get(groupPosition);
	}

	@Override
	public Quanzi getChild(int groupPosition, int childPosition) {
		// Assumes the group has a non-null children list; the list view only asks for child
		// positions below getChildrenCount, which is 0 in that case.
		return mQzs.get(groupPosition).getSubChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, and hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Quanzi parentQz = getGroup(groupPosition);
		// Each group is expanded every time it is drawn, so the groups stay open and their
		// children stay visible below them.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getGroupViewId(), groupPosition);
		((ExpandableListView) parent).expandGroup(groupPosition);
		/* 父结点 */
		holder.setVisibility(R.id.qz_icon_iv, parentQz.isMainQz() ? View.VISIBLE : View.INVISIBLE);
		setCommonView(parentQz, holder, false);
		updateExtraView(parentQz, holder);
		return holder.getConvertView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final Quanzi childQz = getChild(groupPosition, childPosition);
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, getChildViewId(), groupPosition);
		/* 子结点 */
		setCommonView(childQz, holder, true);
		// The connecting line is hidden on the last child of each group.
		holder.setVisibility(R.id.vertical_half_line, isLastChild ? View.INVISIBLE : View.VISIBLE);
		updateExtraView(childQz, holder);
		return holder.getConvertView();
	}

	private void setCommonView(Quanzi qz, ViewHolder holder, boolean isChild) {
		TextView tv = (TextView) holder.getView(R.id.qz_name_tv);
		// For example, with defaultQzId 5 the entry with id 5 is drawn in the highlight color
		// whatever UserInfoManager reports.
		int curQzId = defaultQzId == -1 ? UserInfoManager.getInstance().getQzId() : defaultQzId;
		if (qz.getQzId() == curQzId) {
			tv.setTextColor(mContext.getResources().getColor(R.color.color_FF5E5E));
		} else {
			tv.setTextColor(mContext.getResources().getColor(R.color.color_26));
		}
		tv.setText(qz.getShortName());
		holder.setVisibility(R.id.qz_indicator, qz.isOuter() ? View.VISIBLE : View.GONE);
		if (qz.isOuter() || isChild) { // 如果是外部圈子或者圈子的子圈子，不显示相关图片标识
			holder.setVisibility(R.id.iv_group_tag, View.GONE);
			holder.setVisibility(R.id.iv_company_tag, View.GONE);
			return;
		}
		// Top-level inner entries show the group tag when isDiworkGroup is true and the company
		// tag when isSpace or isDiworkCompany is true, and both tags can be visible at once.
		holder.setVisibility(R.id.iv_group_tag, qz.isDiworkGroup() ? View.VISIBLE : View.GONE);
		holder.setVisibility(R.id.iv_company_tag, (qz.isSpace() || qz.isDiworkCompany()) ? View.VISIBLE : View.GONE);
	}

	protected abstract int getGroupViewId();

	protected abstract int getChildViewId();

	protected abstract void updateExtraView(Quanzi qz, ViewHolder holder);

}
