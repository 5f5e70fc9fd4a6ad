/*
 * Hosts one contacts screen in a single fragment container and picks its fragment, title and
 * navigation-bar buttons from the "type" intent extra read in init. One ContactsSelectDatas object
 * is built from the intent and handed to most of the fragments, so they share the same model,
 * search string, origin and parent department. Navigation-bar clicks, list item clicks and popup
 * menu choices start other activities, often this same class again with type 4 to open a
 * sub-department. Their results come back through onActivityResult, and network replies come back
 * through onPostExecute. EventBus events show or hide a progress dialog or rebuild the page, so
 * the activity registers in init and unregisters in onDestroy.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.selrivo.youpu.GroupActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.selrivo.youpu.contacts.mygroup.MyGroupTabFragment;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.contacts.vo.ContactRefreshEvent;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.selrivo.youpu.contacts.vo.OrgSpaceRespBean;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.DiscussionGData;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.ISelectGroup;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.DialogEvent;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ISelectFilter;
import com.galnovex.chaoke.base.esn.manager.ISelectProcesser;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.SelectWatcher;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LabelData;
import com.galnovex.sns.im.activity.GroupCreateActivity;
import com.galnovex.sns.im.activity.GroupCreateSelectPresenter;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.ui.widget.quickaction.ActionItem;
import com.galnovex.sns.im.ui.widget.quickaction.QuickAction;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录-群组
 */
public class ContactsGroupActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {

    /**
     * Log tag used when parsing the user-info reply fails in onPostExecute.
     */
    private static final String TAG = ContactsGroupActivity.class.getSimpleName();
    /**
     * Page kind read from EXTRA_TYPE, -1 when absent; it picks the fragment in init and the branch
     * taken by navigation-bar clicks, and onItemClick may rewrite it when it is 12.
     */
    private int type;
    /**
     * MODEL_BROWSE makes item clicks open detail or chat pages; MODEL_SELECT makes them return the
     * clicked item as the result and finish. The intent value replaces this default in init.
     */
    private int mModel = MODEL_SELECT;
    private NavBar navBar;
    /**
     * Rebuilt on every init call and shared by reference with the fragment chosen there, so
     * setters called on it before the fragment is created reach that fragment.
     */
    private ContactsSelectDatas contactsSelectDatas;

    /**
     * Result key: in select mode it holds the clicked item's toString, and for type 13 it holds
     * the list from ContactRoomFragment.getQZDatas.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_DEPT_NAME = "extra_dept_name";
    public static final String EXTRA_MODEL = "model";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAV_LEFT_TYPE = "extra_nav_left_type";
    public static final String EXTRA_TYPE = "type";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; codes 8, 9 and 16 are
     * public and are forwarded unchanged to the hosted fragment.
     */
    private final int REQUEST_CODE_NEW_CHAT = 3;
    private final int REQUEST_CODE_SELECT_FOLLOW = 4;
    private final int REQUEST_CODE_CREATE_FOLLOW_GROUP = 5;
    private static final int REQUEST_CODE_CREATE_GROUP = 6;
    private static final int REQUEST_CODE_ALL_GROUP = 7;
    public static final int REQUEST_CODE_SUBSCRIBE = 8;
    public static final int REQUEST_CODE_SUB_CHAT = 9;
    public static final int REQUEST_CODE_PUB_INFO = 16;
    /**
     * Values for EXTRA_MODEL and mModel; the drill-down intents built here pass 0, i.e. browse.
     */
    public static final int MODEL_BROWSE = 0;
    public static final int MODEL_SELECT = 1;

    /**
     * When passed as EXTRA_NAV_LEFT_TYPE the navigation bar shows both left controls: the button
     * closes this page and the text returns to MainActivity.
     */
    public static final String NAV_LEFT_TYPE_BOTH = "nav_left_type_both";
    public static final String FROM_FEED = "from_feed";

    public static final String FROM_WHERE = "from_where";//from_feed
    private String mDeptName;
    /**
     * The single fragment placed in fragment_container; onActivityResult, onResume and
     * onPostExecute call into it by checking its class.
     */
    private Fragment fragment;
    /**
     * Records whether this class last showed or dismissed the progress dialog.
     */
    private boolean isShowDialog;
    private boolean mSearchState;
    /**
     * For type 1, a value of 1 picks ContactsGQunzuFragment with the search title; any other value
     * picks TeamTabFragment.
     */
    private int mUIType; // 0 discussion; 1 team
    /**
     * Set by showInvite after the permission check; on a type 4 page the right text then opens
     * InviteActivity instead of going back to MainActivity.
     */
    private boolean mShowInvite;
    /**
     * Read from extra_search_group_type; for type 12 it chooses the sub-fragment in init and the
     * type that onItemClick maps to.
     */
    private int mGroupType;
    /**
     * Selection listener registered with ContactSelectManager in startSelectUser; it is
     * unregistered before each new session and in onDestroy so a stale registration stops
     * receiving results.
     */
    private SelectWatcher watcher = SelectWatcher.newInstance();
    /**
     * Ids collected with a leading comma, e.g. ",12,34"; substring(1) strips that comma before the
     * ids are used.
     */
    private String memberIds;
    private String processId;
    private boolean mShowAllMembers;
    /**
     * Session id for the current selection, taken from the clock; the watcher's filter accepts a
     * callback only when its sessionId equals this value.
     */
    private String wId;
    /**
     * Taken from the most recent selected SelectBean with a nonzero space id, and passed to
     * GroupCreateActivity as qz_id when nonzero.
     */
    private int crossSpaceId; //跨组织id;
    /**
     * Space id from the intent, 0 when absent; on the space page (type 16) a space click replaces
     * it before opening that space.
     */
    private int mSpaceId;
    /**
     * Kept so onDestroy can call clear on it.
     */
    private GroupCreateSelectPresenter mGroupCreateSelectPresenter;
    /**
     * Kept so a ContactRefreshEvent can run init again with the same bundle.
     */
    private Bundle savedInstanceState;

