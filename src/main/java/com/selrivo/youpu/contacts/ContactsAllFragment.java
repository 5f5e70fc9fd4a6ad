/*
 * Builds the contacts home screen: a list whose header rows lead to directory pages and whose body
 * shows recent or common contacts. The mode taken in onCreate from the select data and the
 * show-list flags decides which header rows are visible, and whether taps open pages here or are
 * handed to the host activity's listeners. onAttach picks up those listeners by checking which
 * interfaces the context implements. onCreateView inflates the view once and starts loading. With
 * email contacts on, local common users show first and are then replaced by a server list that is
 * also stored locally; otherwise cached recent contacts show and are refreshed from the network.
 * The setters must run before onCreate and onCreateView, which read those fields only once.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.check.ViewUtils;
import com.selrivo.youpu.contacts.adapter.ContactsIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.UserIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.db.LatelyUserDb;
import com.selrivo.youpu.contacts.friend.MyFriendsActivity;
import com.selrivo.youpu.contacts.vo.RecentContactsRespBean;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.QzModule;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.ContactGroupView;
import com.galnovex.chaoke.base.esn.view.InfoRowView;
import com.galnovex.chaoke.base.esn.view.LoadingView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.LatelyUser;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the change interface makes updateQz the hook that clears and reloads the list. The
 * click interfaces route header taps and list taps through onClick and onItemClick.
 */
public class ContactsAllFragment extends BaseStatFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, QzModule.QzChange {
    /**
     * Mode values are compared by exact equality in switch statements. Any value other than these
     * four makes onClick and onItemClick do nothing.
     */
    public static final int CONTACTS_MODE_BROWSE = 0;
    public static final int CONTACTS_MODE_SELECT = 1;
    public static final int CONTACTS_MODE_ADD_FOLLOW = 3;
    /**
     * This is the same number as SHOW_GROUP (0x10000), so the value serves both as a mode and as a
     * show flag.
     */
    public static final int MODEL_SINGLE_SELECT = 0x10000;
    protected ListView listView;
    protected ContactsIndexableAdapter adapter;
    protected AdapterView.OnItemClickListener onItemClickListener;
    protected IProgressDialog progressDialog;
    /**
     * Defaults to browse, but onCreate overwrites it with the mode from selectDatas and may then
     * force CONTACTS_MODE_ADD_FOLLOW.
     */
    protected int mMode = CONTACTS_MODE_BROWSE;
    /**
     * Cached once in onCreate. Header visibility and the adapter type both depend on it, so
     * changing mMode later does not update them.
     */
    private boolean modeBrowse;

    private LoadingView mLoadingView;
    private View.OnClickListener onClickListener;
    private INavBar inavBar;
    private View header;
    private boolean showEmailContacts;

    private View mSearchBottomDivider;
    private InfoRowView llDept;
    private String title;
    // 仅按位相加
    public static final int SHOW_LABEL = 0x1;
    /**
     * Each flag is a separate bit, so the sets below are plain ORs. For example,
     * SHOW_LIST_WITHOUT_MOBILE = 0x100000 | 0x10000 | 0x100 | 0x1 = 0x110101, and adding
     * SHOW_MOBILE (0x10) gives SHOW_ALL_LIST = 0x110111.
     */
    public static final int SHOW_DEPT = 0x100000;
    public static final int SHOW_GROUP = MODEL_SINGLE_SELECT;
    public static final int SHOW_MOBILE = 0x10;
    public static final int SHOW_FLLOW = 0x100;
    public static final int SHOW_ALL_LIST = SHOW_LABEL | SHOW_DEPT | SHOW_GROUP | SHOW_MOBILE | SHOW_FLLOW;
    public static final int SHOW_LIST_WITHOUT_MOBILE = SHOW_LABEL | SHOW_DEPT | SHOW_GROUP | SHOW_FLLOW;
    public static final int SHOW_LIST_WITHOUT_FLLOW_AND_MOBILE = SHOW_LABEL | SHOW_DEPT | SHOW_GROUP;

