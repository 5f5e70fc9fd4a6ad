/*
 * Lets the user pick a group type from two rows and reports the choice to the host
 * GroupTypeActivity, which must host this fragment for the casts to succeed.
 */
package com.galnovex.sns.im.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.GroupTypeActivity;
import com.galnovex.sns.im.base.BaseFragment;

public class GroupTypeFragment extends BaseFragment {

	private LinearLayout mInnerGroup;
	private LinearLayout mCommonGroup;
	/**
	 * Clicks arrive through onValidClick. The inner-group row reports result 2 and the
	 * common-group row result 1, and any other view id is ignored.
	 */
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		
		@Override
		protected void onValidClick(View view) {
			int viewId = view.getId();
			if (viewId == R.id.ll_innergroup) {
				((GroupTypeActivity)getFragmentActivity()).setFinishResult(2);
			} else if (viewId == R.id.ll_commongroup) {
				((GroupTypeActivity)getFragmentActivity()).setFinishResult(1);
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_group_type;
	}

	@Override
	protected void initView(LayoutInflater mInflater, View view) {
		mInnerGroup = (LinearLayout) view.findViewById(R.id.ll_innergroup);
		mCommonGroup = (LinearLayout) view.findViewById(R.id.ll_commongroup);
		mInnerGroup.setOnClickListener(mAntiFastClickListener);
		mCommonGroup.setOnClickListener(mAntiFastClickListener);
	}

}