    /**
     * Reads the intent, builds the shared selection data, sets up the navigation bar and replaces
     * the container with the fragment for type. It also runs again from
     * onEventMainThread(ContactRefreshEvent), which is why the EventBus registration below is
     * guarded.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.contacts_group);
        this.savedInstanceState = savedInstanceState;
        // EventBus rejects a second registration of the same subscriber, and init can run more
        // than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // A missing extra keeps the default of select mode.
        mModel = getIntent().getIntExtra(EXTRA_MODEL, MODEL_SELECT);
        mDeptName = getIntent().getStringExtra(EXTRA_DEPT_NAME);
        // Defaults to true and is copied into the chosen fragment's arguments at the end of init.
        boolean selectedDel = getIntent().getBooleanExtra("extra_selected_del", true);
        String searchStr = getIntent().getStringExtra("extra_search_str");
        mSearchState = getIntent().getBooleanExtra("extra_search_state", false);
        mGroupType = getIntent().getIntExtra("extra_search_group_type", -1);
        mSpaceId = getIntent().getIntExtra("extra_space_id", 0);

        setProgressCancelable(true);

        String fromWhere = getIntent().getStringExtra(FROM_WHERE);
        // With no name given, the generic department string is used as the type 4 title and as the
        // group name handed to the member page.
        if (TextUtils.isEmpty(mDeptName)) {
            mDeptName = getString(R.string.contacts_dept);
        }
        String navLeftType = getIntent().getStringExtra(EXTRA_NAV_LEFT_TYPE);
        mShowAllMembers = getIntent().getBooleanExtra("extra_show_all_member", false);
        // Department to show, 0 when absent; final because the department callback below captures
        // it.
        final int parentId = getIntent().getIntExtra(EXTRA_ID, 0);
        mUIType = getIntent().getIntExtra("extra_ui_type", 0);

        // Must run before the switch, because the fragments created there receive
        // contactsSelectDatas.
        initContactsSelectDatas(mModel, searchStr, fromWhere, mShowAllMembers);

        navBar = (NavBar) findViewById(R.id.nav_bar);

        if (NAV_LEFT_TYPE_BOTH.equals(navLeftType)) {
            navBar.setLeftMode(NavBar.LeftMode.BOTH);
        }

        // The transaction is opened now but committed only after the switch has chosen the
        // fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            // Type 1: a browse page gets a right button that opens the team search; a mUIType of 1
            // shows the team list, any other value shows the tab page with an add icon.
            case 1:
                if (mModel == MODEL_BROWSE) {
                    navBar.setRightMode(NavBar.RightMode.BUTTON);
                }
                if (mUIType == 1) {
                    navBar.setTitle(R.string.search_team);
                    ContactsGQunzuFragment teamFragment = ContactsGQunzuFragment.newInstance();
                    teamFragment.setSelectDatas(contactsSelectDatas);
                    teamFragment.setUIType(mUIType);
                    fragment = teamFragment;
                } else {
                    navBar.setTitle(R.string.contacts_discussion);
                    navBar.setRightDrawable2(R.drawable.icon_add);

                    TeamTabFragment teamTabFragment = new TeamTabFragment();
                    teamTabFragment.setSelectDatas(contactsSelectDatas);
                    fragment = teamTabFragment;
                }
                break;
            // Type 2: chat-group list with the title indicator hidden.
            case 2:
                ContactsChatGroupFragment groupFragment = new ContactsChatGroupFragment();
                groupFragment.setSelectDatas(contactsSelectDatas);
                fragment = groupFragment;
                navBar.hideTitleIndicator();
                navBar.setTitle(R.string.contacts_discussion);
                break;
            // Type 3: follow list; its add button opens the follow popup built in
            // showFollowActionBar.
            case 3:
                navBar.setTitle(R.string.address_title_my_follow);
                navBar.setRightMode(NavBar.RightMode.BUTTON);
                navBar.setRightDrawable(R.drawable.contacts_ic_add);

                ContactsGFollowFragment followFragment = new ContactsGFollowFragment();
                followFragment.setSelectDatas(contactsSelectDatas);
                fragment = followFragment;
                break;
            // Type 4: department page whose right text is either Invite or Close.
            case 4:
                navBar.setTitle(mDeptName);
                navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
                navBar.setRightMode(NavBar.RightMode.TEXT);

                // Invite permission is checked only when exactly one space is cached and this is a
                // root page (parentId <= 0); with two cached spaces, or a parentId of 25, the
                // button simply reads Close.
                if (QzCacheManager.getInstance().getQzCount() == 1 && parentId <= 0) {
                    checkInvitePermission();
                } else {
                    navBar.setRightText(getString(R.string.close));
                }

                // Handles clicks from the department fragment; two of its callbacks do nothing on
                // this page.
                ContactsGDeptFragment.DeptEventCallback deptCallback = new ContactsGDeptFragment.DeptEventCallback() {

                    @Override
                    public void onExpandAllClicked(int itemId) {
                        // opens the members of the department shown by this page
                        Intent intent = new Intent();
                        intent.setClass(ContactsGroupActivity.this, ContactsGroupMemberActivity.class);
                        intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
                        intent.putExtra("group_name", mDeptName);
                        intent.putExtra(EXTRA_ID, parentId);
                        // no_dept is 1 only for the root department id 0, and 0 for any other id.
                        intent.putExtra("no_dept", parentId == 0 ? 1 : 0);
                        intent.putExtra(EXTRA_TYPE, 4);
                        intent.putExtra("extra_space_id", mSpaceId);
                        startActivity(intent);
                    }

                    @Override
                    public void onBreadcrumbClicked(DeptList3RespBean.DataBean.BreadcrumbBean breadcrumbBean) {
                        // A null breadcrumb is ignored; its id is parsed with 0 as the fallback
                        // and reopened through start, with all-members display off.
                        if (breadcrumbBean != null) {
                            start(ContactsGroupActivity.this, breadcrumbBean.getName(), StringUtil.parseInt(breadcrumbBean.getId(), 0), mSpaceId, false);
                        }
                    }

                    @Override
                    public void onMyTeamClicked() {

                    }

                    @Override
                    public void onGlobalSearchClicked() {

                    }
                };
                // Set on the shared data before the fragment is created so the fragment reads this
                // parent id and callback.
                contactsSelectDatas.setParentId(parentId);
                contactsSelectDatas.setDeptCallback(deptCallback);
                ContactsGDeptFragment contactsGDeptFragment = ContactsGDeptFragment.newInstance();
                contactsGDeptFragment.setSelectDatas(contactsSelectDatas);
                contactsGDeptFragment.setSpaceId(mSpaceId);
                fragment = contactsGDeptFragment;
                break;
            // Type 8: phone contacts list.
            case 8:
                navBar.setTitle(R.string.contacts_phone_contact);

                ContactsGMobileFragment mobileFragment = new ContactsGMobileFragment();
                mobileFragment.setSelectDatas(contactsSelectDatas);
                fragment = mobileFragment;
                break;
            // Type 11: label list, built without the shared selection data.
            case 11:
                navBar.setTitle(R.string.contacts_label);

                fragment = new ContactsGLabelFragment();
                break;
            // Type 12: search results for one group kind chosen by mGroupType (1 team, 2
            // department, 3 discussion, 4 label, 5 subscriptions).
            case 12:
                switch (mGroupType) {
                    case 1:
                        navBar.setTitle(R.string.contacts_qunzu);

                        ContactsGQunzuFragment teamFragment = ContactsGQunzuFragment.newInstance();
                        teamFragment.setSelectDatas(contactsSelectDatas);
                        teamFragment.setUIType(1);
                        fragment = teamFragment;
                        break;
                    case 2:
                        navBar.setTitle(R.string.contacts_dept);

                        // The department search uses the intent's parentId, like the type 4 page.
                        contactsSelectDatas.setParentId(parentId);
                        ContactsGDeptFragment deptFragment = ContactsGDeptFragment.newInstance();
                        deptFragment.setSelectDatas(contactsSelectDatas);
                        deptFragment.setSpaceId(mSpaceId);
                        deptFragment.setUIType(1);
                        fragment = deptFragment;
                        break;
                    case 3:
                        ContactsGDiscussionFragment discussionFragment = ContactsGDiscussionFragment.newInstance();
                        discussionFragment.setSelectDatas(contactsSelectDatas);
                        fragment = discussionFragment;
                        navBar.hideTitleIndicator();
                        navBar.setTitle(R.string.address_title_my_normal_group);
                        break;
                    case 4:
                        navBar.setTitle(R.string.contacts_label);

                        ContactsGLabelFragment labelFragment = ContactsGLabelFragment.newInstance();
                        labelFragment.setSelectDatas(contactsSelectDatas);
                        fragment = labelFragment;
                        break;
                    case 5:
                        navBar.setTitle(R.string.contacts_subscribe_account);
                        SubscribeFragment subscribeFragment = new SubscribeFragment();
                        // Subscription type 2 limited to the current space id.
                        subscribeFragment.setSubscribeType(2);
                        subscribeFragment.setQzId(mSpaceId);
                        subscribeFragment.setSelectDatas(contactsSelectDatas);
                        fragment = subscribeFragment;
                        break;
                }
                break;
            // Type 13: room list whose OK button returns the fragment's data; the intent's "model"
            // extra is passed through as the fragment's argument.
            case 13:

                navBar.setRightMode(NavBar.RightMode.TEXT);
                navBar.setRightText(getString(R.string.ok));
                fragment = new ContactRoomFragment();
                Bundle data = new Bundle();
                data.putSerializable("model", getIntent().getSerializableExtra("model"));
                fragment.setArguments(data);
                break;
            // Type 14: subscription tabs with a search button and an add button.
            case 14:
                navBar.setTitle(R.string.contacts_subscribe_account);
                navBar.setRightDrawable(R.drawable.icon_search);
                navBar.setRightMode(NavBar.RightMode.BUTTON);
                navBar.setRightDrawable2(R.drawable.icon_add);
                fragment = new SubscribeTabFragment();
                ((SubscribeTabFragment) fragment).setSubscribeType(0);
                break;
            // Type 16: organisation space page, built in initSpaceFragment, which also sets
            // fragment.
            case 16:
                initSpaceFragment();
                break;
            // Type 17: same bar as the type 1 tab page, but hosting MyGroupTabFragment; its add
            // icon opens the team popup.
            case 17:
                if (mModel == MODEL_BROWSE) {
                    navBar.setRightMode(NavBar.RightMode.BUTTON);
                }
                navBar.setTitle(R.string.contacts_discussion);
                navBar.setRightDrawable2(R.drawable.icon_add);

                MyGroupTabFragment myGroupTabFragment = new MyGroupTabFragment();
                myGroupTabFragment.setSelectDatas(contactsSelectDatas);
                fragment = myGroupTabFragment;
                break;
            default:
                break;
        }
        // One listener serves every navigation-bar control and tells them apart by view id.
        navBar.setOnClickListener(mAntiFastClickListener);
        // Existing arguments, such as type 13's "model", are kept and extra_selected_del is added
        // to them.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("extra_selected_del", selectedDel);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * 初始化组织主页面
     */
    private void initSpaceFragment() {
        // Builds the space page: a space click records the space id and opens it through
        // goRootOrg, and a department click opens it through openDept.
        ContactsSpaceFragment spaceFragment = new ContactsSpaceFragment();
        spaceFragment.setSelectDatas(contactsSelectDatas);
        spaceFragment.setEventCallback(new ContactsSpaceFragment.EventCallback() {
            @Override
            public void onSpaceClick(OrgSpaceRespBean.ChildQzBean childQzBean) {
                if (childQzBean != null) {
                    // Updated before navigating, so the chosen space id is the one used from now
                    // on on this page.
                    mSpaceId = childQzBean.getQzId();
                    goRootOrg(childQzBean.isHaveSub(), childQzBean.getQzId(), childQzBean.getName());

                }
            }

            @Override
            public void onDeptClick(OrgSpaceRespBean.MyDeptBean myDeptBean) {
                openDept(myDeptBean);
            }
        });
        fragment = spaceFragment;
        navBar.setTitle(R.string.contacts_dept);
    }

