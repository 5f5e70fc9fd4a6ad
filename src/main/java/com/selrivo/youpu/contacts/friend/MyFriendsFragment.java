/*
 * Lists the user's friends either as a plain list headed by a "new friends" row with an
 * invite-count badge (mode other than 1) or as a selectable list under a breadcrumb (mode 1).
 * onCreateView builds the view once, wires the adapter to the shared selectDatas, registers a
 * roster/user-change receiver and loads friends; onDestroy unregisters the receiver. loadFriends
 * queries FriendManager with mSearchStr and switches between the list and the empty tip.
 * refreshData reruns both the friend load and the invite-count load and is called by broadcasts
 * and by the host activity after the new-friends screen returns.
 */
package com.selrivo.youpu.contacts.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.BaseContactsFragment;
import com.selrivo.youpu.contacts.adapter.ContactsAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsUserSectionIndexer;
import com.selrivo.youpu.contacts.adapter.DeptNavAdapter;
import com.selrivo.youpu.contacts.adapter.PhoneContactsSelectableAdapter;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.FriendEvent;
import com.galnovex.chaoke.base.esn.interfaces.IntResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.view.InfoRowView;
import com.galnovex.sns.im.core.YYIMDBNotifier;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyFriendsFragment extends BaseContactsFragment {
    private View mRootView;
    private Button mBtnNewFriend;
    private HorizontalListView mHlvDeptNav;

    private PhoneContactsSelectableAdapter mAdapter;


    /**
     * Registered only on the first onCreateView and unregistered in onDestroy; the field is
     * created eagerly, so the null check there always passes.
     */
    private FriendChangeReceiver mFriendReceiver = new FriendChangeReceiver();

    /**
     * Shared by the header row and the select-all view. After its own handling, every accepted
     * click is also forwarded to the base class's onClickListener when one is set.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.v_new_friend:
                    // 点击添加新朋友 清空数据内容
                    mBtnNewFriend.setText("");
                    mBtnNewFriend.setVisibility(View.GONE);

                    // Stores the moment the invites were viewed, then posts FRIEND_INVITE_CHANGED
                    // so that subscribers reload their invite counts.
                    FriendManager.getInstance().setFriendInviteTimestamp(getContext(), System.currentTimeMillis());
                    EventBus.getDefault().post(new FriendEvent(FriendEvent.EventType.FRIEND_INVITE_CHANGED));

                    Intent intent = new Intent(getActivity(), NewFriendsActivity.class);
                    // Started from the fragment, so the result comes back through
                    // MyFriendsActivity.onActivityResult, which masks the code and calls
                    // refreshData.
                    startActivityForResult(intent,MyFriendsActivity.REQUEST_CODE_NEW_FRIEND);
                    break;
                case R.id.sav_select_all:
                    clickSelectAll(v);
                    break;
            }

            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The built view is cached. A later onCreateView returns it unchanged, so the receiver is
        // not registered twice and the header is not added twice.
        if (mRootView == null) {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            mAdapter = new PhoneContactsSelectableAdapter(getContext());
            // The adapter and this fragment share one selectDatas, so row taps in the adapter and
            // clickSelectAll update the same selection.
            mAdapter.setSelectDatas(selectDatas);

            if (mMode == 1) {
                mAdapter.setCurrentType(1);
                initNav();
            } else {
                mAdapter.setCurrentType(0);
                InfoRowView infoRowView = new InfoRowView(getContext());
                infoRowView.setId(R.id.v_new_friend);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams
                        .WRAP_CONTENT);
                params.height = Util.dip2px(getContext(), 60);
                infoRowView.setLayoutParams(params);
                infoRowView.setBackgroundResource(R.color.main_content_bg);
                infoRowView.setLeftIcon(R.drawable.icon_new_friends);
                infoRowView.setTitle(R.string.new_friends);
                infoRowView.getRightImageView().setVisibility(View.GONE);
                infoRowView.setOnClickListener(mAntiFastClickListener);
                infoRowView.setVisibility(View.VISIBLE);
                // The row's right button serves as the invite-count badge. A click on the row
                // hides it, and loadNewFriendCount shows it again.
                mBtnNewFriend = infoRowView.getRightButton();
                // Added before setAdapter below; on older Android versions a ListView header
                // cannot be added once an adapter is set.
                listView.getRefreshableView().addHeaderView(infoRowView);


                loadNewFriendCount();
            }
            mAdapter.setSectionIndexer(new ContactsUserSectionIndexer<UserData>(mAdapter));

            // Pull-to-refresh is off; updates come only through refreshData, searches and
            // broadcasts.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.getRefreshableView().setFastScrollEnabled(true);
            listView.setAdapter(mAdapter);

            selectAllView.setPadding(selectAllView.getPaddingLeft(), selectAllView.getPaddingTop(), selectAllView.getPaddingRight() + Util.dip2px(getContext(), 35), selectAllView
                    .getPaddingBottom());
            mEmptyView.setPadding(mEmptyView.getPaddingLeft(), mEmptyView.getPaddingTop() + Util.dip2px(getContext(), 70), mEmptyView.getPaddingRight(), mEmptyView
                    .getPaddingBottom());

            IntentFilter intentFilter = new IntentFilter(YYIMDBNotifier.ROSTER_CHANGE);
            intentFilter.addAction(YYIMDBNotifier.USER_CHANGE);
            // Both ROSTER_CHANGE and USER_CHANGE lead to refreshData, which reloads friends and
            // the invite count.
            getContext().registerReceiver(mFriendReceiver, intentFilter);
            loadFriends();
        }

        return mRootView;
    }


    /**
     * Builds a two-step breadcrumb, "contact" then "my friend", both with id "0". Scrolling to
     * Integer.MAX_VALUE pushes the horizontal list to its end so the last crumb is visible.
     */
    private void initNav() {
        ((LinearLayout) rootView.findViewById(R.id.ll_hlv)).setBackgroundResource(R.color.main_page_bg);

        mHlvDeptNav = ((HorizontalListView) rootView.findViewById(R.id.horiz_lv_address_navigation));
        DeptNavAdapter deptNavAdapter = new DeptNavAdapter(getContext());
        List<DeptList3RespBean.DataBean.BreadcrumbBean> navList = new ArrayList<>();
        DeptList3RespBean.DataBean.BreadcrumbBean traceListBean = new DeptList3RespBean.DataBean.BreadcrumbBean();
        traceListBean.setId("0");
        traceListBean.setSubName(getString(R.string.contact));
        navList.add(traceListBean);

        traceListBean = new DeptList3RespBean.DataBean.BreadcrumbBean();
        traceListBean.setId("0");
        traceListBean.setSubName(getString(R.string.address_title_my_friend));
        navList.add(traceListBean);

        deptNavAdapter.setData(navList);

        mHlvDeptNav.setAdapter(deptNavAdapter);
        mHlvDeptNav.setVisibility(View.VISIBLE);
        mHlvDeptNav.scrollTo(Integer.MAX_VALUE);
        ((LinearLayout) mRootView.findViewById(R.id.ll_nav_dept)).setVisibility(View.VISIBLE);
    }

    private void loadNewFriendCount() {
        // The guard is needed because mBtnNewFriend is assigned only when the header row is built.
        if (mMode == 0) {
            FriendManager.getInstance().asyncGetIncrementFriendInviteCount(getContext(), new IntResultCallback() {
                @Override
                public void onResult(int code, int count) {
                    // Only a success code of 1 with a positive count changes the badge. A count of
                    // 0 or a failure leaves it as it was, for example hidden after the row was
                    // clicked.
                    if (code == 1 && count > 0) {
                        mBtnNewFriend.setBackgroundResource(R.drawable.shape_news_count);
                        mBtnNewFriend.setText(String.valueOf(count));
                        mBtnNewFriend.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void loadFriends() {
        // A null result is treated the same as an empty list below.
        List<UserData> friends = FriendManager.getInstance().queryMyFriends(mSearchStr);
        mAdapter.setData(friends);

        if (friends == null || friends.size() <= 0) {
            // With no search text the general "no contact" tip and image are shown. Otherwise the
            // search string is formatted into an HTML no-result message.
            if (TextUtils.isEmpty(mSearchStr)) {
                mEmptyView.setTipText(getString(R.string.no_contact_tip));
                mEmptyView.setTipImage(R.drawable.none_persion);
            } else {
                mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
            }
            mEmptyView.setVisibility(View.VISIBLE);
            // Fast scroll is turned off while the list is empty and back on once there is data.
            listView.getRefreshableView().setFastScrollEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            // The select-all row appears only in mode 1 when selectDatas.isNewSelect() is true; in
            // every other case only the divider is shown.
            if (mMode == 1 && selectDatas.isNewSelect()) {
                selectAllView.setShowDivider(View.GONE);
                selectAllView.setVisibility(View.VISIBLE);
                selectAllView.setOnClickListener(mAntiFastClickListener);
            } else {
                mRootView.findViewById(R.id.v_select_all_divider).setVisibility(View.VISIBLE);
            }
            listView.setAdapter(mAdapter);
            listView.getRefreshableView().setFastScrollEnabled(true);
        }
    }

    private void clickSelectAll(View selectAllView) {
        // Toggles the selection. NOT_SELECT_ALL becomes SELECT_ALL, and any other state becomes
        // NOT_SELECT_ALL. For example, after an item tap leaves SELECT_PART, the next select-all
        // tap clears everything.
        boolean selectAll = mAdapter.getSelectAllState() == ContactsAdapter.SelectAllState.NOT_SELECT_ALL;
        mAdapter.setSelectAllState(selectAll ? ContactsAdapter.SelectAllState.SELECT_ALL : ContactsAdapter.SelectAllState.NOT_SELECT_ALL);
        this.selectAllView.setSelect(selectAll);

        // Only the rows currently in the adapter, already filtered by mSearchStr, are added to or
        // removed from selectDatas.
        List<UserData> selectContacts = mAdapter.getData();
        if (selectAll) {
            selectDatas.addSelectDatas(selectContacts);
        } else {
            selectDatas.removeSelectDatas(selectContacts);
        }
    }

    /**
     * When every row was selected, tapping one item downgrades the state to SELECT_PART without
     * redrawing the list and unchecks the select-all control; setSelect(!selectAll) here is always
     * setSelect(false).
     */
    private void clickItemCancelSelectAll() {
        if (selectDatas.isNewSelect()) {
            boolean selectAll = mAdapter.getSelectAllState() == ContactsAdapter.SelectAllState.SELECT_ALL;
            if (selectAll) {
                mAdapter.setSelectAllStateNoUpdateView(ContactsAdapter.SelectAllState.SELECT_PART);

                this.selectAllView.setSelect(!selectAll);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMode == 1) {
            clickItemCancelSelectAll();
        }

        // The tap is then passed to the base class's onItemClickListener when set, in every mode.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }

    public void refreshData() {
        loadFriends();
        loadNewFriendCount();
    }

    @Override
    protected void searchBtnClicked(String input) {
        // Both search hooks store the text and reload synchronously, so each text change runs a
        // new FriendManager query.
        this.mSearchStr = input;
        loadFriends();
    }

    @Override
    protected void searchTextChanged(String input) {
        this.mSearchStr = input;
        loadFriends();
    }

    /**
     * greenrobot EventBus delivers events to methods named onEventMainThread on the main thread.
     * Only FRIEND_INVITE_CHANGED is handled, by reloading the badge count.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.getEventType()) {
            case FRIEND_INVITE_CHANGED:
                loadNewFriendCount();
                break;
        }
    }

    private class FriendChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's two actions, so only these broadcasts refresh the list.
            if (TextUtils.equals(YYIMDBNotifier.ROSTER_CHANGE, intent.getAction()) || TextUtils.equals(YYIMDBNotifier.USER_CHANGE, intent.getAction())) {
                refreshData();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mFriendReceiver != null) {
            getContext().unregisterReceiver(mFriendReceiver);
        }
        super.onDestroy();
    }
}
