/*
 * Shows the user's special-follow contacts in a pull-to-refresh list and lets a long press remove
 * one. The fragment picks an adapter by mode and gives the presenter an anonymous view that fills
 * that adapter. Loads start on first view creation, on pull down, on pull up and on a type-1
 * SpecialFollowEvent. Removal goes through UserInfoApiManager and, when the error code is "0",
 * posts a type-2 SpecialFollowEvent. Event-bus registration runs on a pool thread, guarded by
 * mDestroyed under the fragment's own lock so it cannot happen after onDestroy.
 */
package com.selrivo.youpu.contacts.follow;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.BaseContactsFragment;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.contacts.adapter.ContactsAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsSimpleAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecialFollowFragment extends BaseContactsFragment {

	/**
	 * handle Item click
	 */
	private SpecialFollowPresenter mSpecialFollowPresenter;

	private ContactsAdapter<UserData> mAdapter;

	private NavBar mNavBar;
	/**
	 * long click dialog
	 */
	private Dialog optDialog;

	/**
	 * Set under the fragment's lock in onDestroy; the pool task in registerEventBus reads it under
	 * the same lock, so a task that runs late never registers a destroyed fragment.
	 */
	private boolean mDestroyed;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The nav bar is captured only when the host is ContactsSelectActivity; otherwise it stays
		// null and setNavBar ignores it. onAttach runs before onCreate, so the value is ready when
		// it is passed to the presenter.
		if (activity instanceof ContactsSelectActivity) {
			ContactsSelectActivity mActivity = (ContactsSelectActivity) activity;
			mNavBar = mActivity.getNavBar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 uses the simple adapter; any other mode uses the selectable adapter over the same
		// selectDatas. The presenter gets the same mode to choose click handling.
		if (mMode == 0) {
			mAdapter = new ContactsSimpleAdapter<>(getActivity(), selectDatas);
		} else {
			mAdapter = new UserSelectableAdapter(getActivity(), selectDatas,
					0);
		}
		mSpecialFollowPresenter = new SpecialFollowPresenter(
				new SpecialFollowContarct.ViewContract() {

					@Override
					public void showFirstPage(List<UserData> list) {
						mAdapter.setData(list);
					}

					@Override
					public void appendPage(List<UserData> list) {
						mAdapter.addData(list);
					}

					@Override
					public void onLoadFinished(int page) {
						// Runs after every load, with or without data. The empty view is decided
						// from the adapter's current data, and the pull-to-refresh indicator is
						// stopped.
						dismissProgressDialog();
						// 列表为空时显示空视图
						setEmptyViewVisibility(mAdapter.getData(), page,
								mSearchStr);
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}
				}, mMode);
		mSpecialFollowPresenter.setNavBar(mNavBar);
		registerEventBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is cached across view re-creation, so setup and the first load run once
		// per fragment instance, and later calls return the existing view.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container,
					savedInstanceState);
			listView.setAdapter(mAdapter);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			searchView.setVisibility(View.GONE);
			listView.setOnItemLongClickListener(itemLongClickListener);
			// This progress dialog is dismissed by onLoadFinished once the presenter posts its
			// result.
			showProgressDialog();
			mSpecialFollowPresenter.loadFirstPage(false);
			return rootView;
		} else {
			return rootView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		mSpecialFollowPresenter.onItemClick(parent, view, index, id,
				getActivity(), onItemClickListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull up asks for the page after the last non-empty one, because the presenter advances
		// its counter only when a page had data.
		mSpecialFollowPresenter.loadNextPage();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mSpecialFollowPresenter.loadFirstPage(true);
	}

	/**
	 * EventBus calls this on the main thread. Only type 1 reloads from page 1, so the type-2 event
	 * this fragment posts after a cancel does not reload it here.
	 */
	public void onEventMainThread(SpecialFollowEvent event) {
		if (event != null && event.getType() == 1) {
			mSpecialFollowPresenter.loadFirstPage(true);
		}
	}

	private void registerEventBus() {
		// Registration is deferred to a pool thread. The synchronized check against mDestroyed
		// pairs with onDestroy, so register and unregister cannot interleave and a task that runs
		// after destruction does nothing.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (SpecialFollowFragment.this) {
					if (!mDestroyed) {
						EventBus.getDefault().register(SpecialFollowFragment.this);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// The flag and the unregister happen together under the lock, so a pending
		// registerEventBus task sees the flag and skips registration.
		synchronized (this) {
			mDestroyed = true;
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only one options dialog is kept in optDialog; an open one is dismissed before a new
			// one replaces it.
			if (optDialog != null && optDialog.isShowing()) {
				optDialog.dismiss();
			}
			final UserData userData = (UserData) parent.getAdapter().getItem(
					position);
			// Returning false leaves the long press unconsumed when the position has no item.
			if (userData == null) {
				return false;
			}
			List<String> actions = new ArrayList<String>();
			actions.add(getString(R.string.cancle_special_focus));
			// The list has a single action, so any tap in it cancels the special follow for the
			// captured item and closes the dialog.
			optDialog = DialogUtil.getListDialog(getActivity(), actions,
					1, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cancleSpcacialFocus(userData);
							optDialog.dismiss();
						}
					});
			optDialog.show();
			return true;
		}

	};

	private void cancleSpcacialFocus(UserData userData) {
		UserInfoApiManager.toggleSpcacialFocus(userData.getId(),
				new RequestCallback() {

					@Override
					public void onResult(int requestCode, Object obj) {
						handleCancelResult(requestCode, (Jmodel) obj);
					}

					@Override
					public void onStart() {

					}

					private void handleCancelResult(int requestCode,
							Jmodel jModel) {
						// Stops when the status check fails or no model came back. Otherwise
						// showErrorByTipLevel runs for the result whether or not the error code is
						// "0".
						if (!ResultUtil.checkStatus(getActivity(),
								requestCode, true) || jModel == null) {
							return;
						}
						// An error code of "0" counts as success and broadcasts a type-2
						// SpecialFollowEvent.
						if ("0".equals(jModel.getError_code())) {
							Map<String, Boolean> map = (Map<String, Boolean>) jModel
									.getData();
							boolean isEspecialFollow = map
									.get("isEspecialFollow");
							EventBus.getDefault().post(
									new SpecialFollowEvent(2));
						}
						HttpResultUtil.showErrorByTipLevel(getActivity(),
								jModel);
					}
				});
	}

}
