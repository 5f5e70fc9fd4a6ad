/*
 * Searches chat groups by keyword. search() sends the lowercased text to the chat manager, and
 * when results or an error come back it updates the result adapter on the UI thread.
 * setSearchResultAdapter creates that adapter, so it has to run before any search. An empty
 * keyword does nothing.
 */
package com.galnovex.sns.im.activity.fragment;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.ChatGroupSearchAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.util.IMHelper;

import java.util.List;

public class ChatGroupSearchFragment extends MultiSearchFragment implements TextWatcher, TextView.OnEditorActionListener {

	protected ChatGroupSearchAdapter adapter;

	protected void initView(LayoutInflater inflater, final View rootView) {
		super.initView(inflater, rootView);
		emptyTip.setText(getFragmentActivity().getResources().getString(R.string.search_empty_chatgroup_tip));
	}
	
	protected void search() {
		String key = searchEdit.getText().toString();
		if(!TextUtils.isEmpty(key)) {
			// The lowered key goes to both the adapter and the request, so both see the same text.
			key = IMHelper.toLowerCaseNotChinese(key);
			// The dialog shown here is dismissed in both the success and the error path.
			getProgressDialog().show();
			adapter.setKey(key);
			YYIMChatManager.getInstance().searchChatGroupByKey(key, new YYIMCallBack() {
				
				@Override
				public void onSuccess(Object object) {
					// The list is replaced, and the dialog and notify run, on the UI thread.
					// That part is skipped once the fragment has no activity.
					final List list = (List)object;
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(getProgressDialog().isShowing()){
									getProgressDialog().dismiss();
								}
								adapter.setSearchValueList(list);
								adapter.notifyDataSetChanged();
							}
						});;
					}
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
				
				@Override
				public void onError(final int errno, String errmsg) {
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(getProgressDialog().isShowing()){
									getProgressDialog().dismiss();
								}
								// On error the earlier results are cleared so they are not left
								// under the new key. errno 1010 shows the search_empty_tip_empty
								// text, and every other code shows the failure text.
								adapter.clearSearchValueList();
								adapter.notifyDataSetChanged();
								if(errno != 1010) {
									emptyTip.setText(getFragmentActivity().getResources().getString(R.string.search_empty_tip_faild));
								}
								else {
									emptyTip.setText(getFragmentActivity().getResources().getString(R.string.search_empty_tip_empty));
								}
							}
						});;
					}
				}
			});
		}
	}

	@Override
	protected void setSearchResultAdapter() {
		adapter = new ChatGroupSearchAdapter(getActivity());
		searchListView.setAdapter(adapter);
	}

}
