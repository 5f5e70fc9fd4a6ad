/*
 * Shows the members of one chat group as a lettered, searchable list so the user can pick members
 * for the operation named by the EXTRA_TOKEN argument. Each pick, click and select-all is passed
 * on to getUserSelectListener(). initView builds the search bar, side bar and list, then shows
 * cached members and reloads them from the database through updateMemebrList. updateMemebrList can
 * also start one server fetch of all members, which triggers another reload, and a USER_CHANGE
 * broadcast reloads the list while the fragment is resumed. The reloads share the members list,
 * the side-bar index set, the search key and the admin/owner flags, and every view update is
 * posted to the UI thread.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.ChatGroupMemberAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.ui.widget.SearchBar;
import com.galnovex.sns.im.ui.widget.WaveSideBar;
import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.PingYinTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.jump.util.StringUtils;

/**
 * 1、根据不同的场景（EXTRA_TOKEN）来加载群成员
 * 2、实现IUserSelectListener，将用户的选择转交给getUserSelectListener()处理
 * 3、加载时根据宿主Activity的intent中的EXTRA_SELECTED_USER，将已选择的用户勾选上
 */

public class ChooseMemberFragment extends UserFragment implements View.OnClickListener, IUserSelectListener {

    /**
     * Captured in initView; getChatGroupId, getOperateType, getBannedType and getCanAtAll all read
     * from it, so none of them may run before initView.
     */
    private Bundle arguments;
    private ChatGroupMemberAdapter memberAdapter;
    private PinnedHeaderListView memberListView;
    private WaveSideBar waveSideBar;
    private FrameLayout mSearchLayout;

    private View atAll;
    /**
     * The full list for the current operation, replaced by each cache load or database reload.
     * Search results are built from it but never written back, so clearing the search can restore
     * it.
     */
    private List<YYChatGroupMember> members;
    /**
     * Set to true when a loaded list shows the current user as admin, and the same holds for
     * isOwner below. Nothing here sets either back to false. Both widen isShowAtAll.
     */
    private boolean isAdmin = false;
    private boolean isOwner = false;

    private boolean canAtAll = true;


    private View selectAll;

    private CheckBox selectAllView;
    /**
     * Side-bar letters for the full list, ordered by the initTreeSet comparator. It is kept apart
     * from the per-search letter set so clearClick can put the full index back.
     */
    private Set<String> set;

    /**
     * Limit for the select-all header: 100 members still show it, 101 do not.
     */
    public static final int MAX_SELECT_MEMBER_LIMIT = 100;

    /**
     * Reloads the list without the full-member fetch and without dismissing progress. It is only
     * registered between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(YYIMDBNotifier.USER_CHANGE)) {
                updateMemebrList(false, false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_member;
    }

    @Override
    protected void initView(LayoutInflater inflater, View parent) {
        arguments = getArguments();
        mSearchLayout = (FrameLayout) parent.findViewById(R.id.search_layout);
        memberListView = (PinnedHeaderListView) parent.findViewById(R.id.member_list);
        waveSideBar = (WaveSideBar) parent.findViewById(R.id.wave_sidebar);


        initSearch();
        initSideBar();

        // Hides the keyboard on any touch. Returning false does not consume the event, so normal
        // touch handling goes on.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(getActivity(), v);
                return false;
            }
        });

        initList();
    }

    @Override
    public void onResume() {
        // Must stay paired with the unregisterReceiver call in onPause, because unregistering a
        // receiver that was never registered throws.
        getFragmentActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
        super.onResume();
    }

    @Override
    public void onPause() {
        getFragmentActivity().unregisterReceiver(receiver);
        super.onPause();
    }


    private void initSideBar() {
        waveSideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // The side bar can be touched before the first load has filled the adapter.
                if (memberAdapter == null || memberAdapter.getData() == null) {
                    return;
                }
                // "↑" scrolls to position 0, which is the header row when one is shown.
                if (!index.equals("↑")) {
                    /*
                     kick_admin / add_admin：管理员section也参与定位，直接按首字母定位section
                     */
                    if (getOperateType().equals("kick_admin") || getOperateType().equals("add_admin")) {
                        // Row index of the first section header: the @all header takes row 0 when
                        // shown. Each section then takes its size plus one header row. Example
                        // with @all shown and sections of 3 and 5 members: section 0 is at row 1,
                        // section 1 at 1+4=5, and a third section at 5+6=11.
                        int pos = isShowAtAll() ? 1 : 0;
                        for (int i = 0; i < memberAdapter.getSectionCount(); i++) {

                            YYChatGroupMember member = memberAdapter.getData().get(i).get(0);
                            String firstLetter = (String) member.getExtendValue("firstLetter");
                            if (!TextUtils.isEmpty(firstLetter) && firstLetter.equals(index)) {
                                memberListView.setSelection(pos);
                                break;
                            }
                            pos += (memberAdapter.getData().get(i).size() + 1);
                        }
                        return;
                    }

