/*
 * Supplies the parent and child row layouts for the circle list, and on each extra-view update
 * shows the indicator and shows the default mark only for a default circle.
 */
package com.selrivo.youpu.user.circle.adapter;

import android.content.Context;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.adapter.QzBaseExpandableAdapter;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

public class CircleExpandableAdapter extends QzBaseExpandableAdapter{

	public CircleExpandableAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getGroupViewId() {
		return R.layout.list_item_qz_parent;
	}

	@Override
	protected int getChildViewId() {
		return R.layout.list_item_qz_children;
	}

	@Override
	protected void updateExtraView(Quanzi quanzi, ViewHolder holder) {
		holder.setVisibility(R.id.indicator_iv, View.VISIBLE);
		// Both branches set the mark, so its state always matches the current circle, whatever the
		// holder showed before.
		if(quanzi.isDefault())
			holder.setVisibility(R.id.qz_default, View.VISIBLE);
		else
			holder.setVisibility(R.id.qz_default, View.GONE);
	}
	
}