    /**
     * Shows the chat-group progress dialog when the event asks for it and dismisses it otherwise;
     * startSelectUser's callback posts the dismiss event.
     */
    public void onEventMainThread(DialogEvent dialogEvent) {
        if (dialogEvent.getProDialogShow() == false) {
            dismissProgressDialog();
            isShowDialog = false;
        } else {
            showProgressDialog(R.string.im_create_chatgroup_text);
            isShowDialog = true;
        }
    }

    /**
     * A space that has sub-spaces reopens this activity as a browse department page for it; no
     * EXTRA_ID is sent, so the new page's parentId is 0. A space without sub-spaces goes straight
     * to its member list with id 0.
     */
    private void goRootOrg(boolean isParent, int qzId, String qzName) {
        Intent intent = new Intent();
        if (isParent) {
            intent.putExtra(EXTRA_TYPE, 4);
            intent.putExtra(EXTRA_MODEL, 0);
            intent.putExtra(EXTRA_DEPT_NAME, qzName);
            intent.putExtra("extra_selected_del", false);
            intent.putExtra("extra_space_id", qzId);
            intent.setClass(ContactsGroupActivity.this, ContactsGroupActivity.class);
        } else {
            intent.setClass(ContactsGroupActivity.this, ContactsGroupMemberActivity.class);
            intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
            intent.putExtra("group_name", qzName);
            intent.putExtra(EXTRA_ID, 0);
            intent.putExtra("extra_space_id", qzId);
            intent.putExtra(EXTRA_TYPE, 4);
        }
        startActivity(intent);
    }

