/*
 * Runs a contact picker. It reads the launching Intent, plus a ContactSelectInput that
 * ContactSelectManager may hold under a selector id, into fields. It builds one shared
 * ContactsSelectDatas and loads a first fragment chosen by the model bits, the action and the
 * scope. Every fragment swapped in later gets that same ContactsSelectDatas, so selections from
 * any page gather in one place, and setSelectedNum keeps the count bar and OK button in step.
 * Clicks come back through onClick, onItemClick and onSelectGroup, which either push a deeper
 * fragment or change the selection. OK runs getBackList, doneAndBack and returnResult, and in the
 * newSelect flow the result is also dispatched through ContactSelectManager; an EventBus
 * subscription, registered in init and removed in onDestroy, lets a CloseContactsSelectEvent
 * finish the screen.
 */
package com.selrivo.youpu.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.ContactsSelectAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsSelectableAdapter;
import com.selrivo.youpu.contacts.adapter.DeptAdapter;
import com.selrivo.youpu.contacts.base.BaseContactsSelectFragment;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.follow.SpecialFollowFragment;
import com.selrivo.youpu.contacts.friend.MyFriendsFragment;
import com.selrivo.youpu.contacts.mygroup.MyGroupTabFragment;
import com.selrivo.youpu.contacts.select.ISelectInfo;
import com.selrivo.youpu.contacts.select.SelectInfo;
import com.selrivo.youpu.contacts.util.ContactsAdditionalUI;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.selrivo.youpu.contacts.vo.OrgSpaceRespBean;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.MGroupType;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.data.SubjectData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.CloseContactsSelectEvent;
import com.galnovex.chaoke.base.esn.events.DialogEvent;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.IntExecCallback;
import com.galnovex.chaoke.base.esn.manager.ContactSelectInput;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ContactSelectOutput;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.FragmentUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.InputMethodUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PopupWindowUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.QzListView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.LabelData;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.sns.im.entity.YYChatGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择联系人的中转Activity
 * <p>
 * 用来根据不同选择的选择，加载不同的Fragment，选择完毕后在返回选中的结果
 * </p>
 */
public class ContactsSelectActivity extends MFragmentActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, ISelectGroupListener, INavBar {
    /**
     * Log tag used by getBackList when it reports the selector id and the hasMore flag.
     */
    private static final String TAG = ContactsSelectActivity.class.getSimpleName();

    public static int TYPE = 0;

    /**
     * 单选
     */
    public static final int MODEL_SINGLE_SELECT = 0x10000;
    /**
     * 多选
     */
    public static final int MODEL_MULTI_SELECT = 0x01;
    /**
     * 手机通讯录
     */
    public static final int MODEL_PHONE_CONTACT = 0x10;

    /**
     * 是否显示可选人员列表
     */
    private boolean showSelectable;

    /*
     * 选择完成对应的 Intent Action
     */
    /**
     * 聊天
     */
    public static final String ACTION_TALK = "intent.action.talk";
    /**
     * 所有
     */
    public static final String ACTION_ALL = "intent.action.all";
    /**
     * 上边的人员选择框
     */
    private HorizontalListView hlvSelectContacts;

    /**
     * 上边的人员选择View
     */
    private LinearLayout newSelectContact;

    /**
     * 已选数量
     */
    private TextView newSelectNum;

    /**
     * 上边人员选择框 的Adapter
     */
    private ContactsSelectAdapter selectContactsAdapter;

    /**
     * 构建人员选择框 的头像控制
     */
    private AvatarManager mAvatarManager;

    /**
     * 通知 Fragment 对应的参数的 KEY 值
     */
    // 适配器对应的显示列表
    public static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";

    /**
     * 结果返回，选中项的id
     */
    public static final String EXTRA_RESULT_SELECT_ID = "result_id";
    /**
     * 结果返回，选中项的名称
     */
    public static final String EXTRA_RESULT_SELECT_NAME = "result_name";
    /**
     * 结果返回，选中项的数据字符串
     */
    public static final String EXTRA_RESULT_SELECT_DATA = "result_subjectData";
    /**
     * 结果返回，分组集合对应的分组的类型
     */
    public static final String EXTRA_RESULT_SELECT_TYPE = "result_type";
    /**
     * 结果返回，选中项的头像
     */
    public static final String EXTRA_RESULT_SELECT_AVATAR = "result_avatar";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 动都（聊天）
     */
    public static final String ACTION_DISCUSS = "intent.action.discuss";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 群组
     */
    public static final String ACTION_GROUP = "intent.action.group";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 全局搜索
     */
    public static final String ACTION_GLOBAL_SEARCH = "intent.action.global_search";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 查找联系人
     */
    public static final String ACTION_SEARCH_CONTACTS = "intent.action.search_contacts";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 查找部门
     */
    public static final String ACTION_SEARCH_DEPT = "intent.action.search_dept";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 查找群组
     */
    public static final String ACTION_SEARCH_GROUP = "intent.action.search_group";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 查找动都
     */
    public static final String ACTION_SEARCH_DISCUSS = "intent.action.search_disscuss";

    /**
     * 通知 Fragment 对应的参数的 Value 值: 查找标签
     */
    public static final String ACTION_SEARCH_LABEL = "intent.action.search_label";

    /**
     * In share mode with a non-contact category, init opens showShareFragment. A click on a group
     * or discussion then returns that item at once instead of opening its member list.
     */
    public static final String ACTION_SHARE = "intent.action.share";

    /**
     * 我的关注
     */
    public static final String ACTION_FOLLOW = "intent.action.follow";

    /**
     * 部门
     */
    public static final String ACTION_DEPT = "intent.action.dept";

    /**
     * 群组成员转让
     */
    public static final String ACTION_GROUP_SELECT_CONTACT = "intent.action.group.transfer";

    /**
     * 红包
     */
    public static final String ACTION_RED_PACKAGE = "intent.action.red_package";

    /**
     * 来源类型
     */
    public static final String EXTRA_FROM_TYPE = "extra_from_type";

    /**
     * 显示类型
     */
    public static final String EXTRA_MODEL = "model";

    /**
     * NAV 标题
     */
    public static final String EXTRA_NAV_TILTE = "nav_title";

    /**
     * NAV 背景颜色
     */
    public static final String EXTRA_NAV_BG = "nav_bg";

    /**
     * nav右侧字符
     */
    public static final String EXTRA_NAV_RIGHT_TEXT = "right_text";

    /**
     * 初次传进来的数据
     */
    public static final String EXTRA_INIT_SELECTED_LIST = "extra_selected_list";

    /**
     * 新选择的数据
     */
    public static final String EXTRA_NEW_SELECTED_LIST = "extra_new_selected_list";

    /**
     * 可选择的数据列表
     */
    public static final String EXTRA_SELECTABLE_CONTACT = "selectable_contacts";

    /**
     * 之前选中的是否能够除去
     */
    public static final String EXTRA_SELECTED_CAN_DEL = "extra_selected_del";

    /**
     * 群的id
     */
    public static final String EXTRA_GROUPID = "groupid";

    /**
     * 本地群的id
     */
    public static final String EXTRA_DISCUSSID = "discussid";

    /**
     * 最多可选个数
     */
    public static final String EXTRA_MAX_NUM = "max_num";

    /**
     * 已选中可以更改个数
     */
    public static final String EXTRA_SELECTED_NUM = "selected_num";

    /**
     * 用于嘟嘟
     */
    public static final String EXTRA_FOR_DUDU = "extra_for_dudu";

    /**
     * 部门类型
     */
    public static final String EXTRA_DEPT_TYPE = "extra_dept_type";

    /**
     * Read from EXTRA_FOR_DUDU. Together with ACTION_DISCUSS it makes requestMobile collect phone
     * numbers before returning, and in selectItem it blocks items whose mobile is hidden.
     */
    private boolean mForDuDu;

    /**
     * Read from "extra_auto_finish", default true. returnResult calls finish only while this is
     * true; otherwise the result is set and the screen stays open.
     */
    private boolean mAutoFinish;

    /**
     * Read from "extra_scope". A value of 2 starts on a space taken from QzCacheManager, shows the
     * space name in the title and adds the space id to the result. A value of 3 starts with the
     * sub-department check. Any other value loads ContactsAllFragment.
     */
    private int mScope;

    /**
     * Current space id. It starts from "extra_space_id" and is reassigned whenever a space is
     * picked (onSelectSpace, checkSpaceNum, the space fragment callback). Most fragments opened
     * later receive it.
     */
    private int mSpaceId;

    /**
     * nav根据来源不同需需要显示的名字
     */
    private String navTitle;

    /**
     * nav的背景颜色
     */
    private int navColor;

    /**
     * 右侧按钮的文字
     */
    private String mRightText;

    /**
     * When mFromType equals this value, initSelectData turns on setShowMemailContacts for the
     * shared data.
     */
    public static final int TYPE_FROM_FROM_ADD_MEMAIL = 1;// 来自添加成员

    /**
     * 显示的列表
     */
    private int mShowList = 1114385;

    /**
     * 来源类型
     */
    private int mFromType;

    /**
     * Bit set built from the MODEL_* constants and always tested with &. It defaults to
     * MODEL_MULTI_SELECT and is replaced by inputData.model in the newSelect flow, before
     * initSelectData and initView read it.
     */
    private int mModel;

    /**
     * 选择的列表类型
     */
    private SelectGroupData.SelectCategory mSelectGroup;

    /**
     * Read from EXTRA_SELECTED_CAN_DEL, default true. It is passed with the initial id list so the
     * shared data knows whether those entries may be unselected.
     */
    private boolean mSelectedDel;

    /**
     * 每次搜索条件
     */
    private String mSearchStr;

    /**
     * 初始选中人员
     */
    private ArrayList<String> mInitSelectUsers;

    /**
     * 新选中人员
     */
    private ArrayList<String> mNewSelectUsers;

    /**
     * 可以选择部分人员列表
     */
    private ArrayList<String> mSelectableUsers;

    /**
     * From EXTRA_GROUPID, 0 when absent. ACTION_GROUP opens a fragment only when it is non-zero,
     * and it is stored into the shared data as a string, so an absent id becomes "0".
     */
    private int mGroupId;

