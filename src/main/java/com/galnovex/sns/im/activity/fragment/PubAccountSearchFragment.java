/*
 * Searches public accounts by keyword, building on MultiSearchFragment, which supplies searchEdit,
 * emptyTip, searchListView and the progress dialog. search lowercases the key, gives it to the
 * adapter and queries YYIMChatManager. Results or errors are applied on the UI thread: a success
 * fills the adapter, and an error clears it and sets the empty tip.
 */
package com.galnovex.sns.im.activity.fragment;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.PubAccountSearchAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.util.IMHelper;

import java.util.List;

public class PubAccountSearchFragment extends MultiSearchFragment implements TextWatcher, TextView.OnEditorActionListener {

	private PubAccountSearchAdapter adapter;

	@Override
	protected void initView(LayoutInflater inflater, View fragmentView) {
		super.initView(inflater, fragmentView);

		emptyTip.setText(getFragmentActivity().getResources().getString(R.string.search_empty_pubaccount_tip));
	}

	@Override
	protected void search() {
		String key = searchEdit.getText().toString();
		// An empty key returns at once, and no request is sent.
		if (TextUtils.isEmpty(key)) {
			return;
		}
		// The same lowercased key goes to both the adapter and the query, so the two agree.
		final String keyFinal = IMHelper.toLowerCaseNotChinese(key);

		adapter.setKey(keyFinal);

		YYIMChatManager.getInstance().searchPubAccountByKey(keyFinal, new YYIMCallBack() {

			@Override
			public void onSuccess(final Object t) {
				// The list is set, and the progress dialog and notifyDataSetChanged run, on the
				// UI thread.
				getFragmentActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog is dismissed only if it is showing.
						if (getProgressDialog().isShowing()) {
							getProgressDialog().dismiss();
						}
						// The result is cast to a raw List.
						adapter.setSearchValueList(
								(List) t);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int errno, String message) {
				getFragmentActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (getProgressDialog().isShowing()) {
							getProgressDialog().dismiss();
						}
						adapter.clearSearchValueList();
						adapter.notifyDataSetChanged();

						// Error 1010 selects the empty-result tip, and any other code selects the
						// failure tip.
						if (errno == 1010) {
							emptyTip.setText(getFragmentActivity().getResources()
									.getString(R.string.search_empty_tip_empty));
						} else {
							emptyTip.setText(getFragmentActivity().getResources()
									.getString(R.string.search_empty_tip_faild));
						}
					}
				});
			}
		});
	}

	@Override
	protected void setSearchResultAdapter() {
		// search dereferences adapter, so this method must have run before any search.
		adapter = new PubAccountSearchAdapter(getActivity());
		searchListView.setAdapter(adapter);
	}
}