                    /*
                    正常情况下 跳过管理员，直接定位到section
                     */
                    int pos = isShowAtAll() ? 1 : 0;

                    for (int i = 0; i < memberAdapter.getSectionCount(); i++) {

                        YYChatGroupMember member = memberAdapter.getData().get(i).get(0);

                        String firstLetter = "";

                        firstLetter = (String) member.getExtendValue("firstLetter");
                        // Sections whose first member is an admin are never matched here, but
                        // their rows are still added to pos so later positions stay right.
                        if (!member.isAdmin() && !TextUtils.isEmpty(firstLetter) && firstLetter.equals(index)) {
                            memberListView.setSelection(pos);
                            break;
                        }
                        pos += (memberAdapter.getData().get(i).size() + 1);//总的head+content
                    }

                } else {
                    memberListView.setSelection(0);
                }

            }
        });

        waveSideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideInputMethod(getActivity(), v);
                return false;
            }
        });
    }

    /**
     * Defaults to true when the host did not pass the flag.
     */
    public Boolean getCanAtAll() {
        return arguments.getBoolean("EXTRA_CAN_AT_ALL", true);
    }

    /*
    @all操作,增加了是否可以@all标识,
     */
    private boolean isShowAtAll() {
        boolean canAtAll = getCanAtAll();
        // Example: for "at_member" with EXTRA_CAN_AT_ALL false, only an owner or admin sees the
        // @all header. For any other token it is never shown.
        return getOperateType().equals("at_member") && (canAtAll || isOwner || isAdmin);
    }


    private boolean isShowSelectAll() {
        // Shown only for "honour_select_members", and only once members are loaded and number at
        // most MAX_SELECT_MEMBER_LIMIT.
        return getOperateType().equals("honour_select_members") && members != null && members.size() <= MAX_SELECT_MEMBER_LIMIT;
    }

    private void initSearch() {
        SearchBar searchBar = new SearchBar(getActivity()) {
            @Override
            public void clearClick() {
                // An empty key makes later updateView calls show the full list again instead of
                // re-running the search.
                key = "";
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberAdapter.setData(members);

                        // The stored full-list letters replace any letters left from the search.
                        // The set always holds at least "↑" after a load.
                        if (set != null && set.size() > 0) {
                            String[] strings = set.toArray(new String[]{});
                            if (waveSideBar != null) {
                                waveSideBar.setIndexItems(strings);
                            }
                        }
                    }
                });
            }

            @Override
            public void searchContent(final String str) {
                // Empty text is ignored, so the last key stays; clearing the search goes through
                // clearClick.
                if (!StringUtils.isNullOrEmpty(str)) {
                    key = str;
                    getSearchList(str);
                }
            }

            @Override
            public boolean isImmediateSearch() {
                return true;
            }

            @Override
            public boolean isCancle() {
                return false;
            }

            @Override
            public int setHintContent() {
                return R.string.hint_contact_search_2;
            }
        };
        mSearchLayout.addView(searchBar, 0);
    }

    /**
     * Picks the data source by operation token and banned type, then drops members the listener
     * already has. An empty or unknown token gives an empty list. Extra values such as firstLetter
     * are filled in later by updateMemebrList, not here.
     */
    private List<YYChatGroupMember> getMembersByStrategyChooseMode() {
        List<YYChatGroupMember> members = new ArrayList<>();
        if (!TextUtils.isEmpty(getOperateType())) {
            if (getOperateType().equals("all_member") || getOperateType().equals("select_all_memeber_message")
                    || getOperateType().equals("owner_change") || getOperateType().equals("honour_select_members")
                    || getOperateType().equals("at_member") || getOperateType().equals("group_at_member")) {
                // These tokens all load every group member without regard to banned type.
                members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), -1);
            } else if (getOperateType().equals("kick_admin")) {
                // Banned type 1 reads the mute blacklist and 2 reads the whitelist. Any other
                // value, including the default 0, falls through to the boolean variant of the
                // member query.
                if (getBannedType() == 1) {
                    //查询禁言黑名单里的成员
                    members = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId(JUMPHelper.getFullId(getChatGroupId()));
                } else if (getBannedType() == 2) {
                    //查询禁言白名单里的成员
                    members = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId(JUMPHelper.getFullId(getChatGroupId()));
                } else {
                    members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), false, -1);
                }
            } else if (getOperateType().equals("delete_member") || getOperateType().equals("add_admin")) {
                // For these tokens, banned types 1 and 2 both use the plain member query. Only
                // other values use the variant with true.
                if (getBannedType() == 1) {
                    members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), -1);
                } else if (getBannedType() == 2) {
                    members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), -1);
                } else {
                    members = YYIMChatManager.getInstance().getChatGroupMembers(getChatGroupId(), true, -1);
                }
            } else if (getOperateType().equals("token_banned_all_members")) {
                //查询禁言黑名单里的成员
                members = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId(JUMPHelper.getFullId(getChatGroupId()));
            } else if (getOperateType().equals("token_not_banned_all_members")) {
                //查询禁言白名单里的成员
                members = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId(JUMPHelper.getFullId(getChatGroupId()));
            }
            // Removing at i and then decrementing i re-checks the element that moved into slot i.
            // Without the decrement, the member right after each removed one would be skipped.
            for (int i = 0; i < members.size(); i++) {

                //记录自己是否是管理员或群主
                if (members.get(i).getId().equals(YYIMSessionManager.getInstance().getUserId()) && members.get(i).isAdmin()) {
                    isAdmin = true;
                }
                if (members.get(i).getId().equals(YYIMSessionManager.getInstance().getUserId()) && members.get(i).isOwner()) {
                    isOwner = true;
                }

                // Members the listener reports as existing already are left out of the choice
                // list.
                if (getUserSelectListener().isAlreadyExistsMembers(members.get(i).getId())) {
                    members.remove(i);
                    i--;
                }
            }


        }
        return members;
    }

    /**
     * The sort flag must be set before loadDataFromCache and updateMemebrList run, because both
     * read it to decide whether admins' first letters enter the side bar.
     */
    private void initList() {
        memberAdapter = new ChatGroupMemberAdapter(getActivity());
        memberAdapter.setUserSelectListener(this);
        memberAdapter.setCustomClick(isCustomClick());
        memberAdapter.setSelect(isSelect());

        // The flag becomes true only for "group_at_member", or for "kick_admin"/"add_admin" when
        // the banned type is neither 1 nor 2. Every other case keeps false.
        isAdminSideBarSort = false;

        /*
        这里对于管理员的过滤需要分场景
        */
        if (TextUtils.isEmpty(getOperateType())) {
            memberAdapter.setAdminSideBarSort(isAdminSideBarSort);
        }

        if (getOperateType().equals("all_member") || getOperateType().equals("select_all_memeber_message")
                || getOperateType().equals("owner_change") || getOperateType().equals("honour_select_members")
                || getOperateType().equals("at_member")
                || getOperateType().equals("delete_member") || getOperateType().equals("token_banned_all_members")
                || getOperateType().equals("token_not_banned_all_members")) {
            memberAdapter.setAdminSideBarSort(isAdminSideBarSort);
        } else if (getOperateType().equals("group_at_member")) {
            isAdminSideBarSort = true;
            memberAdapter.setAdminSideBarSort(isAdminSideBarSort);
        } else if (getOperateType().equals("kick_admin") || getOperateType().equals("add_admin")) {
            if (getBannedType() == 2) {
                //禁言白名单
                isAdminSideBarSort = false;
            } else if (getBannedType() == 1) {
                //禁言黑名单
                isAdminSideBarSort = false;
            } else {
                isAdminSideBarSort = true;
            }
            memberAdapter.setAdminSideBarSort(isAdminSideBarSort);
        } else {
            memberAdapter.setAdminSideBarSort(isAdminSideBarSort);
        }

        // The adapter is attached before any data arrives, so the cache load and the reload only
        // call setData on it.
        memberListView.setAdapter(memberAdapter);


        //先显示缓存数据，再从数据库加载最新数据替换
        loadDataFromCache();

        // isInitUI true lets this first reload start the full-member fetch in loadAllMember. Later
        // reloads pass false so the fetch is not repeated.
        updateMemebrList(true, false);
    }


    /**
     * true：该用户已经选择过了
     * false：尚未选择
     */
    @Override
    public boolean isUserSelected(String user) {
        return getUserSelectListener().isUserSelected(user);
    }

    @Override
    public void onUserclick(IUser user) {
        getUserSelectListener().onUserclick(user);
    }

    /**
     * true:可以选择（yes == 勾选）
     */
    @Override
    public boolean selectChange(IUser user, boolean isSelect) {
        // Unticking any single member also unticks the select-all box. setChecked does not run the
        // header's click listener, so this does not trigger processSelectAllUser.
        if (selectAllView != null && selectAllView.isChecked() && !isSelect) {
            selectAllView.setChecked(false);
        }

        return getUserSelectListener().selectChange(user, isSelect);
    }


    @Override
    public boolean isSelect() {
        return super.isSelect();
    }


    @Override
    public void changeFragment(UserFragment fragment, String nodeId) {
        getUserSelectListener().changeFragment(fragment, nodeId);
    }

    @Override
    public boolean isAlreadyExistsMembers(String userId) {
        return getUserSelectListener().isAlreadyExistsMembers(userId);
    }

    @Override
    public boolean selectAll(ArrayList<IUser> selecteds, boolean isCancle) {
        return getUserSelectListener().selectAll(selecteds, isCancle);
    }

    /**
     * Time of the last cache write in milliseconds. Starting at 0 makes the first reload always
     * write the cache.
     */
    private long saveRecentChatTime = 0;

    /**
     * Shows the cached member list for this user, group and token before the database reload
     * finishes. The side-bar letters come from firstLetter values saved with the cached members.
     * Any exception is swallowed, so the later database reload still runs.
     */
    private void loadDataFromCache() {
        try {
            if (set == null) {
                set = initTreeSet();
            } else {
                set.clear();
            }
            // "↑" is always the first index entry, so the side bar can jump to the top.
            set.add("↑");
            // The key includes the user id, group id and token, so each combination has its own
            // cached list.
            String key = "chatGroupMemberList" + YYIMSessionManager.getInstance().getUserId() + getChatGroupId() + getOperateType();
            Object obj = CacheUtil.newInstance(getActivity()).getAsObject(key);
            if (obj == null || getOperateType().equals("kick_admin")) {
                //kick_admin 不使用缓存数据，直接查找数据库数据
            } else {
                List<YYChatGroupMember> tempMembers = (List<YYChatGroupMember>) obj;
                // Members the host passed in EXTRA_SELECTED_USER are reported to the listener as
                // selected, so their boxes show as ticked.
                List<String> selecetdUsers = (List<String>) getActivity().getIntent().getSerializableExtra("EXTRA_SELECTED_USER");
                if (selecetdUsers != null) {
                    for (String user : selecetdUsers) {
                        for (IUser chatGroupMember : tempMembers) {
                            if (user.equals(chatGroupMember.getId())) {
                                getUserSelectListener().selectChange(chatGroupMember, true);
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < tempMembers.size(); i++) {
                    //设置自己是admin
                    if (tempMembers.get(i).getId().equals(YYIMSessionManager.getInstance().getUserId()) && tempMembers.get(i).isAdmin()) {
                        isAdmin = true;
                    }

                    YYChatGroupMember user = tempMembers.get(i);

                    // When isAdminSideBarSort is false, only non-admins add letters; when it is
                    // true, every member does.
                    if ((!isAdminSideBarSort && !tempMembers.get(i).isAdmin()) || isAdminSideBarSort) {
                        set.add(String.valueOf(user.getExtendValue("firstLetter")));
                    }

                    if (getUserSelectListener().isAlreadyExistsMembers(tempMembers.get(i).getId())) {
                        tempMembers.remove(i);
                        i--;
                    }
                }

                members = tempMembers;

                if (set != null && members != null) {
                    // Both checks hold whenever a cache hit reaches this line.
                    updateView(set.toArray(new String[]{}));
                }
            }

        } catch (Exception e) {

        }
    }

    private void showProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MFragmentActivity) getActivity()).showProgressDialog("");
            }
        });
    }

    private void dismissProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MFragmentActivity) getActivity()).dismissProgressDialog();
            }
        });
    }

    /**
     * Starts a server fetch of all members only on the first reload, when the group is known, has
     * more than 60 members and is not yet marked as fully loaded. Example: a group with 80 members
     * opened for the first time shows progress and fetches; a group of 60 does not.
     */
    private void loadAllMember(boolean isInitUI) {
        try {
            final YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
            boolean loadAllMembers = YYIMSettings.getInstance().isChatGroupAlreadyLoadAllMembers(getChatGroupId());
            if (isInitUI && !loadAllMembers && yyChatGroup != null && yyChatGroup.getMemberCount() > 60)//成员数大于60且尚未加载全部成员时，加载全部群成员
            {
                showProgress();
                ChatGroupHandler.getInstance().loadChatGroupMembers(getChatGroupId(), 0, new YYIMCallBack<YYChatGroupMembers>() {
                    @Override
                    public void onSuccess(YYChatGroupMembers yyChatGroupMembers) {
                        // Success reloads from the database with isInitUI false, so no second
                        // fetch starts, and with isDismissProgress true, so the dialog closes
                        // after the view updates.
                        updateMemebrList(false, true);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // On failure only the dialog is closed, and the list keeps what the
                        // database had.
                        dismissProgress();
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    //从数据库重新加载群成员，刷新列表和侧边栏，并缓存结果
    private void updateMemebrList(final boolean isInitUI, final boolean isDismissProgress) {
        // The whole reload runs as one unit of work of the database handler. Every view change
        // inside it is posted to the UI thread.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {

                members = getMembersByStrategyChooseMode();

                // This may start an asynchronous fetch whose callback calls this method again.
                loadAllMember(isInitUI);

                List<String> selecetdUsers = (List<String>) getActivity().getIntent().getSerializableExtra("EXTRA_SELECTED_USER");
                if (selecetdUsers != null) {
                    for (String user : selecetdUsers) {
                        if (members != null) {
                            for (IUser member : members) {
                                if (user.equals(member.getId())) {
                                    getUserSelectListener().selectChange(member, true);
                                    break;
                                }
                            }
                        }
                    }
                }

                if (set == null) {
                    set = initTreeSet();
                } else {
                    set.clear();
                }

                set.add("↑");

                if (members != null) {
                    for (YYChatGroupMember member : members) {
                        // pinyin is built from the lower-cased name and headchar is lower-cased.
                        // getSearchList matches against these two values, and the side bar and
                        // section jump use firstLetter.
                        member.setExtendValue("pinyin", PingYinTools.getPingYin(member.getName().toLowerCase()));
                        member.setExtendValue("headchar", PingYinTools.getPinYinHeadChar(member.getName()).toLowerCase());
                        String firstLettter = PingYinTools.getFirstLetter(member.getName()).toUpperCase(Locale.ROOT);

                        member.setExtendValue("firstLetter", firstLettter);
                        //非管理员排序时，侧边栏不包含管理员的首字母
                        if ((!isAdminSideBarSort && !member.isAdmin()) || isAdminSideBarSort) {
                            set.add(firstLettter);
                        }
                    }
                }

                // Sorting must happen before updateView so the adapter receives the final order.
                IMHelper.sort(members);
                updateView(set.toArray(new String[]{}));

                // True only for the reload started after a successful full-member fetch.
                if (isDismissProgress) {
                    dismissProgress();
                }

                /*
                 * 缓存群成员数据
                 */
                if (System.currentTimeMillis() - saveRecentChatTime > 1000 * 60 && !getOperateType().equals("kick_admin")) {
                    // Reached only when more than 60 000 ms have passed since the last write, and
                    // never for "kick_admin". For example, two reloads 30 s apart write the cache
                    // once.
                    try {
                        CacheUtil.newInstance(getActivity()).put("chatGroupMemberList" + YYIMSessionManager.getInstance().getUserId() + getChatGroupId() + getOperateType(), (Serializable) members);
                        saveRecentChatTime = System.currentTimeMillis();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    private void updateView(final String[] strings) {
        getFragmentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(key)) {
                    if (members != null && memberAdapter != null && memberListView != null) {
                        memberAdapter.setData(members);
                    }
                    if (waveSideBar != null) {
                        waveSideBar.setIndexItems(strings);
                    }
                } else {
                    getSearchList(key);
                }

                if (isShowAtAll() && memberListView != null) {
                    // A header is only added when the list has none, so repeated reloads do not
                    // stack headers. The inflated view is reused across calls.
                    if (memberListView.getHeaderViewsCount() < 1) {
                        if (atAll == null) {
                            atAll = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.item_choose_member_at_all, null, false);
                            atAll.findViewById(R.id.at_all_user).setOnClickListener(ChooseMemberFragment.this);
                        }
                        memberListView.addHeaderView(atAll);
                    }
                } else if (isShowSelectAll() && memberListView != null) {

                    if (memberListView.getHeaderViewsCount() < 1) {
                        if (selectAll == null) {
                            selectAll = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.item_choose_member_select_all, null, false);

                            selectAllView = (CheckBox) selectAll.findViewById(R.id.checkbox);
                            // The box is handled through the row's click listener below rather
                            // than its own, so a tap anywhere on the row toggles it.
                            selectAllView.setActivated(true);
                            selectAllView.setEnabled(true);

                            selectAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectAllView.setChecked(!selectAllView.isChecked());
                                    // The new checked state is passed on, then the adapter is
                                    // redrawn.
                                    processSelectAllUser(selectAllView.isChecked());
                                }
                            });

                        }
                        memberListView.addHeaderView(selectAll);
                    }

                } else if (memberListView != null) {
                    // Runs when neither header applies, for example after the member count passes
                    // the select-all limit.
                    memberListView.removeHeaderView(atAll);
                    memberListView.removeHeaderView(selectAll);
                }
            }
        });
    }

    /**
     * Orders letters with "↑" first, "#" last and all others by String.compareTo. Example: {"#",
     * "B", "↑", "A"} iterates as ↑, A, B, #. Equal strings compare as 0, so duplicates collapse.
     */
    private Set<String> initTreeSet() {
        //重写比较器，↑排在最前，#排在最后，其余按字母排序
        return new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.equals("↑") && !rhs.equals("↑")) {
                    return -1;
                } else if (!lhs.equals("↑") && rhs.equals("↑")) {
                    return 1;
                } else if (lhs.equals("#") && !rhs.equals("#")) {
                    return 1;
                } else if (!lhs.equals("#") && rhs.equals("#")) {
                    return -1;
                }
                return String.valueOf(lhs).compareTo(rhs);
            }
        });
    }

    /**
     * Filters members on the shared thread pool, then posts the matches and their letters to the
     * UI thread. A member matches if its name, pinyin or headchar contains the text;
     * String.contains is case-sensitive, and pinyin and headchar are lower case.
     */
    private void getSearchList(final String str) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<YYChatGroupMember> tempDatas = new ArrayList<>();

                // This local set shadows the field, so the full-list index stays intact for
                // clearClick.
                Set<String> set = initTreeSet();
                set.add("↑");

                if (members != null) {
                    for (YYChatGroupMember member : members) {
                        if (member.getName().contains(str) || String.valueOf(member.getExtendValue("pinyin")).contains(str)
                                || String.valueOf(member.getExtendValue("headchar")).contains(str)) {
                            tempDatas.add(member);
                            String firstLettter = String.valueOf(member.getExtendValue("firstLetter"));
                            // Admin letters follow the same rule as in the full list.
                            if ((!isAdminSideBarSort && !member.isAdmin()) || isAdminSideBarSort) {
                                set.add(firstLettter);
                            }
                        }
                    }
                }

                final String[] strs = set.toArray(new String[]{});
                getFragmentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waveSideBar != null) {
                            waveSideBar.setIndexItems(strs);
                        }
                        if (memberAdapter != null) {
                            memberAdapter.setData(tempDatas);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void dataChanged() {

    }

    public String getChatGroupId() {
        return arguments.getString("EXTRA_CHAT_GROUP_ID");
    }

    /**
     * @return 获取当前操作的类型
     */
    public String getOperateType() {
        // The operation token that selects the data source, the header and the sort flag.
        return arguments.getString("EXTRA_TOKEN");
    }

    public int getBannedType() {
        // Defaults to 0 when absent; per the comments above, 1 means blacklist and 2 means
        // whitelist.
        return arguments.getInt("extra_banned_type", 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.at_all_user) {
            processAtAllUser();
        }
    }

    /**
     * Hands every loaded member to the listener's selectAll. The parameter named isCancle receives
     * the box's new checked state, and notifyDataSetChanged then redraws the boxes.
     */
    private void processSelectAllUser(boolean isCancle) {
        String key = "im_select_all";
        String name = YYIMChat.getInstance().getAppContext().getString(R.string.im_all_people);
        YYUser yyUser = new YYUser();
        yyUser.setUserId(key);
        yyUser.setName(name);

        ArrayList<IUser> selecteds = new ArrayList<>();
        // The list sent is the full member list, not the current search result.
        for (YYChatGroupMember member : members) {
            selecteds.add(member);
        }

        getUserSelectListener().selectAll(selecteds, isCancle);
        memberAdapter.notifyDataSetChanged();
    }


    private void processAtAllUser() {
        String key = "im_atall";
        String name = YYIMChat.getInstance().getAppContext().getString(R.string.im_all_people);
        YYUser yyUser = new YYUser();
        yyUser.setUserId(key);
        yyUser.setName(name);

        getUserSelectListener().onUserclick(yyUser);
    }

    /**
     * Set in initList; when false, admins' first letters stay out of the side bar and admin
     * sections are skipped when jumping.
     */
    private boolean isAdminSideBarSort = false;

    /**
     * Current search text; empty means no filter. updateView checks it to choose between the full
     * list and search results.
     */
    private String key = "";
}
