/*
 * Runs a contacts search screen. As the user types, a local database query runs first, and the
 * screen falls back to two network requests: one for contacts, groups and departments, and one for
 * subscription accounts. Each kind of result is shown in its own section, capped in length. The
 * search view listener, the history list and the click listener pass keywords to searchMemberList,
 * which stores the current keyword in mSearchStr. Every search reply compares its keyword with
 * mSearchStr and is dropped once they differ. Two atomic flags let whichever network reply arrives
 * last call showResult. The setters must run before onCreate, which reads selectDatas to pick the
 * mode and the adapters.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.ChatGroupAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.DeptAdapter;
import com.selrivo.youpu.contacts.adapter.LabelGroupAdapter;
import com.selrivo.youpu.contacts.adapter.QunzuAdapter;
import com.selrivo.youpu.contacts.adapter.SubscribeAdapter;
import com.selrivo.youpu.contacts.adapter.UserIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.db.ContactsMemberDb;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.selrivo.youpu.contacts.manager.SearchManager;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.view.SearchView;
import com.selrivo.youpu.vo.SubscribeBean;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.data.UserDataSingleAvatar;
import com.galnovex.chaoke.base.esn.events.ContactsMemberDBEvent;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.MyScrollView;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.ContactsSearchData;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LabelData;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.JUMPHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosted by an activity that may also act as the click listener for the selection modes. Results
 * are written to fields on the main thread and then pushed into one adapter per section.
 */
