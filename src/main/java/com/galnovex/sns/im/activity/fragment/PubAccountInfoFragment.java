/*
 * Shows two switches for the public account named by the "PUB_ACCOUNT_ID" argument: one for
 * pinning it to the top and one for do-not-disturb. initView reads both current states on a pool
 * thread and applies them on the UI thread, and only then attaches the checked-change listener.
 * Each later toggle sends the switch's new value through setPubAccountTop or setPubAccountDistub.
 * If the request fails, the error is shown as a toast and the switch is reverted.
 */
package com.galnovex.sns.im.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.ToastUtil;

public class PubAccountInfoFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Switch pushBtn, noMessageBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pub_account_info;
	}

	@Override
	protected void initView(LayoutInflater inflater, View fragmentView) {
		pushBtn = (Switch) fragmentView.findViewById(R.id.pubaccount_push);
		noMessageBtn = (Switch) fragmentView.findViewById(R.id.pubaccount_no_message);
		// Both state lookups go through YYIMChatManager, so they run on the shared pool, and only
		// the view updates are posted back to the UI thread.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// The pin state feeds pushBtn and the do-not-disturb state feeds noMessageBtn.
				final boolean isTop = YYIMChatManager.getInstance().IsChatMsgTop(getPubAccountId());
				final boolean isChatGroupMsgNoDistub = YYIMChatManager.getInstance()
						.IsChatMsgNoDistub(getPubAccountId());
				getFragmentActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pushBtn != null) {
							pushBtn.setChecked(isTop);
							// The listener is attached after setChecked, so setting the initial
							// value does not call processPushEvent and send a request.
							pushBtn.setOnCheckedChangeListener(PubAccountInfoFragment.this);
						}
						if (noMessageBtn != null) {
							noMessageBtn.setChecked(isChatGroupMsgNoDistub);
							noMessageBtn.setOnCheckedChangeListener(PubAccountInfoFragment.this);
						}
					}
				});
			}
		});

		// The title lookup runs synchronously on the calling thread, while the switch states load
		// in the background. The cast requires the host activity to be a SimpleTopbarActivity.
		updateTitle();
	}

	private void updateTitle() {
		YYPubAccount yyPubAccount = YYIMChatManager.getInstance().queryPubAccount(getPubAccountId());
		if (yyPubAccount != null) {
			((SimpleTopbarActivity) getFragmentActivity()).resetTopbarTitle(yyPubAccount.getName());
		}
	}

	public String getPubAccountId() {
		// The fragment must be created with an arguments Bundle; getArguments returns null when
		// none was set.
		return getArguments().getString("PUB_ACCOUNT_ID");

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The isChecked parameter is not used; each handler reads the switch's own state instead.
		if (buttonView.getId() == R.id.pubaccount_no_message) {
			processNoMessageEvent();
		} else if (buttonView.getId() == R.id.pubaccount_push) {
			processPushEvent();
		}

	}

	private void processNoMessageEvent() {

		// The switch already shows the requested value, so onSuccess has nothing to do and only
		// onError acts.
		YYIMChatManager.getInstance().setPubAccountDistub(getPubAccountId(), noMessageBtn.isChecked(),
				new YYIMCallBack() {

					@Override
					public void onSuccess(Object t) {
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(final int code, final String errmsg) {
						// The toast and the revert touch views, so they are posted to the UI
						// thread whatever thread delivers the error.
						getFragmentActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShort(getFragmentActivity(), errmsg);
								flipBack(noMessageBtn);
							}
						});
					}
				});
	}

	private void processPushEvent() {
		// This is the same pattern as processNoMessageEvent, but for the pin state and pushBtn.
		YYIMChatManager.getInstance().setPubAccountTop(getPubAccountId(), pushBtn.isChecked(), new YYIMCallBack() {

			@Override
			public void onSuccess(Object t) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String errmsg) {
				getFragmentActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showShort(getFragmentActivity(), errmsg);
						flipBack(pushBtn);
					}
				});
			}
		});
	}

	/**
	 * Reverts a switch after a failed request. The listener is detached around the revert, so
	 * restoring the value does not call setPubAccountDistub or setPubAccountTop again.
	 */
	private void flipBack(CompoundButton button) {
		button.setOnCheckedChangeListener(null);
		button.setChecked(!button.isChecked());
		button.setOnCheckedChangeListener(this);
	}
}
