/*
 * Shows the phone book as a paged, searchable, selectable list of contacts that have a phone
 * number. ContactLoader queries the contacts provider 20 contacts at a time, ordered by name, and
 * turns each contact into one UserData per phone number. Loads without a search key are also
 * appended to the DataCache user list, so loadContacts can show that list without a new query; a
 * content observer drops the cache and clears the adapter when contacts change. Every load goes
 * through checkContactsPermission with a Bundle that carries an optional search key and offset.
 * Pull-down reloads from offset 0, pull-up fetches the next page, and the search box starts either
 * a filtered load or a cached one.
 */
package com.selrivo.youpu.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.adapter.ContactsUserSectionIndexer;
import com.selrivo.youpu.contacts.adapter.PhoneContactsSelectableAdapter;
import com.selrivo.youpu.reg.sortlistview.CharacterParser2;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PhoneContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<UserData>>,
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private PhoneContactsSelectableAdapter mAdapter;
	private PullRefreshIndexableListView listView;
	private EditText searchEt;

	/**
	 * Number of pages shown: set to 1 when an offset-0 load finishes and raised by one for each
	 * later page. Pull-up asks for offset mLoadNum * 20; for example, after two pages the next
	 * offset is 40.
	 */
	private int mLoadNum;
	private PhoneContactObserver mContentObserver;
	/**
	 * Given by setContactsSelectDatas and passed to the adapter after each load, but only when the
	 * host is a ContactsSelectActivity.
	 */
	private ContactsSelectDatas selectDatas;

	AdapterView.OnItemClickListener mListener; // 引用Activity自身的点击监听器
    /**
     * Non-null only when the host activity is a ContactsSelectActivity; onLoadFinished uses it
     * only as that check.
     */
    private ContactsSelectActivity mActivity;

    // 加载onItemClickListener接口
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof AdapterView.OnItemClickListener) {
			mListener = (AdapterView.OnItemClickListener) activity;
		}
        if (activity instanceof ContactsSelectActivity) {
            mActivity = (ContactsSelectActivity)activity;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 新建联系人监听器
		mContentObserver = new PhoneContactObserver();
		// With notifyForDescendants true, a change anywhere under the contacts URI fires the
		// observer.
		getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				mContentObserver);

		// 新建联系人适配器
		mAdapter = new PhoneContactsSelectableAdapter(getActivity());
        // 指定索引栏值
        mAdapter.setSectionIndexer(new ContactsUserSectionIndexer<>(mAdapter));
	}

    private void loadContacts() {
        //从缓存获取联系人列表
        List<UserData> userList = DataCache.getInstance().getUserList();
        // A cached list is shown as it is, holding however many pages were cached. Otherwise a
        // null bundle starts an unfiltered load from offset 0.
        if (userList != null && userList.size() > 0) {
            mAdapter.setData(userList);
        } else {
            checkContactsPermission(null);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_phone, container, false);
		searchEt = (EditText) view.findViewById(R.id.search_et);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to either the keyboard's search action or an Enter key event.
                if(actionId == EditorInfo.IME_ACTION_SEARCH
                        ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
                    // The keyboard is hidden only when some view has focus, because the window
                    // token comes from that view.
                    if (getActivity().getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    String s = v.getText().toString();
                    // Non-empty text starts a filtered load from offset 0; empty text falls back
                    // to the cache or to a full load.
                    if (!TextUtils.isEmpty(s)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("search_key", s);
                        checkContactsPermission(bundle);
                    } else {
                        loadContacts();
                    }
                    // Returning true consumes the event so the box does not handle Enter as well.
                    return true;
                }
                return false;
            }
        });
		listView = ((PullRefreshIndexableListView) view.findViewById(R.id.list));
		// Fast scroll is on here, paired with the section indexer set on the adapter.
		listView.getRefreshableView().setFastScrollEnabled(true); // 快速滑动
		listView.setOnItemClickListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(this);

		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class PhoneContactObserver extends ContentObserver {
		public PhoneContactObserver() {

			// A null handler means onChange runs off the main thread, so the adapter change is
			// posted to the main handler.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// With the cache nulled, the next loadContacts call reloads from the provider instead
			// of showing stale contacts.
			DataCache.getInstance().setUserList(null);
			// 通知手机联系人刷新
			YouPuApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					mAdapter.clear();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume either shows the cached list or starts a load.
		loadContacts();// TODO 耗时步骤放到子线程执行
	}

	@Override
	public Loader<List<UserData>> onCreateLoader(int id, Bundle args) {
		String searchKey = null;
		long offset = 0;
		// A null bundle, as from loadContacts, means no search key and offset 0. Bundle.getLong
		// also gives 0 when the offset key is missing, as on pull-down.
		if (args != null) {
			searchKey = args.getString("search_key");
			offset = args.getLong("offset");
		}
		return new PhoneContactFragment.ContactLoader(getActivity(), searchKey, offset);
	}

	@Override
	public void onLoadFinished(Loader<List<UserData>> loader, List<UserData> data) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof MFragmentActivity) {
            ((MFragmentActivity) activity).dismissProgressDialog();
        }
        // The pull indicator is stopped before the empty check, so it also stops when a page comes
        // back empty.
        listView.onRefreshComplete();

        // An empty result leaves the adapter and mLoadNum as they were, so pulling up past the
        // last page keeps the existing rows.
        if (data == null || data.size() == 0) {// 无手机联系人
            return;
        }

        // Offset 0 replaces the rows and restarts the page count; any other offset appends a page.
        if (((ContactLoader) loader).getOffset() == 0) {
            mAdapter.setData(data);
            mLoadNum = 1;
        } else {
            mAdapter.addData(data);
            mLoadNum++;
        }

        if (mActivity != null) {
            mAdapter.setSelectDatas(selectDatas);
        }
	}

	@Override
	public void onLoaderReset(Loader<List<UserData>> loader) {
		// When the loader is reset, its data is released and the list is emptied.
		mAdapter.setData(null);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// No offset is put, so the load starts again from the first page.
		Bundle bundle = new Bundle();
		String s = searchEt.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			bundle.putString("search_key", s);
		}

		checkContactsPermission(bundle);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		Bundle bundle = new Bundle();
		String s = searchEt.getText().toString();
		if (!TextUtils.isEmpty(s)) {
			bundle.putString("search_key", s);
		}
		// The next page starts right after the contacts already loaded, 20 per page.
		bundle.putLong("offset", mLoadNum * 20);
		checkContactsPermission(bundle);
	}

	/**
	 * 加载联系人
	 */
	private void checkContactsPermission(final Bundle bundle) {
		((MFragmentActivity) getActivity()).requestPermission(1, Manifest.permission.READ_CONTACTS,
				new PermissionCallBack() {
					@Override
					public void permissionResult(String[] permissions, String[] grantResults) {
						if (permissions != null && permissions.length > 0
								&& Manifest.permission.READ_CONTACTS.equals(permissions[0])) {
							// restartLoader cancels any running load with id 0, so only the newest
							// request delivers results.
							getLoaderManager().restartLoader(0, bundle, PhoneContactFragment.this);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
	}

	/**
	 * 加载联系人
	 */
	static class ContactLoader extends MAsyncTaskLoader {
		private String searchKey;
		/**
		 * Row offset used in the LIMIT clause; onLoadFinished reads it back to choose between
		 * replacing and appending.
		 */
		private long offset;

		public ContactLoader(Context context, String searchKey, long offset) {
			super(context);
			this.searchKey = searchKey;
			this.offset = offset;

			if (Build.VERSION.SDK_INT >= 11) {
			}
			// Uri and projection for the name query
			nameColumn = "display_name";
			// Contact columns read per row: the id for the phone lookup, the name, and the sort
			// key used for pinyin.
			contactProjection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.LOOKUP_KEY, nameColumn, ContactsContract.Contacts.PHOTO_ID,
					ContactsContract.Contacts.SORT_KEY_PRIMARY};

			// Phone rows provide the row id and the number for each contact.
			phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER };
		}

		private final String nameColumn;

		private final String[] contactProjection;

		private final String[] phoneProjection;

		@Override
		public List<UserData> loadInBackground() {
			// The loader calls this on a background thread; the result goes to onLoadFinished on
			// the main thread.
			return queryContacts();
		}

		public long getOffset() {
			return offset;
		}

		/**
		 * Queries the Contacts Provider for contacts
		 */
		public List<UserData> queryContacts() {
			// Without a search key, contacts need a non-empty primary display name and a phone
			// number. With a key, the display name must contain it anywhere, because the argument
			// is wrapped in %; for example, key "an" becomes "%an%".
			Uri baseUri = null;

			// Decide which base URI to use
			baseUri = Contacts.CONTENT_URI;

			// Decide which selection set to use
			final String selection = TextUtils.isEmpty(searchKey) ? "((" + Contacts.DISPLAY_NAME_PRIMARY + " NOTNULL) AND ("
					+ Contacts.DISPLAY_NAME_PRIMARY + " != '' ) AND ("
					+ Contacts.HAS_PHONE_NUMBER + "=1))" : "((" + Contacts.HAS_PHONE_NUMBER + "=1) AND (" + nameColumn + " LIKE ?))";

			// do the query
			final List<UserData> data = new ArrayList<UserData>();
			Cursor cursor = null;
			try {
                // LIMIT offset,20 is added to the sort clause, so each query returns at most 20
                // contacts starting at offset; for example, offset 40 gives the 41st to 60th by
                // name. A contact with several numbers yields several rows, so a page can hold
                // more than 20 entries.
                String order = Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC LIMIT " + offset + ",20";
				cursor = getContext().getContentResolver().query(baseUri, contactProjection, selection,
						TextUtils.isEmpty(searchKey)?null:new String[] { "%"+searchKey + "%" }, order);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// 联系人Id
						final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						// 联系人名称
						final String displayName = cursor.getString(cursor.getColumnIndex(nameColumn));
						// 联系人名称全拼
						final String sortKey = cursor.getString(cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY));
						// The raw sort key is used when it is null or empty; otherwise
						// CharacterParser2 converts it and the result is lowercased.
						String pinyin = sortKey;
						if (!TextUtils.isEmpty(sortKey)) {
							CharacterParser2 characterParser = new CharacterParser2();
							pinyin = characterParser.convert(sortKey);
							pinyin = pinyin.toLowerCase();
						}
                        // 获取联系人电话
                        Cursor phoneCursor = null;
                        try {
                            // A second query per contact fetches all of its phone rows, matched by
                            // contact id.
                            phoneCursor = getContext().getContentResolver().query(Phone.CONTENT_URI, phoneProjection,
                                    Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(contactId) }, null);
                            if (phoneCursor != null) {
                                while (phoneCursor.moveToNext()) {
                                    long id = phoneCursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                    // 联系人加入到列表中
                                    final String phoneNum = phoneCursor.getString(
                                            phoneCursor.getColumnIndex(Phone.NUMBER)).replaceAll("[ -]", "");
                                    // Each phone row becomes its own UserData with the contact's
                                    // name, a contact URI built from contactId, the pinyin, and
                                    // the number with spaces and hyphens removed; for example,
                                    // "138 0000-1111" becomes "13800001111".
                                    UserData contact = UserData
                                            .newInstance((int) id,
                                                    0,
                                                    displayName, new String[] { ContentUris.withAppendedId(
                                                    ContactsContract.Contacts.CONTENT_URI,
                                                    contactId).toString() }, pinyin, 0, phoneNum,
                                                    0, null, null, null, null, null, "0");
                                    data.add(contact);
                                }
                            }
                        } finally {
                            // The phone cursor is closed in finally, so an exception for one
                            // contact still releases it.
                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
					}
				}
			} catch (JSONException e) {
				// A JSONException ends the scan, but rows collected before it are still cached and
				// returned.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 获取联系人列表成功后再缓存; a later page goes after the pages cached before it
			if (TextUtils.isEmpty(searchKey)) {
				// Search results are never cached. Offset 0 starts the cache over, and later pages
				// are added to a copy of the cached list; for example, offset 20 with 20 cached
				// entries stores those 20 followed by the new page.
				List<UserData> cached = offset == 0 ? null : DataCache.getInstance().getUserList();
				cached = cached == null ? new ArrayList<UserData>() : new ArrayList<>(cached);
				cached.addAll(data);
				DataCache.getInstance().setUserList(cached);
			}
			return data;
		}
	}

    /**
     * The host sets the selection state here; the adapter gets it only after the next load
     * finishes.
     */
    public void setContactsSelectDatas(ContactsSelectDatas selectDatas) {
        this.selectDatas = selectDatas;
    }
}