    /**
     * 打开组织
     */
    private void openDept(OrgSpaceRespBean.MyDeptBean myDeptBean) {
        // A department with sub-departments opens a nested type 4 page of this activity; one
        // without opens its member list. Both carry the current search state and the department's
        // own space id.
        Intent intent = new Intent();
        intent.putExtra("extra_search_state", mSearchState);
        if (myDeptBean.isHaveSub()) {
            intent.setClass(ContactsGroupActivity.this, ContactsGroupActivity.class);
            intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
            intent.putExtra(EXTRA_TYPE, 4);
            intent.putExtra(EXTRA_DEPT_NAME, myDeptBean.getDeptName());
            intent.putExtra(EXTRA_MODEL, 0);
            intent.putExtra(EXTRA_ID, myDeptBean.getDeptId());
            intent.putExtra("extra_space_id", myDeptBean.getQzId());
        } else {
            intent.setClass(ContactsGroupActivity.this, ContactsGroupMemberActivity.class);
            intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
            intent.putExtra("group_name", myDeptBean.getDeptName());
            intent.putExtra(EXTRA_ID, myDeptBean.getDeptId());
            intent.putExtra(EXTRA_TYPE, 4);
            intent.putExtra("extra_space_id", myDeptBean.getQzId());
        }
        startActivity(intent);
    }

    /**
     * 初始化 contactsSelectDatas
     */
    private void initContactsSelectDatas(int model,
                                         String searchStr, String fromWhere, boolean isShowAllMembers) {
        // A fresh instance each call, so rerunning init drops any state fragments had set on the
        // previous one.
        contactsSelectDatas = new ContactsSelectDatas();
        contactsSelectDatas.setModel(model);
        contactsSelectDatas.setSearchStr(searchStr);
        contactsSelectDatas.setShowAllMembers(isShowAllMembers);
        contactsSelectDatas.setFromWhere(fromWhere);
    }

    /**
     * Puts the team title on the bar with a text right button; isOK true shows the OK string and
     * false blanks it. The given context supplies the string.
     */
    public void setTeamNavBar(Context context, boolean isOK) {
        navBar.setTitle(R.string.contacts_qunzu);
        navBar.setRightMode(NavBar.RightMode.TEXT);
        if (isOK) {
            navBar.setRightText(context.getString(R.string.ok));
        } else {
            navBar.setRightText("");
        }
    }

