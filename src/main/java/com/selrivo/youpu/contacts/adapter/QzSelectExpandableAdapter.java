/*
 * Expandable Quanzi list that tracks a multi-selection. setSelectedQz toggles an entry on tap, up
 * to 5 entries, and never changes the user's current qz from UserInfoManager; updateExtraView
 * always draws that qz with the default checkbox image. addSelectedQz adds an entry without the
 * cap or that check.
 */
package com.selrivo.youpu.contacts.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.adapter.QzBaseExpandableAdapter;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.List;

/**
 * 选圈子：当前所在圈子不能取消，最多再选5个
 */
public class QzSelectExpandableAdapter extends QzBaseExpandableAdapter{
	
	/**
	 * Membership is tested through Quanzi.equals in contains and remove, so duplicates are kept
	 * out only as far as equals tells two entries apart.
	 */
	private List<Quanzi> selectedQz = new ArrayList<Quanzi>();
	
	public QzSelectExpandableAdapter(Context mContext) {
		super(mContext);
	}
	
	public List<Quanzi> getSelectedQz(){
		return selectedQz;
	}
	
	public void addSelectedQz(Quanzi qz) {
		if (!selectedQz.contains(qz)) {
			selectedQz.add(qz);
			notifyDataSetChanged();
		}
	}
	
	public void setSelectedQz(Quanzi qz) {
		if (qz.getQzId() != UserInfoManager.getInstance().getQzId()) {
			if(!selectedQz.contains(qz)){
				// With 5 entries, tapping a sixth shows a toast and returns before
				// notifyDataSetChanged, leaving the selection unchanged.
				if(selectedQz.size() < 5){
					selectedQz.add(qz);
				}else{
					ToastUtil.showToast(mContext, mContext.getString(R.string.contacts_feed_region));
					return;
				}
			}else{
				selectedQz.remove(qz);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	protected int getGroupViewId() {
		return R.layout.list_item_qz_select_parent;
	}

	@Override
	protected int getChildViewId() {
		return R.layout.list_item_qz_select_children;
	}

	@Override
	protected void updateExtraView(Quanzi qz, ViewHolder holder) {
		final ImageView ivCheckBox = holder.getView(R.id.cb_select);
		// The current-qz check comes first, so that qz shows the default image even if it is in
		// selectedQz.
		if(qz.getQzId() == UserInfoManager.getInstance().getQzId()){
			ivCheckBox.setImageResource(R.drawable.contacts_feed_region_default);
		}else if(selectedQz.contains(qz)){
			ivCheckBox.setImageResource(R.drawable.contacts_feed_region_selected);
		}else{
			ivCheckBox.setImageResource(R.drawable.contacts_feed_region_normal);
		}
	}

}