    /**
     * From EXTRA_DISCUSSID. ACTION_DISCUSS opens a fragment only when this is non-empty; otherwise
     * the container stays empty.
     */
    private String mDiscussId;

    /**
     * Row adapter found by the last selectContact call, either taken directly or unwrapped from a
     * HeaderViewListAdapter when the list has header views.
     */
    private ContactsSelectableAdapter mAdapter;

    /**
     * 最多可选个数
     */
    private int mMaxNum;

    /**
     * Starts as the Intent action, is replaced by inputData.action in the newSelect flow, and
     * falls back to ACTION_ALL. Because of that fallback, init can call mAction.equals without a
     * null check.
     */
    private String mAction;

    /**
     * 确定按钮
     */
    private TextView btnSelectOk;

    /**
     * 是否多选
     */
    private boolean mShowSelectImg;

    /**
     * 是否单选部门
     */
    private boolean mSingleSelectDept;

    /**
     * 最大可以选择的group 个数
     */
    private int maxGroupNum = Integer.MAX_VALUE;

    /**
     * Singleton that holds the input and output objects keyed by procressId. It receives
     * dispatchData calls and fetches group members.
     */
    private ContactSelectManager selectManager;

    /**
     * Created lazily and reused by both doneAndBack overloads, so any extras put by an earlier
     * call stay in the returned Intent.
     */
    private Intent resultIntent;

    /**
     * Input registered under procressId. When it is null, Intent extras alone configure the
     * screen.
     */
    private ContactSelectInput inputData;
    /**
     * Selection state shared by every fragment. Before each fragment switch it is changed in place
     * (select type, group id, search string), so the order of those setter calls matters.
     */
    private ContactsSelectDatas selectDatas;
    /**
     * From EXTRA_DEPT_TYPE, default 0. It is handed to the department fragments opened from init
     * and onItemClick.
     */
    private int mDeptType;
    /**
     * From "show_special_follow", default true, and passed only to ContactsAllFragment.
     */
    private boolean mShowSpecailFollow = true;

    /**
     * 当前显示的fragment
     */
    private Fragment mFragment;
    /**
     * Set true when the phone-contacts fragment is opened and reset in onBackPressed. While it is
     * true, selectItem lets mobile-hidden items be chosen in chat mode.
     */
    private boolean isMobileFragment;

    /**
     * Confirmation dialog for switching space. The old one is dismissed before a new one is shown,
     * and again in onDestroy.
     */
    private Dialog mCustomDialog;

    /**
     * True only when inputData exists and has its newSelect flag set. It routes getBackList,
     * onSelectGroup and the department select button to the manager-based group handling.
     */
    private boolean newSelect;
    /**
     * Fetched from the manager only when newSelect is true and stays null otherwise, which is why
     * the share branches in onItemClick check it first.
     */
    private ContactSelectOutput selectOutput;
    /**
     * Set false while syncGetMinGroupMembers is running and back to true in its callback. The OK
     * button ignores clicks in between, so one press cannot submit twice.
     */
    private boolean syncFinished = true;
    /**
     * Selector id from "extra_selector_id", defaulting to "common_procresser". It keys every
     * manager call, and onDestroy treats the default id specially.
     */
    private String procressId;

    /**
     * Space-switch popup, built on the first title click and reused afterwards.
     */
    private PopupWindow mSwithQzPopupWindow = null;
    /**
     * List inside the space popup. Its default space id is updated each time a switch completes,
     * so the highlighted entry follows the current space.
     */
    private QzListView mQzListView;

    /**
     * Navigation bar found in initView. Title updates, the indicator and the left and right button
     * modes all go through it.
     */
    private NavBar navBar;

    /**
     * The order is required. initCSData may overwrite mModel, mAction and mSelectGroup, which
     * initSelectData and initView then copy. initView creates the adapter that initSelect fills.
     * initView also calls setLeftCancel before initShowList, so the cancel label depends on the
     * raw extra, where -1 means absent.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts_select);
        initAvatarManager(getApplicationContext());
        navTitle = getIntent().getStringExtra(EXTRA_NAV_TILTE);
        navColor = getIntent().getIntExtra(EXTRA_NAV_BG, 0);
        mAction = getIntent().getAction();
        mRightText = getIntent().getStringExtra(EXTRA_NAV_RIGHT_TEXT);
        // -1 marks that no list was given; initShowList replaces it later with a default based on
        // the action.
        mShowList = getIntent().getIntExtra("extra_show_list", -1);
        mFromType = getIntent().getIntExtra(EXTRA_FROM_TYPE, 0);
        mModel = getIntent().getIntExtra(EXTRA_MODEL, MODEL_MULTI_SELECT);
        // An absent extra maps to SELECT_CONTACT through its int value.
        mSelectGroup = SelectGroupData.SelectCategory.mapIntToValue(getIntent().getIntExtra("extra_select_group", SelectGroupData.SelectCategory.SELECT_CONTACT.getIntValue()));
        mSelectedDel = getIntent().getBooleanExtra(EXTRA_SELECTED_CAN_DEL, true);
        mSearchStr = getIntent().getStringExtra("extra_search_str");
        mInitSelectUsers = getIntent().getStringArrayListExtra(EXTRA_INIT_SELECTED_LIST);
        mNewSelectUsers = getIntent().getStringArrayListExtra(EXTRA_NEW_SELECTED_LIST);
        mSelectableUsers = getIntent().getStringArrayListExtra(EXTRA_SELECTABLE_CONTACT);
        mGroupId = getIntent().getIntExtra(EXTRA_GROUPID, 0);
        mDiscussId = getIntent().getStringExtra(EXTRA_DISCUSSID);
        mForDuDu = getIntent().getBooleanExtra(EXTRA_FOR_DUDU, false);
        mScope = getIntent().getIntExtra("extra_scope", 0);
        mSpaceId = getIntent().getIntExtra("extra_space_id", 0);
        mAutoFinish = getIntent().getBooleanExtra("extra_auto_finish", true);
        mDeptType = getIntent().getIntExtra(EXTRA_DEPT_TYPE, 0);
        mShowSpecailFollow = getIntent().getBooleanExtra("show_special_follow", true);
        // Anything read above from the Intent may be overwritten here by the registered input.
        initCSData();

        initSelectData();

        initView();

        initShowList();

        initSelect();

        // Needed for onEventMainThread; it is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        // Every push or pop recomputes the title from the new top fragment, so going back restores
        // the title of the page underneath.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTitle();

            }
        });

        // The initial search string is put on the shared data before any fragment reads it.
        selectDatas.setSearchStr(mSearchStr);

        // The phone-contact bit is checked first and wins over every action. For example, a model
        // of MODEL_PHONE_CONTACT with ACTION_DEPT still opens the phone contacts.
        if ((mModel & MODEL_PHONE_CONTACT) != 0) {
            PhoneContactFragment phoneContactFragment = new PhoneContactFragment();
            phoneContactFragment.setContactsSelectDatas(selectDatas);
            replaceFragment(phoneContactFragment, false, null);
        } else {
            // Every first fragment below is added with toStack false, so it is the root page and a
            // back press from it leaves the activity.
            if (mAction.equals(ACTION_DEPT)) {// 进入选择部门的部门
                ContactsGDeptFragment deptFragment = ContactsGDeptFragment.newInstance();

                selectDatas.setDeptCallback(deptCallback);
                selectDatas.setShowAllMembers(false);
                selectDatas.setSelectCategory(mSelectGroup);
                selectDatas.setSelectSubGroup(true);
                deptFragment.setSelectDatas(selectDatas);
                deptFragment.setSpaceId(mSpaceId);
                deptFragment.setDeptType(mDeptType);
                replaceFragment(deptFragment, false, null);
            } else if (mAction.equals(ACTION_DISCUSS)) {
                if (!TextUtils.isEmpty(mDiscussId)) {// 进入我的动都
                    ContactsFragment discussFragment = ContactsFragment.newInstance();
                    // The same ContactsFragment class serves several pages. Each branch sets a
                    // different select type on the shared data before handing it over.
                    selectDatas.setSelectType(2);

                    discussFragment.setSelectDatas(selectDatas);
                    discussFragment.setSpaceId(mSpaceId);
                    replaceFragment(discussFragment, false, null);
                }
            } else if (mAction.equals(ACTION_GROUP)) {
                // 进入我的群组
                if (mGroupId != 0) {
                    ContactsFragment group = ContactsFragment.newInstance();
                    selectDatas.setSelectType(1);
                    group.setSelectDatas(selectDatas);
                    group.setSpaceId(mSpaceId);
                    replaceFragment(group, false, null);
                }
            } else if (mAction.equals(ACTION_SEARCH_CONTACTS)) {
                ContactsFragment search = ContactsFragment.newInstance();
                selectDatas.setSearchState(true);
                selectDatas.setSelectType(12);
                search.setSelectDatas(selectDatas);
                search.setSpaceId(mSpaceId);
                replaceFragment(search, false, null);
            } else if (mAction.equals(ACTION_SEARCH_GROUP)) {
                ContactsGQunzuFragment searchGroup = ContactsGQunzuFragment.newInstance();
                searchGroup.setSelectDatas(selectDatas);
                searchGroup.setSpaceId(mSpaceId);
                searchGroup.setUIType(1);
                replaceFragment(searchGroup, false, null);
            } else if (mAction.equals(ACTION_SEARCH_DEPT)) {
                ContactsGDeptFragment deptFragment = ContactsGDeptFragment.newInstance();
                deptFragment.setSelectDatas(selectDatas);
                deptFragment.setSpaceId(mSpaceId);
                replaceFragment(deptFragment, false, null);
            } else if (mAction.equals(ACTION_SEARCH_LABEL)) {

                ContactsGLabelFragment gLabelFragment = ContactsGLabelFragment.newInstance();
                replaceFragment(gLabelFragment, false, null);
            } else if (selectDatas.getSelectableDatas().size() > 0 || showSelectable) {// 群聊邀请人取能够选择的集合
                ContactsFragment search = ContactsFragment.newInstance();
                selectDatas.setSelectType(10);
                search.setSelectDatas(selectDatas);
                search.setSpaceId(mSpaceId);
                replaceFragment(search, false, null);
            } else {
                if (mAction.equals(ACTION_GROUP_SELECT_CONTACT)) {//选择转让群主
                    // "group_show_mode" defaults to 0 and is passed to the shared data before the
                    // transfer fragment reads it.
                    int groupShowMode = getIntent().getIntExtra("group_show_mode", 0);
                    selectDatas.setGroupMode(groupShowMode);
                    selectDatas.setSelectType(10);
                    ContactsGroupTransferFragment groupTransferFragment = ContactsGroupTransferFragment.newInstance();
                    groupTransferFragment.setSelectDatas(selectDatas);
                    groupTransferFragment.setSpaceId(mSpaceId);
                    replaceFragment(groupTransferFragment, false, null);
                } else if (mAction.equals(ACTION_FOLLOW)) {// 我的关注
                    ContactsGFollowFragment gFollowFragment = ContactsGFollowFragment.newInstance();
                    gFollowFragment.setSelectDatas(selectDatas);
                    replaceFragment(gFollowFragment, false, null);
                } else if (mAction.equals(ACTION_SHARE) && mSelectGroup != SelectGroupData.SelectCategory.SELECT_CONTACT) {
                    showShareFragment();
                } else if(mAction.equals(ACTION_GLOBAL_SEARCH)){
                    // Global search opens as the root page with auto-search on.
                    openSearchFragment(false, true);

                } else {
                    // Default entry, chosen by scope when no specific action matched.
                    switch (mScope) {
                        case 2:

                            // The title dropdown indicator is shown only when more than one space
                            // is cached, since switching needs a second space.
                            if (QzCacheManager.getInstance().getQzCount() > 1) {
                                navBar.showTitleIndicator();
                            }
                            Quanzi quanzi;
                            // An explicit positive space id wins; otherwise the current user's
                            // space is used. If the cache has no entry, onSelectSpace does nothing
                            // and no fragment is loaded.
                            if (mSpaceId>0) {
                                quanzi = QzCacheManager.getInstance().getQz(mSpaceId);
                            } else {
                                quanzi = QzCacheManager.getInstance().getQz(UserInfoManager.getInstance().getQzId());
                            }

                            onSelectSpace(quanzi);
                            break;

                        case 3:
                            // Scope 3 checks mSpaceId as given, even when the extra was absent and
                            // it is 0.
                            ckeckSubDeptFlag(mSpaceId, false);
                            break;

                        default://加载通讯录 所有 FRAGMENT
                            ContactsAllFragment all = new ContactsAllFragment();
                            all.setSelectDatas(selectDatas);
                            all.setShowList(mShowList);
                            all.setShowSpecialFollow(mShowSpecailFollow);

                            // Chat mode hides the group section of the combined page.
                            if (StringUtil.equals(ACTION_TALK, mAction)) {
                                all.setShowGroup(false);
                            }
                            all.setSelectType(mAction);
                            replaceFragment(all, false, null);
                            break;
                    }

                }
            }
        }
    }

    /**
     * Makes the chosen space current and shows its short name as the title, then lets the
     * sub-department check decide between the department tree and a flat member list. It passes
     * false so the new page replaces the root instead of stacking; a null space changes nothing.
     */
    private void onSelectSpace(Quanzi quanzi) {
        if (quanzi != null) {
            mSpaceId = quanzi.getQzId();
            navBar.setTitle(quanzi.getShortName());
            ckeckSubDeptFlag(mSpaceId, false);
        }
    }