    /**
     * Rotates the anchor icon, then shows a two-item popup: create follow group (result code 5,
     * which reloads the follow list) or add a follow (result code 4, which calls followUser). Both
     * choosing an item and dismissing rotate the icon back.
     */
    public void showFollowActionBar(final View anchor) {
        rotateToRight(anchor);
        QuickAction quickAction = new QuickAction(this, 1);
        ActionItem item0 = new ActionItem(0, getString(R.string.contacts_create_group),
                getResources().getDrawable(R.drawable.contacts_ic_create_follow_group), true);
        ActionItem item1 = new ActionItem(1, getString(R.string.contacts_add_follow),
                getResources().getDrawable(R.drawable.contacts_ic_add_follow));

        quickAction.addActionItem(item0);
        quickAction.addActionItem(item1);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int actionId, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ContactsGroupActivity.this.context, FollowManagerActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLLOW_GROUP);
                        break;
                    case 1:
                        intent = new Intent(ContactsGroupActivity.this.context, ContactsSelectActivity.class);
                        intent.putExtra("nav_title", getString(R.string.select_contact));
                        intent.putExtra("extra_show_list", 1114113);
                        intent.putExtra(EXTRA_MODEL, 65536);
                        startActivityForResult(intent, REQUEST_CODE_SELECT_FOLLOW);
                        break;
                }
                rotateToLeft(anchor);
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateToLeft(anchor);
            }
        });

        quickAction.setAlign(1);
        // Offset is the negated margin_3 dimension truncated to whole pixels.
        quickAction.setOffset(-(int) (getResources().getDimension(R.dimen.margin_3)));
        quickAction.show(anchor);
        quickAction.setAnimStyle(5);
    }

    /**
     * Two-item popup for teams: start a new chat group through GroupCreateSelectPresenter, or open
     * GroupActivity listing all groups, whose return (result code 7) reloads the team list.
     */
    public void showTeamActionBar(final View anchor) {
        rotateToRight(anchor);
        QuickAction quickAction = new QuickAction(this, 1);
        ActionItem item0 = new ActionItem(0, getString(R.string.create_chatgroup_title),
                getResources().getDrawable(R.drawable.icon_chat), true);
        ActionItem item1 = new ActionItem(1, getString(R.string.contacts_join_team),
                getResources().getDrawable(R.drawable.ic_join_group));

        quickAction.addActionItem(item0);
        quickAction.addActionItem(item1);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int actionId, int position) {
                switch (position) {
                    case 0:
                        // Stored in a field so onDestroy can clear it; its onNoMember shows a
                        // toast asking the user to pick members.
                        mGroupCreateSelectPresenter = new GroupCreateSelectPresenter(new GroupCreateSelectPresenter.IView() {

                            @Override
                            public Activity getActivity() {
                                return ContactsGroupActivity.this;
                            }

                            @Override
                            public void onNoMember() {
                                //提示选择用户
                                ToastUtil.showShortToast(ESNBaseApplication.getContext(), R.string.im_select_member);
                            }
                        });
                        mGroupCreateSelectPresenter.startSelectUser();
                        break;
                    case 1:
                        Intent intent = new Intent(ContactsGroupActivity.this.context,GroupActivity.class);
                        intent.putExtra("extra_all_group", true);//全部团队
                        intent.putExtra("extra_nav_title", getString(R.string.group_join));
                        startActivityForResult(intent, REQUEST_CODE_ALL_GROUP);
                        break;
                }
                rotateToLeft(anchor);
            }
        });
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateToLeft(anchor);
            }
        });

        quickAction.setAlign(1);
        quickAction.setOffset(-(int) (getResources().getDimension(R.dimen.margin_3)));
        quickAction.show(anchor);
        quickAction.setAnimStyle(5);
    }

    /**
     * Starts a contact selection session and handles its results on a pool thread. Selected ids
     * are collected into memberIds, and when a callback reports isFinish as false the dialog is
     * dismissed and GroupCreateActivity is opened on the UI thread.
     */
    private void startSelectUser(final String selectTag) {
        // Clears ids left over from an earlier session.
        memberIds = "";
        // Drops the watcher's earlier registration before it is reconfigured and registered again
        // below.
        ContactSelectManager.getInstance().unregist(watcher);
        this.processId = selectTag;
        // The filter reads this field, so callbacks carrying an older session id no longer pass.
        this.wId = String.valueOf(System.currentTimeMillis());
        watcher.setId(wId);
        watcher.setFilter(new ISelectFilter() {
            @Override
            public boolean filt(String selectTag, String sessionId) {
                return wId.equals(sessionId);
            }
        });
        watcher.setProcesser(new ISelectProcesser() {
            @Override
            public void process(final ISelectUser user, final boolean isFinish, final String tag) {
                // Processing runs off the UI thread; memberIds is changed here and read again
                // inside runOnUiThread.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Results for a different selection tag are ignored.
                        if (selectTag.equals(tag)) {
                            processUserUserids(user);
                            if (!isFinish) {
                                DialogEvent dialogEvent = new DialogEvent();
                                dialogEvent.setProDialogShow(false);
                                EventBus.getDefault().post(dialogEvent);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Opens group creation only when the ids are not just the
                                        // current user: ",42" with user 42 shows a toast, while
                                        // ",42,7" continues.
                                        if (!StringUtil.isEmptyOrNull(memberIds) && !memberIds.substring(1).equals("" + UserInfoManager.getInstance().getMuserId())) {
                                            Intent intent = new Intent(ContactsGroupActivity.this, GroupCreateActivity.class);
                                            if (crossSpaceId != 0) {
                                                intent.putExtra("qz_id", crossSpaceId);
                                            }
                                            if (StringUtil.isNotEmptyOrNull(memberIds)) {
                                                // Ids are passed without the leading comma, and the
                                                // field is reset so the next session starts empty.
                                                intent.putExtra("userIds", memberIds.substring(1));
                                                memberIds = "";
                                            }
                                            startActivity(intent);
                                        } else {
                                            ToastUtil.showLowToast(context, getString(R.string.im_select_member));
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        // Registered before startSelect so results from this session reach the watcher.
        ContactSelectManager.getInstance().regist(watcher);

        ContactSelectInput input = ContactSelectInput.newInput();
        input.model = 1;
        ContactSelectManager.getInstance().startSelect(wId, selectTag, input);
        isShowDialog = true;
    }


    /**
     * Flattens one selection into memberIds: a group recurses into its users and anything else
     * appends ",id". A group holding users 3 and 5 adds ",3,5", and a group with a null user list
     * adds nothing. Any nonzero SelectBean space id along the way overwrites crossSpaceId.
     */
    private void processUserUserids(ISelectUser user) {
        if (user instanceof SelectBean) {
            SelectBean selectBean = (SelectBean) user;
            if (selectBean.getSpaceId() != 0) {
                crossSpaceId = selectBean.getSpaceId();
            }
        }
        if (ISelectUser.MType.GROUP.equals(user.getType())) {
            ISelectGroup userGroup = (ISelectGroup) user;
            List<ISelectUser> userList = userGroup.getUsers();
            if (userList != null) {
                for (ISelectUser iSelectUser : userList) {
                    processUserUserids(iSelectUser);
                }
            }
        } else {
            memberIds = memberIds + "," + user.getId();
        }
    }

    private void rotateToLeft(View view) {
        startAnim(R.anim.anim_rotate_left, view);
    }

    private void rotateToRight(View view) {
        startAnim(R.anim.anim_rotate_right, view);
    }

    /**
     * Fill before and after keep the icon in its rotated pose once the animation ends, until the
     * opposite rotation runs.
     */
    private void startAnim(int anim, View view) {
        Animation animation = AnimationUtils.loadAnimation(this, anim);
        animation.setFillEnabled(true);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        // Clicks from the navigation bar arrive here through AntiFastClickListener.
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    close();
                    break;
                case R.id.nav_left_tv:
                    backToContacts();
                    break;
                // The right text depends on type: on 4 it invites or goes back, on 3 it picks a
                // contact to follow (result code 4), and on 13 it returns the rooms chosen in
                // ContactRoomFragment.
                case R.id.nav_right_tv:
                    if (type == 4) {
                        if (mShowInvite) {
                            InviteActivity.startActivity(context, true, mSpaceId);
                        } else {
                            backToContacts();
                        }
                    } else if (type == 3) {
                        Intent followAddIntent = new Intent(ContactsGroupActivity.this.context, ContactsSelectActivity.class);
                        followAddIntent.putExtra("nav_title", getString(R.string.select_contact));
                        followAddIntent.putExtra("extra_show_list", 1114113);
                        startActivityForResult(followAddIntent, REQUEST_CODE_SELECT_FOLLOW);
                    } else if (type == 13) {
                        // The fragment is looked up in the container rather than read from the
                        // field.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (fragment instanceof ContactRoomFragment) {
                            ContactRoomFragment contactRoomFragment = (ContactRoomFragment) fragment;
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_RESULT, (Serializable) contactRoomFragment.getQZDatas());
                            setResult(RESULT_OK, intent);
                            ContactsGroupActivity.this.finish();
                        }
                    }
                    break;
                // Right button: type 1 opens another instance in team-search UI in browse mode, 3
                // shows the follow popup, 14 opens subscription search, and any other type picks
                // members for a group chat (result code 3).
                case R.id.nav_right_bt:
                    switch (type) {
                        case 1:
                            Intent intent = new Intent(ContactsGroupActivity.this.context, ContactsGroupActivity.class);
                            intent.putExtra(ContactsGroupActivity.EXTRA_TYPE, 1);
                            intent.putExtra("extra_ui_type", 1);
                            intent.putExtra(ContactsGroupActivity.EXTRA_MODEL, 0);
                            startActivity(intent);
                            break;
                        case 3:
                            showFollowActionBar(navBar.getRightBt());
                            break;
                        case 14:
                            SubscribeSearchActivity.startSearchActivity(ContactsGroupActivity.this, REQUEST_CODE_SUBSCRIBE);
                            break;
                        default:
                            Intent subIntent = new Intent(ContactsGroupActivity.this.context, ContactsSelectActivity.class);
                            subIntent.putExtra("nav_title", "发起群聊");
                            subIntent.putExtra(EXTRA_MODEL, MODEL_SELECT);
                            startActivityForResult(subIntent, REQUEST_CODE_NEW_CHAT);
                            break;
                    }
                    break;
                // Second right button: types 1 and 17 show the team popup, 14 opens the
                // subscription operate page, and other types do nothing.
                case R.id.nav_right_bt2:
                    switch (type) {
                        case 1:
                        case 17:
                            showTeamActionBar(navBar.getRightBt2());
                            break;
                        case 14:
                            SubscribeSearchActivity.startOperateActivity(ContactsGroupActivity.this, REQUEST_CODE_SUBSCRIBE);
                            break;
                    }
                    break;

            }
        }
    };

    private void close() {
        // Hides the soft keyboard before the window goes away.
        Util.hideInputMethod(ContactsGroupActivity.this);
        finish();
    }

    private void backToContacts() {
        Util.hideInputMethod(ContactsGroupActivity.this);
        Intent intent = new Intent(ContactsGroupActivity.this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
        // task and brings it to the front; this activity is not finished directly here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result whose data carries "seleting" as true shows the processing dialog before
        // the result is dispatched below.
        if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("seleting", false)) {
            showProgressDialog(R.string.precessing);
            isShowDialog = true;
        }
        switch (requestCode) {
            case REQUEST_CODE_NEW_CHAT:
                if (data != null) {
                    // Shadows the memberIds field; the picked ids go to the discussion-group API,
                    // and its reply opens the chat in onPostExecute.
                    String memberIds = data.getStringExtra("data");

                    List<NameValuePair> listCookie = new ArrayList<>();
                    listCookie.add(new BasicNameValuePair("memberIds", memberIds));
                    MAsyncTask.actionApi(null, ESNConstants.InvokeRequestCategory.IM, ESNConstants.RequestInterface.ACTION_SET_DISCUSSION_GROUP, true, false, this, listCookie);
                }
                break;
            case REQUEST_CODE_SELECT_FOLLOW:
                if (data != null) {
                    // A missing result_id sends -1 as the fmid.
                    int id = data.getIntExtra("result_id", -1);
                    followUser(id);
                }
                break;
            case REQUEST_CODE_CREATE_FOLLOW_GROUP:
                // Reloads the follow list only when the follow fragment is hosted.
                if (fragment instanceof ContactsGFollowFragment) {
                    ((ContactsGFollowFragment) fragment).requestFollows();
                }
                break;
            case REQUEST_CODE_CREATE_GROUP:
            case REQUEST_CODE_ALL_GROUP:
                // Reloads the team list with requestQunzus(0, "", false) when the team fragment is
                // hosted.
                if (fragment instanceof ContactsGQunzuFragment) {
                    ((ContactsGQunzuFragment) fragment).requestQunzus(0, "", false);
                }
                break;

            case REQUEST_CODE_SUBSCRIBE:
            case REQUEST_CODE_SUB_CHAT:
            case REQUEST_CODE_PUB_INFO:
                // These codes are handled by the hosted fragment, which receives the raw result.
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void requestUserInfo() {
        // Fetches the current user's profile in the current space by id; onPostExecute stores the
        // reply through UserInfoManager.setUserInfo.
        Map<String, String> map = new HashMap<String, String>();
        map.put("qzid", String.valueOf(UserInfoManager.getInstance().getQzId()));
        map.put("id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        map.put("idtype", "id");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_GET_USER_INFO_IN_QZ, map, this);
    }

    private void followUser(int id) {
        // Sends a follow request for the given member with status "1"; the reply is handled under
        // INVOKE_USER_FOLLOW_NEW.
        Map<String, String> map = new HashMap<String, String>();
        map.put("fmid", String.valueOf(id));
        map.put("status", "1");
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_FOLLOW_NEW, map, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // The item comes from the adapter; baseData stays null for items that are not SubjectData.
        Object object = parent.getAdapter().getItem(position);
        SubjectData baseData = null;
        if (object instanceof SubjectData) {
            baseData = (SubjectData) object;
        }

        // A type 12 search page is mapped to the matching list type so the switches below handle
        // it; the new value stays for later clicks. Group type 5 leaves type at 12.
        if (type == 12) {
            switch (mGroupType) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 4;
                    break;
                case 3:
                    type = 2;
                    break;
                case 4:
                    type = 11;
                    break;
                case 5:
                    break;
            }
        }

        switch (mModel) {
            case MODEL_BROWSE:
                switch (type) {
                    case 1://qunzu
                        goQunzuChat(object, baseData.getId());
                        break;
                    // A FollowData opens its settings page with its toString; a UserData goes
                    // through UserInfoActivity.startIfAllowed, and intent is set to null so it is
                    // not started a second time below.
                    case 3://follow
                        intent = new Intent();
                        if (baseData instanceof FollowData) {
                            FollowData model = (FollowData) baseData;
                            intent.setClass(ContactsGroupActivity.this, ContactsGFollowSettingActivity.class);
                            intent.putExtra("follow_info", model.toString());
                        } else if (baseData instanceof UserData) {
                            intent.setClass(ContactsGroupActivity.this, UserInfoActivity.class);
                            intent.putExtra("member_id", baseData.getId());
                            UserInfoActivity.startIfAllowed(ContactsGroupActivity.this, intent);
                            intent = null;
                        }
                        break;
                    case 2://discussion
                        goIMDiscussionChat(object);
                        break;
                    // A user, or a DeptData of type 1, opens the profile; a DeptData of type 0
                    // opens a nested department page when it has sub-departments, and its member
                    // list otherwise. Any other item opens nothing.
                    case 4://contacts
                        intent = new Intent();
                        intent.putExtra("extra_search_state", mSearchState);
                        intent.putExtra("extra_space_id", mSpaceId);
                        if (baseData instanceof UserData) {
                            intent.setClass(this, UserInfoActivity.class);
                            intent.putExtra("member_id", baseData.getId());
                            UserInfoActivity.startIfAllowed(this, intent);
                            intent = null;
                        } else if (baseData instanceof DeptData) {
                            DeptData model = (DeptData) object;
                            if (model.getType() == 1) {
                                DeptData userModel = (DeptData) object;
                                intent.setClass(this, UserInfoActivity.class);
                                intent.putExtra("member_id", userModel.getId());
                                UserInfoActivity.startIfAllowed(this, intent);
                                intent = null;
                            } else if (model.getType() == 0) {
                                if (model.hasSub()) {
                                    intent.setClass(this, ContactsGroupActivity.class);
                                    intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
                                    intent.putExtra(EXTRA_TYPE, 4);
                                    intent.putExtra(EXTRA_DEPT_NAME, model.getDeptShortName());
                                    intent.putExtra(EXTRA_MODEL, 0);
                                    intent.putExtra(EXTRA_ID, model.getId());
                                } else {
                                    intent.setClass(this, ContactsGroupMemberActivity.class);
                                    intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
                                    intent.putExtra("group_name", model.getSubName());
                                    intent.putExtra(EXTRA_ID, model.getId());
                                    intent.putExtra(EXTRA_TYPE, 4);
                                }
                            }
                        } else {
                            intent = null;
                        }
                        break;
                    // Always opens a type 11 member list; for a LabelData the name and tag id,
                    // parsed with 0 as fallback, are added.
                    case 11:
                        LabelData labelData = null;
                        if (object instanceof LabelData) {
                            labelData = (LabelData) object;
                        }
                        intent = new Intent(this, ContactsGroupMemberActivity.class);
                        intent.putExtra("extra_search_state", mSearchState);
                        if (labelData != null) {
                            intent.putExtra("group_name", labelData.getName());
                            intent.putExtra(EXTRA_ID, StringUtil.parseInt(labelData.getTag_id(), 0));
                        }
                        intent.putExtra(EXTRA_TYPE, 11);
                        break;
                    // The type 17 list mixes teams and discussions, so the item's class picks the
                    // chat kind.
                    case 17:
                        if (object instanceof QunzuData) {
                            goQunzuChat(object, baseData.getId());
                        } else if (object instanceof YYChatGroup) {
                            goIMDiscussionChat(object);
                        }
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            case MODEL_SELECT:

                // Types 3 and 11 do nothing in select mode; every other type returns
                // object.toString() under EXTRA_RESULT and closes.
                switch (type) {
                    case 3:
                    case 11:
                        break;
                    default:
                        Intent result1 = new Intent();
                        result1.putExtra(EXTRA_RESULT, object.toString());
                        setResult(Activity.RESULT_OK, result1);
                        finish();
                        break;
                }


                break;
        }
    }

    private void goQunzuChat(Object object, int id) {
        // The space id comes from a QunzuData item and is 0 for any other item.
        ContactsClickListenerUtil.goQunzuChatWithQz(this, id, object instanceof QunzuData ? ((QunzuData) object).getQzID() : 0);
    }

    private void goIMDiscussionChat(Object object) {

        // Items that are not YYChatGroup are ignored.
        if (object instanceof YYChatGroup) {
            ContactsClickListenerUtil.goIMDiscussionChat(this, ((YYChatGroup) object).getId());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The follow list reloads every time a type 3 page resumes, including returns from the
        // pages it opened.
        if (type == 3) {
            ((ContactsGFollowFragment) fragment).requestFollows();
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface type, String data) {
        // Handles three replies and always hands every reply to the superclass afterwards.
        switch (type) {
            case ACTION_SET_DISCUSSION_GROUP:
                try {
                    // The reply's "data" object becomes a DiscussionGData whose id and space id
                    // open the new chat; a parse error is printed and nothing opens.
                    JSONObject jsonObject = new JSONObject(data).optJSONObject("data");
                    DiscussionGData model = new DiscussionGData(jsonObject);
                    ContactsClickListenerUtil.goQunzuChatWithQz(this, model.getId(),model.getmQzId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case INVOKE_USER_GET_USER_INFO_IN_QZ:
                try {
                    UserData user = UserData.newInstance(data);
                    UserInfoManager.getInstance().setUserInfo(user);
                } catch (JSONException e) {
                    MLog.e(TAG, e.toString());
                }
                break;
            case INVOKE_USER_FOLLOW_NEW:
                Jmodel jm = GsonUtils.getJmodel(data, null);
                String errorCode = jm.getError_code();
                // An error_code of "0" shows a toast, reloads a hosted follow list and refetches
                // the user's profile; any other code is shown according to its tip level.
                if ("0".equals(errorCode)) {
                    ToastUtil.showToast(this, R.string.subscribe_success);
                    if (fragment instanceof ContactsGFollowFragment) {
                        ((ContactsGFollowFragment) fragment).requestFollows();
                    }
                    requestUserInfo();
                } else {
                    HttpResultUtil.showErrorByTipLevel(this, jm);
                }
                break;
            default:
                break;
        }
        super.onPostExecute(taskMessage, type, data);
    }

    public static void start(Context context, String deptName, int deptId, int spaceId, boolean isShowAllMembers) {
        // A deptId of -10000 opens the space page (type 16) when more than one space is cached,
        // and opens nothing when there is only one. Any other id opens a type 4 page, e.g.
        // ("Sales", 25, 3, false) opens department 25 in space 3.
        int qzCount = QzCacheManager.getInstance().getQzCount();
        if (deptId != -10000 || qzCount > 1) {
            Intent intent = new Intent(context, ContactsGroupActivity.class);
            intent.putExtra(EXTRA_NAV_LEFT_TYPE, NAV_LEFT_TYPE_BOTH);
            if (deptId == -10000) {
                intent.putExtra(EXTRA_TYPE, 16);
            } else {
                intent.putExtra(EXTRA_TYPE, 4);
                intent.putExtra("extra_space_id", spaceId);
            }
            intent.putExtra(EXTRA_DEPT_NAME, deptName);
            intent.putExtra(EXTRA_MODEL, 0);
            intent.putExtra(EXTRA_ID, deptId);
            intent.putExtra("extra_show_all_member", isShowAllMembers);
            context.startActivity(intent);
        }
    }

    public void onEventMainThread(ContactRefreshEvent event) {
        // Rebuilds the whole page through init, which creates new shared data and replaces the
        // fragment.
        if (event.isRefresh) {
            init(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the selection watcher, the EventBus subscription and the presenter before the
        // superclass tears down.
        ContactSelectManager.getInstance().unregist(watcher);
        EventBus.getDefault().unregister(this);
        if (null != mGroupCreateSelectPresenter) {
            mGroupCreateSelectPresenter.clear();
        }
        super.onDestroy();
    }

    private void checkInvitePermission() {
        // Asks asynchronously whether the current space allows invites; the reply object is cast
        // to Integer, and null counts as no permission.
        UserInfoManager.getInstance().getHasInvitePermission(mSpaceId, new ResultCallback() {
            @Override
            public void onResult(int code, Object obj) {
                checkPermission(code, (Integer) obj);
            }

            public void checkPermission(int code, Integer permission) {
                // Invite shows when the status check passes, the permission equals 1 and the user
                // is not on an integrated third-party login.
                boolean hasPermission = ResultUtil.checkStatus(ContactsGroupActivity.this, code, true)
                        && permission != null && 1 == permission.intValue();
                showInvite(hasPermission & !UserInfoManager.getInstance().isOnIntegrated3rd());
            }
        });
    }

    private void showInvite(boolean show) {
        // The flag is read by the right text click on type 4 pages; the text becomes Invite or
        // Close to match.
        mShowInvite = show;
        navBar.setRightMode(NavBar.RightMode.TEXT);
        if (show) {
            navBar.setRightText(getString(R.string.invite));
        } else {
            navBar.setRightText(getString(R.string.close));
        }
    }
}
