/*
 * Runs a search screen that matches a typed key against local data and shows the hits as a
 * sectioned list. The search bar callbacks store the text in key and call search. search asks the
 * contacts lister for a first page of contacts, then builds the rows with searchByKey on a pool
 * thread. searchByKey holds a ReentrantLock while it gathers function modules, recent contacts,
 * contacts, messages, groups, teams, public accounts and to-dos, and it puts a MODULE header above
 * each section that has hits. updateUI then shows the rows on the UI thread, but only while key
 * still equals the searched text. A negative SEARCH_TYPE extra means all sections, each cut to
 * three rows plus a MORE row; a section ordinal shows only that section, without the cut.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.chaoke.base.esn.data.ContactsMember;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ShareSearchManager;
import com.galnovex.sns.im.adapter.oldnotify.ESNNotifyEnum;
import com.galnovex.sns.im.adapter.search.SearchResultAdapter;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SearchActivity extends BaseActivity {

    /**
     * Intent extra keys: openSearchPage writes them, and getSearchType and getKey read them.
     */
    private static final String SEARCH_TYPE = "SEARCH_TYPE";
    private static final String SEARCH_KEY  = "SEARCH_KEY";

    /**
     * Root view inflated in init. initSearchResult casts it to LinearLayout to insert the search
     * bar, so the layout root must be a LinearLayout.
     */
    private View view                       = null;

    private ListView mSearchListView;

    /**
     * Latest search text, empty at start. updateUI and the no-result runnable compare against it
     * to drop results of searches the user has already replaced.
     */
    private String key = "";

    /**
     * Shown only when a non-empty search returns no rows at all.
     */
    private View noResltView;
    /**
     * Registered as the list's empty view, and shown explicitly by updateUI when an empty result
     * list arrives, for example after the key is cleared.
     */
    private View emptyView;
    private List<YYRecentChat> recentUserList;

    /**
     * Cleared at the start of every search task.
     */
    private List<SearchValue> addressList = new ArrayList<SearchValue>();

    /**
     * Builds the UI first, then fills ShareSearchManager's recent list on a pool thread, which
     * keeps that load off the UI thread. The recent-contacts section of later searches reads from
     * that list through getRecentContactsByKey.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        view = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
        setContentView(view);
        initSearchResult();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ShareSearchManager.getInstance().initRecentList();
            }
        });
    }

    /**
     * Returns -1 when the extra is absent, which searchByKey treats as "all sections". Any other
     * value is compared with SearchResultTypeEnum ordinals to pick one section.
     */
    private int getSearchType() {
        return getIntent().getIntExtra(SEARCH_TYPE, -1);
    }

    /**
     * Null when the screen was started without SEARCH_KEY, as startActivity(Context) does.
     */
    private String getKey() {
        return getIntent().getStringExtra(SEARCH_KEY);
    }

    private void initSearchResult() {
        // The search bar is created only when no key came with the intent.
        if (getKey() == null) {
            final SearchBar searchbar = new SearchBar(this) {

                @Override
                public void clearClick() {
                    // key is reset before the search, so the empty result passes the key check in
                    // updateUI and the list empties.
                    key = "";
                    search(key, true);
                }

                @Override
                public void searchContent(String content) {
                    // key is set before search is called, so results for this content pass the
                    // staleness check when they come back.
                    key = content;
                    search(key, true);
                }

                @Override
                public boolean isImmediateSearch() {
                    return true;
                }

                @Override
                public boolean isCancle() {
                    return true;
                }

                @Override
                public int setHintContent() {
                    return R.string.search;
                }

                @Override
                protected void onEnterDown(String content) {
                    // Enter repeats the search with the stored key, but passes searchSync false,
                    // which search hands on to requestContactsByPage.
                    search(key, false);
                }
            };
            ((LinearLayout) view).addView(searchbar, 1);
            searchbar.findFocus();
        }
        mSearchListView = (ListView) view.findViewById(R.id.search_result);
        noResltView = view.findViewById(R.id.no_result_empty_view);
        emptyView = view.findViewById(R.id.search_empty_view);
        mSearchListView.setEmptyView(emptyView);
        // Returns false, so the touch still reaches other handlers after the keyboard is hidden.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(SearchActivity.this, v);
                return false;
            }
        });
        // Any change in scroll state hides the keyboard.
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Util.hideInputMethod(SearchActivity.this, view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Created once. Each search swaps its rows through the adapter's updateUI, and click
        // handling reads the current key back from it.
        SearchResultAdapter adapter = new SearchResultAdapter(this, false);
        mSearchListView.setAdapter(adapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is a SearchValue, and its result type picks the destination screen.
                SearchValue entity = (SearchValue) mSearchListView.getAdapter().getItem(position);
                switch (entity.getSearchResultType()) {
                    // To-do rows open the to-do detail for the wrapped item.
                    case TODO_ITEMS:
                        IMHelper.jumpToTodoDetail(SearchActivity.this, entity.getItem());
                        break;
                    case USER:
                    case TEAM:
                    case PUBLIC_ACCOUNT:
                    case FILE_ASSISTANT_MESSAGE:
                    case CHATGROUP:
                        // Entity rows open the chat directly. Passing -1 and null means no
                        // particular message date.
                        openChatPage(entity.getId(), entity.getChatType(), -1, null);
                        break;
                    case TEAM_MESSGAE:
                    case GROUP_MESSAGE:
                    case SYS_MESSAGE:
                    case NOTIFY_MESSAGE:
                    case PUB_ACCOUNT_MESSGAE:
                    case RECENT_CONTACTS:
                    case MESSAGE:
                        // A count above 1 means several messages matched in one conversation, so a
                        // detail list filtered by the adapter's key opens. A single match jumps
                        // into the chat at that message's date.
                        if (entity.getCount() > 1) {
                            if (entity.getChatType().equals("chat")) {
                                // In a one-to-one chat with the user's own id, the title is the
                                // file transfer assistant string. Otherwise it is the peer name.
                                String topic = JUMPHelper.isOwn(entity.getId()) ? getString(R.string.file_transfer_assistant)
                                        : entity.getOppName();
                                SearchMessageDetailActivity.start(SearchActivity.this, entity.getId(), topic,
                                        entity.getChatType(), ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(), -1);
                            } else {
                                SearchMessageDetailActivity.start(SearchActivity.this, entity.getId(), entity.getName(),
                                        entity.getChatType(), ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(), -1);
                            }
                        } else {
                            openChatPage(entity.getId(), entity.getChatType(), entity.getDate(), entity.getMessage());
                        }
                        break;
                    // This row stands in for contacts while the contact search is unfinished. It
                    // opens the contacts picker with request code 273, and onActivityResult
                    // handles the returned contact.
                    case NET_SEARCH:
                        ShareSearchManager.getInstance().getSearchUserLister().openContacts(SearchActivity.this,
                                ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(),
                                273, true);
                        break;
                    case MORE:
                        // getMore is parsed as an int. The USER ordinal opens the contacts picker
                        // like NET_SEARCH does. Any other value is passed to the detail page as
                        // its search type.
                        if (JUMPHelper.safeParseInt(entity.getMore()) == SearchResultTypeEnum.USER.ordinal()) {
                            ShareSearchManager.getInstance().getSearchUserLister().openContacts(SearchActivity.this,
                                    ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(),
                                    273, true);
                        } else {
                            SearchMessageDetailActivity.start(SearchActivity.this, entity.getId(), entity.getName(),
                                    entity.getChatType(),
                                    ((SearchResultAdapter) mSearchListView.getAdapter()).getKey(),
                                    JUMPHelper.safeParseInt(entity.getMore()));
                        }
                        break;
                    case ADDRESS:
                        openAddressPage(entity);
                        break;
                    case USER_CHAT:
                    case RECENT_CONTACTS_CHAT:
                        // Contact rows open the user profile, using the row id parsed with
                        // safeParseInt.
                        RedirectHelper.startUserInfo(SearchActivity.this, JUMPHelper.safeParseInt(entity.getId()));
                        break;
                    case XIAO_YOU:
                        openAIXiaoYou();
                        break;
                }

            }
        });
        // The keyboard is raised as soon as the screen is built.
        Util.showInputMethod(this);

    }

    /**
     * Turns on the intelligent feature first. The AI chat screen starts only from the success
     * callback, with request code 0, which onActivityResult leaves to its default branch.
     */
    private void openAIXiaoYou() {

        YYIMChatManager.getInstance().setIntelligentAble(true, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {
                startActivityForResult(new Intent(SearchActivity.this, XYAIChatActivityNew.class), 0);
            }
        });
    }

    /**
     * 显示一个聊天页面
     */

    private void openChatPage(final String chatgroupId, final String chatType, long messageDate, YYMessage message) {
        // The public account is looked up only for the "pubaccountchat" type. For any other type
        // it stays null, and the plain chat branches below are taken.
        YYPubAccount pubAccount = null;
        if (chatType.equals("pubaccountchat")) {
            pubAccount = YYIMChatManager.getInstance().queryPubAccount(chatgroupId);
        }
        // A public account with a non-empty business id opens as an app page instead of a chat. On
        // a separate executor, its messages are batch-updated to state 2 and 15 messages are
        // fetched, and the click is recorded for data collection.
        if (pubAccount != null && !TextUtils.isEmpty(pubAccount.getBusinessId())) {
            com.galnovex.sns.im.util.CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    YYIMChatManager.getInstance().batchUpdateMessageState(chatgroupId, 2);
                    YYIMChatManager.getInstance().getMessage(chatgroupId, "pubaccountchat", 0, 15);
                }
            });
            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewAppPage(this, pubAccount.getBusinessId(),
                    String.valueOf(JUMPHelper.getQzid(pubAccount.getId())));
            DataCollectionManager.getInstance().collectionData(pubAccount.getBusinessId(), "click", "0");
        } else {
            // Two notification ids open their own notification screens. Every other id opens
            // ChatActivity with the id, type and initial message date.
            if (chatgroupId.equals("notify_app")) {
                AppNotifyActivity.start(this,chatgroupId);
            } else if (chatgroupId.equals("notify_vmail")) {
                OldNotifyActivity.start(this, chatgroupId, ESNNotifyEnum.micropost, 0);
            } else {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("EXTRA_CHAT_GROUP_ID", chatgroupId);
                intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chatType);
                intent.putExtra("EXTRA_INIT_MESSAGE_DATE", messageDate);
                context.startActivity(intent);
            }
        }

        // Runs after every branch, so the keyboard is hidden whatever screen opened.
        Util.hideInputMethod(this);
    }

    /**
     * Starts another instance limited to one section. The type string is parsed with safeParseInt,
     * and the key is passed so that instance gets no search bar.
     */
    private void openSearchPage(String type, String key) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SEARCH_TYPE, JUMPHelper.safeParseInt(type));
        intent.putExtra(SEARCH_KEY, key);
        startActivity(intent);
    }

    private void openAddressPage(SearchValue entity) {
        // Address rows open the profile of the row's user id.
        RedirectHelper.startUserInfo(this, JUMPHelper.safeParseInt(entity.getUserid()));
    }

    /**
     * Builds the complete row list for one key. Each section either adds a MODULE header plus its
     * rows or adds nothing, in a fixed order: modules, recent contacts, contacts, messages,
     * groups, teams, public accounts, to-dos. The lock lets only one search build a list at a
     * time.
     */
    private List<SearchValue> searchByKey(String key, ConstactsSynState type, List<ContactsMember> list) {
        List<SearchValue> mSearchResultList = new ArrayList<SearchValue>();
        try {
            lock.lockInterruptibly();
            mSearchResultList.clear();
            /**
             * 展示功能模块 begin
             */
            if (getSearchType() < 0) {
                boolean isHasModule = false;
                String assistant = getResources().getString(R.string.file_transfer_assistant);
                if (assistant.contains(key) || PingYinTools.getPingYin(assistant).contains(key)
                        || PingYinTools.getPinYinHeadChar(assistant).contains(key)) {
                    // The first matching module adds the shared header. isHasModule stops the AI
                    // module from adding a second one.
                    mSearchResultList.add(new SearchValue(getString(R.string.search_func), SearchResultTypeEnum.MODULE));
                    isHasModule = true;
                    SearchValue value = new SearchValue("", SearchResultTypeEnum.FILE_ASSISTANT_MESSAGE);
                    value.setJid(YYIMSessionManager.getInstance().getUserId());
                    value.setChatType("chat");
                    mSearchResultList.add(value);
                }

                String aiModule = getResources().getString(R.string.xy_ai_chat_title);
                if (aiModule.contains(key) || PingYinTools.getPingYin(aiModule).contains(key)
                        || PingYinTools.getPinYinHeadChar(aiModule).contains(key)) {
                    if (!isHasModule) {
                        mSearchResultList.add(new SearchValue(getString(R.string.search_func), SearchResultTypeEnum.MODULE));
                        isHasModule = true;
                    }

                    // The avatar comes from the locally stored user, and is an empty string when
                    // that user is not found.
                    YYUser AIUser = YYIMChatManager.getInstance().queryUser("xiaoyou_ai_bot_pre");
                    final String logo;
                    if (AIUser != null) {
                        logo = AIUser.getAvatar();
                    } else {
                        logo = "";
                    }

                    SearchValue value = new SearchValue("", SearchResultTypeEnum.XIAO_YOU);
                    value.setJid("xiaoyou_ai_bot_pre");
                    value.setChatType("chat");
                    value.setOppIcon(logo);
                    value.setOppName(aiModule);
                    mSearchResultList.add(value);
                }
            }
            /**
             * 功能模块 end
             */

            /**
             * 近期联系人 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.RECENT_CONTACTS.ordinal()) {
                List<SearchValue> recentContacts;
                // All-sections mode asks for at most 3 recent contacts, while section mode asks
                // without a limit (-1).
                if (getSearchType() < 0) {
                    recentContacts = ShareSearchManager.getInstance().getRecentContactsByKey(key, 3);
                } else {
                    recentContacts = ShareSearchManager.getInstance().getRecentContactsByKey(key, -1);
                }
                // The cut used by every capped section: with 6 results, rows 0 to 2 are kept and
                // row 3 is replaced by a MORE row that carries the section ordinal. The section
                // shows 4 rows in all.
                if (recentContacts.size() > 3 && getSearchType() < 0) {
                    // subList is a view, so the set at index 3 writes into the backing list.
                    recentContacts = recentContacts.subList(0, 4);
                    recentContacts.set(3, new SearchValue(String.valueOf(SearchResultTypeEnum.RECENT_CONTACTS.ordinal()),
                            SearchResultTypeEnum.MORE));
                }
                if (recentContacts.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_recent_contacts), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(recentContacts);
                }
            }
            /**
             * 近期联系人 end
             */

            /**
             * 联系人 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.USER.ordinal()) {
                // While contact sync is UNFINISHED, the section is a single NET_SEARCH row with no
                // header. Any other state turns the contacts supplied by the callback into rows.
                if (type == ConstactsSynState.UNFINISHED) {
                    List<SearchValue> loading = new ArrayList<>();
                    loading.add(
                            new SearchValue(String.valueOf(SearchResultTypeEnum.USER.ordinal()), SearchResultTypeEnum.NET_SEARCH));
                    mSearchResultList.addAll(loading);
                } else {
                    List<SearchValue> contacts = changeSerchValue(list);
                    if (contacts.size() > 3 && getSearchType() < 0) {
                        contacts = contacts.subList(0, 4);
                        contacts.set(3,
                                new SearchValue(String.valueOf(SearchResultTypeEnum.USER.ordinal()), SearchResultTypeEnum.MORE));
                    }
                    if (contacts.size() > 0) {
                        mSearchResultList.add(new SearchValue(getString(R.string.search_user_text), SearchResultTypeEnum.MODULE));
                        mSearchResultList.addAll(contacts);
                    }
                }
            }
            /**
             * 联系人 end
             */

            /**
             * 聊天 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.MESSAGE.ordinal()) {
                List<SearchValue> messages;
                if (getSearchType() < 0) {
                    // Four messages are requested in all-sections mode, so no subList is needed.
                    // With 4 results the fourth becomes MORE, leaving 3 real messages.
                    messages = getMessagesByKey(key, 4);
                } else {
                    messages = getMessagesByKey(key, -1);
                }
                if (messages.size() > 3 && getSearchType() < 0) {
                    messages.set(3, new SearchValue(String.valueOf(SearchResultTypeEnum.MESSAGE.ordinal()), SearchResultTypeEnum.MORE));
                }
                if (messages.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(messages);
                }
            }
            /**
             * 聊天 end
             */

            /**
             * 群组 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.CHATGROUP.ordinal()) {
                List<SearchValue> chatGroups;
                List<SearchValue> chatGroupInfo;
                if (getSearchType() < 0) {
                    // Both branches ask for every matching group (-1). The cut happens only after
                    // merging and sorting.
                    chatGroups = getChatGroupsByKey(key, -1);
                } else {
                    chatGroups = getChatGroupsByKey(key, -1);
                }

                if (getSearchType() < 0) {
                    chatGroupInfo = getChatGroupMemberAndGroupInfo(key, -1);
                } else {
                    chatGroupInfo = getChatGroupMemberAndGroupInfo(key, -1);
                }
                // Merges name matches with member or info matches, so a group found both ways
                // appears once. For example, groups [A, B] and info [B', C] become [A, B'] and
                // [C], then [A, B', C] before sorting.
                if (chatGroups.size() > 0) {
                    for (int i = 0; i < chatGroups.size(); i++) {
                        // The loop walks backwards so that removing index j does not skip the next
                        // entry.
                        for (int j = chatGroupInfo.size() - 1; j >= 0; j--) {
                            if (chatGroups.get(i).getId().equals(chatGroupInfo.get(j).getId())) {
                                chatGroups.set(i, chatGroupInfo.get(j));
                                chatGroupInfo.remove(j);
                            }
                        }
                    }
                }
                if (chatGroupInfo.size() > 0) {
                    chatGroups.addAll(chatGroupInfo);
                }
                // Sorting happens before the cut, so the three shown are the most recently active.
                chatGroupSort(chatGroups);

                if (chatGroups.size() > 3 && getSearchType() < 0) {
                    chatGroups = chatGroups.subList(0, 4);
                    chatGroups.set(3, new SearchValue(String.valueOf(SearchResultTypeEnum.CHATGROUP.ordinal()), SearchResultTypeEnum.MORE));
                }
                if (chatGroups.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_group_text), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(chatGroups);
                }
            }
            /**
             * 群组 end
             */

            /**
             * 团队 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.TEAM.ordinal()) {
                List<SearchValue> chatTeams;
                List<SearchValue> chatTeamInfo;
                if (getSearchType() < 0) {
                    // Teams follow the same merge, sort and cut as groups, using the team queries.
                    chatTeams = getTeamGroupsByKey(key, -1);
                } else {
                    chatTeams = getTeamGroupsByKey(key, -1);
                }

                if (getSearchType() < 0) {
                    chatTeamInfo = getChatTeamMemberAndGroupInfo(key, -1);
                } else {
                    chatTeamInfo = getChatTeamMemberAndGroupInfo(key, -1);
                }
                if (chatTeams.size() > 0) {
                    for (int i = 0; i < chatTeams.size(); i++) {
                        // Iterates backwards for the same reason as the group merge: removing
                        // index j must not skip an entry.
                        for (int j = chatTeamInfo.size() - 1; j >= 0; j--) {
                            if (chatTeams.get(i).getId().equals(chatTeamInfo.get(j).getId())) {
                                chatTeams.set(i, chatTeamInfo.get(j));
                                chatTeamInfo.remove(j);
                            }
                        }
                    }
                }
                if (chatTeamInfo.size() > 0) {
                    chatTeams.addAll(chatTeamInfo);
                }
                chatGroupSort(chatTeams);
                if (chatTeams.size() > 3 && getSearchType() < 0) {
                    chatTeams = chatTeams.subList(0, 4);
                    chatTeams.set(3, new SearchValue(String.valueOf(SearchResultTypeEnum.TEAM.ordinal()), SearchResultTypeEnum.MORE));
                }
                if (chatTeams.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_team_text), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(chatTeams);
                }
            }
            /**
             * 团队 end
             */

            /**
             * 公共号 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.PUBLIC_ACCOUNT.ordinal()) {
                List<SearchValue> pubaccounts;
                if (getSearchType() < 0) {
                    // The public account section uses the same cut: more than three results become
                    // three rows plus MORE.
                    pubaccounts = getPubAccountByKey(key, 4);
                } else {
                    pubaccounts = getPubAccountByKey(key, -1);
                }
                if (pubaccounts.size() > 3 && getSearchType() < 0) {
                    pubaccounts = pubaccounts.subList(0, 4);
                    pubaccounts.set(3,
                            new SearchValue(String.valueOf(SearchResultTypeEnum.PUBLIC_ACCOUNT.ordinal()), SearchResultTypeEnum.MORE));
                }
                if (pubaccounts.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_pubaccount_text), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(pubaccounts);
                }
            }
            /**
             * 公共号 end
             */

            /**
             * 待办 begin
             */
            if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.TODO_ITEMS.ordinal()) {
                List<SearchValue> todo;
                if (getSearchType() < 0) {
                    // To-dos use the same four-row cut in all-sections mode.
                    todo = getTodoItemsByKey(key, 4);
                } else {
                    todo = getTodoItemsByKey(key, -1);
                }
                if (todo.size() > 3 && getSearchType() < 0) {
                    todo = todo.subList(0, 4);
                    todo.set(3, new SearchValue(String.valueOf(SearchResultTypeEnum.TODO_ITEMS.ordinal()), SearchResultTypeEnum.MORE));
                }
                if (todo.size() > 0) {
                    mSearchResultList.add(new SearchValue(getString(R.string.search_todo_text), SearchResultTypeEnum.MODULE));
                    mSearchResultList.addAll(todo);
                }
            }
            /**
             * 待办 end
             */
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return mSearchResultList;
    }

    /**
     * Orders by activeTs from newest to oldest. For example, 5, 9, 7 becomes 9, 7, 5.
     * Collections.sort is stable, so equal timestamps keep their order.
     */
    private void chatGroupSort(List<SearchValue> entities) {
        Collections.sort(entities, new Comparator<SearchValue>() {

            @Override
            public int compare(SearchValue entity1, SearchValue entity2) {
                if (entity1.getActiveTs() > entity2.getActiveTs()) {
                    return -1;
                } else if (entity1.getActiveTs() < entity2.getActiveTs()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Wraps each matching group. The flag is true only for ids that start with "group". Ids that
     * start with "jgroup" or "sgroup", and all others, get false.
     */
    public List<SearchValue> getChatGroupsByKey(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYChatGroup> chatgroups = YYIMChatManager.getInstance().getChatGroupsByKey(key, -1);
        for (YYChatGroup group : chatgroups) {
            if (group.getId().startsWith("group") || group.getId()
                    .startsWith("jgroup") || group.getId()
                    .startsWith("sgroup")) {
                if (group.getId().startsWith("group")) {
                    entities.add(new SearchValue(group, true));
                } else {
                    entities.add(new SearchValue(group, false));
                }
            } else {
                entities.add(new SearchValue(group, false));
            }
        }
        return entities;
    }

    /**
     * Same wrapping as getChatGroupsByKey, for groups matched through members or group info. Here
     * the limit is passed to the manager.
     */
    public List<SearchValue> getChatGroupMemberAndGroupInfo(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYChatGroup> chatgroups = YYIMChatManager.getInstance().getChatGroupMemberAndGroupInfo(key, limit);
        for (YYChatGroup group : chatgroups) {
            if (group.getId().startsWith("group") || group.getId()
                    .startsWith("jgroup") || group.getId()
                    .startsWith("sgroup")) {
                if (group.getId().startsWith("group")) {
                    entities.add(new SearchValue(group, true));
                } else {
                    entities.add(new SearchValue(group, false));
                }
            } else {
                entities.add(new SearchValue(group, false));
            }
        }
        return entities;
    }

    /**
     * Same wrapping rule, applied to team search results.
     */
    public List<SearchValue> getTeamGroupsByKey(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYChatGroup> chatgroups = YYIMChatManager.getInstance().getTeamGroupsByKey(key, -1);
        for (YYChatGroup group : chatgroups) {
            if (group.getId().startsWith("group") || group.getId()
                    .startsWith("jgroup") || group.getId()
                    .startsWith("sgroup")) {
                if (group.getId().startsWith("group")) {
                    entities.add(new SearchValue(group, true));
                } else {
                    entities.add(new SearchValue(group, false));
                }
            } else {
                entities.add(new SearchValue(group, false));
            }
        }
        return entities;
    }

    /**
     * Same wrapping rule, applied to teams matched through members or group info, with the limit
     * passed on.
     */
    public List<SearchValue> getChatTeamMemberAndGroupInfo(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYChatGroup> teams = YYIMChatManager.getInstance().getTeamGroupMemberAndGroupInfo(key, limit);
        for (YYChatGroup group : teams) {
            if (group.getId().startsWith("group") || group.getId()
                    .startsWith("jgroup") || group.getId()
                    .startsWith("sgroup")) {
                if (group.getId().startsWith("group")) {
                    entities.add(new SearchValue(group, true));
                } else {
                    entities.add(new SearchValue(group, false));
                }
            } else {
                entities.add(new SearchValue(group, false));
            }
        }
        return entities;
    }

    /**
     * Delegates straight to ShareSearchManager.
     */
    public List<SearchValue> getUsersByKey(String key, int limit) {
        return ShareSearchManager.getInstance().getUsersByKey(key, limit);
    }

    /**
     * A null or empty account list gives an empty result instead of failing.
     */
    public List<SearchValue> getPubAccountByKey(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYPubAccount> pubaccounts = IMHelper.searchPubAccounts(key, this);
        if (pubaccounts != null && pubaccounts.size() > 0) {
            for (YYPubAccount pa : pubaccounts) {
                entities.add(new SearchValue(pa));
            }
        }
        return entities;
    }

    /**
     * A null or empty to-do list gives an empty result.
     */
    public List<SearchValue> getTodoItemsByKey(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYTodoItem> items = ToDoCenterHandler.getInstance().getTodoItemsByKey(key, -1);
        if (items != null && items.size() > 0) {

            for (YYTodoItem item : items) {
                entities.add(new SearchValue(item));
            }
        }

        return entities;
    }

    /**
     * Passes the limit to the manager and wraps each kept message with this activity as context.
     */
    public List<SearchValue> getMessagesByKey(String key, int limit) {
        List<SearchValue> entities = new ArrayList<SearchValue>();
        List<YYMessage> messages = YYIMChatManager.getInstance().getMessageByKey(key, limit);
        for (YYMessage m : messages) {
            // messages with the AI robot are not listed
            if (!TextUtils.equals(m.getOppoId(), "xiaoyou_ai_bot_pre")) {
                entities.add(new SearchValue(this, m));
            }
        }
        return entities;
    }

    /**
     * Guards searchByKey, because several search tasks can be running on the pool at the same
     * time.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Works in two hops on the pool. The first task requests contacts, and the callback then
     * schedules a second task for searchByKey, so the callback's thread is not held while the list
     * is built. Empty content skips both hops and posts an empty list.
     */
    private void search(String key, final boolean searchSync) {
        final String content = key;
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                addressList.clear();
                if (content.length() > 0) {
                    // Requests page 1 with 4 contacts, the same count the all-sections cut keeps.
                    ShareSearchManager.getInstance().getSearchUserLister().requestContactsByPage(searchSync, content,
                            1, 4, new SearchContactsCallBack() {
                                @Override
                                public void onSuccess(final ConstactsSynState type, final List<ContactsMember> list) {
                                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<SearchValue> mSearchResultList = searchByKey(
                                                    IMHelper.toLowerCaseNotChinese(content), type, list);
                                            // With no rows at all, the no-result tip is built as
                                            // coloured HTML with the key escaped by htmlEncode,
                                            // and only the no-result view stays visible.
                                            if (mSearchResultList.size() == 0) {
                                                final String finalKey = content;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // If the user has typed something else in the
                                                        // meantime, this result is dropped.
                                                        if (!finalKey.equals(SearchActivity.this.key)) {
                                                            return;
                                                        }
                                                        ((TextViewPlus) findViewById(R.id.no_result_tip)).setText(
                                                                Html.fromHtml("<font color=" + getResources().getColor(
                                                                        R.color.app_text_gray) + ">" + getString(
                                                                        R.string.im_search_discover) + "</font>" + "<font color="
                                                                        + getResources().getColor(R.color.app_text_black) + ">"
                                                                        + TextUtils.htmlEncode(finalKey) + "</font><font color="
                                                                        + getResources().getColor(R.color.app_text_gray) + ">"
                                                                        + getString(R.string.im_search_content) + "</font>"));
                                                        mSearchListView.setVisibility(View.GONE);
                                                        emptyView.setVisibility(View.GONE);
                                                        noResltView.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            } else {
                                                updateUI(mSearchResultList, content);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    updateUI(new ArrayList<SearchValue>(), content);
                }
            }
        });

    }

    /**
     * Posts to the UI thread and ignores the list unless searchKey still equals key. An empty list
     * hides the list and shows emptyView, and the no-result view is always hidden here.
     */
    private void updateUI(final List<SearchValue> mSearchResultList, final String searchKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchKey.equals(key)) {
                    noResltView.setVisibility(View.GONE);
                    mSearchListView.setVisibility(mSearchResultList.isEmpty() ? View.GONE : View.VISIBLE);
                    emptyView.setVisibility(mSearchResultList.isEmpty() ? View.VISIBLE : View.GONE);
                    ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(mSearchResultList, searchKey);
                }
            }
        });
    }

    /**
     * Starts without extras, so the screen gets a search bar and searches all sections.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    /**
     * The lister calls this back with the sync state and the contacts found for the requested
     * page.
     */
    public interface SearchContactsCallBack {
        void onSuccess(ConstactsSynState state, List<ContactsMember> result);
    }

    // 通讯录查询
    public enum ConstactsSynState {
        /**
         * searchByKey checks only for UNFINISHED. Any other value treats the delivered list as
         * final contacts.
         */
        FINISHED, ConstactsSynState, UNFINISHED
    }

    /**
     * ShareSearchManager supplies the implementation. This screen calls requestContactsByPage and
     * openContacts on it.
     */
    public interface SearchUserLister {
        List<ContactsMember> searchUser(String key, int page, int size);

        void requestContactsByPage(boolean searchSync, String key, int page, int size, SearchContactsCallBack callBack);

        void openContacts(Context context, String key, int requestCode, boolean multi);
    }

    /**
     * Turns contacts into contact rows and leaves out the current user, whose id is compared in
     * string form. A null list gives an empty result.
     */
    public List<SearchValue> changeSerchValue(List<ContactsMember> list) {
        List<SearchValue> resultList = new ArrayList<SearchValue>();
        if (list != null) {
            for (ContactsMember member : list) {
                if (!member.getMemberId().equals("" + UserInfoManager.getInstance().getMuserId()))
                    resultList.add(new SearchValue(member, SearchResultTypeEnum.RECENT_CONTACTS_CHAT));
            }
        }
        return resultList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning here means data is read only for a non-cancelled result.
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case 273:
                IUser iUser = (IUser) data.getSerializableExtra("extra_contacts_user");
                RedirectHelper.startUserInfo(this, JUMPHelper.safeParseInt(iUser.getId()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears ShareSearchManager's shared search state, including the recent list that init
        // filled.
        ShareSearchManager.getInstance().clear();

    }
}