    /**
     * Maps the share category to a group-list fragment. Categories other than QUNZU, DISCUSSION
     * and GROUP leave fragment null, so nothing is committed and the container stays empty.
     */
    private void showShareFragment() {
        BaseContactsSelectFragment fragment = null;
        if (mSelectGroup == SelectGroupData.SelectCategory.SELECT_QUNZU) {
            ContactsGQunzuFragment qunzuFragment = new ContactsGQunzuFragment();
            fragment = qunzuFragment;
            qunzuFragment.setUIType(1);
            qunzuFragment.setSelectDatas(selectDatas);
        } else if (mSelectGroup == SelectGroupData.SelectCategory.SELECT_DISCUSSION) {
            ContactsChatGroupFragment chatGroupFragment = new ContactsChatGroupFragment();
            fragment = chatGroupFragment;
            chatGroupFragment.setSelectDatas(selectDatas);
        } else if (mSelectGroup == SelectGroupData.SelectCategory.SELECT_GROUP) {
            MyGroupTabFragment group = new MyGroupTabFragment();
            fragment = group;
            group.setSelectDatas(selectDatas);
        }  if (fragment != null) {
            replaceFragment(fragment, false, null);
        }
    }

    /**
     * Resolves the selector id and, when a registered input has newSelect set, takes model,
     * action, category, showSelectable and fromType from it. With newSelect, input maxNum -1
     * becomes 1500 and 30 stays 30, and the group cap becomes 5. Without newSelect the default
     * limit is Integer.MAX_VALUE, which setSelectedNum shows as an unlimited count.
     */
    private void initCSData() {
        selectManager = ContactSelectManager.getInstance();
        Intent intent = getIntent();
        procressId = intent.getStringExtra("extra_selector_id");
        if (TextUtils.isEmpty(procressId)) {
            procressId = "common_procresser";
        }

        inputData = selectManager.getInput(procressId);
        // Null-safe, so a missing input simply means the Intent-only flow.
        newSelect = (inputData != null && inputData.newSelect);
        int dmaxNum = Integer.MAX_VALUE;
        if (newSelect) {
            dmaxNum = inputData.maxNum == -1 ? 1500 : inputData.maxNum;
            maxGroupNum = 5;
            selectOutput = selectManager.getOutPut(procressId);
            mModel = inputData.model;
            mAction = inputData.action;
            mSelectGroup = inputData.selectGroup;
            showSelectable = inputData.showSelectable;
            mFromType = inputData.fromType;
        }
        // An explicit EXTRA_MAX_NUM always overrides the limit worked out above.
        mMaxNum = intent.getIntExtra(EXTRA_MAX_NUM, dmaxNum);

        if (TextUtils.isEmpty(mAction)) {
            mAction = ACTION_ALL;
        }
    }

    /**
     * Copies the resolved configuration into the shared data. Initial and selectable lists from
     * the input object are preferred over the Intent's string lists, while newly selected ids
     * always come from the Intent.
     */
    private void initSelectData() {
        selectDatas = new ContactsSelectDatas();
        selectDatas.setModel(mModel);
        selectDatas.setSelectCategory(mSelectGroup);
        if (inputData != null && inputData.initSelectDatas != null) {
            selectDatas.setInitSelectDatas(inputData.initSelectDatas, inputData.selectedDel);
        } else {
            selectDatas.setInitSelectStrs(mInitSelectUsers, mSelectedDel);
        }
        if (inputData != null && inputData.selectableDatas != null) {
            selectDatas.setSelectableDatas(inputData.selectableDatas);
        } else {
            selectDatas.setSelectableStrs(mSelectableUsers);
        }
        selectDatas.setNewSelectStrs(mNewSelectUsers);

        selectDatas.setGroupId(String.valueOf(mGroupId));
        selectDatas.setDiscussId(mDiscussId);
        selectDatas.setForDuDu(mForDuDu);
        // Member-mail contacts are shown only when the screen was opened from the add-member path.
        selectDatas.setShowMemailContacts(mFromType == TYPE_FROM_FROM_ADD_MEMAIL ? true : false);
        selectDatas.setNewSelect(newSelect);
        selectDatas.setSelectorId(procressId);
        selectDatas.setScope(mScope);

    }

    /**
     * 未指定显示列表时，按是否聊天选择默认的显示列表
     */
    private void initShowList() {
        // Only fills a default when the caller gave no list: one value for chat, another for every
        // other action.
        if (mShowList == -1) {
            if (ACTION_TALK.equals(mAction)) {
                mShowList = 1114385;
            } else {
                mShowList = 1114369;
            }
        }
    }