    /**
     * -1 has every bit set, so any flag test with & against it is non-zero.
     */
    public static final int DEFAULT_SHOW_LIST = -1;
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_SHOW_LIST = "extra_show_list";

    /**
     * Read in onCreate and in initHeader; setShowList must be called before those run to take
     * effect.
     */
    private int mShowList = SHOW_LIST_WITHOUT_MOBILE;
    private boolean mShowFriend = true;
    private boolean mShowGroup = true;
    /**
     * May be supplied through setSelectDatas before onCreate; if it is still null there, onCreate
     * creates a default instance.
     */
    private ContactsSelectDatas selectDatas;
    private ContactGroupView llMyFriend;
    private boolean mShowSpecialFollow = true;
    private InfoRowView mIrvCommonTel;
    private boolean mShowCommonTel;
    private View rootView;
    /**
     * When it equals "intent.action.talk", initHeader rebuilds the header row container in a fixed
     * order.
     */
    private String mSelectType;

    public static ContactsAllFragment newInstance() {
        return new ContactsAllFragment();
    }

    /**
     * The host may implement none, some or all of these interfaces. Any that are missing stay
     * null, and every use checks for null first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IProgressDialog) {
            progressDialog = (IProgressDialog) context;
        }
        if (context instanceof AdapterView.OnItemClickListener) {
            onItemClickListener = (AdapterView.OnItemClickListener) context;
        }
        if (context instanceof INavBar) {
            this.inavBar = (INavBar) context;
        }
        if (context instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) context;
        }
    }

    /**
     * Order matters here. The mode from selectDatas is applied first, then an exact match on
     * SHOW_LIST_WITHOUT_FLLOW_AND_MOBILE overrides it. For example, mShowList 0x110001 sets mMode
     * to 3, so modeBrowse is false and the selectable adapter is built. A list with any extra bit,
     * such as 0x110101, keeps the mode from selectDatas.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (selectDatas != null) {
            showEmailContacts = selectDatas.isShowMemailContacts();
            mMode = selectDatas.getModel();
            selectDatas.setShowUserDeptName(true);
        }
        if (mShowList == SHOW_LIST_WITHOUT_FLLOW_AND_MOBILE) {
            mMode = CONTACTS_MODE_ADD_FOLLOW;
        }
        modeBrowse = mMode == CONTACTS_MODE_BROWSE;
        if (selectDatas == null) {
            selectDatas = new ContactsSelectDatas();
            selectDatas.setShowUserDeptName(true);
        }
        // The adapter is created once per fragment. Browse mode gets the indexable adapter; every
        // other mode gets the selectable one, which shares the same selectDatas.
        adapter = modeBrowse
                ? new UserIndexableAdapter(getActivity(), selectDatas, 1)
                : new UserSelectableAdapter(getActivity(), selectDatas, 1);
    }

    /**
     * Uses mIrvCommonTel, the adapter and mLoadingView, so it requires onCreateView to have run.
     * The list is emptied before the reload, so the earlier contacts are not left on screen while
     * the new ones load.
     */
    @Override
    public void updateQz() {
        checkCommonTel();
        adapter.setData(new ArrayList<>());
        loadRecentMembers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept and returned again. Because of that, the header, adapter and
        // scroll listener are attached to the ListView only on the first call and never twice.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.contacts2, container, false);
        if (header == null) {
            initHeader();
        }
        listView = (ListView) rootView.findViewById(R.id.list);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        // The header is added before setAdapter, so it occupies position 0 and list items start at
        // position 1.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Only onScroll is used. Every scroll callback recomputes which divider is shown.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                processDivider();
            }
        });

        mLoadingView.setImage(R.drawable.ckp_ic_loading);
        mLoadingView.setOrientation(LoadingView.Orientation.HORIZONTAL);
        mLoadingView.setMsg(R.string.loading_hardly);
        // The loading view is configured before loadRecentMembers, which shows and hides it.
        loadRecentMembers();
        checkCommonTel();
        loadFriendInvite();
        return rootView;
    }

    /**
     * Inflated without a parent and kept in the header field. Row visibility is decided once from
     * modeBrowse, mShowList, the three show booleans and mSelectType. Every clickable row sends
     * its taps to onClick.
     */
    private void initHeader() {
        header = LayoutInflater.from(getContext()).inflate(R.layout.contacts_header, null);
        LinearLayout llMyRow = (LinearLayout) header.findViewById(R.id.ll_my_row);// 我的行
        View searchHeaderView = header.findViewById(R.id.search_header_view);
        llDept = (InfoRowView) header.findViewById(R.id.ll_dept);
        InfoRowView llGroup = (InfoRowView) header.findViewById(R.id.ll_group);// 团队
        View llMyGroup = header.findViewById(R.id.ll_my_group);
        InfoRowView irvAllGroup = (InfoRowView) header.findViewById(R.id.irv_all_group);
        View llFollow = header.findViewById(R.id.ll_follow);
        InfoRowView llFriend = (InfoRowView) header.findViewById(R.id.ll_friend);
        InfoRowView llSpecialFollow = (InfoRowView) header.findViewById(R.id.ll_special_follow);
        llMyFriend = (ContactGroupView) header.findViewById(R.id.ll_my_friend);

        InfoRowView llSubscribe = (InfoRowView) header.findViewById(R.id.ll_subscribe);
        mIrvCommonTel = (InfoRowView) header.findViewById(R.id.ll_common_tel);
        InfoRowView llLabel = (InfoRowView) header.findViewById(R.id.ll_label);
        InfoRowView llContactsMobile = (InfoRowView) header.findViewById(R.id.ll_contacts_mobile);

        InfoRowView irvMyGroup = (InfoRowView) header.findViewById(R.id.irv_my_group);
        TextView searchMainText = (TextView) header.findViewById(R.id.search_main_text);
        mSearchBottomDivider = header.findViewById(R.id.search_bottom_divider);
        LinearLayout llInfoViewList = (LinearLayout) header.findViewById(R.id.ll_infoview_list);
        SegmentTitleView sgvRecentContacts = (SegmentTitleView) header.findViewById(R.id.sgv_recent_contacts);
        searchMainText.setText(R.string.contacts_hint_contact_search);

        searchHeaderView.setOnClickListener(this);
        llDept.setOnClickListener(this);
        llGroup.setOnClickListener(this);
        llMyGroup.setOnClickListener(this);
        irvAllGroup.setOnClickListener(this);
        llFollow.setOnClickListener(this);
        llFriend.setOnClickListener(this);
        llSpecialFollow.setOnClickListener(this);
        llMyFriend.setOnClickListener(this);
        llSubscribe.setOnClickListener(this);
        mIrvCommonTel.setOnClickListener(this);
        llLabel.setOnClickListener(this);
        llContactsMobile.setOnClickListener(this);
        irvMyGroup.setOnClickListener(this);

        // The personal row and the subscribe row exist only in browse mode.
        llMyRow.setVisibility(modeBrowse ? View.VISIBLE : View.GONE);
        llSubscribe.setVisibility(modeBrowse ? View.VISIBLE : View.GONE);
        if ((mShowList & SHOW_DEPT) == 0) {
            llDept.setVisibility(View.GONE);
        }

        // In select-type modes the group row appears only when the SHOW_GROUP bit is set. In
        // browse mode it is always hidden, and ll_my_group takes its place.
        if ((mShowList & SHOW_GROUP) != 0) {
            llGroup.setVisibility(modeBrowse ? View.GONE : View.VISIBLE);
        } else {
            llGroup.setVisibility(View.GONE);
        }

        llMyGroup.setVisibility(modeBrowse ? View.VISIBLE : View.GONE);

        llFriend.setVisibility(!modeBrowse && mShowFriend ? View.VISIBLE : View.GONE);
        llMyFriend.setVisibility(modeBrowse ? View.VISIBLE : View.GONE);
        llSpecialFollow.setVisibility(!modeBrowse && mShowSpecialFollow ? View.VISIBLE : View.GONE);
        final boolean show_mobile = (mShowList & SHOW_MOBILE) != 0;
        llContactsMobile.setVisibility(show_mobile ? View.VISIBLE : View.GONE);
        // The label row is hidden regardless of SHOW_LABEL.
        llLabel.setVisibility(View.GONE);
        irvMyGroup.setVisibility(!modeBrowse && mShowGroup ? View.VISIBLE : View.GONE);

        // When both group rows would be visible in a select-type mode, they collapse into the
        // single all-groups row. For example, with mode 1, SHOW_GROUP set and mShowGroup true,
        // both llGroup and irvMyGroup would be VISIBLE, so both are hidden and irvAllGroup is
        // shown.
        if (!modeBrowse && llGroup.getVisibility() == View.VISIBLE && irvMyGroup.getVisibility() == View.VISIBLE) {
            llGroup.setVisibility(View.GONE);
            irvMyGroup.setVisibility(View.GONE);
            irvAllGroup.setVisibility(View.VISIBLE);
        } else {
            irvAllGroup.setVisibility(View.GONE);
        }

        // For this select type the container is emptied and refilled with exactly these six views
        // in this order. Any other child of the container is left out of the header.
        if (TextUtils.equals("intent.action.talk", mSelectType)) {
            llInfoViewList.removeAllViews();
            llInfoViewList.addView(llDept);
            llInfoViewList.addView(llGroup);
            llInfoViewList.addView(llSpecialFollow);
            llInfoViewList.addView(llFriend);
            llInfoViewList.addView(llContactsMobile);
            llInfoViewList.addView(sgvRecentContacts);
        }
        // Runs after the optional reordering, so the divider is hidden on whichever row ends up
        // last.
        ViewUtils.hideLastRowDivider(llInfoViewList);
    }

    /**
     * Compares on-screen positions so that exactly one of the two dividers is visible. For
     * example, with the nav bar bottom at 200 px and the search divider top at 150 px, the search
     * divider is hidden and the nav bar's divider is shown. At 260 px it is the other way round.
     */
    private void processDivider() {
        if (inavBar != null) {
            NavBar navBar = inavBar.getNavBar();
            if (navBar != null) {
                Rect componentRect = new Rect();
                mSearchBottomDivider.getGlobalVisibleRect(componentRect);
                Rect navBarRect = new Rect();
                navBar.getGlobalVisibleRect(navBarRect);
                if (componentRect.top < navBarRect.bottom) {
                    mSearchBottomDivider.setVisibility(View.INVISIBLE);
                    navBar.setDividerVisibility(View.VISIBLE);
                } else {
                    mSearchBottomDivider.setVisibility(View.VISIBLE);
                    navBar.setDividerVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The common-telephone row exists only in browse mode. This is rechecked on updateQz.
     */
    private void checkCommonTel() {
        if (!modeBrowse) {
            mIrvCommonTel.setVisibility(View.GONE);
        } else {
            mIrvCommonTel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the shared nav bar only when the host provides one. The title prefers the
     * fourth-index tab title from MainActivity and falls back to the contact string when that
     * title is empty or null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (inavBar != null && inavBar.getNavBar() != null) {
            inavBar.getNavBar().setVisibility(View.VISIBLE);
            inavBar.getNavBar().hideTitleIndicator();
            title = getResources().getString(R.string.contact);
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                String titleFromMain = activity.getTabTitle(4);
                title = StringUtil.isEmptyOrNull(titleFromMain) ? title : titleFromMain;
            }
            inavBar.getNavBar().setTitle(title);
            inavBar.getNavBar().setRightDrawable(-1);
            inavBar.getNavBar().setRightMode(NavBar.RightMode.TEXT);
            inavBar.getNavBar().setTitleColor(R.color.contacts_item_text_color);
            inavBar.getNavBar().setNavNewsRightSign(false);
        }
    }

    /**
     * In browse mode each row id maps to its own destination. In the three select-type modes the
     * tap is only forwarded to the host's click listener, so the host decides what happens.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (mMode) {
            case CONTACTS_MODE_BROWSE:
                intent = null;
                switch (v.getId()) {
                    case R.id.search_header_view:// 搜索页面
                        // Most rows log a click event before navigating; the label and mobile rows
                        // do not.
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_SEARCH_BOX);
                        intent = new Intent();
                        // "model" 0 and the numeric "type" extras are read by the target
                        // activities to pick which list to show.
                        intent.putExtra("model", 0);
                        intent.putExtra("extra_selected_del", false);// 能否多选或删除
                        intent.setClass(getActivity(), ContactsSearchActivity.class);
                        break;
                    case R.id.ll_dept:// 组织架构
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_ORGANIZATION);
                        // No intent is built here, because checkSpaceNum starts the activity
                        // itself, possibly after an async check.
                        checkSpaceNum();
                        break;
                    case R.id.ll_group:// 部门群组
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_MY_TEAMS);
                        intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("model", 0);
                        intent.putExtra("extra_ui_type", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_discussion:
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_MY_GROUPS);
                        intent = new Intent();
                        intent.putExtra("type", 2);
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_my_group:
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_MY_GROUPS);
                        intent = new Intent();
                        intent.putExtra("type", 17);
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_follow:// 特别关注
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_SPECIAL_FOLLOW);
                        intent = new Intent();
                        intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                        intent.putExtra("group_name",
                                getString(R.string.address_title_special_follow));
                        intent.putExtra("type", 18);
                        break;
                    case R.id.ll_friend:
                    // Both friend rows open the same friends page.
                    case R.id.ll_my_friend:
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_MY_FRIENDS);
                        intent = new Intent();
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), MyFriendsActivity.class);
                        break;
                    case R.id.ll_subscribe:
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_SUBSCRIBE_ACCOUNTS);
                        intent = new Intent();
                        intent.putExtra("type", 14);
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_label:// 标签
                        intent = new Intent();
                        intent.putExtra("type", 11);
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_contacts_mobile:// 手机
                        intent = new Intent();
                        intent.putExtra("type", 8);
                        intent.putExtra("model", 0);
                        intent.setClass(getActivity(), ContactsGroupActivity.class);
                        break;
                    case R.id.ll_common_tel:
                        DataCollectionManager.getInstance().batchCollectionData("-101", "click", "",
                                DataCollectionManager.ContactsElement.HOME_COMMONTEL);
                        // This row starts its page through a helper, so intent stays null and
                        // nothing else is started below.
                        CommonTelActivity.startActivity(getContext());
                        break;
                }
                // Taps on rows with no matching case leave intent null and open nothing.
                if (intent != null) {
                    getActivity().startActivity(intent);
                }
                break;
            case CONTACTS_MODE_ADD_FOLLOW:
            case CONTACTS_MODE_SELECT:
            case MODEL_SINGLE_SELECT:
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                break;
        }

        if (v.getId() == R.id.nav_right_tv) {
        }
    }

    /**
     * In browse mode a tapped contact opens its profile; other modes delegate to the host's item
     * listener with the raw position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mMode) {
            case CONTACTS_MODE_BROWSE:
                // With a header attached, parent.getAdapter() wraps the list adapter, so the
                // position includes the header. The header's own item is null, which the check
                // below skips.
                UserData user = (UserData) parent.getAdapter().getItem(position);
                if (user != null) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("member_id", user.getId());
                    UserInfoActivity.startIfAllowed(getActivity(), intent);
                }
                break;
            case CONTACTS_MODE_SELECT:
            case CONTACTS_MODE_ADD_FOLLOW:
            case MODEL_SINGLE_SELECT:
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
                break;
        }
    }

    /**
     * Reads the cached space list. A null or empty list does nothing. Exactly one space checks its
     * department flag. Two or more open the type-16 space list.
     */
    private void checkSpaceNum() {
        List<Quanzi> qzList = QzCacheManager.getInstance().getAllQzList();
        if (qzList != null && qzList.size() > 0) {
            if (qzList.size() == 1) {
                Quanzi qz = qzList.get(0);
                if (qz != null) {
                    ckeckSubDeptFlag(qz.getQzId());
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("type", 16);
                intent.putExtra("model", 0);
                intent.putExtra("extra_selected_del", false);// 能否多选或删除
                intent.setClass(getActivity(), ContactsGroupActivity.class);
                this.startActivity(intent);
            }
        }
    }

    /**
     * The progress dialog spans the async request. The result may arrive after the fragment has
     * left its activity, hence the isActivityExist guard before navigating. A failed status falls
     * back to the member view, the same as isDept not equal to 1.
     */
    private void ckeckSubDeptFlag(final int spaceId) {
        ContactsManager.getInstance().checkSubDeptFlag(spaceId, new IntExecCallback() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onResult(int status, int isDept) {
                dismissProgressDialog();
                if (isActivityExist()) {
                    if (!ResultUtil.checkStatus(getContext(), status, true)) {
                        goRootOrg(false, spaceId);
                    } else {
                        if (isDept == 1) {
                            goRootOrg(true, spaceId);
                        } else {
                            goRootOrg(false, spaceId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Both branches pass type 4 and the space id. isDept picks the department tree page; otherwise
     * the member page opens with id 0 and the current space name as its title.
     */
    private void goRootOrg(boolean isDept, int spaceId) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (isDept) {
                intent.putExtra("type", 4);
                intent.putExtra("model", 0);
                intent.putExtra("extra_selected_del", false);// 能否多选或删除
                intent.putExtra("extra_space_id", spaceId);
                intent.setClass(getActivity(), ContactsGroupActivity.class);
            } else {

                intent.setClass(getActivity(), ContactsGroupMemberActivity.class);
                intent.putExtra("extra_nav_left_type", "nav_left_type_both");
                intent.putExtra("group_name", UserInfoManager.getInstance().getQzName());
                intent.putExtra("id", 0);
                intent.putExtra("extra_space_id", spaceId);
                intent.putExtra("type", 4);
            }
            startActivity(intent);
        }
    }

    /**
     * Does nothing when the host is not an IProgressDialog.
     */
    protected void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.showProgressDialog(R.string.loading_hardly);
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissProgressDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // This runs after initHeader, so in an outer space the department row is always hidden,
        // and otherwise it follows SHOW_DEPT.
        if (UserInfoManager.getInstance().isOuterSpace() || (mShowList & SHOW_DEPT) == 0) {
            llDept.setVisibility(View.GONE);
        } else {
            llDept.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Only the transition to shown does work. The nav bar is reset each time, the title falls back
     * to the space name when empty, and the department row here depends only on the outer-space
     * check before the recent list is reloaded.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (inavBar != null && inavBar.getNavBar() != null) {
                inavBar.getNavBar().setVisibility(View.VISIBLE);
                inavBar.getNavBar().hideTitleIndicator();
                title = StringUtil.isEmptyOrNull(title) ? UserInfoManager.getInstance().getQzName() : title;
                inavBar.getNavBar().setTitle(title);
                inavBar.getNavBar().setRightDrawable(-1);
                inavBar.getNavBar().setRightMode(NavBar.RightMode.TEXT);
                inavBar.getNavBar().setTitleColor(R.color.contacts_item_text_color);
                inavBar.getNavBar().setNavNewsRightSign(false);
            }
            if (UserInfoManager.getInstance().isOuterSpace()) {
                llDept.setVisibility(View.GONE);
            } else {
                llDept.setVisibility(View.VISIBLE);
            }
            loadRecentMembers();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must be called before onCreate, which reads the mode and email flag from it.
     */
    protected void setSelectDatas(ContactsSelectDatas selectDatas) {
        this.selectDatas = selectDatas;
    }

    protected ContactsSelectDatas getSelectDatas() {
        return selectDatas;
    }

    /**
     * Requires mLoadingView, so it must run after onCreateView. There are two sources. With email
     * contacts, local common users are shown from a pool thread and then a server list is
     * requested. Without them, cached recent members are shown first and then refreshed from the
     * network.
     */
    protected void loadRecentMembers() {
        mLoadingView.show(false);
        if (showEmailContacts) {
            // The local query and preference reads run off the main thread. Every UI update from
            // here is posted to the main handler.
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<LatelyUser> latelyUsers = LatelyUser.queryTalkLatelyUser(showEmailContacts);
                    // Shows the local users right away; when there are none, the list keeps its
                    // current content.
                    latelyUserToUserData(latelyUsers);
                    if (latelyUsers == null || latelyUsers.size() <= 0) {
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.showMsg(R.string.loading_hardly);
                            }
                        });
                    }
                    // Both hashes default to an empty string when no value is stored under the
                    // manager's hash key.
                    String contactHash = getContext().getSharedPreferences("contact_hash", Context.MODE_PRIVATE)
                            .getString(ContactsManager.getInstance().getHashKey(), "");
                    // Inside this branch showEmailContacts is true, so the email hash read next is
                    // the one sent with the request.
                    String emailHash = contactHash;
                    if (showEmailContacts) {
                        emailHash = getContext().getSharedPreferences("email_hash", Context.MODE_PRIVATE)
                                .getString(ContactsManager.getInstance().getHashKey(), "");
                    }
                    ContactsManager.getInstance().requestDailyMemberList(emailHash, showEmailContacts, new ResultCallback() {
                        @Override
                        public void onResult(int what, Object obj) {
                            handleCommonUsers(what, (List<LatelyUser>) obj);
                        }

                        // what == 1 means success. On failure the message appears only if no local
                        // users were shown, so an existing local list stays visible. A successful
                        // but empty answer shows the no-contacts message.
                        public void handleCommonUsers(int what, final List<LatelyUser> list) {
                            mLoadingView.show(false);
                            if (what != 1) {
                                if (latelyUsers == null || latelyUsers.size() <= 0) {
                                    mLoadingView.showMsg(R.string.no_common_contacts);
                                }
                            } else {
                                if (list == null || list.size() == 0) {
                                    mLoadingView.showMsg(R.string.no_common_contacts);
                                } else {
                                    mLoadingView.show(false);
                                    // 本地缓存
                                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            YouPuApplication.getMainHandler().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    latelyUserToUserData(list);
                                                }
                                            });
                                            LatelyUserDb.getInstance().insertOrUpdateCommonUserBatch(list);
                                        }

                                    });
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // The first read uses the cache only. A non-empty cache is shown at once and still
            // refreshed from the network with hasCache true. An empty or failed cache read fetches
            // with hasCache false.
            ContactsManager.getInstance().getRecentMembers(HttpManager.RequestPolicy.ONLY_CACHE, new ExecCallback() {

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onResult(int what, Object obj) {
                    handleRecentMembers(what, (BaseListResBean<RecentContactsRespBean>) obj);
                }

                public void handleRecentMembers(int what, BaseListResBean<RecentContactsRespBean> respBean) {
                    if (what == 1 && respBean != null && respBean.getData() != null && respBean.getData().size() > 0) {
                        showRecentContacts(respBean.getData());
                        getRecentMembersFromNet(true);
                    } else {
                        getRecentMembersFromNet(false);
                    }
                }
            });
        }
    }

    /**
     * hasCache decides whether the loading and empty messages appear. For example, with five
     * cached contacts and a failed network call, the five stay on screen with no message; with no
     * cache, the same failure shows the no-contacts message. The result is ignored once the
     * fragment has no activity.
     */
    private void getRecentMembersFromNet(final boolean hasCache) {
        ContactsManager.getInstance().getRecentMembers(HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new ExecCallback() {

            @Override
            public void onPreExecute() {
                if (!hasCache) {
                    mLoadingView.showMsg(R.string.loading_hardly);
                }
            }

            @Override
            public void onResult(int what, Object obj) {
                handleRecentMembers(what, (BaseListResBean<RecentContactsRespBean>) obj);
            }

            public void handleRecentMembers(int what, BaseListResBean<RecentContactsRespBean> respBean) {
                Activity activity = getActivity();
                if (activity != null) {
                    mLoadingView.show(false);
                    if (what == 1 && respBean != null && respBean.getData() != null && respBean.getData().size() > 0) {
                        showRecentContacts(respBean.getData());
                    } else {
                        if (!hasCache) {
                            mLoadingView.showMsg(R.string.no_common_contacts);
                        }
                    }
                }
            }
        });
    }

    /**
     * Friends get the "my friend" label in place of a department and no company; other contacts
     * keep their department and company. Each bean is handled in its own try block, so one failing
     * bean still adds its item and does not stop the rest.
     */
    private void showRecentContacts(List<RecentContactsRespBean> recentContacts) {
        List<UserData> datas = new ArrayList<>();
        for (RecentContactsRespBean bean : recentContacts) {
            UserData data = new UserData();
            try {
                if (bean.isIsFriend()) {
                    data.setMuid(bean.getMemberId());
                    data.setName(bean.getUserName());
                    data.setAvatars(bean.getAvatar());
                    data.setDeptName(getString(R.string.contacts_my_friend));
                } else {
                    data.setMuid(bean.getMemberId());
                    data.setName(bean.getUserName());
                    data.setAvatars(bean.getAvatar());
                    data.setDeptName(bean.getDeptName());
                    data.setCompany(bean.getCompanyName());
                }
                data.setMobilePhone(bean.getPhone());

            } catch (Exception e) {
                e.printStackTrace();
            }
            datas.add(data);
        }
        adapter.setData(datas);
    }

    // 将常用联系人转换为 UserData，并在主线程中显示
    private void latelyUserToUserData(final List<LatelyUser> latelyUsers) {
        // A null or empty list changes nothing, so the adapter keeps its previous data.
        if (latelyUsers != null && latelyUsers.size() > 0) {
            final List<UserData> datas = new ArrayList<>();
            for (int i = 0; i < latelyUsers.size(); i++) {
                LatelyUser latelyUser = latelyUsers.get(i);
                if (latelyUser != null) {
                    UserData data = null;
                    try {
                        // A missing member id becomes "-1" and a null department id becomes "0"
                        // before building the UserData.
                        data = UserData.newInstance(TextUtils.isEmpty(latelyUser.getMember_id()) ? "-1" : latelyUser.getMember_id(),
                                latelyUser.getName(), latelyUser.getAvatar(), latelyUser.getEmail(), latelyUser.getMobile(),
                                latelyUser.getDeptId() == null ? "0" : String.valueOf(latelyUser.getDeptId()), latelyUser.getDeptName(),
                                String.valueOf(latelyUser.getIs_admin()), latelyUser.getIsOutMail(), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    datas.add(data);
                }
            }

            // Posted to the main handler so this can be called from a pool thread; the adapter is
            // only touched on the main thread.
            YouPuApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (datas != null && datas.size() > 0) {
                        adapter.setData(datas);
                    }
                }
            });
        }
    }

    /**
     * Read only in onCreate and initHeader, so it has no effect once the header exists.
     */
    public void setShowList(int showList) {
        mShowList = showList;
    }

    public void setShowFriend(boolean showFriend) {
        mShowFriend = showFriend;
    }

    public void setShowGroup(boolean showGroup) {
        mShowGroup = showGroup;
    }

    /**
     * Updates the badge on the friends row from the async invite count. It applies only when code
     * is 1, and negative counts are shown as 0.
     */
    public void loadFriendInvite() {
        FriendManager.getInstance().asyncGetIncrementFriendInviteCount(getContext(), new IntResultCallback() {
            @Override
            public void onResult(int code, int result) {
                if (code == 1) {
                    llMyFriend.setMsgCount(result > 0 ? result : 0);
                }
            }
        });
    }

    public void setShowSpecialFollow(boolean showSpecialFollow) {
        this.mShowSpecialFollow = showSpecialFollow;
    }

    /**
     * Read once in initHeader; it must be set before onCreateView.
     */
    public void setSelectType(String selectType) {
        this.mSelectType = selectType;
    }

    /**
     * True only while attached; callbacks that may arrive after the fragment left its activity check it.
     */
    protected boolean isActivityExist() {
        return getActivity() != null && isAdded();
    }
}
