/*
 * Loads the user's chat groups (excluding those the manager's query leaves out) in pages of
 * PAGE_SIZE and shows them in a pull-to-refresh list that pages from the bottom. Every load goes
 * through requestDiscussions, which queries YYIMChatManager on a pooled background thread and
 * posts the result back to the UI thread. There, loadDissFinished either replaces or appends the
 * adapter data. The shared fields page, refreshing and requestSeq are read and written only on the
 * UI thread. A new search, a resume, or a pull-up each reset or advance page before calling it.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.ChatGroupAdapter;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.List;

public class ContactsGDiscussionFragment extends ContactsGroupFragment {

    private static final String TAG = ContactsGDeptFragment.class.getSimpleName();

    private List<YYChatGroup> mChaGroupList;

    private ChatGroupAdapter mDisAdaptar;

    /**
     * True from the moment a request starts until its latest result is applied. A pull-up during
     * that time only closes the indicator, so page is not advanced twice.
     */
    private boolean refreshing;

    /**
     * Counter used to tag each request; a result is applied only if its tag still equals this
     * value, so out-of-order replies are dropped.
     */
    private int requestSeq;

    private static final int PAGE_SIZE = 30;

    /**
     * Zero-based page index; the query offset is page*PAGE_SIZE, e.g. page 2 asks for rows 60 to
     * 89.
     */
    private int page;
    /**
     * Skips the reload in the first onResume, since onCreateView already started a load.
     */
    private boolean first = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisAdaptar = new ChatGroupAdapter(getContext());
    }

    public ContactsGDiscussionFragment() {
        // Required empty public constructor
    }

    public static ContactsGDiscussionFragment newInstance() {
        ContactsGDiscussionFragment fragment = new ContactsGDiscussionFragment();
        return fragment;
    }

    @Override
    public void searchTextChanged(String mSearchStr) {
        // Starting again from page 0 makes loadDissFinished replace the list instead of appending
        // to it.
        page = 0;
        requestDiscussions(mSearchStr);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLv.setAdapter(mDisAdaptar);
        // Only pull-from-end is enabled, so onPullDownToRefresh never fires and is left empty.
        refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (refreshing) {
                    refreshLv.onRefreshComplete();
                } else {
                    page++;
                    requestDiscussions(etSearch.getText().toString());
                }
            }
        });
        mEmptyView.setTipImage(R.drawable.none_group);
        // The initial load runs only when there is no search text.
        if(TextUtils.isEmpty(mSearchStr)){
        	requestDiscussions(mSearchStr);
        }       
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!first) {
            page = 0;
            requestDiscussions(etSearch.getText().toString());
        }
        first = false;
    }

    private void requestDiscussions(final String searchStr) {
        showProgressDialog();
        // Set and cleared on the UI thread, where the pull listener reads it.
        refreshing = true;
        // Both values are captured here, so later changes to page or requestSeq cannot alter this
        // query or its staleness check. For example, if request 1 is still running when typing
        // starts request 2, request 1's reply sees seq 1 != 2 and is discarded.
        final int seq = ++requestSeq;
        final int requestPage = page;
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<YYChatGroup> list = YYIMChatManager.getInstance().getChatGroupsNotContainDgroupByName(searchStr, requestPage*PAGE_SIZE, PAGE_SIZE);
                if (isActivityExist()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the latest request is shown.
                            if (seq == requestSeq) {
                                mChaGroupList = list;
                                // If this reply is stale, refreshing stays true until the newest
                                // reply arrives.
                                refreshing = false;
                                loadDissFinished(searchStr);
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadDissFinished(final String searchStr) {
        if (isActivityExist()) {            
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissProgressDialog();
                    boolean empty = true;
                    if(TextUtils.isEmpty(searchStr)){
                        mDisAdaptar.setSearchStr(searchStr);
                        // Uses the current page, not the page the query ran with: 0 replaces the
                        // data, anything else appends the new page.
                        if (page == 0) {
                            mDisAdaptar.setData(mChaGroupList);
                        } else {
                            mDisAdaptar.addData(mChaGroupList);
                        }
                        mEmptyView.setTipTextId(R.string.discuss_none_tip);
                        empty = mDisAdaptar.getData() == null || mDisAdaptar.getData().isEmpty();
                        // With no search text, the search box is hidden when there is nothing to
                        // filter.
                        searchView.setVisibility(empty?View.GONE: View.VISIBLE);
                    }else{
                        mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content,searchStr)));
                        // During a search the box stays visible so the user can edit the query,
                        // even when nothing matched.
                        searchView.setVisibility(View.VISIBLE);
                        mDisAdaptar.setSearchStr(searchStr);
                        if (page == 0) {
                            mDisAdaptar.setData(mChaGroupList);
                        } else {
                            mDisAdaptar.addData(mChaGroupList);
                        }
                        empty = mDisAdaptar.getData() == null || mDisAdaptar.getData().isEmpty();
                    } 
                    refreshLv.onRefreshComplete();

                    mEmptyView.setVisibility(empty?View.VISIBLE: View.GONE);
                }
            });
        }
    }
}
