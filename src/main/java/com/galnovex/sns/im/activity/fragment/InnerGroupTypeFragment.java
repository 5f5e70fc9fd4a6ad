/*
 * Loads the qz entries available for the members chosen in GroupCreateSelectPresenter and shows
 * them in a list where a tap marks one entry as selected. getSelectedBean returns the chosen
 * entry. initView computes the member ids and then requests the list, and a progress dialog covers
 * the request until the result arrives.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.AppResourceIds;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.GroupCreateSelectPresenter;
import com.galnovex.sns.im.adapter.InnerGroupTypeAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.InnerGroupList;
import com.galnovex.sns.im.manager.group.GroupHandler;

import java.util.List;

public class InnerGroupTypeFragment extends BaseFragment {
	private ListView listView;
	private InnerGroupTypeAdapter typeAdapter;
	private List<InnerGroupList.QzListBean> qzList;
	private ProgressDialog mDialog;
	private String		memberIds;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_innergroup_type;
	}

	@Override
	protected void initView(LayoutInflater mInflater, View view) {
		listView = (ListView) view.findViewById(R.id.lv_innergroup_type);
		
		typeAdapter = new InnerGroupTypeAdapter(getFragmentActivity());
		listView.setAdapter(typeAdapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The selection is kept only in the adapter, and getSelectedBean reads it back as
				// an index into qzList.
				typeAdapter.setSelected(position);
		
			}
		});
		// The member ids are read from the class-level selection before the request, so users must
		// be selected before this view is created.
		memberIds = ContactsSelectHelper.getMemberIds(GroupCreateSelectPresenter.getSelectUserList());
		//获取对应的圈子
		requestQzList();
	}

	/**
	 * 获取对应的圈子
	 */
	private void requestQzList(){
		GroupHandler.getInstance().getInOrOrdinary(memberIds, new ExecCallback<BaseObjResBean<InnerGroupList>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog(getString(R.string.im_progress));
			}

			@Override
			public void onResult(int exec, BaseObjResBean<InnerGroupList> result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// On a failed status or missing data the method returns, and qzList keeps its
				// earlier value, which is null on the first load.
				if (!ResultUtil.checkStatusAndResponse(getContext(), exec, result,true) || result.getData()==null) {
					return;
				}
				qzList = result.getData().getQzList();
				typeAdapter.setData(qzList);
			}

		});
	}
	/**
	 * Shows nothing when the activity is gone or finishing, and at most one dialog at a time. The
	 * custom layout is set after show(), and an empty message hides the text view.
	 */
	public void showProgressDialog(String msg) {
		if (getFragmentActivity() == null || getFragmentActivity().isFinishing())
			return;
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		mDialog = new ProgressDialog(getFragmentActivity(),
				AppResourceIds.StyleRes.ckp_FullScreenDialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setContentView(AppResourceIds.LayoutIds.galnovex_progress_dialog);
		final TextView textView = (TextView) mDialog
				.findViewById(AppResourceIds.IdRes2.dialog_text);
		if(textView != null) {
			if (!TextUtils.isEmpty(msg)) {
				textView.setText(msg);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Requires a successful load first, because qzList is null until then and the get call would
	 * throw. The index comes from the adapter's current selection.
	 */
	public InnerGroupList.QzListBean getSelectedBean() {
		return qzList.get(typeAdapter.getSelected());
	}
}