public class ContactsSearchFragment extends RootFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = ContactsSearchFragment.class.getSimpleName();
    /**
     * Upper bound on rows asked of the local member query, the chat group query and the
     * subscription page. It is larger than MAX_SIZE, so a section with more hits than it can show
     * can still find out that more exist.
     */
    private static final int LOCAL_SEARCH_COUNT = 7;
    /**
     * Number of rows a section shows before it is cut and its "more" view is made visible.
     */
    private static final int MAX_SIZE = 5;
    public static final String EXTRA_SEARCH_STR = "extra_search_str";
    public static final String EXTRA_SEARCH_GROUP_TYPE = "extra_search_group_type";
    private SearchView searchView;
    private FrameLayout flSearchHistory;
    private MyScrollView svContent;
    private ListView lvHistory;
    private ListView lvContacts;
    private ListView lvDept;
    private ListView lvGroup;
    private ListView lvLabel;
    private ListView mLvSubscribe;
    private ListView lvCommonUser;
    private LinearLayout llContent;
    private LinearLayout llContacts;
    private LinearLayout llDept;
    private LinearLayout llGroup;
    private LinearLayout llLabel;
    private LinearLayout llCommonUser;
    private LinearLayout mLlSubscribe;
    private SearchManager manager;
    private ContactsIndexableAdapter commonUserAdapter;
    private SearchHistoryAdapter adapter;
    private ContactsIndexableAdapter userAdapter;
    private QunzuAdapter qunzuAdaptar;
    private DeptAdapter deptAdapter;
    private List<YYChatGroup> mChatGroups;
    private View tvContactsMore;
    private View tvDeptMore;
    private View tvGroupMore;
    private View tvLabelMore;
    private View mTvSubscribeMore;
    private EmptyView mEmptyView;
    private LabelGroupAdapter mLabelAdapter;
    private SubscribeAdapter mSubscribeAdapter;
    private List<SubscribeBean> subscribeBeanList;
    private ChatGroupAdapter mChatGroupAdaptar;
    private LinearLayout mLLDiscussion;
    private ListView mLvDiscussion;
    private View tvDisscussionMore;
    private int mSpaceId;
    /**
     * Mode taken from selectDatas. A value of 0 opens details or chats on click and uses the
     * indexable user adapters. Other values use the selectable adapters and pass clicks to the
     * host activity.
     */
    private int mMode;
    private boolean mSearchState;
    /**
     * Keyword with spaces removed for the search in progress. Async callbacks capture their own
     * keyword and compare it with this field to detect stale replies.
     */
    private String mSearchStr;
    private View.OnClickListener onClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private View rootView;
    private View searchProgress;
    private ContactsSelectDatas selectDatas;
    private boolean hasShowInputMethod;
    public static final int REQUEST_CODE_MORE = 11;
    public static final int SEARCH_GROUP_TYPE_GROUP = 1;
    public static final int SEARCH_GROUP_TYPE_DEPT = 2;
    public static final int SEARCH_GROUP_TYPE_DISS = 3;
    public static final int SEARCH_GROUP_TYPE_LABEL = 4;
    public static final int SEARCH_GROUP_TYPE_SUBSCRIBE = 5;
    /**
     * When true and mSearchStr is set from selectDatas, onCreateView puts that text in the box
     * instead of showing history.
     */
    private boolean mAutoSearch;
    /**
     * Scope from selectDatas. Chat groups are queried locally only when it is 0 and mShowGroup is
     * true.
     */
    private int mScope;
    /**
     * Controls whether local chat groups are queried and counted, and whether the discussion
     * section is filled.
     */
    private boolean mShowGroup = true;
    private List<UserData> mRecentSearchUsers;
    private List<UserDataSingleAvatar> mLocalSearchUsers;

    /**
     * Network reply holding contacts, groups and departments. It is reset to null before each
     * network search, so a failed request leaves those sections empty.
     */
    private ContactsSearchData contactsSearchData;

    /**
     * 用于标记正在搜索网络
     */
    private final AtomicBoolean mSearchingContacts = new AtomicBoolean(false);

    /**
     * Set while the subscription request is pending. Together with mSearchingContacts, it makes
     * showResult run only after both requests have finished or been skipped.
     */
    private final AtomicBoolean mSearchingSubscribe = new AtomicBoolean(false);

    public static ContactsSearchFragment newInstance() {
        return new ContactsSearchFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdapterView.OnItemClickListener) {
            onItemClickListener = (AdapterView.OnItemClickListener) context;
        }
        if (context instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) context;
        }
    }

    /**
     * Makes the history and keyboard appear only on the first focus gain that finds the box empty.
     */
    private boolean first = true;

    /**
     * Wires the search box callbacks. Each path strips every space from the text before using it,
     * so "li ming" is searched as "liming".
     */
    private void initSearch() {
        searchView.setSearchListener(new SearchView.NoOpSearchListener() {
            @Override
            public void onSearchSubmitted(String searchStr) {
                // Submitting saves the keyword to history and goes straight to the network
                // (localSearch false), skipping the local-first path of onDelayedSearch.
                searchStr = searchStr.replace(" ", "");
                if (!TextUtils.isEmpty(searchStr)) {
                    manager.saveToHistory(searchStr);
                    searchMemberList(searchStr, false);
                    hideHistory();
                    Util.hideInputMethod(getActivity());
                }
            }

            @Override
            public void onDelayedSearch(String searchStr) {
                // Typing pauses call this with localSearch true, so the local database is tried
                // before any network request.
                searchStr = searchStr.replace(" ", "");
                if (!TextUtils.isEmpty(searchStr)) {
                    searchMemberList(searchStr, true);
                }
            }

            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Once the first qualifying focus sets first to false, later focus changes do
                // nothing.
                if (first) {
                    if (v.getId() == R.id.et_search && hasFocus
                            && searchView.getEditText().length() <= 0) {
                        first = false;
                        List<String> list = manager.getHistorySearch();
                        if (null != list && list.size() != 0) {
                            showLocalHistory(list);
                        }
                        Util.showInputMethod(getActivity());
                    }
                }
            }

            @Override
            public void onQueryChanged(String str) {
                // When the box becomes blank, the results area is replaced by the prompt text and
                // the stored history, if any. Any non-blank text hides the history instead.
                if (TextUtils.isEmpty(str.replace(" ", ""))) {
                    MLog.i(TAG, "searchStr is empty");
                    searchView.setCancelBtnVisibility(View.VISIBLE);
                    mEmptyView.setTipText(getEmptyText());
                    mEmptyView.setVisibility(View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    List<String> searches = manager.getHistorySearch();
                    if (searches != null && searches.size() > 0) {
                        showLocalHistory(searches);
                    }
                } else {
                    hideHistory();
                }
            }

            @Override
            public void onSearchCleared() {
                // Clearing the search leaves the screen through the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * An empty list changes nothing, so an earlier empty or results view stays in place. The
     * history ListView is resized to the height of all its rows, likely because it sits in a
     * scroll view.
     */
    private void showLocalHistory(List<String> list) {
        if (list.size() > 0) {
            flSearchHistory.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            adapter.setData(list);
            if (null != lvHistory) {
                Util.setListViewHeightBasedOnChildren(lvHistory);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView. When the fragment's view is created again, the
        // same tree is returned at once and none of the wiring below runs a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contacts_search, container, false);
        } else {
            return rootView;
        }

        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        flSearchHistory = (FrameLayout) rootView.findViewById(R.id.fl_search_history);
        // initSearch needs searchView, and the history path in its callbacks uses flSearchHistory,
        // so both are looked up first.
        searchView.setCancelBtnVisibility(View.VISIBLE);
        initSearch();

        svContent = (MyScrollView) rootView.findViewById(R.id.sv_content);
        // Any scroll of the results hides the soft keyboard.
        svContent.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                Util.hideInputMethod(getActivity());
            }
        });
        searchView.setOnClickListener(mAntiFastClickListener);
        lvHistory = (ListView) rootView.findViewById(R.id.lv_history);
        llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        llCommonUser = (LinearLayout) rootView.findViewById(R.id.ll_common_user);
        llContacts = (LinearLayout) rootView.findViewById(R.id.ll_contacts);
        llGroup = (LinearLayout) rootView.findViewById(R.id.ll_group);
        llDept = (LinearLayout) rootView.findViewById(R.id.ll_dept);
        llLabel = (LinearLayout) rootView.findViewById(R.id.ll_label);
        mLlSubscribe = (LinearLayout) rootView.findViewById(R.id.ll_subscribe);
        mLLDiscussion = (LinearLayout) rootView.findViewById(R.id.ll_discussion);

        lvCommonUser = (ListView) rootView.findViewById(R.id.lv_common_user);
        lvContacts = (ListView) rootView.findViewById(R.id.lv_contacts);
        lvGroup = (ListView) rootView.findViewById(R.id.lv_group);
        lvDept = (ListView) rootView.findViewById(R.id.lv_dept);
        lvLabel = (ListView) rootView.findViewById(R.id.lv_label);
        mLvSubscribe = (ListView) rootView.findViewById(R.id.lv_subscribe);
        mLvDiscussion = (ListView) rootView.findViewById(R.id.lv_discussion);

        tvLabelMore = rootView.findViewById(R.id.tv_label_more);
        tvContactsMore = rootView.findViewById(R.id.tv_contacts_more);
        tvDeptMore = rootView.findViewById(R.id.tv_dept_more);
        tvDisscussionMore = rootView.findViewById(R.id.tv_disscussion_more);
        tvGroupMore = rootView.findViewById(R.id.tv_group_more);
        mTvSubscribeMore = rootView.findViewById(R.id.tv_subscribe_more);
        mEmptyView = (EmptyView) rootView.findViewById(R.id.empty);

        searchProgress = rootView.findViewById(R.id.ll_progress);

        // The adapters already exist because onCreate runs before onCreateView. Each result list
        // shares this fragment as its item click listener, and onItemClick tells them apart by
        // parent id or item type.
        lvCommonUser.setAdapter(commonUserAdapter);
        lvContacts.setAdapter(userAdapter);
        lvGroup.setAdapter(qunzuAdaptar);
        lvDept.setAdapter(deptAdapter);
        lvLabel.setAdapter(mLabelAdapter);
        mLvSubscribe.setAdapter(mSubscribeAdapter);
        mLvDiscussion.setAdapter(mChatGroupAdaptar);

        lvCommonUser.setOnItemClickListener(this);
        lvContacts.setOnItemClickListener(this);
        lvGroup.setOnItemClickListener(this);
        lvDept.setOnItemClickListener(this);
        lvLabel.setOnItemClickListener(this);
        mLvSubscribe.setOnItemClickListener(this);
        mLvDiscussion.setOnItemClickListener(this);

        rootView.findViewById(R.id.tv_clear).setOnClickListener(mAntiFastClickListener);
        tvLabelMore.setOnClickListener(mAntiFastClickListener);
        tvContactsMore.setOnClickListener(mAntiFastClickListener);
        tvDeptMore.setOnClickListener(mAntiFastClickListener);
        tvDisscussionMore.setOnClickListener(mAntiFastClickListener);
        tvGroupMore.setOnClickListener(mAntiFastClickListener);
        mTvSubscribeMore.setOnClickListener(mAntiFastClickListener);

        // The history adapter is created here rather than in onCreate, so it is rebuilt only when
        // the view is inflated.
        adapter = new SearchHistoryAdapter(getContext(), R.layout.item_search_history);
        lvHistory.setAdapter(adapter);
        lvHistory.setOnItemClickListener(this);

        if (mMode != 0) {
            searchView.setLeftImageVisibility(View.GONE);
        }

        // With a preset keyword and auto search on, the text is placed in the box with the cursor
        // at its end. Otherwise the saved history is shown; an empty history leaves the view
        // unchanged.
        if (!TextUtils.isEmpty(mSearchStr) && mAutoSearch) {
            searchView.getEditText().setText(mSearchStr);
            searchView.getEditText().setSelection(mSearchStr.length());
        } else {
            List<String> list = manager.getHistorySearch();
            showLocalHistory(list);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The focus request is posted so it runs after the edit text is attached. The flag flips
        // to true after the first run, so later resumes do not grab focus again.
        if (!hasShowInputMethod) {
            searchView.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                    hasShowInputMethod = !hasShowInputMethod;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request that returns RESULT_OK passes its data to the host activity's result and
        // closes it.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_MORE && data != null) {
            ArrayList<String> memberList = data.getStringArrayListExtra("extra_selected_list");
            ArrayList<String> newMemberList = data.getStringArrayListExtra("extra_new_selected_list");
            if (userAdapter instanceof UserSelectableAdapter) {
                ((UserSelectableAdapter) userAdapter).setSelectDatas(memberList, newMemberList, selectDatas
                        .isSelectCanDel());
            }
            if (commonUserAdapter instanceof UserSelectableAdapter) {
                ((UserSelectableAdapter) commonUserAdapter).setSelectDatas(memberList, newMemberList, selectDatas
                        .isSelectCanDel());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = SearchManager.getInstance();
        // Marks every intent this fragment builds as coming from search, through the
        // extra_search_state extra.
        mSearchState = true;

        // selectDatas must be set through setSelectDatas before this point, or the mode stays 0
        // and the keyword stays null. It is also changed here so the adapters show department
        // names and allow going to chat.
        if (selectDatas != null) {
            // 进入搜索之后默认内容
            mSearchStr = selectDatas.getSearchStr();
            mMode = selectDatas.getModel();
            selectDatas.setShowUserDeptName(true);
            selectDatas.setToChat(true);
            mScope = selectDatas.getScope();
        }

        // Mode 0 builds browse-style indexable user adapters, and other modes build selectable
        // ones. Both user sections share the same selectDatas.
        if (mMode == 0) {
            commonUserAdapter = new UserIndexableAdapter(getActivity(), selectDatas, 2);
            if (selectDatas != null) {
                selectDatas.setShowUserDeptName(true);
            }
            userAdapter = new UserIndexableAdapter(getActivity(), selectDatas, 2);
        } else {
            commonUserAdapter = new UserSelectableAdapter(getActivity(), selectDatas, 2);
            if (selectDatas != null) {
                selectDatas.setShowUserDeptName(true);
            }
            userAdapter = new UserSelectableAdapter(getActivity(), selectDatas, 2);
        }
        qunzuAdaptar = new QunzuAdapter(getActivity());
        deptAdapter = new DeptAdapter(getActivity(), selectDatas);
        mLabelAdapter = new LabelGroupAdapter(getActivity());
        mSubscribeAdapter = new SubscribeAdapter(getContext(), R.layout.item_subcribe, 0);
        mChatGroupAdaptar = new ChatGroupAdapter(getContext());
        // Registered here and unregistered in onDestroy, so database events reach the fragment for
        // its whole lifetime, even without a view.
        EventBus.getDefault().register(this);
    }

    /**
     * Remembers a contacts database change that arrived while the local search update was still
     * running, so a later event can apply it.
     */
    private boolean lastDataChange;

    /**
     * Rebuilds the local contacts sections after the contacts_member table of the member database
     * changes. Example: a change event arrives while the search update is still running, which
     * sets lastDataChange. A later event without a change, once the update has finished, passes
     * the first test because lastDataChange is set, clears it and refreshes.
     */
    public void onEventMainThread(final ContactsMemberDBEvent event) {
        MLog.i("ContactSearch", "database changed and update UI data equals = " + event.getDbName().equals(ContactsMemberDb.getInstance().getDBName()) + " equals1 = " + "contacts_member".equals(event.getTableName()) + " serchUpdateFinished = " + ContactsLocalHelper.getInstance().isSerchUpdateFinished());
        if (event.isDataChange() || !event.isDataChange() && lastDataChange) {
            if (event.getDbName().equals(ContactsMemberDb.getInstance().getDBName()) && "contacts_member".equals(event.getTableName()) && ContactsLocalHelper.getInstance().isSerchUpdateFinished()) {
                lastDataChange = false;
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query runs on a pool thread and the UI update is posted to the main
                        // thread. The result fields are set and read on the main thread.
                        searchLocalUsers(searchView.getText().toString());
                        // searchLocalUsers has already queued its own main-thread post that stores
                        // the results. This post is queued after it, so updateContacts sees the
                        // new lists.
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateContacts(mLocalSearchUsers, mRecentSearchUsers);
                            }
                        });
                    }
                });
            } else if (!ContactsLocalHelper.getInstance().isSerchUpdateFinished()) {
                // Keeps a pending change until the update finishes. Events for other tables
                // arriving after the update finishes are ignored, and the flag stays set.
                lastDataChange = lastDataChange || event.isDataChange();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles clicks on the clear-history button, the "more" views and the search view. Throttling
     * of repeated clicks comes from AntiFastClickListener.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            // Any non-blank query is saved to history before the click is handled, so opening a
            // "more" page records the search.
            if (!isSearchTextEmpty()) {
                manager.saveToHistory(searchView.getText().toString());
            }
            if (v.getId() == R.id.tv_clear) {
                manager.clearHistory();
                hideHistory();
                mEmptyView.setTipText(getEmptyText());
            } else {
                // In mode 0, a "more" page is opened with the current keyword and space id, and
                // the clicked view picks the target activity and group type. Other modes store the
                // box text in selectDatas and let the host activity handle the click.
                if (mMode == 0) {
                    Intent intent = new Intent();
                    // 所要搜索的内容
                    intent.putExtra(EXTRA_SEARCH_STR, mSearchStr);
                    intent.putExtra("type", 12);
                    intent.putExtra("model", mMode);
                    intent.putExtra("extra_search_state", mSearchState);
                    intent.putExtra("extra_space_id", mSpaceId);
                    switch (v.getId()) {
                        case R.id.tv_contacts_more:
                            intent.putExtra("group_name", getString(R.string.contacts));
                            intent.putExtra("extra_show_user_dept_name", true);
                            intent.putExtra("extra_search_state", mSearchState);
                            intent.putExtra("extra_msg", true);
                            intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                            break;
                        case R.id.tv_dept_more:
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_dept_name", getString(R.string.contacts_dept));
                            intent.putExtra(EXTRA_SEARCH_GROUP_TYPE, SEARCH_GROUP_TYPE_DEPT);
                            break;
                        case R.id.tv_group_more:
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_dept_name", getString(R.string.contacts_qunzu));
                            intent.putExtra(EXTRA_SEARCH_GROUP_TYPE, SEARCH_GROUP_TYPE_GROUP);
                            break;
                        case R.id.tv_disscussion_more:
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_dept_name", getString(R.string.contacts_discussion));
                            intent.putExtra(EXTRA_SEARCH_GROUP_TYPE, SEARCH_GROUP_TYPE_DISS);
                            break;
                        case R.id.tv_label_more:
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_dept_name", getString(R.string.contacts_label));
                            intent.putExtra(EXTRA_SEARCH_GROUP_TYPE, SEARCH_GROUP_TYPE_LABEL);
                            break;
                        case R.id.tv_subscribe_more:
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_dept_name", getString(R.string.contacts_subscribe_account));
                            intent.putExtra(EXTRA_SEARCH_GROUP_TYPE, SEARCH_GROUP_TYPE_SUBSCRIBE);
                            break;
                        default:
                            break;
                    }
                    // Started from the host activity with REQUEST_CODE_MORE. A RESULT_OK reply
                    // ends this screen through onActivityResult.
                    getActivity().startActivityForResult(intent, REQUEST_CODE_MORE);
                } else {
                    selectDatas.setSearchStr(searchView.getText().toString());
                    if (null != onClickListener) {
                        onClickListener.onClick(v);
                    }
                }
            }
        }
    };

    /**
     * Entry point for every search. The keyword becomes the current one and reaches every adapter
     * before any data arrives. localSearch chooses between the local-first path and going straight
     * to the network.
     */
    public void searchMemberList(final String keyword, boolean localSearch) {
        mSearchStr = keyword;
        mEmptyView.setVisibility(View.GONE);

        commonUserAdapter.setSearchStr(keyword);
        userAdapter.setSearchStr(keyword);
        qunzuAdaptar.setSearchStr(keyword);
        deptAdapter.setSearchStr(keyword);
        mLabelAdapter.setSearchStr(keyword);
        mSubscribeAdapter.setSearchStr(keyword);
        mChatGroupAdaptar.setSearchStr(keyword);
        hideHistory();

        // Local-first path, used only when local search is available. The sections are hidden
        // while the pool thread queries the database, and the label section is left as it was.
        if (localSearch && ContactsLocalHelper.getInstance().canLocalSearch()) {
            llCommonUser.setVisibility(View.GONE);
            llContacts.setVisibility(View.GONE);
            llDept.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
            mLLDiscussion.setVisibility(View.GONE);
            mLlSubscribe.setVisibility(View.GONE);
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // searchLocalUsers queues the store of its results before this post is queued.
                    // The main handler runs them in order, so the fields below already hold this
                    // keyword's results.
                    searchLocalUsers(keyword);
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            final FragmentActivity activity = getActivity();
                            // The post may run after the fragment has detached, the box was
                            // cleared or another keyword was searched. In each case the local
                            // result is dropped.
                            if (activity != null && !isSearchTextEmpty() && keyword.equals(mSearchStr)) {
                                // A network search for an earlier keyword may still show the
                                // progress; its reply is dropped, so the progress is hidden here.
                                searchProgress.setVisibility(View.GONE);
                                // Example: 0 local members, 0 recent users and 2 chat groups with
                                // groups shown give a total of 2, so results are shown without any
                                // network request. A total of 0 while online falls through to
                                // startNetSearch.
                                int localCount = (mLocalSearchUsers != null) ? mLocalSearchUsers.size() : 0;
                                int recentCount = (mRecentSearchUsers != null) ? mRecentSearchUsers.size() : 0;
                                int groupCount = (mShowGroup && mChatGroups != null) ? mChatGroups.size() : 0;
                                if (localCount + recentCount + groupCount > 0) {
                                    mEmptyView.setVisibility(View.GONE);
                                    llContent.setVisibility(View.VISIBLE);
                                    updateContacts(mLocalSearchUsers, mRecentSearchUsers);
                                    if (mShowGroup) {
                                        setViewAndData(mChatGroups, mLLDiscussion, mLvDiscussion, tvDisscussionMore);
                                    }
                                } else if (!NetWorkUtils.isConnectivity(activity)) {
                                    llContent.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mEmptyView.setTipText(getEmptyText());
                                } else {
                                    startNetSearch(keyword);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            startNetSearch(keyword);
        }
    }

    /**
     * Both result holders are cleared and both flags set before either request is sent, so a fast
     * reply can never see the other request as already finished.
     */
    private void startNetSearch(String keyword) {
        searchProgress.setVisibility(View.VISIBLE);
        contactsSearchData = null;
        subscribeBeanList = null;
        mSearchingContacts.set(true);
        mSearchingSubscribe.set(true);
        searchContacts(keyword);
        searchSubscribe();
    }

    /**
     * localOnly stays 1 unless local search is available and the local member and recent user
     * lists hold at least one row, in which case it is 0. Replies for a keyword that is no longer
     * current are ignored.
     */
    private void searchContacts(final String keyword) {
        int localOnly = 1;
        if (ContactsLocalHelper.getInstance().canLocalSearch()) {
            int localTotal = getListSize(mLocalSearchUsers) + getListSize(mRecentSearchUsers);
            if (localTotal > 0) {
                localOnly = 0;
            }
        }
        ContactsManager.getInstance().searchContacts(keyword, mSpaceId, localOnly, new ExecCallback<BaseObjResBean<ContactsSearchData>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResult(int respCode, BaseObjResBean<ContactsSearchData> resp) {
                if (keyword.equals(mSearchStr)) {
                    handleContactsResult(respCode, resp);
                }
            }
        });
    }

    /**
     * Returns without touching the UI when the fragment has no context. Otherwise the contacts
     * request is marked done and the progress hidden before the response is checked.
     */
    private void handleContactsResult(int resultCode, BaseObjResBean<ContactsSearchData> resp) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        mSearchingContacts.set(false);
        searchProgress.setVisibility(View.GONE);

        // On a failed response contactsSearchData stays null from startNetSearch. If the
        // subscription request is also done, showResult then finds no network rows and may show
        // the empty text.
        if (!ResultUtil.checkResponse(context, resp)) {
            // 要显示 没有搜索到内容 提示
            if (!mSearchingSubscribe.get()) {
                showResult();
            }
            return;
        }

        contactsSearchData = resp.getData();
        if (!mSearchingSubscribe.get()) {
            showResult();
        }
    }

    /**
     * Runs on a pool thread. It queries recent users, up to LOCAL_SEARCH_COUNT local members from
     * page 1, and, when allowed, up to LOCAL_SEARCH_COUNT chat groups by name. The chat groups are
     * matched against mSearchStr rather than the keyword argument.
     */
    private void searchLocalUsers(final String keyword) {
        final List<UserData> recentUsers = manager.queryCommonUsers(keyword, mSpaceId);
        final List<UserDataSingleAvatar> localUsers = manager.queryLocalMembers(keyword, 1, LOCAL_SEARCH_COUNT, mSpaceId);

        final List<YYChatGroup> chatGroups;
        if (mScope == 0 && mShowGroup) {
            chatGroups = YYIMChatManager.getInstance().getChatGroupsNotContainDgroupByName(mSearchStr, 0, LOCAL_SEARCH_COUNT);
        } else {
            chatGroups = null;
        }
        // The results are stored on the main thread, and only if the keyword, with spaces removed,
        // is still the current one. Otherwise the fields keep the previous search's lists.
        YouPuApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (keyword.replace(" ", "").equals(mSearchStr)) {
                    mRecentSearchUsers = recentUsers;
                    mLocalSearchUsers = localUsers;
                    mChatGroups = chatGroups;
                }
            }
        });
    }

    private void searchSubscribe() {
        // Subscription accounts are searched only in mode 0. In other modes the request is marked
        // done at once, and showResult runs here only if the contacts request has already
        // finished.
        if (mMode != 0) {
            mSearchingSubscribe.set(false);
            if (!mSearchingContacts.get()) {
                showResult();
            }
            return;
        }

        // The keyword is captured so both callbacks can tell whether the search has moved on. Only
        // the first page of LOCAL_SEARCH_COUNT accounts is requested.
        final String keyword = mSearchStr;
        ContactsManager.getInstance().requestPubListByPageByHttp(mSearchStr, mSpaceId, 1, LOCAL_SEARCH_COUNT,
                new IHttpCallback() {
                    @Override
                    public void onSuccess(String s, Object o) {
                        // The flag is cleared here, before the post, and showResult is posted to
                        // the main thread. If the contacts reply is still pending, that reply
                        // calls showResult instead.
                        if (isActivityExist() && keyword.equals(mSearchStr)) {
                            mSearchingSubscribe.set(false);
                            Jmodel<List<SubscribeBean>> jmodel = GsonUtils.getJmodel(s,
                                    new TypeToken<List<SubscribeBean>>() {
                                    }.getType());
                            subscribeBeanList = jmodel.getData();
                            if (!mSearchingContacts.get()) {
                                YouPuApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showResult();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException e, Object o) {
                        // A failed request leaves subscribeBeanList null from startNetSearch, so
                        // the section is hidden, and the contacts results can still be shown.
                        if (isActivityExist() && keyword.equals(mSearchStr)) {
                            mSearchingSubscribe.set(false);
                            if (!mSearchingContacts.get()) {
                                YouPuApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showResult();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Merges the network reply with the local lists and does nothing while the box is blank. Local
     * members take the place of network contacts whenever local search is available and found any.
     */
    private void showResult() {
        if (isSearchTextEmpty()) {
            return;
        }

        List<UserDataSingleAvatar> contactsList = null;
        List<QunzuData> groupList = null;
        List<DeptData> departsList = null;
        if (contactsSearchData != null) {
            contactsList = contactsSearchData.getContactsList();
            groupList = contactsSearchData.getGroupList();
            departsList = contactsSearchData.getDepartList();
        }

        int contactsSize = 0;
        if (ContactsLocalHelper.getInstance().canLocalSearch() && getListSize(mLocalSearchUsers) > 0) {
            contactsSize = getListSize(mLocalSearchUsers);
        } else {
            contactsSize = getListSize(contactsList);
        }

        int pubSize = 0;
        if (mMode == 0) {
            pubSize = getListSize(subscribeBeanList);
        }

        // Example: 3 local members, 2 recent users, 1 department and nothing else give 3 + 0 + 1 +
        // 0 + 0 + 2 = 6, so the content is shown and the empty view hidden.
        int totalSize = contactsSize + getListSize(groupList) + getListSize(departsList) + pubSize + getListSize(mChatGroups) + getListSize(mRecentSearchUsers);
        if (totalSize > 0) {
            mEmptyView.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setTipText(getEmptyText());
            mEmptyView.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }

        // The name is inverted: the flag is true when local members are not used. The network
        // contacts then fill the contacts section together with the recent users.
        boolean localSearchUsers = !ContactsLocalHelper.getInstance().canLocalSearch() || getListSize(mLocalSearchUsers) <= 0;
        if (localSearchUsers) {
            updateContacts(contactsList, mRecentSearchUsers);
        }
        // The discussion section is not refreshed here; only the local search path and the chat
        // group results fill it.
        setViewAndData(groupList, llGroup, lvGroup, tvGroupMore);
        setViewAndData(departsList, llDept, lvDept, tvDeptMore);
        if (mMode == 0) {
            setViewAndData(subscribeBeanList, mLlSubscribe, mLvSubscribe, mTvSubscribeMore);
        }
    }

    private boolean isSearchTextEmpty() {
        return TextUtils.isEmpty(searchView.getText().toString().trim());
    }

    /**
     * Treats a null list as empty, so sections with no data count as zero.
     */
    private int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * Shows recent users in their own section from the field rather than a parameter. Unlike the
     * other sections, it is not capped at MAX_SIZE.
     */
    private void updateCommonUsers() {
        if (null == mRecentSearchUsers || mRecentSearchUsers.size() == 0) {
            llCommonUser.setVisibility(View.GONE);
        } else {
            llCommonUser.setVisibility(View.VISIBLE);
            commonUserAdapter.setData(mRecentSearchUsers);
            if (null != lvCommonUser) {
                Util.setListViewHeightBasedOnChildren(lvCommonUser);
            }
        }
    }

    /**
     * Skipped while the box is blank, so a late result cannot refill the sections after the user
     * has cleared the text.
     */
    private void updateContacts(List<UserDataSingleAvatar> contacts, List<UserData> recentUsers) {
        if (isSearchTextEmpty()) { //编辑框内容为空时不显示
            return;
        }


        // The "more" flag is worked out before containsReplace runs, so it reflects the list as
        // returned by the query. With 7 local rows, the section shows 5 rows and its "more" view.
        boolean isTooLong = contacts != null && contacts.size() > 5;
        SearchManager.getInstance().containsReplace(contacts, recentUsers);
        setViewAndData(contacts, llContacts, lvContacts, tvContactsMore, isTooLong);
        updateCommonUsers();
    }

    /**
     * A blank box gives the plain prompt string. Otherwise the "no results" string is formatted
     * with mSearchStr and parsed as HTML.
     */
    private CharSequence getEmptyText() {
        return isSearchTextEmpty() ?
                YouPuApplication.getContext().getString(R.string.search_content) :
                Html.fromHtml(YouPuApplication.getContext().getString(R.string.no_search_content, mSearchStr));
    }


    /**
     * Calls the full overload with isTooLong set to false, so only a list longer than MAX_SIZE
     * shows the "more" view.
     */
    private void setViewAndData(List list, LinearLayout llContacts, ListView lv, View tvContactsMore) {
        setViewAndData(list, llContacts, lv, tvContactsMore, false);
    }


    /**
     * Shows a section only when the list has rows and picks the adapter from the class of the
     * first row. Example: 8 departments become a 5-row subList with "more" visible; 4 departments
     * with isTooLong false hide "more".
     */
    private void setViewAndData(List list, LinearLayout llContacts, ListView lv, View tvContactsMore, boolean isTooLong) {
        if (list == null || list.size() == 0) {
            llContacts.setVisibility(View.GONE);
        } else {
            if (list.size() > 0) {
                llContacts.setVisibility(View.VISIBLE);
                if (list.size() > 5) {
                    // subList is a view over the caller's list, so the adapter receives the first
                    // MAX_SIZE rows without a copy.
                    list = list.subList(0, MAX_SIZE);
                    tvContactsMore.setVisibility(View.VISIBLE);
                } else if (isTooLong) {
                    tvContactsMore.setVisibility(View.VISIBLE);
                } else {
                    tvContactsMore.setVisibility(View.GONE);
                }

                if (list.get(0) instanceof UserData) {
                    userAdapter.setData(list);
                } else if (list.get(0) instanceof QunzuData) {
                    qunzuAdaptar.setData(list);
                } else if (list.get(0) instanceof DeptData) {
                    deptAdapter.setData(list);
                } else if (list.get(0) instanceof LabelData) {
                    mLabelAdapter.setLabelList(list);
                } else if (list.get(0) instanceof SubscribeBean) {
                    mSubscribeAdapter.setData(list);
                } else if (list.get(0) instanceof YYChatGroup) {
                    mChatGroupAdaptar.setData(list);
                }
                // The ListView is resized to fit all its rows, so every section sits fully
                // expanded inside the scroll view.
                if (lv != null) {
                    Util.setListViewHeightBasedOnChildren(lv);
                }
            }
        }
    }

    /**
     * Handles taps from the history list and from every result section. Any non-blank query is
     * saved to history first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSearchTextEmpty()) {
            manager.saveToHistory(searchView.getText().toString());
        }
        if (parent.getId() == R.id.lv_history) {
            if (ContactsLocalHelper.getInstance().canLocalSearch()) {
            }
            // A history row's text is put back into the search box. The keyboard and history list
            // are then hidden.
            searchView.setText((String) parent.getAdapter().getItem(position));
            hideHistory();
            Util.hideInputMethod(getActivity());
        } else {
            Object o = parent.getAdapter().getItem(position);
            Intent intent;
            // Mode 0 opens the tapped item itself. Modes 1, 3 and 65536 pass the tap to the host
            // activity. Any other mode ignores it.
            switch (mMode) {
                case 0:
                    intent = new Intent();
                    intent.putExtra("extra_search_state", mSearchState);
                    if (o instanceof UserData) {
                        UserData addressBookData = (UserData) o;
                        intent.setClass(getActivity(), UserInfoActivity.class);
                        intent.putExtra("member_id", addressBookData.getId());
                        intent.putExtra("extra_enterprise_id", addressBookData.getEnterpriseId());
                        // Users, chat groups, groups and subscription accounts open through their
                        // own helpers and break out of the switch early. Only departments and
                        // labels reach startActivity below.
                        UserInfoActivity.startIfAllowed(getActivity(), intent);
                        break;
                    } else if (o instanceof YYChatGroup) {
                        YYChatGroup chatGroup = (YYChatGroup) o;
                        ContactsClickListenerUtil.goIMDiscussionChat(getActivity(), chatGroup.getId());
                        break;
                    } else if (o instanceof QunzuData) {
                        QunzuData qunzuData = (QunzuData) o;
                        ContactsClickListenerUtil.goQunzuChatWithQz(getActivity(), qunzuData.getId(), qunzuData.getQzID());
                        break;
                    } else if (o instanceof SubscribeBean) {
                        SubscribeBean pubListData = (SubscribeBean) o;
                        ChatActivity.startForResult(getActivity(), JUMPHelper.getBareId(pubListData.getPubAccId()), "pubaccountchat", 9);
                        break;
                    } else if (o instanceof DeptData) {
                        DeptData deptData = (DeptData) o;
                        // A department with sub-departments opens as a group list, and one without
                        // opens as a member list. Both receive type 4 and the department's space
                        // id.
                        if (deptData.hasSub()) {
                            intent.setClass(getActivity(), ContactsGroupActivity.class);
                            intent.putExtra("extra_nav_left_type", "nav_left_type_both");
                            intent.putExtra("type", 4);
                            intent.putExtra("extra_dept_name", deptData.getDeptShortName());
                            intent.putExtra("model", 0);
                            intent.putExtra("id", deptData.getId());
                            intent.putExtra("extra_space_id", deptData.getQzId());
                        } else {
                            intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                            intent.putExtra("extra_nav_left_type", "nav_left_type_both");
                            intent.putExtra("group_name", deptData.getDeptShortName());
                            intent.putExtra("id", deptData.getId());
                            intent.putExtra("type", 4);
                            intent.putExtra("extra_space_id", deptData.getQzId());
                        }
                    } else if (o instanceof LabelData) {
                        LabelData labelData = (LabelData) o;
                        intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                        intent.putExtra("group_name", labelData.getName());
                        intent.putExtra("id", labelData.getTag_id());
                        intent.putExtra("type", 11);
                    }
                    startActivity(intent);
                    break;
                case 1:
                case 65536:
                case 3:
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(parent, view, position, id);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaving the screen hides the history and keyboard so neither shows on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideHistory();
        Util.hideInputMethod(getActivity());
    }


    private void hideHistory() {
        flSearchHistory.setVisibility(View.GONE);
    }

    /**
     * Binds each history string to its row. The last row hides its divider.
     */
    private class SearchHistoryAdapter extends CommonAdapter {
        public SearchHistoryAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            bindHistoryItem(holder, (String) item, position);
        }

        public void bindHistoryItem(ViewHolder holder, String s, int position) {
            holder.setText(R.id.tv_search_history, s);
            // getCount() - 1 is the index of the last row, so only that row has its divider set to
            // GONE here.
            if (position >= getCount() - 1) {
                holder.setVisibility(R.id.v_divider, View.GONE);
            }
        }
    }

    /**
     * Must be called before onCreate, which reads the mode, keyword and scope from this object.
     */
    protected void setSelectDatas(ContactsSelectDatas selectDatas) {
        this.selectDatas = selectDatas;
    }

    /**
     * Space id sent with every local query, network request and "more" page intent.
     */
    public void setSpaceId(int spaceId) {
        mSpaceId = spaceId;
    }

    /**
     * Set before a search to control whether chat groups are queried and shown.
     */
    public void setShowGroup(boolean showGroup) {
        mShowGroup = showGroup;
    }

    /**
     * Set before onCreateView to let a preset keyword fill the box instead of showing history.
     */
    public void setAutoSearch(boolean autoSearch) {
        mAutoSearch = autoSearch;
    }
}
