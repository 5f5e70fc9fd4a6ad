/*
 * Runs an in-group search screen that looks up contacts, chat groups, the current group's messages
 * and its files, and shows the results in one sectioned list. Typing calls search(), which runs
 * searchByKey on a background thread under searchLock, building mSearchResultList one section at a
 * time. The file section comes from an asynchronous server query: its callback appends on the UI
 * thread and releases the shared latch that the background thread waits on. When the intent
 * carries SEARCH_KEY, preSearchView fills one full, untruncated section at startup instead.
 * Tapping a "more" row reopens this activity with a single SEARCH_TYPE and the same key, group and
 * chat type.
 */
package com.galnovex.sns.im.activity;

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
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.search.SearchResultAdapter;
import com.galnovex.sns.im.adapter.search.SearchResultTypeEnum;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.entity.SearchValue;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.ui.component.topbar.SearchTopBtnFunc;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jump.util.StringUtils;

/**
 * 群内搜索：联系人、群组、消息、文件，以及图片/文件/成员入口
 */
public class SearchMessageInGroupActivity extends BaseActivity {

    /**
     * Intent extra holding a SearchResultTypeEnum ordinal; getSearchType reads a missing value as
     * -1, which searchByKey treats as "search every section, three rows each".
     */
    public final static String SEARCH_TYPE = "SEARCH_TYPE";

    public final static String CHATGROUP_ID = "CHATGROUP_ID";

    /**
     * When this extra is present, preSearchView fills the list once at startup without waiting for
     * typing.
     */
    public final static String SEARCH_KEY = "SEARCH_KEY";

    public final static String CHAT_TYPE = "CHAT_TYPE";

    private View view;

    /**
     * Tag for getFileByKey: cut the file results to three rows plus a "more" row and append them
     * to mSearchResultList for the running search.
     */
    private final static int TAG_SEARCH_FILE_PART = 0;

    /**
     * Tag for getFileByKey: put every file result under one header straight into the adapter.
     */
    private final static int TAG_SEARCH_FILE_ALL = 1;

    /**
     * Replaced with a new list at the start of each search; written by the search thread and also
     * by the file callback on the UI thread, which the latch keeps in order.
     */
    List<SearchValue> mSearchResultList = new ArrayList<>();

    private SearchBar mSearchBarView;

    private ListView mSearchListView;

    private View emptyView;

    private View noResltView;

    /**
     * Set just before each file query; the search thread blocks on it until the file callback or
     * the error callback counts it down.
     */
    private CountDownLatch latch;

    /**
     * Lets only one search thread at a time build mSearchResultList and await the latch.
     */
    private final Object searchLock = new Object();


