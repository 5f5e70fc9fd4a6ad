/*
 * Shows the phone's contacts in a pull-to-refresh list and lets the user start a call to one of
 * them. Contacts come through loader id 0, whose Bundle may carry a "search_key" and an "offset".
 * The first load is started from onCreate; typing in search and pull gestures restart the loader,
 * and on API 23+ the READ_CONTACTS permission callback also starts or restarts it. onLoadFinished
 * replaces the adapter data when the offset is 0 and appends otherwise, counting pages in
 * mLoadNum, which pull-up uses to compute the next offset. When mModel is 0, tapping a row opens
 * the call screen, but only once the user's phone is bound; the bind screen's result resumes the
 * call through the stored row position.
 */
package com.selrivo.youpu.contacts;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.adapter.ContactsUserSectionIndexer;
import com.selrivo.youpu.contacts.adapter.PhoneContactsSelectableAdapter;
import com.selrivo.youpu.contacts.util.PhoneAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.sns.im.activity.GroupCreateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsGMobileFragment extends ContactsGroupFragment implements LoaderManager.LoaderCallbacks<List<UserData>>, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
	private static final int REQUEST_CODE_CALL = 1;
	private static final int REQUEST_CODE_BIND_PHONE = 2;
	/**
	 * Numbers already selected, read from selectDatas in onCreate and passed to the adapter as its
	 * selection in onCreateView.
	 */
	private String[] mMobiles;
	private boolean mSelectDel;

	PhoneContactsSelectableAdapter mobileAdaptar;
	private PhoneAsyncTaskLoader phoneAsyncTaskLoader;
	private View rootView;
	/**
	 * Number of pages currently shown: set to 1 when a load at offset 0 arrives and raised by one
	 * for each appended page.
	 */
	private int mLoadNum;
	/**
	 * Row tapped last, kept so that a successful phone binding can resume the call for the same
	 * row.
	 */
	private int position;
	/**
	 * Last search text, put back into the loader arguments on every pull so paging stays inside
	 * the search.
	 */
	private String mSearchKey;

	public static ContactsGMobileFragment newInstance() {
		ContactsGMobileFragment fragment = new ContactsGMobileFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without selectDatas, mMobiles stays null and onCreateView hands the adapter an empty
		// selection.
		if (selectDatas != null) {
			mMobiles = selectDatas.getSelectMobiles();
		}
		// Runs before the view exists; a result that arrives before onCreateView builds the
		// adapter fails onLoadFinished's null check and is not shown.
		loadContacts();
	}

	public void restartLoadMobiles(FragmentActivity activity, Bundle args) {
		// The loader restarts with args only from inside the permission callback.
		checkContactsPermission(args, false);
	}

	@Override
	public void searchTextChanged(String text) {
		mSearchKey = text;
		// An empty key restarts with null args, so onCreateLoader uses no key and offset 0 and the
		// full list reloads from the start.
		if (TextUtils.isEmpty(text)) {
			restartLoadMobiles(getActivity(), null);
		} else if (!TextUtils.isEmpty(text)) {
			Bundle args = new Bundle();
			args.putString("search_key", text);
			restartLoadMobiles(getActivity(), args);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept so the parent builds the view only once; the adapter below is still
		// rebuilt on every call.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}
		if (rootView != null) {
			rootView.findViewById(R.id.empty).setOnClickListener(mAntiFastClickListener);
		}

		refreshLv.getRefreshableView().setFastScrollEnabled(true);
		mobileAdaptar = new PhoneContactsSelectableAdapter(getActivity(), selectDatas);
		mobileAdaptar.setCurrentType(mModel);
		List<String> mobileList = new ArrayList<String>();
		if (mMobiles != null) {
			mobileList.addAll(Arrays.asList(mMobiles));
		}
		mobileAdaptar.setSelectMobiles(mobileList);
		mobileAdaptar.setSectionIndexer(new ContactsUserSectionIndexer<UserData>(mobileAdaptar));
		refreshLv.setAdapter(mobileAdaptar);
		refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshLv.setOnRefreshListener(this);
		refreshLv.setOnItemClickListener(this);

		// Cached users are shown at once so the list is not empty while the loader runs; a result
		// at offset 0 later replaces them.
		List<UserData> cacheList = DataCache.getInstance().getUserList();
		if (cacheList != null && cacheList.size() != 0) {
			mobileAdaptar.setData(cacheList);
		}

		return rootView;
	}

	private void loadContacts() {
		// On API 23+ the grant callback calls initLoader as well; initLoader with an id that
		// already exists reuses that loader rather than creating a second one.
		if (Build.VERSION.SDK_INT >= 23) {
			checkContactsPermission(null, true);
		}

		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mModel == 0) {
			this.position = position;
			UserData userData = UserInfoManager.getInstance().getUserInfo();
			// Without user info the tap does nothing. Without a bound phone the bind screen opens
			// with REQUEST_CODE_BIND_PHONE, and onActivityResult then calls duduTalk with the
			// saved position.
			if (userData != null) {
				if (userData.isPhoneBind()) {
					duduTalk(position);
				} else {
					BindPhoneActivity.startForResult(getActivity(), false, userData.getMobilePhone(), "dudu", true, REQUEST_CODE_BIND_PHONE);
				}
			}
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	private void duduTalk(int position) {
		ArrayList<TalkMember> talkMembers = new ArrayList<TalkMember>();
		TalkMember talkMember = new TalkMember();
		// The list position runs one ahead of the adapter index, so row 1 maps to adapter item 0.
		UserData userData = mobileAdaptar.getItem(position - 1);

		// Only a number that passes the mobile or landline check becomes a member; otherwise the
		// list stays empty and no call screen opens.
		if (Util.isMobileNum(userData.getMobilePhone()) || Util.isTelNum(userData.getMobilePhone())) {
			talkMember.setId(userData.getId());
			talkMember.setName(userData.getName());
			talkMember.setAvatar(userData.getAvatars()[0]);
			talkMember.setPhone(userData.getMobilePhone());
			talkMember.setMemberType(1);
			talkMembers.add(talkMember);
		}

		if (talkMembers.size() != 0) {
			Intent intent = new Intent(getActivity(), TalkCallActivity.class);
			intent.putExtra("model", 1);
			intent.putParcelableArrayListExtra("members", talkMembers);
			startActivityForResult(intent, REQUEST_CODE_CALL);
		}
	}

	/**
	 * Ignores clicks that come too fast; btn_action opens group creation with request code 0.
	 */
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.btn_action:
				Intent intent = new Intent(getActivity(), GroupCreateActivity.class);
				startActivityForResult(intent, 0);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a finished call needs no action, and a completed binding
		// continues the call that was put off.
		if (resultCode == MFragmentActivity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CALL:
				break;
			case REQUEST_CODE_BIND_PHONE:
				duduTalk(position);
				break;
			}
		}
	}

	@Override
	public Loader<List<UserData>> onCreateLoader(int id, Bundle args) {
		// Null args, from the first load or a cleared search, mean no key and offset 0.
		String key = null;
		long off = 0;
		if (args != null) {
			key = args.getString("search_key");
			off = args.getLong("offset");
		}
		phoneAsyncTaskLoader = new PhoneAsyncTaskLoader(getActivity(), key, off);
		phoneAsyncTaskLoader.setPage(30 * 1000);
		return phoneAsyncTaskLoader;
	}

	@Override
	public void onLoadFinished(Loader<List<UserData>> loaderArg, List<UserData> result) {
		PhoneAsyncTaskLoader loader = (PhoneAsyncTaskLoader) loaderArg;
		if (mobileAdaptar != null) {
			// Offset 0 starts a fresh list. Otherwise the page is appended; for example, after two
			// pages mLoadNum is 2.
			if (loader.getOffset() == 0) {
				mobileAdaptar.setData(result);
				mLoadNum = 1;
			} else {
				mobileAdaptar.addData(result);
				mLoadNum++;
			}
			if (refreshLv != null) {
				refreshLv.onRefreshComplete();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<UserData>> loader) {
		mobileAdaptar.setData(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// No offset is put into args, so the load starts at 0 and replaces the list.
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(mSearchKey)) {
			args.putString("search_key", mSearchKey);
		}

		if (Build.VERSION.SDK_INT >= 23) {
			checkContactsPermission(args, false);
		}
		getActivity().getSupportLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Bundle args = new Bundle();
		if (!TextUtils.isEmpty(mSearchKey)) {
			args.putString("search_key", mSearchKey);
		}
		// Falls back to 20 when no loader exists yet. With a page count of 20 and two pages
		// loaded, the offset is 40.
		int p = 20;
		if (phoneAsyncTaskLoader != null) {
			p = phoneAsyncTaskLoader.getPageCount();
		}
		int offset = p * mLoadNum;
		args.putLong("offset", offset);

		if (Build.VERSION.SDK_INT >= 23) {
			checkContactsPermission(args, false);
		}
		getActivity().getSupportLoaderManager().restartLoader(0, args, this);
	}

	/**
	 * Casts the host to MFragmentActivity, so any other host throws ClassCastException. The
	 * permission is requested with request code 1.
	 */
	private void checkContactsPermission(final Bundle args, final boolean isInit) {
		((MFragmentActivity) getActivity()).requestPermission(1, Manifest.permission.READ_CONTACTS, new PermissionCallBack() {
			@Override
			public void permissionResult(String[] permissions, String[] grantResults) {
				// Reacts only when the first entry is READ_CONTACTS. isInit picks initLoader for
				// the first load and restartLoader for search and paging.
				if (permissions != null && permissions.length > 0 && Manifest.permission.READ_CONTACTS.equals(permissions[0])) {
					if (isInit) {
						getActivity().getSupportLoaderManager().initLoader(0, null, ContactsGMobileFragment.this);
					} else {
						getActivity().getSupportLoaderManager().restartLoader(0, args, ContactsGMobileFragment.this);
					}
				}
			}
		});
	}
}
