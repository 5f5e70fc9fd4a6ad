/*
 * Shows a recent-contacts list and a search-results list in the same screen, and switches between
 * them as the search key is typed or cleared. onCreate registers one broadcast receiver for
 * roster, recent-chat and user changes and starts ShareSearchManager's recent-list load on a pool
 * thread. onDestroy unregisters the receiver and clears that manager. onStart fills the recent
 * adapter from a cache first, then requeries on a pool thread and refreshes on the UI thread, and
 * the receiver repeats that refresh on every broadcast. search swaps the visible views and runs a
 * background lookup whose results are posted on the UI thread into the SearchResultAdapter; most
 * taps end in getUserSelectListener().onUserclick, some through a contacts screen answered in
 * onActivityResult.
 */
package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.SearchActivity;
import com.galnovex.sns.im.activity.SearchMessageDetailActivity;
import com.galnovex.sns.im.adapter.RecentUserAdapter;
import com.galnovex.sns.im.adapter.search.SearchResultAdapter;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.listener.ShareCustomClickManager;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Depends on inherited members it calls but does not define: getFragmentActivity, isSelect,
 * isCustomClick, getUserSelectListener and getLayoutId's use by the base class.
 */
public class RecentRosterFragment extends UserFragment {


    protected ListView listRecentRoster;
    private View recent_roster_label;
    protected RecentUserAdapter recentUserAdapter;

    /**
     * A single receiver instance is registered three times with different filters, so the one
     * unregisterReceiver call in onDestroy removes all three registrations at once.
     */
    private ChatReceiver receiver = new ChatReceiver();

    private TextViewPlus tips;
    protected ListView mSearchListView;
    private View noResltView;// 未搜索到结果时显示的view
    private View emptyView;

    private List<SearchValue> addressList = new ArrayList<SearchValue>();