    @Override
    protected void init(Bundle savedInstanceState) {
        // The inflated root must be a LinearLayout, because the search bar is inserted into it as
        // child index 1.
        view = LayoutInflater.from(this).inflate(R.layout.activity_search_message_in_group, null);

        setContentView(view);

        initSearchResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private int getSearchType() {
        // -1 when the extra is absent, which selects the all-sections mode.
        return getIntent().getIntExtra(SEARCH_TYPE, -1);
    }

    private String getChatGroupId() {
        return getIntent().getStringExtra(CHATGROUP_ID);
    }

    private String getChatType() {
        return getIntent().getStringExtra(CHAT_TYPE);
    }

    private String getKey() {
        return getIntent().getStringExtra(SEARCH_KEY);
    }


    private void initSearchResult() {
        // 搜索框
        mSearchBarView = new SearchBar(this) {

            @Override
            public void clearClick() {
                // Searching an empty string skips the lookup and shows the empty view with its
                // image, file and member shortcuts.
                SearchMessageInGroupActivity.this.search("");
            }

            @Override
            public void searchContent(String result) {
                // Empty input is ignored here, so the list is only reset through clearClick.
                if (!StringUtils.isNullOrEmpty(result)) {
                    SearchMessageInGroupActivity.this.search(result);
                }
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
        };
        ((LinearLayout) view).addView(mSearchBarView, 1);
        mSearchListView = (ListView) view.findViewById(R.id.search_result);
        emptyView = view.findViewById(R.id.empty);
        noResltView = view.findViewById(R.id.no_result_empty_view);
        // The ListView shows emptyView, which holds the shortcut buttons, whenever the adapter has
        // no rows.
        mSearchListView.setEmptyView(emptyView);
        SearchResultAdapter adapter = new SearchResultAdapter(this, true);
        mSearchListView.setAdapter(adapter);
        // 点击view隐藏键盘
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(SearchMessageInGroupActivity.this, view);
                // Returning false leaves the touch unconsumed, so child views still get it.
                return false;
            }
        });
        // 滚动ListView隐藏键盘
        mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Util.hideInputMethod(SearchMessageInGroupActivity.this, view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // 搜索
        preSearchView();

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the row's result type; MODULE header rows match no case and do
                // nothing.
                SearchValue searchValue = (SearchValue) mSearchListView.getAdapter().getItem(position);
                switch (searchValue.getSearchResultType()) {
                    case USER:
                    case CHATGROUP:
                        // Date -1 opens the chat without a message to jump to.
                        openChatPage(searchValue.getId(), searchValue.getChatType(), -1);
                        break;
                    case GROUP_MESSAGE:
                    case TEAM_MESSGAE:
                    case SYS_MESSAGE:
                    case PUB_ACCOUNT_MESSGAE:
                    case FILE_ASSISTANT_MESSAGE:
                    case MESSAGE:
                        // Message hits pass their date as EXTRA_INIT_MESSAGE_DATE, so the chat
                        // opens at that message.
                        openChatPage(searchValue.getId(), searchValue.getChatType(), searchValue.getDate());
                        break;
                    case MORE:
                        // The label of the "more" row selects which section the new page searches,
                        // and the adapter's current key is carried over.
                        openSearchPage(searchValue.getMore(), ((SearchResultAdapter) mSearchListView.getAdapter()).getKey());
                        break;
                    case XIAO_YOU:
                        openAIXiaoYou();
                        break;
                }
            }
        });

        initSortBtn();
    }

    private void openAIXiaoYou() {
        // The AI chat opens only after intelligent mode has been switched on successfully.
        YYIMChatManager.getInstance().setIntelligentAble(true, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object object) {
                Intent aiIntent = new Intent(SearchMessageInGroupActivity.this, XYAIChatActivityNew.class);
                startActivityForResult(aiIntent, 0);
            }
        });
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            // Each shortcut opens its page for the group and chat type from this activity's
            // intent.
            if (v.getId() == R.id.search_image) {
                PictureWallActivity.start(SearchMessageInGroupActivity.this, getChatGroupId(), getChatType());
            } else if (v.getId() == R.id.search_file) {
                MessageFileActivity.start(SearchMessageInGroupActivity.this, getChatGroupId(), getChatType());
            } else if (v.getId() == R.id.search_group_member) {
                // Member selection starts with an empty list of checked ids.
                List<String> checkedId = new ArrayList<>();
                ChooseMemberActivity.start(SearchMessageInGroupActivity.this, getChatGroupId(), "select_all_memeber_message", checkedId);
            }
        }
    };

    private void initSortBtn() {
        View searchImage = emptyView.findViewById(R.id.search_image);
        View searchFile = emptyView.findViewById(R.id.search_file);
        View searchMember = emptyView.findViewById(R.id.search_group_member);
        TextView memberTx = (TextView) emptyView.findViewById(R.id.member_text);
        searchImage.setOnClickListener(clickListener);
        searchFile.setOnClickListener(clickListener);
        searchMember.setOnClickListener(clickListener);
        // Group chats always show images and members; team groups hide files and relabel members;
        // other chat types show images and files but no member entry.
        if ("groupchat".equals(getChatType())) {
            if (JUMPHelper.isTeamChatGroup(getChatGroupId())) {
                searchImage.setVisibility(View.VISIBLE);
                searchFile.setVisibility(View.GONE);
                searchMember.setVisibility(View.VISIBLE);
                memberTx.setText(getString(R.string.search_team_member));
            } else {
                searchImage.setVisibility(View.VISIBLE);
                searchFile.setVisibility(View.VISIBLE);
                searchMember.setVisibility(View.VISIBLE);
                memberTx.setText(getString(R.string.search_group_member));
            }
        } else {
            searchFile.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.VISIBLE);
            searchMember.setVisibility(View.GONE);
        }
    }

    private void preSearchView() {
        // Runs on the UI thread at startup; each branch adds a header row and then every match,
        // with no three-row cut.
        if (getKey() != null) {
            if (getSearchType() == SearchResultTypeEnum.USER.ordinal()) {
                List<SearchValue> mResultList = new ArrayList<>();
                mResultList.add(new SearchValue(getResources().getString(R.string.search_roster_text), SearchResultTypeEnum.MODULE));
                mResultList.addAll(getUsersByKey(getKey(), -1));
                ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(mResultList, getKey());
            } else if (getSearchType() == SearchResultTypeEnum.CHATGROUP.ordinal()) {
                List<SearchValue> mResultList = new ArrayList<>();
                mResultList.add(new SearchValue(getResources().getString(R.string.search_group_text), SearchResultTypeEnum.MODULE));
                mResultList.addAll(getChatGroupsByKey(getKey(), -1));
                ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(mResultList, getKey());
            } else if (getSearchType() == SearchResultTypeEnum.MESSAGE.ordinal()) {
                List<SearchValue> mResultList = new ArrayList<>();
                mResultList.add(new SearchValue(getResources().getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE));
                mResultList.addAll(getMessagesByKeyInGroup(getKey()));
                ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(mResultList, getKey());
            } else if (getSearchType() == SearchResultTypeEnum.FILE.ordinal()) {
                // File results arrive asynchronously; the TAG_SEARCH_FILE_ALL branch of the
                // callback fills the adapter itself.
                getFileByKey(getKey(), TAG_SEARCH_FILE_ALL);
            }
        }
    }

    /**
     * The name parameter is the chat or group id, sent as EXTRA_CHAT_GROUP_ID.
     */
    private void openChatPage(String name, String chatType, long date) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", name);
        intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chatType);
        intent.putExtra("EXTRA_INIT_MESSAGE_DATE", date);
        Util.hideInputMethod(this);
        startActivity(intent);
    }

    private void openSearchPage(String text, String key) {
        // A label that matches none of the four "more" strings leaves the type at 0.
        int searchType = 0;
        if (text.equals(getString(R.string.search_more_user))) {
            searchType = SearchResultTypeEnum.USER.ordinal();
        } else if (text.equals(getString(R.string.search_more_chatgroup))) {
            searchType = SearchResultTypeEnum.CHATGROUP.ordinal();
        } else if (text.equals(getString(R.string.search_more_message))) {
            searchType = SearchResultTypeEnum.MESSAGE.ordinal();
        } else if (text.equals(getString(R.string.search_more_file))) {
            searchType = SearchResultTypeEnum.FILE.ordinal();
        }

        // The new page starts with one SEARCH_TYPE set, so its searchByKey fills only that
        // section, without truncation (except for FILE_AND_MESSAGE).
        Intent intent = new Intent(this, SearchMessageInGroupActivity.class);
        intent.putExtra(SearchMessageInGroupActivity.SEARCH_TYPE, searchType);
        intent.putExtra(SearchMessageInGroupActivity.SEARCH_KEY, key);
        intent.putExtra(SearchMessageInGroupActivity.CHATGROUP_ID, getChatGroupId());
        intent.putExtra(SearchMessageInGroupActivity.CHAT_TYPE, getChatType());
        startActivity(intent);
    }

    private List<SearchValue> searchByKey(String key) {
        // With type -1, every section up to the file query runs in order: contacts, groups,
        // messages, files. A specific type runs only its own block.
        if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.USER.ordinal()) {
            List<SearchValue> rostersUI;
            if (getSearchType() < 0) {
                // Asking for 4 lets the code tell whether there are more than three; for example,
                // 4 returned rows become 3 contacts plus a "more" row at index 3.
                rostersUI = getUsersByKey(key, 4);
            } else {
                rostersUI = getUsersByKey(key, -1);
            }
            // No rows are cleared after index 3 here, since the lookup was already capped at 4.
            if (rostersUI.size() > 3 && getSearchType() < 0) {
                rostersUI.set(3, new SearchValue(getString(R.string.search_more_user), SearchResultTypeEnum.MORE));
            }
            if (rostersUI.size() > 0) {
                SearchValue roster = new SearchValue(getString(R.string.search_roster_text), SearchResultTypeEnum.MODULE);
                mSearchResultList.add(roster);
                mSearchResultList.addAll(rostersUI);
            }
        }

        if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.CHATGROUP.ordinal()) {
            List<SearchValue> chatgroupsUI;
            if (getSearchType() < 0) {
                chatgroupsUI = getChatGroupsByKey(key, 4);
            } else {
                chatgroupsUI = getChatGroupsByKey(key, -1);
            }
            if (chatgroupsUI.size() > 3 && getSearchType() < 0) {
                chatgroupsUI.set(3, new SearchValue(getString(R.string.search_more_chatgroup), SearchResultTypeEnum.MORE));
            }
            if (chatgroupsUI.size() > 0) {
                SearchValue chatGroup = new SearchValue(getString(R.string.search_group_text), SearchResultTypeEnum.MODULE);
                mSearchResultList.add(chatGroup);
                mSearchResultList.addAll(chatgroupsUI);
            }
        }

        // An empty section adds no header, so headers appear only above sections that have rows.
        if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.MESSAGE.ordinal()) {
            List<SearchValue> messagesUI;
            if (getSearchType() < 0) {
                messagesUI = getMessagesByKeyInGroup(key);
            } else {
                messagesUI = getMessagesByKeyInGroup(key);
            }
            // Message lookups have no cap. With 10 hits, index 3 becomes "more" and indices 4 to 9
            // are removed, leaving 3 messages and 1 "more" row.
            if (messagesUI.size() > 3 && getSearchType() < 0) {
                messagesUI.set(3, new SearchValue(getString(R.string.search_more_message), SearchResultTypeEnum.MORE));
                messagesUI.subList(4, messagesUI.size()).clear();
            }
            if (messagesUI.size() > 0) {
                SearchValue message = new SearchValue(getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE);
                mSearchResultList.add(message);
                mSearchResultList.addAll(messagesUI);
            }
        }

        if (getSearchType() < 0 || getSearchType() == SearchResultTypeEnum.FILE.ordinal()) {
            // The latch is created before getFileByKey, which copies the current latch into its
            // callback.
            latch = new CountDownLatch(1);
            getFileByKey(key, TAG_SEARCH_FILE_PART);
            try {
                // This blocks the search thread until the file callback, posted to the UI thread,
                // has appended its section. That way the file section is in mSearchResultList
                // before updateUI runs.
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This combined type puts a message section first and then the file section, and always
        // truncates both to three rows plus "more".
        if (getSearchType() == SearchResultTypeEnum.FILE_AND_MESSAGE.ordinal()) {
            List<SearchValue> messagesUI;
            if (getSearchType() < 0) {
                messagesUI = getMessagesByKeyInGroup(key);
            } else {
                messagesUI = getMessagesByKeyInGroup(key);
            }
            if (messagesUI.size() > 3) {
                messagesUI.set(3, new SearchValue(getString(R.string.search_more_message), SearchResultTypeEnum.MORE));
                messagesUI.subList(4, messagesUI.size()).clear();
            }
            if (messagesUI.size() > 0) {
                SearchValue message = new SearchValue(getString(R.string.search_chat_text), SearchResultTypeEnum.MODULE);
                mSearchResultList.add(message);
                mSearchResultList.addAll(messagesUI);
            }
            latch = new CountDownLatch(1);
            getFileByKey(key, TAG_SEARCH_FILE_PART);
            try {
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mSearchResultList;
    }

    /**
     * 根据key获取联系人集合
     *
     * @param key
     * @param size 小于0时不限数量
     * @return
     */
    public List<SearchValue> getUsersByKey(String key, int size) {
        List<YYRoster> rosters;
        // A negative size calls the overload without a limit.
        if (size >= 0) {
            rosters = YYIMRosterManager.getInstance().getRostersByKey(key, size);
        } else {
            rosters = YYIMRosterManager.getInstance().getRostersByKey(key);
        }
        List<SearchValue> users = new ArrayList<SearchValue>();
        for (YYRoster roster : rosters) {
            users.add(new SearchValue(roster));
        }
        return users;
    }

    /**
     * 根据key获取群组集合
     *
     * @param key
     * @param size
     * @return
     */
    public List<SearchValue> getChatGroupsByKey(String key, int size) {
        // Size is passed through unchanged, including -1.
        List<YYChatGroup> chatgroups = YYIMChatManager.getInstance().getChatGroupsByKey(key, size);
        List<SearchValue> chatgroupsUI = new ArrayList<SearchValue>();
        for (YYChatGroup chatgroup : chatgroups) {
            chatgroupsUI.add(new SearchValue(chatgroup, false));
        }
        return chatgroupsUI;
    }

    /**
     * 根据key获取消息集合
     *
     * @param key
     * @return
     */
    public List<SearchValue> getMessagesByKeyInGroup(String key) {
        // Messages are looked up only in the group whose id came in the intent, with no size
        // limit; callers do their own truncation.
        List<YYMessage> messages = YYIMChatManager.getInstance().getMessagesByKey(getChatGroupId(), key);
        List<SearchValue> chatMessages = new ArrayList<SearchValue>();
        for (YYMessage message : messages) {
            chatMessages.add(new SearchValue(this, message));
        }
        return chatMessages;
    }

    private void getFileByKey(String key, final int tag) {
        final List<SearchValue> mediaList = new ArrayList<>();
        // Taken now, so the callback counts down the latch of the search that started it, even if
        // a later search replaces the field. It is null when called from preSearchView before any
        // search.
        final CountDownLatch searchLatch = latch;
        // The query always uses the "groupchat" type and file media, whatever CHAT_TYPE holds.
        YYIMChatManager.getInstance().searchChatMedias(getChatGroupId(), "groupchat", MediaType.file, key, 0, 2000, new YYIMCallBack<YYChatGroupMedias>() {
            @Override
            public void onSuccess(final YYChatGroupMedias groupMedia) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<YYChatGroupMedias.Media> mList = groupMedia.getList();
                        // An empty or missing list adds nothing, but the latch is still released
                        // below.
                        if (mList != null && mList.size() > 0) {
                            for (YYChatGroupMedias.Media media : mList) {
                                mediaList.add(new SearchValue(media));
                            }
                            if (tag == TAG_SEARCH_FILE_PART) {
                                if (mediaList.size() > 3) {
                                    // Same cut as the message section: more than three files
                                    // become three plus a "more" row.
                                    mediaList.set(3, new SearchValue(getString(R.string.search_more_file), SearchResultTypeEnum.MORE));
                                    mediaList.subList(4, mediaList.size()).clear();
                                }
                                if (mediaList.size() > 0) {
                                    SearchValue chat = new SearchValue(getString(R.string.chat_file_title), SearchResultTypeEnum.MODULE);
                                    mSearchResultList.add(chat);
                                    mSearchResultList.addAll(mediaList);
                                }
                            } else if (tag == TAG_SEARCH_FILE_ALL) {
                                // This list goes straight to the adapter; mSearchResultList is
                                // left unchanged.
                                List<SearchValue> mResultList = new ArrayList<>();
                                mResultList.add(new SearchValue(getResources().getString(R.string.chat_file_title), SearchResultTypeEnum.MODULE));
                                mResultList.addAll(mediaList);
                                ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(mResultList, getKey());
                            }

                        }
                        // Null in the preSearchView path, where no thread is waiting.
                        if (searchLatch != null) {
                            searchLatch.countDown();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query also releases the latch, so the search thread still
                        // continues and shows the sections it has.
                        if (searchLatch != null) {
                            searchLatch.countDown();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call starts its own thread. The threads run one at a time, and each fills a fresh
     * mSearchResultList.
     */
    private void search(final String content) {
        new Thread() {
            public void run() {
                super.run();
                synchronized (searchLock) {
                    String key = content;
                    // A new list for each search, so results from an earlier query are never mixed
                    // in.
                    mSearchResultList = new ArrayList<>();
                    // The key is normalised with IMHelper.toLowerCaseNotChinese before the search
                    // and passed to the adapter, while updateEmptyView gets the raw content for
                    // its tip.
                    if (key.length() > 0) {
                        key = IMHelper.toLowerCaseNotChinese(key);
                        searchByKey(key);
                        updateEmptyView(content);
                        updateUI(mSearchResultList, key);
                    } else {
                        // An empty query clears the list and brings back the shortcut empty view.
                        List<SearchValue> rs = new ArrayList<SearchValue>();
                        updateEmptyView(content);
                        updateUI(rs, key);
                    }
                }
            }
        }.start();
    }

    /**
     * 更新emptyview
     */
    private void updateEmptyView(final String content) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Three states: no rows and an empty query show the shortcuts; no rows and a query
                // show the no-result tip; any rows hide both views.
                if (mSearchResultList != null && mSearchResultList.size() == 0) {
                    if (TextUtils.isEmpty(content)) {
                        emptyView.setVisibility(View.VISIBLE);
                        noResltView.setVisibility(View.GONE);
                    } else {
                        TextViewPlus tip = (TextViewPlus) SearchMessageInGroupActivity.this.findViewById(R.id.no_result_tip);
                        // The query is HTML-encoded before it goes into the markup, so characters
                        // such as "<" in it are shown as text and not parsed.
                        tip.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.app_text_gray) + ">" + getString(R.string.im_search_discover) + "</font><font color=" + getResources().getColor(R.color.app_text_black) + ">" + TextUtils.htmlEncode(content) + "</font><font color=" + getResources().getColor(R.color.app_text_gray) + ">" + getString(R.string.im_search_content) + "</font>"));
                        emptyView.setVisibility(View.GONE);
                        noResltView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    noResltView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adapter updates are posted to the UI thread, because search() calls this from its background
     * thread.
     */
    private void updateUI(final List<SearchValue> list, final String key) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((SearchResultAdapter) mSearchListView.getAdapter()).updateUI(list, key);
            }
        });
    }

    /**
     * Puts the search button function on the right of the top bar.
     */
    protected Class<?>[] getTopbarRightFuncArray() {
        return new Class<?>[]{SearchTopBtnFunc.class};
    }
}
