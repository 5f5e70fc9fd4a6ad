/*
 * Builds one list from pending friend invites and from phone-book contacts who are registered
 * users but not yet friends. Each resume rebuilds the invites into mFriendDatas and adds company
 * names to them, then asks for the contacts permission; once it is granted, a loader reads the
 * phone book into a phone-to-name map. The numbers are sent to the friend lookup in groups of 200,
 * and each group's matches are filtered and appended to mFriendDatas. A content observer on the
 * contacts provider drops the cached friend list and clears the adapter whenever contacts change.
 */
package com.selrivo.youpu.contacts;

import android.Manifest;
import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.adapter.NewFriendsAdapter;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.util.FriendPhoneAsyncTaskLoader;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.CertificatedCompanyData;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.ListUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.YYRoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewFriendsFriendFragment extends Fragment implements LoaderManager.LoaderCallbacks<HashMap<String, String>>, AdapterView.OnItemClickListener {
    private NewFriendsAdapter mAdapter;
    private PullRefreshIndexableListView listView;
    private EmptyView emptyView;
    /**
     * Holds the invite rows first, then phone matches appended by each group's callback. This same
     * list instance is handed to the adapter, and filterFriendsDatas checks new matches against
     * it.
     */
    private List<FriendData> mFriendDatas;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls go through the
     * activity's content resolver.
     */
    private NewFriendsContactObserver mContentObserver;

    AdapterView.OnItemClickListener mListener; // 引用Activity自身的点击监听器

    //加载onItemClickListener接口
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host activity does not implement the listener, mListener stays null and
        // onItemClick does nothing.
        if (activity instanceof AdapterView.OnItemClickListener) {
            mListener = (AdapterView.OnItemClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentObserver = new NewFriendsContactObserver();
        // With notifyForDescendants true, a change to any URI under the contacts URI fires
        // onChange.
        getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContentObserver);

        mAdapter = new NewFriendsAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_friend_list, container, false);
        ((SearchView) view.findViewById(R.id.ll_contacts_search)).setVisibility(View.GONE);
        emptyView = (EmptyView) view.findViewById(R.id.empty);
        emptyView.setTipText(getContext().getString(R.string.no_new_friend));
        emptyView.setTipImage(R.drawable.none_persion);
        emptyView.setTextColor(R.color.color_ccc);
        // The size passed is a pixel value converted from 14 dp, so it scales with screen density.
        emptyView.setTextSize(Util.dip2px(getContext(), 14.0F));
        listView = ((PullRefreshIndexableListView) view.findViewById(R.id.list));
        // Pull refresh is off; the list is rebuilt only when onResume runs again.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setFastScrollEnabled(false); //快速滑动
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        return view;
    }

    private class NewFriendsContactObserver extends ContentObserver {

        public NewFriendsContactObserver() {
            // A null handler means onChange is not delivered on the main thread, so the adapter
            // change below is posted to the main handler.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The cache entry is nulled on the observer's thread, before the adapter is cleared on
            // the main thread.
            DataCache.getInstance().setFriendList(null);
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
        // Invites are rebuilt before the loader starts, so mFriendDatas already holds them when
        // phone-match callbacks append to it.
        initYYRosters();
        checkContactsPermission();
    }

    private void initYYRosters() {
        // 获取邀请列表
        List<YYRoster> yyRosterList = YYIMRosterManager.getInstance().getInvites();
        // A fresh list on each resume keeps matches from an earlier load from piling up. When
        // there are no invites, the adapter is not touched here.
        mFriendDatas = new ArrayList<>();
        List<String> memIds = new ArrayList<>();
        if (yyRosterList != null && yyRosterList.size() > 0) {
            // Walks the invites backwards so the last one from the roster manager is listed first;
            // for example, invites A, B, C become rows C, B, A.
            for (int i = yyRosterList.size() - 1; i >= 0; i--) {
                YYRoster yyRoster = yyRosterList.get(i);
                FriendData friendData = new FriendData();
                friendData.setUserName(yyRoster.getName());
                // Integer.valueOf parses the roster id as a decimal int and throws
                // NumberFormatException if it is not one.
                friendData.setMemberID(Integer.valueOf(yyRoster.getId()));
                friendData.setFriend(false);
                friendData.setAvatar(yyRoster.getIcon());
                friendData.setProduce(yyRoster.getRosterRemark());
                friendData.setType(1);
                mFriendDatas.add(friendData);
                memIds.add(yyRoster.getId());
            }
        }
        if (mFriendDatas.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mAdapter.setData(mFriendDatas);
            // memIds follows the same order as the invite rows; the reply is matched back by
            // member ID, not by position.
            FriendManager.getInstance().queryCompanyByMemberIds(memIds, new ResultCallback() {
                @Override
                public void onResult(int result, Object obj) {
                    List<CertificatedCompanyData> companyDatas = (List<CertificatedCompanyData>) obj;
                    if (result == 1) {
                        if (companyDatas != null && companyDatas.size() > 0) {
                            for (CertificatedCompanyData companyData : companyDatas) {
                                for (FriendData friendData : mFriendDatas) {
                                    // Every company is checked against every invite, and each row
                                    // with an equal member ID gets that company.
                                    if (companyData.getMemberID() == friendData.getMemberID()) {
                                        friendData.setCompany(companyData.getCompany());
                                    }
                                }
                            }
                        }
                    }
                    // The adapter is refreshed whatever the result, so the invites still show,
                    // without companies, when the query fails.
                    mAdapter.setData(mFriendDatas);
                }
            });
        }
    }

    //取手机通讯录
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        // The progress dialog appears only for MFragmentActivity hosts; the branches of
        // onLoadFinished dismiss it.
        if (activity instanceof MFragmentActivity) {
            ((MFragmentActivity) activity).showProgressDialog(getString(R.string.please_wait_text));
        }
        return new FriendPhoneAsyncTaskLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, final HashMap<String, String> phoneNames) {
        final Activity activity = getActivity();
        // The fragment may be detached by the time the load finishes; without an activity nothing
        // is shown or dismissed.
        if (activity == null) {
            return;
        }
        // With no phone contacts the dialog is closed and the list keeps the invites set in
        // onResume.
        if (phoneNames == null || phoneNames.size() == 0) {
            if (activity instanceof MFragmentActivity) {
                ((MFragmentActivity) activity).dismissProgressDialog();
            }
            //无手机联系人
            return;
        }
        // The adapter may hold mFriendDatas itself, so it gets a new empty list instead of clear(),
        // which would also wipe the invites kept in mFriendDatas.
        mAdapter.setData(null);

        // 切割成多份
        List<String> phones = new ArrayList<>();
        Iterator iterator = phoneNames.keySet().iterator();
        while (iterator.hasNext()) {
            String phone = (String) iterator.next();
            phones.add(phone);
        }
        // The numbers are split by ListUtil.groupListByQuantity with a quantity of 200, and each
        // group becomes a separate lookup.
        List<List<String>> partPhones = ListUtil.groupListByQuantity(phones, 200);
        for (int i = 0; i < partPhones.size(); i++) {
            // Only the last group's callback refreshes the adapter, switches between list and
            // empty view, and dismisses the dialog in every case. Earlier groups only append their
            // matches, and close the dialog only when their query fails or returns nothing.
            if (i == partPhones.size() - 1) {
                FriendManager.getInstance().queryFriendsByPhonesOrEmail(partPhones.get(i), null, new ResultCallback() {
                    @Override
                    public void onResult(int result, Object obj) {
                        List<FriendData> friends = (List<FriendData>) obj;
                        if (result == 1) {
                            if (friends != null && friends.size() > 0) {
                                for (FriendData friendData : friends) {
                                    // The display name comes from the phone-book map, keyed by the
                                    // phone the server returned; a phone not in the map gives a
                                    // null name.
                                    friendData.setUserName(phoneNames.get(friendData.getPhone()));
                                    friendData.setType(0);
                                }
                                // Filtering runs before addAll, so matches are compared with the
                                // invites and with rows already added by other groups.
                                filterFriendsDatas(friends);
                                mFriendDatas.addAll(friends);
                            }
                        }
                        mAdapter.setData(mFriendDatas);
                        // The empty view and the list are toggled as opposites, depending on
                        // whether any row remains after this group.
                        if (mFriendDatas.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        if (activity instanceof MFragmentActivity) {
                            ((MFragmentActivity) activity).dismissProgressDialog();
                        }
                    }
                });
            } else {
                FriendManager.getInstance().queryFriendsByPhonesOrEmail(partPhones.get(i), null, new ResultCallback() {
                    @Override
                    public void onResult(int result, Object obj) {
                        List<FriendData> friends = (List<FriendData>) obj;
                        if (result == 1 && friends != null && friends.size() > 0) {
                            for (FriendData friendData : friends) {
                                friendData.setUserName(phoneNames.get(friendData.getPhone()));
                                friendData.setType(0);
                            }
                            filterFriendsDatas(friends);
                            mFriendDatas.addAll(friends);
                        } else {
                            if (activity instanceof MFragmentActivity) {
                                ((MFragmentActivity) activity).dismissProgressDialog();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes from friends, in place, every entry already marked as a friend and every entry whose
     * member ID is already in mFriendDatas.
     */
    private void filterFriendsDatas(List<FriendData> friends) {
        List<FriendData> removeFriendDatas = new ArrayList<>();
        for (FriendData friendData : friends) {
            if (friendData.isFriend()) {
                removeFriendDatas.add(friendData);
            }
            if (mFriendDatas.size() > 0) {
                for (FriendData fd : mFriendDatas) {
                    if (fd.getMemberID() == friendData.getMemberID()) {
                        // One entry can be queued twice, for example when it is a friend and also
                        // a duplicate; removeAll drops it either way.
                        removeFriendDatas.add(friendData);
                    }
                }
            }
        }
        // For example, friends X (a friend) and Y (member 5) with an invite for member 5 in
        // mFriendDatas leaves friends empty.
        friends.removeAll(removeFriendDatas);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {
    }

    /**
     * 加载联系人
     */
    private void checkContactsPermission() {
        ((MFragmentActivity) getActivity()).requestPermission(1, Manifest.permission.READ_CONTACTS, new PermissionCallBack() {
            @Override
            public void permissionResult(String[] permissions, String[] grantResults) {
                // The loader is restarted only when the first permission entry returned is
                // READ_CONTACTS.
                if (permissions != null && permissions.length > 0 && Manifest.permission.READ_CONTACTS.equals(permissions[0])) {
                    // restartLoader drops any earlier load with id 0 and starts a new one, so
                    // every resume rereads the phone book.
                    getLoaderManager().restartLoader(0, null, NewFriendsFriendFragment.this);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are passed through unchanged to the host activity's listener, with the same
        // position and id.
        if (mListener != null) {
            mListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }
}