    @Override
    public void dataChanged() {
        // Redraws rows from the adapter's current data only; unlike the receiver path it does not
        // requery or resize the list.
        recentUserAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recentroster;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is on the hosting activity, not the fragment, so it must stay paired with
        // the unregisterReceiver in onDestroy or the activity keeps a reference to this fragment.
        getFragmentActivity().registerReceiver( receiver,
                new IntentFilter(YYIMDBNotifier.ROSTER_CHANGE));
        getFragmentActivity().registerReceiver( receiver,
                new IntentFilter(YYIMDBNotifier.RECENT_CHAT_CHANGE));
        getFragmentActivity().registerReceiver( receiver,
                new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        // The recent list for searching is built off the main thread so onCreate returns at once;
        // nothing in this class waits for it to finish.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShareSearchManager.getInstance().initRecentList();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentActivity().unregisterReceiver(receiver);
        // The manager is a shared singleton, so its state is reset here once the fragment no
        // longer needs it.
        ShareSearchManager.getInstance().clear();
    }

    /**
     * 动态添加listview height
     */
    protected void resetListViewHeight() {
        // Any exception, such as the adapter or list not yet created, is swallowed and the list
        // height is left as it was.
        try {
            // getResources would fail once the fragment is detached, so the resize is skipped
            // then.
            if (getActivity() != null) {
                float divider_height = 1;
                int icon_size = getResources().getDimensionPixelSize(
                        R.dimen.contract_list_icon_size);
                int icon_marge = getResources().getDimensionPixelSize(
                        R.dimen.contract_list_icon_margin_top);
                // Each row is counted as icon plus top and bottom margin plus a 1px divider; with
                // a 40px icon and 8px margin a row is 57px, and 10 rows give a fixed list height
                // of 570px.
                float item_height = (icon_size + icon_marge * 2)
                        + divider_height;

                int count = recentUserAdapter.getCount();
                float height = item_height * count;
                ViewGroup.LayoutParams params = listRecentRoster
                        .getLayoutParams();
                params.height = (int) height;
                listRecentRoster.setLayoutParams(params);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Cached rows are shown before the database requery so the list is not blank while it
        // runs; the key "recentUsersList" must match whoever writes this cache.
        CacheUtil cacheUtil = CacheUtil.newInstance(getActivity());
        Object obj = cacheUtil.getAsObject("recentUsersList");
        List<IUser> rosterList;
        if (obj != null){
            rosterList = (List<IUser>) obj;
        }else{
            rosterList = null;
        }
        // A missing or empty cached list leaves the adapter untouched and waits for the requery
        // below.
        if (rosterList != null && rosterList.size() > 0) {
            recentUserAdapter.setRosterCache(rosterList);
            recentUserAdapter.notifyDataSetChanged();
            resetListViewHeight();
        }
        // requery runs on a pool thread, but notifyDataSetChanged and the height change must run
        // on the UI thread, hence the nested post.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recentUserAdapter.requery();
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recentUserAdapter.notifyDataSetChanged();
                        resetListViewHeight();
                    }
                });
            }
        });

    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        listRecentRoster =view.findViewById(R.id.recent_roster_list);
        recent_roster_label =view.findViewById(R.id.recent_roster_label);
        setSeachView(view);

        // Selection mode, custom-click mode and the select listener all come from the base class,
        // so the adapter behaves as the host configured it.
        recentUserAdapter = new RecentUserAdapter(getFragmentActivity(), isSelect());
        recentUserAdapter.setCustomClick(isCustomClick());
        recentUserAdapter.setUserSelectListener(getUserSelectListener());
        listRecentRoster.setAdapter(recentUserAdapter);
        listRecentRoster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped user goes straight to the select listener, then the rows are redrawn
                // so any selection change shows.
                IUser user = recentUserAdapter.getItem(position);
                getUserSelectListener().onUserclick(user);
                recentUserAdapter.notifyDataSetChanged();
            }
        });
        // The view starts on the recent list with every search view hidden.
        setHeadVisible(View.VISIBLE);
    }

    private void setSeachView(View view){
        tips = view.findViewById(R.id.no_result_tip);
        mSearchListView = view.findViewById(R.id.search_result);
        noResltView = view.findViewById(R.id.no_result_empty_view);
        emptyView = view.findViewById(R.id.search_empty_view);
        // With an empty view set, the ListView itself shows emptyView while the search adapter has
        // no rows.
        mSearchListView .setEmptyView(emptyView);
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(getActivity(), false);
        mSearchListView.setAdapter(searchResultAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is a SearchValue and its result type decides which object or
                // screen the tap leads to.
                final SearchValue value = (SearchValue) mSearchListView.getAdapter().getItem(position);
                switch (value.getSearchResultType()) {
                    // Contacts, users and the file assistant are passed on as a lightweight IUser
                    // that reads name, id and icon from the search value.
                    case RECENT_CONTACTS:
                    case USER:
                    case FILE_ASSISTANT_MESSAGE:
                        IUser user = new IUser(){

                            @Override
                            public String getName() {
                                return value.getName();
                            }

                            @Override
                            public String getId() {
                                return value.getId();
                            }

                            @Override
                            public String getIcon() {
                                return value.getIcon();
                            }
                            
                        };
                        getUserSelectListener().onUserclick(user);
                        break;
                    case TEAM:
                    case PUBLIC_ACCOUNT:
                    case CHATGROUP:
                        // Teams, public accounts and chat groups are passed on as a YYChatGroup
                        // built from the same three fields.
                        YYChatGroup chatGroup = new YYChatGroup();
                        chatGroup.setAvatar(value.getIcon());
                        chatGroup.setChatGroupName(value.getName());
                        chatGroup.setChatGroupId(value.getId());
                        getUserSelectListener().onUserclick(chatGroup);
                        break;
                    case TEAM_MESSGAE:
                    case GROUP_MESSAGE:
                    case SYS_MESSAGE:
                    case NOTIFY_MESSAGE:
                    case PUB_ACCOUNT_MESSGAE:
                    case MESSAGE:
                        // Message results open the detail screen only when they cover more than
                        // one message; a single hit does nothing here. For "chat" the title is the
                        // other party's name, otherwise the result's own name.
                        if (value.getCount() > 1) {
                            if (value.getChatType().equals("chat")) {
                                SearchMessageDetailActivity.start(getActivity(), value.getId(), value.getOppName(), value.getChatType(),
                                        ((SearchResultAdapter) mSearchListView.getAdapter()).getKey() , -1);
                            } else {
                                SearchMessageDetailActivity.start(getActivity(), value.getId(), value.getName(), value.getChatType(),
                                        ((SearchResultAdapter) mSearchListView.getAdapter()).getKey() , -1);
                            }
                        }
                        break;
                    case NET_SEARCH:
                        // The listener is handed to ShareCustomClickManager so the contacts screen
                        // can report a pick; request code 273 is answered in onActivityResult.
                        ShareCustomClickManager.getInstance().setShareCustomClick(getUserSelectListener());
                        ShareSearchManager.getInstance().getSearchUserLister().openContacts(getActivity(), ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(), 273, false);
                        break;
                    case MORE:
                        // getMore holds a result-type ordinal as text; if it parses to USER's
                        // ordinal the full contacts search opens, otherwise the detail screen
                        // opens for that type.
                        if (JUMPHelper.safeParseInt(value.getMore()) == SearchResultTypeEnum.USER.ordinal()) {
                            ShareCustomClickManager.getInstance().setShareCustomClick(getUserSelectListener());
                            ShareSearchManager.getInstance().getSearchUserLister().openContacts(getActivity(), ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(),
                                    273, false);
                        } else {
                            ShareCustomClickManager.getInstance().setShareCustomClick(getUserSelectListener());
                            SearchMessageDetailActivity.start(getActivity(), value.getId(), value.getName(), value.getChatType(),
                                    ((SearchResultAdapter) mSearchListView.getAdapter()).getKey() ,
                                    JUMPHelper.safeParseInt(value.getMore()),true);
                        }
                        break;
                    case XIAO_YOU:
                        // Handled the same way as users: wrapped as an IUser and passed to the
                        // select listener.
                        IUser user2 = new IUser(){

                            @Override
                            public String getName() {
                                return value.getName();
                            }

                            @Override
                            public String getId() {
                                return value.getId();
                            }

                            @Override
                            public String getIcon() {
                                return value.getIcon();
                            }
                            
                        };
                        getUserSelectListener().onUserclick(user2);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    protected void search(String key, boolean searchSync) {
        // A null or empty key brings back the recent list; any other key shows the search list.
        // searchKey still runs so the search adapter is emptied too.
        setHeadVisible(StringUtils.isNullOrEmpty(key) ? View.VISIBLE : View.GONE);
        searchKey(key, searchSync);
    }

    public void setHeadVisible(int visibility) {
       // The visible branch hides every search view; the other branch leaves emptyView to the
       // ListView's own empty-view handling.
       if(visibility == View.VISIBLE){
           recent_roster_label.setVisibility(visibility);
           listRecentRoster.setVisibility(visibility);
           noResltView.setVisibility(View.GONE);
           emptyView.setVisibility(View.GONE);
           mSearchListView.setVisibility(View.GONE);
       }else{
           recent_roster_label.setVisibility(View.GONE);
           listRecentRoster.setVisibility(View.GONE);
           noResltView.setVisibility(View.GONE);
           mSearchListView.setVisibility(View.VISIBLE);
       }
    }
    private void searchKey(final String content, final boolean searchSync) {
        // Uses the base library's thread pool, a different class from the CommonThreadPoolExecutor
        // imported above.
        com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final String key = content;
                addressList.clear();
                if(!StringUtils.isNullOrEmpty(key)) {// 有输入内容才显示相关搜索
                    // Requests page 1 with 4 contacts per page; the callback merges them with
                    // local results from searchByKey, which gets the key lowercased except for
                    // Chinese characters.
                    ShareSearchManager.getInstance().getSearchUserLister().requestContactsByPage(searchSync, content,1, 4, new SearchActivity.SearchContactsCallBack() {
                        @Override
                        public void onSuccess(SearchActivity.ConstactsSynState constactsSynState, final List<ContactsMember> contactsMemberList) {
                            List<SearchValue> searchValues = ShareSearchManager.getInstance().searchByKey(IMHelper.toLowerCaseNotChinese(content),
                                    constactsSynState,
                                    contactsMemberList);
                            // With no results a tip is built in three colors; the key goes through
                            // htmlEncode so characters like < or & typed by the user show as text
                            // instead of markup.
                            if (searchValues.size() == 0) {
                                final String finalKey = content;
                                // The callback can arrive after the fragment is detached, so
                                // nothing touches the UI without an activity.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tips.setText(Html.fromHtml("<font color="
                                                    + getResources().getColor(R.color.app_text_gray)
                                                    + ">"
                                                    + getString(R.string.im_search_discover)
                                                    + "</font><font color="
                                                    + getResources().getColor(R.color.app_text_black)
                                                    + ">"
                                                    + TextUtils.htmlEncode(finalKey)
                                                    + "</font><font color="
                                                    + getResources().getColor(R.color.app_text_gray)
                                                    + ">"

                                                    + getString(R.string.im_search_content)
                                                    + "</font>"));

                                            // Shows the no-result tip in place of both the list
                                            // and its empty view.
                                            mSearchListView.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.GONE);
                                            noResltView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                updateUI(searchValues, content);
                            }

                        }
                    });
                }else{
                    // An empty key pushes an empty list so earlier results are cleared from the
                    // adapter.
                    updateUI(new ArrayList<SearchValue>(), key);
                }
            }
        });
    }

    private void updateUI(final List<SearchValue> resultList, final String key) {
        // Results are dropped if the fragment is detached; the adapter update itself always runs
        // on the UI thread.
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSearchListView.getAdapter() != null) {
                        ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(resultList, key);
                    }
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 273 is the request code passed to openContacts by the net-search and more-users
            // taps.
            case 273:
                // Any result other than RESULT_CANCELED, including RESULT_OK, is
                // taken as a pick. data is then expected to carry "extra_contacts_user".
                if (resultCode != Activity.RESULT_CANCELED) {
                    // The picked contact must be a Serializable IUser under "extra_contacts_user";
                    // it is passed on like a direct tap.
                    IUser user = (IUser) data.getSerializableExtra("extra_contacts_user");
                    getUserSelectListener().onUserclick(user);
                }
                break;
        }
    }

    /**
     * Every change broadcast reloads the recent list off the main thread, then redraws and resizes
     * it on the UI thread, the same sequence onStart uses.
     */
    private class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    recentUserAdapter.requery();
                    getFragmentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recentUserAdapter.notifyDataSetChanged();
                            resetListViewHeight();
                        }
                    });
                }
            });
        }
    }

}