    /**
     * Binds the nav bar and the selection widgets and decides whether the bottom selection bar is
     * visible. selectContactsAdapter must exist before initSelect and the click handlers use it.
     */
    private void initView() {

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(this);
        if (!TextUtils.isEmpty(navTitle)) {
            navBar.setTitle(navTitle);
        }
        // A colour of 0 keeps the default look. Otherwise text is dark when the background equals
        // the standard nav colour and white for any other colour.
        if (navColor != 0) {
            navBar.setBackgroundColor(navColor);
            if (navColor == getResources().getColor(R.color.nav_bg)) {
                navBar.setAllTextColor(getResources().getColor(R.color.main_text_color));
            } else {
                navBar.setAllTextColor(getResources().getColor(R.color.color_white));
            }
        }
        // The right side is always text mode; a null mRightText just leaves it without text.
        navBar.setRightMode(NavBar.RightMode.TEXT);
        navBar.setRightText(mRightText);
        setLeftCancel();

        hlvSelectContacts = (HorizontalListView) findViewById(R.id.hlv_select_contact);
        newSelectContact = (LinearLayout) findViewById(R.id.new_select_contact);
        newSelectNum = (TextView) findViewById(R.id.selected_num);
        // The horizontal strip is hidden and the count view shown instead. The strip's adapter is
        // still fed, because membership checks and the max-count test read it.
        hlvSelectContacts.setVisibility(View.GONE);
        newSelectContact.setVisibility(View.VISIBLE);

        // 上面已选择列表
        selectContactsAdapter = new ContactsSelectAdapter(this, R.layout.item_contacts_select, mSelectGroup);

        // Department chips get a fixed 40dp row height.
        if (mSelectGroup == SelectGroupData.SelectCategory.SELECT_DEPT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hlvSelectContacts.getLayoutParams();
            layoutParams.height = Util.dip2px(this, 40);
            hlvSelectContacts.setLayoutParams(layoutParams);
        }
        hlvSelectContacts.setAdapter(selectContactsAdapter);
        // Scrolling to Integer.MAX_VALUE moves the strip to its end, so the newest chip is in view
        // after each change.
        selectContactsAdapter.setDataChangeListener(new ContactsSelectAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                hlvSelectContacts.scrollToIdel(Integer.MAX_VALUE);
            }
        });
        btnSelectOk = (Button) findViewById(R.id.select_ok);
        btnSelectOk.setOnClickListener(this);

        // 多选或单选部门时显示底部选择栏
        View selectView = findViewById(R.id.select_ll);
        // For example, mModel 0x10000 with the SELECT_DEPT category gives 0x10000 & 0x01 = 0, so
        // it is not multi-select, but the single-select bit is set, so the bar is shown.
        // MODEL_PHONE_CONTACT alone sets neither flag and hides the bar.
        mShowSelectImg = (mModel & MODEL_MULTI_SELECT) != 0;
        mSingleSelectDept = ((mModel & MODEL_SINGLE_SELECT) != 0) && (mSelectGroup == SelectGroupData.SelectCategory.SELECT_DEPT);
        selectView.setVisibility(mShowSelectImg || mSingleSelectDept ? View.VISIBLE : View.GONE);

    }

    /**
     * 初始化头像控制器
     *
     * @param context 上下文
     */
    private void initAvatarManager(Context context) {
        // Avatars in the selection strip are built with a corner radius taken from the
        // avatar_width dimension.
        mAvatarManager = new AvatarBuild(context)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
                .build();
    }

    /**
     * 左侧按钮的显示
     */
    private void setLeftCancel() {
        // Only this one show-list value turns the left nav button into a "cancel" text. The
        // right-button handler in onClick compares against that same text.
        if (mShowList == 1114113) {
            navBar.setLeftMode(NavBar.LeftMode.TEXT);
            navBar.setLeftText(getString(R.string.cancel));
        }
    }

    /**
     * Hides the keyboard and records the fragment as current before committing. With toStack true
     * a back press pops to the previous page. The tag is used both for the fragment and for the
     * back-stack entry and may be null. While the activity is finishing, mFragment is still
     * updated but nothing is committed.
     */
    private void replaceFragment(Fragment fragment, boolean toStack, String tag) {
        InputMethodUtil.hideInputMethod(this);
        this.mFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contacts_select_fragment, fragment, tag);
        if (toStack) {
            ft.addToBackStack(tag);
        }
        // Activity 已结束时不再提交事务
        if(this != null && !isFinishing()){
            ft.commit();
        }
    }

    /**
     * An open space popup is closed first and consumes the press. Otherwise the result is set to
     * cancelled, even if super only pops a fragment, until a later returnResult overwrites it, and
     * the phone-fragment flag and packet preference are cleared.
     */
    @Override
    public void onBackPressed() {
        if (mSwithQzPopupWindow!=null && mSwithQzPopupWindow.isShowing()) {
            mSwithQzPopupWindow.dismiss();
        } else {

            setResult(RESULT_CANCELED);
            isMobileFragment = false;

            Util.hideInputMethod(this);

            Util.clearPacketPreference(this);

            super.onBackPressed();
        }

    }

    /**
     * A child's OK result is passed straight on as this screen's result. A cancel that carries
     * data goes to the current fragment, and a cancel without data is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                returnResult(data);
                break;
            case RESULT_CANCELED:
                if (data != null) {
                    mFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles a breadcrumb tap. The id is parsed with 0 as fallback. The special id -10000 opens
     * the space chooser, but only when more than one space exists; any other id pushes a
     * department page for that parent. The given callback is stored as is, so callers passing null
     * clear the shared department callback.
     */
    private void processNavClick(DeptList3RespBean.DataBean.BreadcrumbBean item, ContactsGDeptFragment.DeptEventCallback deptCallback) {
        if (item != null) {
            String itemId = item.getId();
            int id = StringUtil.parseInt(itemId, 0);
            if (id == -10000) {
                if (QzCacheManager.getInstance().getQzCount() > 1) {
                    openSpaceFragment();
                }
            } else {
                ContactsGDeptFragment deptFragment = ContactsGDeptFragment.newInstance();

                selectDatas.setParentId(id);
                selectDatas.setShowAllMembers(false);
                selectDatas.setDeptCallback(deptCallback);
                deptFragment.setSelectDatas(selectDatas);
                deptFragment.setSpaceId(mSpaceId);
                replaceFragment(deptFragment, true, null);
            }

        }
    }

    /**
     * Routes clicks from the nav bar, the bottom bar and view ids inside the fragments, which
     * reuse this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击通知确定按钮，调用该方法完成选择
            case R.id.select_ok:
                // Ignored while a synchronous group-member fetch from a previous press is still
                // running.
                if (syncFinished) {
                    getBackList();
                }
                break;
            case R.id.ll_group:
                openMyTeam();
                break;
            case R.id.irv_my_group:
            case R.id.ll_discussion:
                ContactsChatGroupFragment fragment = ContactsChatGroupFragment.newInstance();
                fragment.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_normal_group)));
                replaceFragment(fragment, true, null);
                break;
            case R.id.nav_left_bt:
            case R.id.nav_left_tv:
                // setLeftCancel runs after the back press so the cancel label is reapplied when
                // this screen survives the pop.
                onBackPressed();
                setLeftCancel();
                break;
            case R.id.nav_tv:
                switchQzListPopup(navBar);
                break;
            case R.id.nav_right_tv:
                // When the left button reads "cancel", the right button acts as back; otherwise it
                // cancels the whole picker at once.
                if (getString(R.string.cancel).equals(navBar.getLeftTv().getText().toString())) {
                    onBackPressed();
                } else {
                    Util.hideInputMethod(this);

                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case R.id.irv_at_all:
                // Returns the output already prepared in selectOutput without building a new
                // selection. Because data is null, returnResult adds no space id.
                selectManager.dispatchData(selectOutput.user, procressId, selectOutput.hasMore);
                returnResult(null);
                break;
            case R.id.sav_select_all:
                // Select-all only refreshes the count and button text here; the selection itself
                // is not changed in this handler.
                setSelectedNum();
                break;
            case R.id.irv_contacts_mobile:
            case R.id.ll_contacts_mobile:
                // Set before the phone-contacts page opens, so hidden-mobile entries can be picked
                // there.
                isMobileFragment = true;
                ContactsGMobileFragment mobileFragment = ContactsGMobileFragment.newInstance();
                mobileFragment.setSelectDatas(selectDatas);
                mobileFragment.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.invite_contacts)));
                replaceFragment(mobileFragment, true, null);
                break;
            case R.id.search_header_view:
                openSearchFragment(true);
                break;
            case R.id.ll_dept:
                checkSpaceNum();
                break;
            case R.id.ll_friend:
                // The search string is cleared so the friends page does not inherit an earlier
                // query.
                selectDatas.setSearchStr("");
                MyFriendsFragment fragment1 = new MyFriendsFragment();
                selectDatas.setShowSearch(true);
                fragment1.setSelectDatas(selectDatas);
                fragment1.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_friend)));
                replaceFragment(fragment1, true, null);
                break;
            case R.id.ll_special_follow:
                // The search box is off and the query is null for the special-follow page, and the
                // page name is set as the shared superName before the fragment reads it.
                selectDatas.setShowSearch(false); //关闭搜索框
                selectDatas.setSearchStr(null);
                selectDatas.setSuperName(ContactsSelectActivity.this.getString(R.string.address_title_special_follow));
                SpecialFollowFragment fragment2 = new SpecialFollowFragment();
                fragment2.setSelectDatas(selectDatas);
                fragment2.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_special_follow)));
                replaceFragment(fragment2, true, null);
                break;
            case R.id.irv_all_group:
                openMyAllGroup();
                break;
            case R.id.ll_label:
                ContactsGLabelFragment labelFragment = ContactsGLabelFragment.newInstance();
                labelFragment.setSelectDatas(selectDatas);
                replaceFragment(labelFragment, true, null);
                break;
            // The row position is carried in the view tag, and the click acts only when the top
            // fragment is a department page. It toggles that department in the selection. Adding
            // is refused when the current count plus the department's member count passes the
            // limit; for example 95 selected, a 10-member department and a maximum of 100 gives
            // 105 > 100, so a toast is shown.
            case R.id.select_btn_1:
            case R.id.select_btn:
                Fragment topFragment = Util.getTopFragment(ContactsSelectActivity.this);
                if (topFragment != null) {
                    if (topFragment instanceof ContactsGDeptFragment) {
                        ContactsGDeptFragment gDeptFragment = (ContactsGDeptFragment) topFragment;
                        DeptAdapter adapter = gDeptFragment.getAdapter();
                        if (adapter != null) {
                            DeptData item = adapter.getItem(((Integer) v.getTag()).intValue());

                            // In the older flow the top strip adapter decides whether the
                            // department is already chosen and is updated together with the shared
                            // data.
                            if (!selectDatas.isNewSelect()) {
                                if (!selectContactsAdapter.constantsItem(String.valueOf(item.getId()))) {
                                    if (selectDatas.getSelectNum() + item.getMember_count() > mMaxNum) {
                                        showMaxNumToast();
                                        return;
                                    }
                                    selectDatas.addSelectGroups(SelectGroupData.SelectCategory.SELECT_DEPT, item);
                                    selectContactsAdapter.addItem(item);
                                } else {
                                    selectDatas.removeSelectGroups(SelectGroupData.SelectCategory.SELECT_DEPT, item);
                                    selectContactsAdapter.removeItem(String.valueOf(item.getId()));
                                }
                            } else {
                                // In the newSelect flow only the shared data's group records
                                // change; the strip adapter is left alone.
                                if (selectDatas.contains(SelectGroupData.SelectCategory.SELECT_DEPT, item)) {
                                    selectDatas.removeNewSelectGroup(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(item.getId()));
                                } else {
                                    if (selectDatas.getSelectNum() + item.getMember_count() > mMaxNum) {
                                        showMaxNumToast();
                                        return;
                                    }
                                    selectDatas.addNewSelectGroup(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(item.getId()), item.getMember_count(), 0, mSpaceId);
                                }
                            }
                            // The row is redrawn and the count refreshed after either flow; an
                            // early return for the limit skips both.
                            adapter.notifyDataSetChanged();
                            setSelectedNum();
                        }
                    }
                }

                break;
            case R.id.tv_contacts_more:
                ContactsFragment fragment4 = ContactsFragment.newInstance();
                selectDatas.setSearchState(true);
                selectDatas.setSelectType(12);
                selectDatas.setShowUserDeptName(true);
                fragment4.setSelectDatas(selectDatas);
                fragment4.setSpaceId(mSpaceId);
                replaceFragment(fragment4, true, null);
                break;
            case R.id.tv_group_more:
                ContactsGQunzuFragment fragment6 = ContactsGQunzuFragment.newInstance();
                fragment6.setSelectDatas(selectDatas);
                fragment6.setUIType(1);
                fragment6.setSpaceId(mSpaceId);
                fragment6.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_team)));
                replaceFragment(fragment6, true, null);
                break;
            case R.id.tv_disscussion_more:
                ContactsGDiscussionFragment fragment7 = ContactsGDiscussionFragment.newInstance();
                fragment7.setSelectDatas(selectDatas);
                fragment7.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_normal_group)));
                replaceFragment(fragment7, true, null);
                break;
            case R.id.tv_dept_more:
                ContactsGDeptFragment fragment8 = ContactsGDeptFragment.newInstance();
                fragment8.setSelectDatas(selectDatas);
                fragment8.setSpaceId(mSpaceId);
                fragment8.setUIType(1);
                replaceFragment(fragment8, true, null);
                break;
            case R.id.tv_label_more:
                ContactsGLabelFragment fragment9 = ContactsGLabelFragment.newInstance();
                fragment9.setSelectDatas(selectDatas);
                replaceFragment(fragment9, true, null);
                break;

        }
    }

    /**
     * Department selection uses the group wording, other categories the person wording; both are
     * filled with mMaxNum.
     */
    private void showMaxNumToast() {
        String format = (mSelectGroup == SelectGroupData.SelectCategory.SELECT_DEPT) ? getString(R.string.select_group_max_hint) : getString(R.string.select_max_hint);
        ToastUtil.showToast(this, String.format(format, mMaxNum));
    }

    /**
     * Opens search without auto-search.
     */
    private void openSearchFragment(boolean toStack) {
        openSearchFragment(toStack, false);
    }

    /**
     * Search shares the selection and space. In chat mode it hides groups, and focus starts the
     * search at once.
     */
    private void openSearchFragment(boolean toStack, boolean focus) {
        ContactsSearchFragment searchFragment = ContactsSearchFragment.newInstance();
        searchFragment.setSelectDatas(selectDatas);
        searchFragment.setSpaceId(mSpaceId);
        if (StringUtil.equals(mAction, ContactsSelectActivity.ACTION_TALK)) {

            searchFragment.setShowGroup(false);
        }
        searchFragment.setAutoSearch(focus);
        replaceFragment(searchFragment, toStack, null);
    }

    /**
     * Clears the search string, then pushes the team list onto the back stack with its own title
     * for showTitle.
     */
    private void openMyTeam() {
        selectDatas.setSearchStr("");
        ContactsGQunzuFragment fragment5 = ContactsGQunzuFragment.newInstance();
        fragment5.setSelectDatas(selectDatas);
        fragment5.setUIType(1);
        fragment5.setSpaceId(mSpaceId);
        fragment5.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_team)));
        replaceFragment(fragment5, true, null);
    }

    /**
     * Clears the search string, then pushes the all-groups tab page with its own title.
     */
    private void openMyAllGroup() {
        selectDatas.setSearchStr("");
        MyGroupTabFragment allGroup = new MyGroupTabFragment();
        allGroup.setSelectDatas(selectDatas);
        allGroup.setSelectInfo(new SelectInfo().setSelectTitle(getString(R.string.address_title_my_group)));
        replaceFragment(allGroup, true, null);
    }

    /**
     * No spaces, or a null single entry, shows a toast. Exactly one space is opened directly and
     * stacked, and only fills mSpaceId if none was set. More than one opens the space chooser.
     */
    private void checkSpaceNum() {
        List<Quanzi> qzlist = QzCacheManager.getInstance().getAllQzList();
        if (qzlist != null && qzlist.size() > 0) {
            if (qzlist.size() == 1) {
                Quanzi quanzi = qzlist.get(0);
                if (quanzi == null) {
                    ToastUtil.showShortToast(this, R.string.no_space_info);
                } else {
                    if (mSpaceId <= 0) {
                        mSpaceId = quanzi.getQzId();
                    }
                    // The check uses this space's own id, which can differ from a positive
                    // mSpaceId set earlier.
                    ckeckSubDeptFlag(quanzi.getQzId(), true);
                }
            } else {
                openSpaceFragment();
            }
        } else {
            ToastUtil.showShortToast(this, R.string.no_space_info);
        }
    }

    /**
     * Asks asynchronously whether the space has sub-departments, with a progress dialog while it
     * waits. A failed status is treated like "no sub-departments" and opens the member list.
     * hasSub 1 opens the department tree. isSpFragment is passed on as toStack.
     */
    private void ckeckSubDeptFlag(final int spaceId, final boolean isSpFragment) {
        // 获取组织信息
        ContactsManager.getInstance().checkSubDeptFlag(spaceId, new IntExecCallback() {
            @Override
            public void onPreExecute() {
                showProgressDialog(R.string.loading_hardly);
            }

            @Override
            public void onResult(int status, int hasSub) {
                dismissProgressDialog();

                if (!ResultUtil.checkStatus(getApplicationContext(), status, true)) {
                    goRootOrg(spaceId, false, null, isSpFragment);
                } else {
                    if (hasSub == 1) {
                        goRootOrg(spaceId, true, null, isSpFragment);
                    } else {
                        goRootOrg(spaceId, false, null, isSpFragment);
                    }
                }
            }
        });
    }

    /**
     * 展示空间Fragment
     */
    private void openSpaceFragment() {
        // Lists spaces and the user's departments. Picking a space makes it current; picking a
        // department opens it under its space. Both results are pushed onto the back stack.
        ContactsSpaceFragment fragment = new ContactsSpaceFragment();
        fragment.setSelectDatas(selectDatas);
        fragment.setEventCallback(new ContactsSpaceFragment.EventCallback() {

            @Override
            public void onSpaceClick(OrgSpaceRespBean.ChildQzBean qz) {
                if (qz != null) {
                    mSpaceId = qz.getQzId();
                    goRootOrg(qz.getQzId(), qz.isHaveSub(), null, true);
                }
            }

            @Override
            public void onDeptClick(OrgSpaceRespBean.MyDeptBean bean) {
                goRootOrg(bean != null ? bean.getQzId() : 0, bean.isHaveSub(), bean, true);
            }
        });
        replaceFragment(fragment, true, null);
    }

    /**
     * The id is the space id; the department bean, when given, supplies the department id,
     * otherwise 0. With sub-departments it opens the department tree, marked as the entry page
     * only when the back stack is empty. Without them it opens a member list for that department,
     * so no bean gives group id "0" and an empty superName.
     */
    private void goRootOrg(int id, boolean isDept, OrgSpaceRespBean.MyDeptBean deptBean, boolean toStack) {
        int dept_id = 0;
        if (deptBean != null) {
            dept_id = deptBean.getDeptId();
        }

        if (isDept) {// 组织下面有子部门
            navBar.setLeftMode(NavBar.LeftMode.BUTTON);
            ContactsGDeptFragment deptFragment = ContactsGDeptFragment.newInstance();

            selectDatas.setParentId(dept_id);
            selectDatas.setDeptCallback(deptCallback);
            selectDatas.setShowAllMembers(false);
            selectDatas.setSearchStr(mSearchStr);
            selectDatas.setSelectCategory(mSelectGroup);
            deptFragment.setSelectDatas(selectDatas);
            deptFragment.setSpaceId(id);
            // The entry flag is true only for a page opened with an empty back stack, such as a
            // root page added without stacking.
            deptFragment.setIsSelectEntry(FragmentUtil.getFragmentCount(getSupportFragmentManager()) > 0 ? false : true);
            replaceFragment(deptFragment, toStack, null);
        } else {// 组织下面没有子部门,直接进入人员筛选页面
            ContactsFragment.EventCallback callback = new ContactsFragment.EventCallback() {

                @Override
                public void onDeptNavClick(DeptList3RespBean.DataBean.BreadcrumbBean item) {
                    processNavClick(item, null);
                }

                @Override
                public void onMyTeamClick() {
                    openMyTeam();
                }

                @Override
                public void onGlobalSearchClick() {
                    openSearchFragment(true);
                }
            };
            ContactsFragment fragment = ContactsFragment.newInstance();
            selectDatas.setShowSearch(true);
            // The member list is titled with the department name, or empty when a whole space was
            // chosen.
            selectDatas.setSuperName(deptBean != null ? deptBean.getDeptName() : "");
            selectDatas.setSelectType(4);
            selectDatas.setGroupId(String.valueOf(dept_id));
            selectDatas.setContactCallback(callback);
            selectDatas.setSearchStr(null);
            fragment.setSelectDatas(selectDatas);
            fragment.setSpaceId(id);
            fragment.setIsEntry(true);
            replaceFragment(fragment, toStack, null);
        }
    }

    /**
     * 返回选中UserData集合
     */
    private void getBackList() {
        // Sends the current selection. The full selection is used when the shared data allows
        // removing entries, and only new picks otherwise. Without newSelect it goes straight to
        // doneAndBack. With newSelect, group members are fetched so the result holds at least 10
        // entries: 3 people plus 2 groups gives 3 < 10, so 7 members are loaded first. 12 people
        // plus a group dispatches at once with hasMore true and loads the rest in the background.
        MLog.i("ContactSelect", "ClickTime-->" + String.valueOf(System.currentTimeMillis()));
        List<SubjectData> datas;
        if (selectDatas.isSelectCanDel()) {
            datas = selectDatas.getAllSelectDatas();
        } else {
            datas = selectDatas.getNewSelectDatas();
        }
        if (!newSelect) {
            doneAndBack(datas);
            return;
        }
        selectOutput.user = selectOutput.parseSubToSelctUser(datas);
        // In space scope the output records which space the selection came from.
        if (mScope == 2) {
            selectOutput.user.setSpaceId(mSpaceId);
        }
        // Taken when there are already 10 or more entries or no groups at all. With no groups,
        // hasMore is false and the background fetch gets an empty list.
        if (datas.size() >= 10 || selectDatas.getNewSelectGroups().size() <= 0) {
            selectOutput.hasMore = selectDatas.getNewSelectGroups().size() > 0;
            selectManager.dispatchData(selectOutput.user, procressId, selectOutput.hasMore);
            selectManager.asyncGetGroupMembers(procressId, selectDatas.getNewSelectGroups());
            doneAndBack(datas);
        } else {
            // The OK guard is raised until the callback runs. In this branch hasMore is not
            // assigned; the callback reads the value selectOutput already holds.
            syncFinished = false;
            selectManager.syncGetMinGroupMembers(procressId,
                    selectDatas.getNewSelectGroups(),
                    10 - datas.size(),
                    new ContactSelectManager.OnGetMinGroupMemberListener() {
                        @Override
                        public void getMinGroupMemberFinished(ISelectUser user) {
                            syncFinished = true;
                            selectOutput.user.addSelect(user);
                            MLog.i(TAG, "getBackList, procressId=" + procressId + ", hasMore=" + selectOutput.hasMore);
                            selectManager.dispatchData(selectOutput.user, procressId, selectOutput.hasMore);
                            if (selectOutput.hasMore) {
                                selectManager.asyncGetGroupMembers(procressId,
                                        selectDatas.getNewSelectGroups());
                            }
                            doneAndBack(datas);
                            // After the result is set, a DialogEvent with its progress-dialog flag
                            // set is posted on EventBus.
                            DialogEvent dialogEvent = new DialogEvent();
                            dialogEvent.setProDialogShow(true);
                            EventBus.getDefault().post(dialogEvent);
                        }
                    }
            );
        }
    }


    /**
     * 完成及返回
     *
     * @param list 选中的数据列表
     */
    private void doneAndBack(List<SubjectData> list) {
        // Adds the selected groups to the caller's list itself, then lets requestMobile take over
        // for chat. Otherwise it builds a comma-joined id string, for example ids 5 and 8 give
        // "5,8", and a list of each item's string form. An empty selection returns an Intent with
        // neither extra.
        ArrayList<String> _list = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        list.addAll(selectDatas.getSelectGroups());
        // When requestMobile handles the result, possibly after a network call, nothing more is
        // done here.
        if (requestMobile(list)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            SubjectData select = list.get(i);
            sb.append(select.getId());
            _list.add(select.toString());
        }

        Intent data = new Intent();
        if (!TextUtils.isEmpty(sb.toString())) {
            data.putExtra("data", sb.toString());
        }
        if (_list != null && _list.size() != 0) {
            data.putStringArrayListExtra("data2", _list);
        }
        returnResult(data);
    }

    /**
     * Single exit for an OK result. The space id is added only in space scope and only to a
     * non-null Intent, and finish happens only when auto-finish is on.
     */
    private void returnResult(Intent data) {
        if (mScope == 2 && data != null) {
            data.putExtra("extra_space_id", mSpaceId);
        }
        setResult(RESULT_OK, data);
        if (mAutoFinish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Only for the default selector id, the flag on the input object it obtained is cleared,
        // so the newSelect path is not taken again from that object unless it is set anew.
        if (inputData != null && "common_procresser".equals(procressId)) {
            inputData.newSelect = false;
        }
        DialogUtil.dismissDialog(this, mCustomDialog);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 聊天时需要选中人员的手机号，缺少手机号的人员先获取成员信息再返回
     *
     * @param datas 选中的数据列表
     * @return 是否已在此处理返回结果
     */
    private boolean requestMobile(List<SubjectData> datas) {
        // Runs only for a non-empty list in chat mode, or discussion mode for DuDu, and then
        // always returns true so the caller stops. Items that are not UserData are rebuilt from
        // their JSON string, and failures are dropped. Users without a mobile have their muid
        // collected: one missing muid 7 gives "7,". If none are missing, the result returns at
        // once; otherwise their details are fetched first.
        boolean refuseAnswer = false;
        if (datas != null && datas.size() > 0
                && ((mAction.equals(ACTION_DISCUSS) && mForDuDu) || mAction.equals(ACTION_TALK))) {
            StringBuilder sb = new StringBuilder();
            List<UserData> userDatas = new ArrayList<UserData>();
            for (int i = 0; i < datas.size(); i++) {
                SubjectData data = datas.get(i);
                UserData userData = null;
                if (data instanceof UserData) {
                    userData = (UserData) data;
                } else {
                    try {
                        userData = UserData.newInstance(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (userData != null) {
                    if (TextUtils.isEmpty(userData.getMobile())) {
                        sb.append(userData.getMuid()).append(",");
                    } else {
                        userDatas.add(userData);
                    }
                }
            }
            if (TextUtils.isEmpty(sb.toString())) {// 所有人员都有手机号，直接返回
                Intent data = new Intent();
                ArrayList<String> _list = new ArrayList<String>();
                StringBuilder intentData = new StringBuilder();
                for (int i = 0; i < userDatas.size(); i++) {
                    _list.add(userDatas.get(i).toString());
                    intentData.append(userDatas.get(i).getMuid()).append(",");
                }
                // The id string here ends with a comma after each id, unlike the joined string
                // built in doneAndBack.
                data.putExtra("data", intentData.toString());
                data.putStringArrayListExtra("data2", _list);
                returnResult(data);
            } else {// 有人员缺少手机号，先批量获取成员信息
                ContactsManager.getInstance().batchGetMemberInfos(sb.toString(), new ExecCallback() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onResult(int status, Object resp) {
                        // The callback's result object is cast to the list response type without a
                        // check.
                        BaseListResBean<MemberInfoRespBean> bean = (BaseListResBean<MemberInfoRespBean>) resp;
                        // Only a good status with a response produces a result; otherwise the
                        // screen stays open without one.
                        if (ResultUtil.checkStatusAndResponse(ContactsSelectActivity.this, status, bean)) {
                            List<MemberInfoRespBean> memberInfoRespBeans = bean.getData();
                            ArrayList<String> _list = new ArrayList<String>();
                            StringBuilder intentData = new StringBuilder();
                            for (int i = 0; i < memberInfoRespBeans.size(); i++) {
                                MemberInfoRespBean memberInfoRespBean = memberInfoRespBeans.get(i);
                                if (memberInfoRespBean != null) {
                                    // Each fetched member becomes a UserData carrying the phone
                                    // and department. Fetched members come first, then the users
                                    // that already had a mobile.
                                    UserData userData = new UserData();
                                    userData.setMuid(memberInfoRespBean.getMemberId());
                                    userData.setMobilePhone(memberInfoRespBean.getPhone());
                                    userData.setDeptId(memberInfoRespBean.getDeptId());
                                    userData.setDeptName(memberInfoRespBean.getDeptName());
                                    userData.setName(memberInfoRespBean.getUserName());
                                    userData.setAvatars(memberInfoRespBean.getAvatar());
                                    _list.add(userData.toString());
                                    intentData.append(userData.getMuid()).append(",");
                                }
                            }
                            for (int i = 0; i < userDatas.size(); i++) {
                                _list.add(userDatas.get(i).toString());
                                intentData.append(userDatas.get(i).getMuid()).append(",");
                            }
                            Intent data = new Intent();
                            data.putExtra("data", intentData.toString());
                            data.putStringArrayListExtra("data2", _list);
                            returnResult(data);
                        }
                    }
                });
            }
            refuseAnswer = true;
        }
        return refuseAnswer;
    }

    /**
     * 完成及返回
     *
     * @param id   返回数据id
     * @param name 返回数据名字
     * @param dataJson 返回数据
     */
    private void doneAndBack(int id, String name, String dataJson, ArrayList<String> data2,
                             SelectGroupData.SelectCategory type, String avatar) {
        // Single-item result. An id of -1 means no id extra is written. A non-empty dataJson goes
        // under both "data" and EXTRA_RESULT_SELECT_DATA, and the category's int value is added
        // unless it is SELECT_INIT.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        if (-1 != id) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_ID, id);
        }

        if (!TextUtils.isEmpty(avatar)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_AVATAR, avatar);
        }

        if (!TextUtils.isEmpty(dataJson)) {
            resultIntent.putExtra("data", dataJson);
        }
        if (data2 != null && data2.size() != 0) {
            resultIntent.putStringArrayListExtra("data2", data2);
        }
        if (!TextUtils.isEmpty(name)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_NAME, name);
        }
        if (!TextUtils.isEmpty(dataJson)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_DATA, dataJson);
        }
        if (SelectGroupData.SelectCategory.SELECT_INIT != type) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_TYPE, type.getIntValue());
        }
        returnResult(resultIntent);
    }

    /**
     * 完成及返回
     *
     * @param id               返回数据id
     * @param name             返回数据名字
     * @param dataJson         返回数据
     * @param selectCategory 选择的类别
     */
    private void doneAndBack(String id, String name, String dataJson,
                             SelectGroupData.SelectCategory selectCategory) {
        // String-id variant used for shared groups. A null or empty id is not written, so an id
        // extra left by an earlier call on the reused Intent stays in place.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        if (!TextUtils.isEmpty(id)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_ID, id);
        }

        if (!TextUtils.isEmpty(name)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_NAME, name);
        }

        if (!TextUtils.isEmpty(dataJson)) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_DATA, dataJson);
        }

        if (SelectGroupData.SelectCategory.SELECT_INIT != selectCategory) {
            resultIntent.putExtra(EXTRA_RESULT_SELECT_TYPE, selectCategory.getIntValue());
        }
        returnResult(resultIntent);
    }

    /**
     * The back key is consumed here and sent to onBackPressed, then the cancel label is reapplied,
     * the same as the nav left button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            setLeftCancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on the clicked item's type: a person is selected, while departments, groups,
     * discussions, labels and follows open a deeper page or, in share and red-packet modes, return
     * at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof UserData) {
            // 单人
            selectItem(parent, view, position);
        } else if (item instanceof DeptData) {//部门 部门成员列表
            final DeptData data = (DeptData) item;
            // A department already in the selection is not opened unless sub-group selection is
            // enabled for the shared data.
            if (selectDatas.isSelectSubGroup() || !selectDatas.contains(SelectGroupData.SelectCategory.SELECT_DEPT, data)) {
                // A department with children opens the next tree level with the query cleared. A
                // leaf opens its member list, except that type 1 entries are selected like a
                // person. When departments themselves are being chosen, a leaf click does nothing
                // here.
                if (data.hasSub()) {
                    // 部门
                    ContactsGDeptFragment fragment = new ContactsGDeptFragment();
                    selectDatas.setParentId(data.getId());
                    selectDatas.setShowAllMembers(false);
                    selectDatas.setSearchStr(null);
                    selectDatas.setSuperName(data.getDeptShortName());
                    fragment.setSelectDatas(selectDatas);
                    fragment.setSpaceId(mSpaceId);
                    fragment.setDeptType(mDeptType);
                    replaceFragment(fragment, true, null);
                } else {
                    if (mSelectGroup != SelectGroupData.SelectCategory.SELECT_DEPT) {
                        if (data.getType() == 1) {
                            // 单人
                            selectItem(parent, view, position);
                        } else {
                            ContactsFragment.EventCallback callback = new ContactsFragment.EventCallback() {

                                @Override
                                public void onDeptNavClick(DeptList3RespBean.DataBean.BreadcrumbBean item) {
                                    processNavClick(item, null);
                                }

                                @Override
                                public void onMyTeamClick() {
                                    openMyTeam();
                                }

                                @Override
                                public void onGlobalSearchClick() {
                                    openSearchFragment(true);
                                }
                            };
                            ContactsFragment fragment = ContactsFragment.newInstance();
                            selectDatas.setShowSearch(true);
                            selectDatas.setGroupCount(data.getMember_count());
                            selectDatas.setSuperName(data.getDeptShortName());
                            selectDatas.setSelectType(4);
                            selectDatas.setGroupId(String.valueOf(data.getId()));
                            selectDatas.setContactCallback(callback);
                            selectDatas.setSearchStr(null);
                            fragment.setSelectDatas(selectDatas);
                            fragment.setSpaceId(mSpaceId);
                            replaceFragment(fragment, true, null);
                        }
                    }
                }
            }
        } else if (item instanceof QunzuData) {
            // 群组
            QunzuData qunzuData = (QunzuData) item;
            // Share returns the chosen group right away. The output, when present, is filled for
            // the manager, and the id argument is null so no id extra is written.
            if (ACTION_SHARE.equals(mAction)) {
                if (selectOutput != null) {
                    selectOutput.user = new SelectBean();
                    selectOutput.user.setGroupType(MGroupType.TYPE_GROUP);
                    selectOutput.user.setId(String.valueOf(qunzuData.getId()));
                    selectOutput.user.setTotal(qunzuData.getCount());
                    selectOutput.user.setAvatar(qunzuData.getGroupLogo());
                    selectOutput.user.setName(qunzuData.getName());
                    selectOutput.user.setSpaceId(qunzuData.getQzID());
                }
                doneAndBack(null, qunzuData.getName(), qunzuData.toString(), SelectGroupData.SelectCategory.SELECT_QUNZU);
            } else if (ACTION_RED_PACKAGE.equals(mAction)) {
                //点击的响应
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_SELECT_TYPE, 1);//群组
                intent.putExtra(EXTRA_RESULT_SELECT_ID, String.valueOf(qunzuData.getId()));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ContactsFragment fragment = ContactsFragment.newInstance();
                selectDatas.setSelectType(1);
                selectDatas.setGroupId(String.valueOf(qunzuData.getId()));
                selectDatas.setShowSearch(true);
                selectDatas.setSearchStr(null);
                selectDatas.setSuperName(qunzuData.getName());
                fragment.setSelectDatas(selectDatas);
                fragment.setSpaceId(qunzuData.getQzID());
                fragment.setSelectInfo(new SelectInfo().setSelectTitle(qunzuData.getName()));
                replaceFragment(fragment, true, null);
            }
        } else if (item instanceof YYChatGroup) {


            // 讨论组
            if (ACTION_SHARE.equals(mAction)) {
                if (selectOutput != null) {
                    YYChatGroup group = ((YYChatGroup) item);
                    selectOutput.user = new SelectBean();
                    selectOutput.user.setGroupType(MGroupType.TYPE_DISS);
                    selectOutput.user.setId(group.getId());
                    selectOutput.user.setTotal(group.getMemberCount());
                    selectOutput.user.setAvatar(group.getAvatar());
                    selectOutput.user.setName(group.getName());
                }
                doneAndBack(null, ((YYChatGroup) item).getName(), GsonUtils.toJson((YYChatGroup) item), SelectGroupData.SelectCategory.SELECT_DISCUSSION);
            } else if (ACTION_RED_PACKAGE.equals(mAction)) {
                // For discussions in red-packet mode a confirmation dialog is shown and no result
                // is set here.
                ContactsAdditionalUI.getInstance().showConfimDialog(this, item, view);
            } else {
                ContactsFragment fragment = ContactsFragment.newInstance();
                selectDatas.setSelectType(2);
                selectDatas.setDiscussId(((YYChatGroup) item).getId());
                selectDatas.setShowSearch(true);
                selectDatas.setSearchStr(null);
                fragment.setSelectDatas(selectDatas);
                fragment.setSpaceId(mSpaceId);
                fragment.setSelectInfo(new SelectInfo().setSelectTitle(((YYChatGroup) item).getChatGroupName()));
                replaceFragment(fragment, true, null);
            }
        } else if (item instanceof LabelData) {
            // 标签
            ContactsFragment fragment = ContactsFragment.newInstance();
            selectDatas.setSelectType(11);
            selectDatas.setGroupId(String.valueOf(((LabelData) item).getTag_id()));
            selectDatas.setShowSearch(true);
            selectDatas.setSearchStr(null);
            selectDatas.setSuperName(((LabelData) item).getName());
            fragment.setSelectDatas(selectDatas);
            fragment.setSpaceId(mSpaceId);
            replaceFragment(fragment, true, null);
        } else if (item instanceof FollowData) {
            // 我的关注
            ContactsFragment fragment = ContactsFragment.newInstance();
            selectDatas.setSelectType(3);
            selectDatas.setGroupId(String.valueOf(((FollowData) item).getId()));
            selectDatas.setShowSearch(true);
            selectDatas.setSearchStr(null);
            fragment.setSelectDatas(selectDatas);
            fragment.setSpaceId(mSpaceId);
            replaceFragment(fragment, true, null);
        }
    }

    /**
     * 选择分组中的单个子项
     *
     * @param parent   List Adapter View
     * @param view     项对应的View
     * @param position 单击的位置
     */
    private void selectItem(AdapterView<?> parent, View view, int position) {
        // Selection filters run in order. A negative id is allowed only when the name contains
        // "@": id -1 named "abc" is ignored, while an "@" name is keyed by its name. In chat or
        // DuDu mode, a hidden mobile outside the phone page gives a toast. In chat mode the user's
        // own id or mobile is skipped. Single mode returns at once; multi mode toggles the entry.
        SubjectData item = (SubjectData) parent.getAdapter().getItem(position);
        int itemId = item.getId();
        if (!(itemId < 0 && !item.getName().contains("@"))) {// id有效或名字中带@的才可选择
            if (item.isMobileHidden() && (ContactsSelectActivity.ACTION_TALK.equals(mAction) || mForDuDu) && !isMobileFragment) {// 不可以选择
                ToastUtil.showToast(this, item.getName() + getString(R.string.refuse_answer));
            } else if (!(mAction != null && mAction.equals(ContactsSelectActivity.ACTION_TALK) && (itemId == UserInfoManager
                    .getInstance().getMuserId() || item.getMobile().equals(
                    UserInfoManager.getInstance().getUserInfo().getMobilePhone())))) {// 聊天时不能选择自己
                // 单选多选，
                if ((mModel & MODEL_MULTI_SELECT) == 0) {
                    ArrayList<String> _list = new ArrayList<String>();
                    _list.add(item.toString());
                    SimpleSelectUser user = new SimpleSelectUser();
                    user.setId(String.valueOf(item.getId()));
                    user.setName(item.getName());
                    user.setAvatar(item.getAvatar());
                    user.setActivity(this);
                    // Single mode dispatches a minimal user with hasMore false, then returns it
                    // with its first avatar.
                    selectManager.dispatchData(user, procressId, false);
                    doneAndBack(itemId, item.getName(), item.toString(), _list, SelectGroupData.SelectCategory.SELECT_CONTACT,
                            item.getAvatars()[0]);
                } else {
                    String key = String.valueOf(itemId < 0 ? item.getName() : itemId);

                    // A selected entry that may be removed is unselected. A selected entry that is
                    // locked is left as is and the click ends.
                    if (selectDatas.isItemSelect(key) && selectDatas.isItemCanDel(key)) {
                        selectContactsAdapter.removeItem(key);
                    } else if (selectDatas.isItemSelect(key)) {
                        return;
                    } else {
                        // Both the strip and the shared count must stay within the limit. With a
                        // maximum of 1 and one entry already chosen, 1 + 1 > 1, so a toast is
                        // shown.
                        if (selectContactsAdapter.getData().size() + 1 > mMaxNum || (selectDatas.getSelectNum() + 1 > mMaxNum)) {
                            showMaxNumToast();
                            return;
                        }
                        selectContactsAdapter.addItem(item);
                    }
                    // The row adapter is updated after the strip, using the adapter type that
                    // matches the item.
                    if (item instanceof DeptData) {// 部门
                        selectDept(parent, (DeptData) item);
                    } else {// 成员
                        selectContact(parent, view, item);
                    }
                    setSelectedNum();
                }
            }
        }
    }

    /**
     * A list with header views wraps its adapter in HeaderViewListAdapter, so the wrapped adapter
     * is unwrapped before the row is toggled.
     */
    private void selectContact(AdapterView<?> parent, View view, SubjectData data) {
        if (parent.getAdapter() instanceof ContactsSelectableAdapter) {
            mAdapter = (ContactsSelectableAdapter) parent.getAdapter();

        } else {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
            mAdapter = (ContactsSelectableAdapter) headerViewListAdapter.getWrappedAdapter();

        }
        mAdapter.selectItem(data, view);
    }

    /**
     * Here the list adapter is always taken as a header wrapper around a DeptAdapter.
     */
    private void selectDept(AdapterView<?> parent, DeptData data) {

        DeptAdapter adapter = (DeptAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        adapter.selectItem(data, mSpaceId);
    }

    /**
     * 设置已选人数
     */
    private void setSelectedNum() {
        // Shows the count with wording for departments or people. Without a limit the button shows
        // only the count. With one it shows "3/50" for 3 of 50. A count above the limit shows a
        // toast and leaves the old button text.
        int num = selectDatas.getSelectNum();

        boolean selectDept = (mSelectGroup == SelectGroupData.SelectCategory.SELECT_DEPT);

        String text = selectDept ? getString(R.string.contacts_dept_count, num)
                : getString(R.string.contacts_user_count, num);
        newSelectNum.setText(text);

        String btnText;
        if (mMaxNum == Integer.MAX_VALUE) {// 没有限制情况下
            btnText = getString(R.string.select_ok, String.valueOf(num));
        } else {// 有限制情况下
            int maxNum = 0;

            maxNum = mMaxNum - num;

            if (maxNum < 0) {
                ToastUtil.showShortToast(this,
                        selectDept ? getString(R.string.contacts_dept_beyond_num) : getString(R.string.contacts_beyond_num,
                                mMaxNum));
                return;
            } else {
                btnText = getString(R.string.select_ok, num + "/" + mMaxNum);
            }
        }

        btnSelectOk.setText(btnText);
    }

    /**
     * 设置选择初始数据
     */
    public void initSelect() {
        // Initial entries are added to the strip before new ones, then the count is shown.
        selectContactsAdapter.addData(selectDatas.getInitSelectDatas());
        selectContactsAdapter.addData(selectDatas.getNewSelectDatas());
        setSelectedNum();
    }

    /**
     * Department-page callback stored on the shared data. Breadcrumb taps pass this same object
     * on, so deeper department pages keep it. Expand-all opens the member list for that department
     * with the original search string restored.
     */
    private ContactsGDeptFragment.DeptEventCallback deptCallback = new ContactsGDeptFragment.DeptEventCallback() {
        @Override
        public void onBreadcrumbClicked(DeptList3RespBean.DataBean.BreadcrumbBean item) {
            processNavClick(item, this);
        }

        @Override
        public void onMyTeamClicked() {
            openMyTeam();
        }

        @Override
        public void onGlobalSearchClicked() {
            openSearchFragment(true);
        }

        @Override
        public void onExpandAllClicked(int depeId) {
            final ContactsFragment.EventCallback callback = new ContactsFragment.EventCallback() {

                @Override
                public void onDeptNavClick(DeptList3RespBean.DataBean.BreadcrumbBean item) {
                    // Refers to the enclosing field, so breadcrumbs from the expanded member list
                    // also keep the department callback.
                    processNavClick(item, deptCallback);
                }

                @Override
                public void onMyTeamClick() {
                    openMyTeam();
                }

                @Override
                public void onGlobalSearchClick() {
                    openSearchFragment(true);
                }
            };
            ContactsFragment fragment = ContactsFragment.newInstance();
            selectDatas.setSelectType(4);
            selectDatas.setGroupId(String.valueOf(depeId));
            selectDatas.setForDuDu(mForDuDu);
            selectDatas.setShowSearch(true);
            selectDatas.setContactCallback(callback);
            selectDatas.setSearchStr(mSearchStr);
            fragment.setSelectDatas(selectDatas);
            fragment.setSpaceId(mSpaceId);
            replaceFragment(fragment, true, null);
        }
    };

    /**
     * Toggles a whole group. In the older flow, single-department mode replaces any earlier
     * choice: picking another department clears the strip first, and picking the same one removes
     * it. Multi mode adds only within the member limit. In the newSelect flow, removal also drops
     * that group's users, and adding checks both the member limit and maxGroupNum; for example a
     * sixth group with a cap of 5 gives a toast.
     */
    @Override
    public void onSelectGroup(SelectGroupData.SelectCategory category, SubjectData data, BaseAdapter adapter) {
        if (!selectDatas.isNewSelect()) {
            if (mSingleSelectDept) {// 单选部门
                if (!selectContactsAdapter.constantsItem(String.valueOf(data.getId()))) {
                    if (selectContactsAdapter.getCount() > 0) {
                        selectDatas.clearSelectGroups(category);
                        selectContactsAdapter.clear();
                    }
                    selectDatas.addSelectGroups(category, data);
                    selectContactsAdapter.addItem(data);
                } else {
                    selectDatas.removeSelectGroups(category, data);
                    selectContactsAdapter.removeItem(String.valueOf(data.getId()));
                }
            } else {
                if (!selectContactsAdapter.constantsItem(String.valueOf(data.getId()))) {
                    if (selectDatas.getSelectNum() + data.getMember_count() > mMaxNum) {
                        showMaxNumToast();
                        return;
                    }
                    selectDatas.addSelectGroups(category, data);
                    selectContactsAdapter.addItem(data);
                } else {
                    selectDatas.removeSelectGroups(category, data);
                    selectContactsAdapter.removeItem(String.valueOf(data.getId()));
                }
            }
        } else {
            if (selectDatas.contains(category, data)) {
                selectDatas.removeNewSelectGroup(category, String.valueOf(data.getId()));
                selectDatas.removeSelectUsers(category, String.valueOf(data.getId()));
            } else {
                if (selectDatas.getSelectNum() + data.getMember_count() > mMaxNum) {
                    showMaxNumToast();
                    return;
                }
                if (selectDatas.getSelectGroupCount() >= maxGroupNum) {
                    String msg = String.format(getString(R.string.select_group_max_hint), maxGroupNum);
                    ToastUtil.showToast(this, msg);
                    return;
                }
                int spaceId = mSpaceId;
                // A department that carries its own positive space id is recorded under that space
                // instead of the current one.
                if ((data instanceof DeptData) && ((DeptData) data).getQzId() > 0) {
                    spaceId = ((DeptData) data).getQzId();
                }

                selectDatas.addNewSelectGroup(category, String.valueOf(data.getId()), data.getMember_count(), 0, spaceId);
            }
        }
        adapter.notifyDataSetChanged();
        setSelectedNum();
    }

    // 传递navigationBar中的团队名称的点击事件
    public void switchQzListPopup(final View view) {
        if (mSwithQzPopupWindow==null) {
            mQzListView = new QzListView(this, this);

            mQzListView.setOnItemClickListener(new QzListView.OnQzItemClickListener() {
                @Override
                public void onItemClick(final Quanzi quanzi) {
                    if (mSwithQzPopupWindow!=null && mSwithQzPopupWindow.isShowing()) {
                        mSwithQzPopupWindow.dismiss();
                    }
                    if (quanzi!=null) {
                        int selectItemCount = selectDatas.getSelectNum();
                        if (selectDatas.getInitSelectDatas() != null) {
                            selectItemCount -= selectDatas.getInitSelectDatas().size();
                        }
                        if (selectItemCount > 0) {
                            alertSwitchSpace(quanzi);//  切换空间弹出提示框
                        } else {
                            FragmentUtil.popAllFragment(getSupportFragmentManager());//清空管理类的栈并加入选择新的Fragment
                            mQzListView.setDefaultQzId(quanzi.getQzId());
                            onSelectSpace(quanzi);
                        }
                    }
                }
            });

            if (mSpaceId>0) {
                mQzListView.setDefaultQzId(mSpaceId);
            }
            // The popup is created non-focusable and fills the screen.
            mSwithQzPopupWindow = new PopupWindow(mQzListView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
            mSwithQzPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (navBar != null) {
                        navBar.setTitleImage(R.drawable.icon_dropdown);
                    }
                }
            });
        }

        if (mSwithQzPopupWindow.isShowing()) {
            mSwithQzPopupWindow.dismiss();
        } else {
            if (navBar != null) {
                navBar.setTitleImage(R.drawable.icon_dropup);
            }
            PopupWindowUtil.showBelow(view, mSwithQzPopupWindow);
        }
    }

    /**
     * 组织架构-切换圈子-提示框
     *
     * @param selectedQz 选择圈子
     */
    private void alertSwitchSpace(final Quanzi selectedQz) {
        // Any earlier dialog is closed first. Confirming resets the whole selection and the count,
        // then switches space exactly as the no-selection path does.
        DialogUtil.dismissDialog(this, mCustomDialog);
        mCustomDialog = DialogUtil.showCustomDialog(this, "", getString(R.string.switch_space_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 关闭弹出框
                selectDatas.resetSelectData();
                setSelectedNum();
                FragmentUtil.popAllFragment(getSupportFragmentManager());//清空管理类的栈并加入选择新的Fragment
                mQzListView.setDefaultQzId(selectedQz.getQzId());
                onSelectSpace(selectedQz);

            }
        }, true);
        mCustomDialog.show();
    }

    /**
     * Lets fragments set the title through INavBar.
     */
    @Override
    public void updateNavTitle(String s) {
        navBar.setTitle(s);
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    /**
     * 显示标题Title
     */
    private void showTitle() {
        // A title supplied by the top fragment wins. Otherwise space scope shows the space name
        // with its indicator, and other scopes show navTitle or the default "select contact" text.
        Fragment topFragment = FragmentUtil.getTopFragment(getSupportFragmentManager());
        String title = null;
        if (topFragment instanceof ISelectInfo) {
            SelectInfo selectInfo = ((ISelectInfo) topFragment).getSelectInfo();
            if (selectInfo != null) {
                title = selectInfo.getSelectTitle();
            }
        }
        if (!TextUtils.isEmpty(title)) {
            navBar.setTitle(title);
            processTitleIndicator();

        } else {
            if (mScope == 2) {
                navBar.setTitle(QzCacheManager.getInstance().getQzName(mSpaceId));
                navBar.showTitleIndicator();
            } else {
                if(TextUtils.isEmpty(navTitle)){
                    navBar.setTitle(R.string.select_contact);
                }else{
                    navBar.setTitle(navTitle);
                }
            }
        }


    }

    /**
     * In space scope the dropdown indicator is hidden while a fragment shows its own title, so
     * switching space is offered only on the space-level page.
     */
    private void processTitleIndicator() {
        if (mScope == 2) {
            navBar.hideTitleIndicator();
        }
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread method name, closing
     * the picker whenever a CloseContactsSelectEvent is posted.
     */
    public void onEventMainThread(CloseContactsSelectEvent event) {
        finish();
    }
}
