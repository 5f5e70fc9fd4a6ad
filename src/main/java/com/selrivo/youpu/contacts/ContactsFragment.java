/*
 * Lists and selects contacts from one source, picked by the select type. onCreate reads the
 * selection settings from selectDatas, maps mType to a request-type code and picks a simple or a
 * selectable adapter. onCreateView builds the view once, wires the department breadcrumb, the
 * "@all" row and the select-all row, then starts the first load. Members arrive by one of three
 * paths: a paged local search, a keyword user-list call, or an MAsyncTask call whose reply reaches
 * onPostExecute. All three fill the same adapter, replacing its data on page 1 and appending on
 * later pages. mPage and mSearchStr are the shared paging state; pull-up increments the page and
 * pull-down resets it to 1.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.check.UserInfoBinder;
import com.selrivo.youpu.contacts.adapter.ContactsAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsSimpleAdapter;
import com.selrivo.youpu.contacts.adapter.DeptNavAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.controller.NavController;
import com.selrivo.youpu.contacts.manager.ContactsLocalHelper;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean.DataBean.BreadcrumbBean;
import com.selrivo.youpu.contacts.vo.UserListByKeywordRespBean;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.vo.GroupAdmin;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.MGroupType;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ContactSelectOutput;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.view.InfoRowView;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.BaseObjResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMembers;
import com.galnovex.sns.im.listener.ShareCustomClickManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here (selectDatas, mMode, listView, searchView, selectAllView,
 * rootView, mSearchStr, task, onClickListener, onItemClickListener) are inherited from
 * BaseContactsFragment. requestContacts passes this fragment as the MAsyncTask callback, so its
 * replies arrive in onPreExecute and onPostExecute below.
 */
public class ContactsFragment extends BaseContactsFragment {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NO_DEPT = "no_dept";

    /**
     * These codes are sent as the request_type parameter. onCreate picks one from mType; a type
     * with no case leaves mRequestType null.
     */
    private static final String REQUEST_TYPE_CONTACTS = "0";
    private static final String REQUEST_TYPE_QUNZU = "1";
    private static final String REQUEST_TYPE_DISCUSSION = "2";//讨论组
    private static final String REQUEST_TYPE_FOLLOW = "3";
    private static final String REQUEST_TYPE_DEPT = "4";
    private static final String REQUEST_TYPE_LABEL = "5";

    /**
     * One-based page of the list on screen. A new search or a pull-down resets it to 1 and a
     * pull-up increments it. Each loader compares it with 1 to decide between replacing and
     * appending adapter data.
     */
    private int mPage = 1;

    /**
     * Set only when the host is a ContactsSelectActivity. While it is null, the selectable adapter
     * is not handed selectDatas again after a load.
     */
    private ContactsSelectActivity mActivity;

    /**
     * A ContactsSimpleAdapter when mMode is 0, otherwise a UserSelectableAdapter. Each cast to
     * UserSelectableAdapter below is first guarded by mMode != 0.
     */
    private ContactsAdapter<UserData> adapter;
    /**
     * Decides what a tap does in mode 0: USER_INFO opens the profile, and USER_CHAT opens the
     * profile or hands the user back.
     */
    private ContactsSelectDatas.Target target;
    private boolean showUserDeptName;

    /**
     * Select type taken from selectDatas. It drives the request type, the extra views and the
     * search path: 2 filters loaded members in memory, 12 tries local search first, 10 shows a
     * fixed list and 4 adds the department bar.
     */
    private int mType;
    private String mDisId;
    /**
     * Passed on to UserInfoActivity as extra_search_state when a USER_INFO tap opens a profile.
     */
    private boolean mSearchState;
    private String mRequestType;//请求的类型
    /**
     * Shown unchanged when mType is 10; no request is made for that type.
     */
    private List<UserData> mSelectableContacts;
    /**
     * Discussion members rebuilt by requestDisMemeber and filtered by name in searchTextChanged
     * for type 2. It is null until the first load completes.
     */
    private ArrayList<UserData> mUserDatas;
    /**
     * Key into ContactSelectManager, used both for this selection's input (isAtAll) and for its
     * output (atGroup).
     */
    private String mSelectorId;

    /**
     * Refreshed from selectDatas in isShowSelectAll. Select-all appears only when it is above 0,
     * and clickSelectAll records it with the selected department.
     */
    private int groupCount;//部门或群组里总的人数
    /**
     * A scope of 2 or 3, together with mIsEntry, makes this a select entry. It is also passed to
     * NavController.canAppendOrg when the breadcrumb is built.
     */
    private int mScope;//选择范围
    private boolean isAtAll;//是否显示”@所有人“选项，true:显示；false:不显示
    private InfoRowView irvAtAll;//@所有人
    private ContactSelectManager contactSelectManager;

    private String mId;

    /**
     * Set from outside through setSpaceId. A value of 0 makes requestContacts send the user's own
     * qz id, and for type 12 it selects the keyword user-list call.
     */
    private int mSpaceId;
    private int mSpaceType;//空间类型：1:团队空间
    private boolean mIsEntry;//是否是团队成员入口：true:从我的团队成员进入

    /**
     * No arguments bundle is set. The space id and the entry flag are given afterwards through
     * setSpaceId and setIsEntry.
     */
    public static ContactsFragment newInstance(){
        return new ContactsFragment();
    }

    //如果是通讯录选择跳转GlobalSearch，需此回调
    private EventCallback mEventCallback;
    //通讯录选择入口的数据展示相关
    private LinearLayout mLLNavDept;
    private HorizontalListView mHlvDeptNav;
    /**
     * Updated only for type 12 and only from page 1 of a local search. Pull-up reads it to decide
     * whether later pages come from the local store or from the server.
     */
    private boolean mHaveLocalResult;//是否有本地搜索结果


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guarded cast lets other activities host the fragment; for them mActivity stays null.
        if (activity instanceof ContactsSelectActivity) {
            mActivity = (ContactsSelectActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When selectDatas is null, every setting below keeps its field default, so mType stays 0
        // and no request type is chosen.
        if (selectDatas != null) {
            mMode = selectDatas.getModel();
            mType = selectDatas.getSelectType();
            mDisId = selectDatas.getDiscussId();
            mSearchState = selectDatas.isSearchState();
            mSelectableContacts = selectDatas.getSelectableDatas();
            mId = selectDatas.getGroupId();
            mSelectorId = selectDatas.getSelectorId();
            setEventCallback(selectDatas.getContactCallback());
            contactSelectManager = ContactSelectManager.getInstance();
            target = selectDatas.getTarget();
            // isAtAll is true only when the manager already holds an input for this selector id
            // and that input has isAtAll set.
            if (contactSelectManager.getInput(mSelectorId) != null) {
                isAtAll = contactSelectManager.getInput(mSelectorId).isAtAll;
            }
            mScope = selectDatas.getScope();
        }

        // Mode 0 uses the simple adapter for tap-through browsing; any other mode uses the
        // selectable adapter.
        if (mMode == 0) {
            adapter = new ContactsSimpleAdapter<>(getActivity(), selectDatas);
        } else {
            adapter = new UserSelectableAdapter(getActivity(), selectDatas, 2);
        }

        // Types 1, 2, 3, 4, 11 and 12 map to codes "1", "2", "3", "4", "5" and "0". Any other
        // type, such as 0 or 10, leaves mRequestType null. For example, mType 4 gives "4", and
        // onPostExecute then stamps mId as the department id of every loaded user.
        switch (mType) {
            case 1:
                mRequestType = REQUEST_TYPE_QUNZU;
                break;
            case 2:
                mRequestType = REQUEST_TYPE_DISCUSSION;
                break;
            case 3:
                mRequestType = REQUEST_TYPE_FOLLOW;
                break;
            case 4:
                mRequestType = REQUEST_TYPE_DEPT;
                break;
            case 12:
                mRequestType = REQUEST_TYPE_CONTACTS;
                break;
            case 11:
                mRequestType = REQUEST_TYPE_LABEL;
                break;
        }


        // Registered here and unregistered in onDestroy. Each user-change broadcast reloads the
        // discussion members without a progress dialog.
        getActivity().registerReceiver(loadUserReceiver, new IntentFilter(YYIMDBNotifier.USER_CHANGE));
    }


    @Override
    protected void searchBtnClicked(final String str) {
        // Select-all visibility is recomputed from the current mSearchStr before the search
        // starts. Type 2 does nothing here because it filters on every text change.
        isShowSelectAll();
        if (2 != mType) {
            mPage = 1;
            // Type 12 searches the local store when the helper allows it. Otherwise, and for every
            // type except 2, page 1 is requested from the server.
            if (12 == mType && ContactsLocalHelper.getInstance().canLocalSearch()) {
                showLocalSearch(mPage, str);
            } else {
                requestContacts(str);
            }
        }

    }

    @Override
    protected void searchTextChanged(String str) {
        mPage = 1;
        // Discussion members are filtered in memory with a case-sensitive substring match on the
        // name. For example, "an" keeps "Dana" but drops "Andy".
        if (mType == 2) {
            List<UserData> temp = new ArrayList<>();
            // If members have not loaded yet, the filter yields an empty list.
            if (mUserDatas != null) {
                for (UserData userData : mUserDatas) {
                    if (userData.getName().contains(str)) {
                        temp.add(userData);
                    }
                }
            }
            setEmptyViewVisibility(temp, mPage, str);
            adapter.setSearchStr(str);
            adapter.setData(temp);
        } else if (mType == 12) {
            if (ContactsLocalHelper.getInstance().canLocalSearch()) {
                showLocalSearch(mPage, str);
            } else {
                requestContacts(str);
            }
        } else {
            // Other types react only when the text is cleared, reloading the unfiltered list;
            // non-empty text waits for the search button.
            if (TextUtils.isEmpty(str)) {
                isShowSelectAll(); // 显示“全选”
                requestContacts(str);
            }
        }
    }


    /**
     * 弹出本地搜索的结果
     *
     * @param page    页码
     * @param keyword 搜索词
     */
    private void showLocalSearch(final int page, final String keyword) {
        // mSearchStr is set before the async query so that isShowSelectAll and later pages see the
        // new keyword.
        mSearchStr = keyword;
        // The query starts on a pool thread, and its result is moved back to the UI thread with
        // runOnUiThread. Pages hold 30 users and are limited to mSpaceId.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsLocalHelper.getInstance().queryByPageWithParseAsync(keyword, page, 30, mSpaceId, new TaskCallback<List<UserData>>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(final List<UserData> result) {
                        // A detached fragment has no activity, so a late result is dropped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Later pages are appended as they are; only page 1 chooses
                                // between local and server results.
                                if (page > 1) {

                                } else {
                                    // On page 1, a non-empty keyword with no local hits falls back
                                    // to the server and marks type 12 as having no local result,
                                    // so pull-up keeps paging from the server. An empty keyword
                                    // shows the local result even when it is empty.
                                    if (!TextUtils.isEmpty(keyword) && (result == null || result.size() <= 0)) {
                                        if (mType == 12) {
                                            mHaveLocalResult = false;
                                        }
                                        isShowSelectAll();
                                        requestContacts(keyword);
                                        return;
                                    } else {
                                        if (mType == 12) {
                                            mHaveLocalResult = true;
                                        }
                                    }
                                }
                                updateLocalUser(page, keyword, result);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * 显示本地搜索结果
     */
    private void updateLocalUser(int page, String searchStr, final List<UserData> result) {
        // Ends any pull-to-refresh spinner before the data changes.
        if (listView != null) {
            listView.onRefreshComplete();
        }

        // Page 1 replaces the list and the highlighted search text, while later pages append. The
        // empty view is then judged on the whole adapter list, not just the new page.
        if (page == 1) {
            adapter.setSearchStr(searchStr);
            adapter.setData(result);
        } else {
            adapter.addData(result);
        }
        setEmptyViewVisibility(adapter.getData(), page, searchStr);

        // Only the selectable adapter tracks selections, so it gets selectDatas again after each
        // load to tick the newly shown rows.
        if (mMode != 0 && mActivity != null) {
            ((UserSelectableAdapter) adapter).setSelectDatas(selectDatas);
        }
    }


    /**
     * 联网获取通讯录成员
     */
    public void requestContacts(String str) {
        // The keyword is stored and handed to the adapter before the request is sent, so the
        // results are highlighted with it.
        mSearchStr = str;
        adapter.setSearchStr(str);

        // Type 12 in space 0 uses the keyword user-list call with 30 users per page. Every other
        // case goes through MAsyncTask, whose reply comes to onPostExecute.
        if (mType == 12 && mSpaceId == 0) {
            //获取全员
            ContactsManager.getInstance().getUserListByKeyword(str, mPage, 30, true, new ExecCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onResult(int statusCode, Object result) {
                    BaseListResBean<UserListByKeywordRespBean> response = (BaseListResBean<UserListByKeywordRespBean>) result;
                    handleContactsResult(statusCode, response);
                }

                private void handleContactsResult(int statusCode, BaseListResBean<UserListByKeywordRespBean> response) {
                    // The reply is ignored if the activity is gone or the status check fails; the
                    // refresh spinner is ended in either case.
                    if (isActivityExist() && ResultUtil.checkStatusAndResponse(YouPuApplication.getContext(), statusCode, response)) {
                        List<UserListByKeywordRespBean> data = response.getData();
                        if (data == null) {
                            ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.result_is_empty);
                        } else {
                            // Each response bean is copied field by field into a UserData. The
                            // instance id becomes the enterprise id and the member id becomes the
                            // muid.
                            List<UserData> users = new ArrayList<>(data.size());
                            for (UserListByKeywordRespBean bean : data) {
                                UserData user = new UserData();
                                user.setAvatars(bean.getAvatar());
                                user.setDeptName(bean.getDeptName());
                                user.setName(bean.getName());
                                user.setOrgName(bean.getOrganizationName());
                                user.setDeptId(bean.getDeptId());
                                user.setEnterpriseId(bean.getInstanceId());
                                user.setMuid(bean.getMemberId());
                                user.setQzId(bean.getQzId());
                                users.add(user);
                            }
                            // When the open department is already selected as a whole, the newly
                            // loaded members are added to the selection as well.
                            if (mMode == 1 && mRequestType == REQUEST_TYPE_DEPT
                                    && selectDatas.contains(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(mId))) {
                                selectDatas.addSelectDatas(users);
                            }
                            // Page 1 replaces the list and later pages append to it.
                            if (mPage == 1) {
                                adapter.setData(users);
                            } else {
                                adapter.addData(users);
                            }
                            setEmptyViewVisibility(adapter.getData(), mPage, mSearchStr);
                            if (mMode != 0 && mActivity != null) {
                                ((UserSelectableAdapter) adapter).setSelectDatas(selectDatas);
                            }
                        }
                    }
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            });
        } else {
            // Builds the request form from page, request_type, type_id, the optional keywords and
            // qz_id.
            Map<String, String> params_map = new HashMap<String, String>();
            params_map.put("page", String.valueOf(mPage));
            int currentSpaceType = QzCacheManager.getInstance().getSpaceType(mSpaceId);
            // A department request inside a space of type 1, the team space noted on mSpaceType,
            // is sent with request type "0" instead of "4".
            if (TextUtils.equals(mRequestType, String.valueOf(4)) && currentSpaceType == 1) {
                params_map.put("request_type", "0");
            } else {
                // A null or empty request type is sent as "0", which covers every type onCreate
                // leaves unmapped.
                String requestType = TextUtils.isEmpty(mRequestType) ? "0" : mRequestType;
                params_map.put("request_type", requestType);
            }
            String id = TextUtils.isEmpty(mId) ? "0" : mId;
            params_map.put("type_id", id);
            if (!TextUtils.isEmpty(str)) {
                params_map.put("keywords", str);
            }

            String spaceId = String.valueOf(mSpaceId);
            // Space 0 is replaced by the user's own qz id; for example, mSpaceId 0 with qz id 57
            // sends qz_id "57".
            if (mSpaceId == 0) {
                spaceId = String.valueOf(UserInfoManager.getInstance().getQzId());
            }
            params_map.put("qz_id", spaceId);
            MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.USER,
                    ESNConstants.RequestInterface.INVOKE_GET_USER_LIST_IN_QZ_NEW, params_map,
                    ContactsFragment.this);
        }
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView;
        // The view is built only once per instance and then reused, so the setup and the first
        // request are not repeated when the view is recreated.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.contacts_fragment);
            // 设置部门导航栏
            switch (mType) {
                // Only the department type gets the breadcrumb bar and the member segment title.
                case 4:
                    mLLNavDept = (LinearLayout) rootView.findViewById(R.id.ll_nav_dept); // 部门层次导航父布局
                    mHlvDeptNav = (HorizontalListView) rootView.findViewById(R.id.horiz_lv_address_navigation); // 部门层次导航

                    mHlvDeptNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The last crumb is ignored; any earlier crumb is handed to
                            // mEventCallback, if one is set.
                            if (position< parent.getAdapter().getCount()-1){
                                BreadcrumbBean deptBean = (BreadcrumbBean)parent.getAdapter().getItem(position);
                                if (mEventCallback!=null){
                                    mEventCallback.onDeptNavClick(deptBean);
                                }

                            }

                        }
                    });
                    SegmentTitleView sgv_member = (SegmentTitleView) rootView.findViewById(R.id.sgv_member);
                    sgv_member.setVisibility(View.VISIBLE);
                    // Space type 1 titles the segment with team_members; any other space type
                    // keeps org_member.
                    mSpaceType = QzCacheManager.getInstance().getSpaceType(mSpaceId);
                    int memberNmaeId = R.string.org_member;
                    switch (mSpaceType) {
                        case 1:
                            memberNmaeId = R.string.team_members;
                            break;
                    }
                    sgv_member.setTitle(memberNmaeId);
                    // In the select entry the breadcrumb is not requested, so the bar stays as the
                    // layout has it.
                    if (!isSelectEntry()) {
                        requestDeptNavList();
                    }

                    break;

                default:
                    break;
            }

            // The "@all" row and the select-all row are set up before the first load, and the
            // select-all row shares the anti-fast-click listener.
            initAtAll();
            isShowSelectAll();
            selectAllView.setOnClickListener(mAntiFastClickListener);
            //团队中获取是否是团队管理员
            if (isAtAll && mType == 1) {
                boolean isQzAdmin = QzCacheManager.getInstance().isQzAdmin(mSpaceId);
                if (!isQzAdmin) {
                    requestIsGroupAdmin();
                }
            }

            // Type 10 shows a fixed list, so pull-to-refresh is turned off.
            if (mType == 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            listView.setAdapter(adapter);

            // Any change of scroll state hides the soft keyboard.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Util.hideInputMethod(getActivity());
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            //团队成员
            if (isSelectEntry()) {
                // In the select entry, the team row and a global search entry replace the search
                // box, and both clicks go through mAntiFastClickListener.
                InfoRowView irv_my_team = (InfoRowView) rootView.findViewById(R.id.irv_my_team);
                irv_my_team.setOnClickListener(mAntiFastClickListener);
                irv_my_team.setVisibility(View.VISIBLE);
                View v_global_search = rootView.findViewById(R.id.v_global_search);
                v_global_search.setOnClickListener(mAntiFastClickListener);
                v_global_search.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
            }
            // 查询数据
            if (mType == 0) {
                requestContacts(mSearchStr);
            } else if (mType == 10) {
                adapter.setType(1);
                adapter.setData(mSelectableContacts);
            } else if (mType == 2 && !TextUtils.isEmpty(mDisId)) {
                requestDisMemeber(true);
            } else {
                if (TextUtils.isEmpty(mSearchStr) && mType != 12) {
                    requestContacts(mSearchStr);
                }
            }

            handleWaterMark();
            contentView = this.rootView;
        } else {
            contentView = this.rootView;
        }
        return contentView;
    }

    private void handleWaterMark() {
        // The watermark view is filled with the current user's info only when the space asks for a
        // watermark.
        if (QzCacheManager.getInstance().isShowWaterMark(mSpaceId)) {
            RotateTextView v_water_mark = (RotateTextView) rootView.findViewById(R.id.v_water_mark);
            UserInfoBinder.bindUserInfo(v_water_mark);
        }
    }

    /**
     * Select-all shows only when all of these hold: a new selection, mode 1, the department type,
     * no keyword, an id that is neither empty nor "0", and a positive group count. Otherwise it is
     * hidden. hasKeyWords is true when the keyword is empty.
     */
    private void isShowSelectAll() {
        if (selectDatas != null) {
            groupCount = selectDatas.getGroupCount();
            boolean canSelectAll = mMode == 1;
            boolean hasKeyWords = TextUtils.isEmpty(mSearchStr);
            boolean isDeptSelect = mType == 4;
            int visiblity = View.GONE;
            if (selectDatas.isNewSelect() && canSelectAll && isDeptSelect && hasKeyWords) {// 新选择，选择部门，有分组id，支持全选
                if (!TextUtils.isEmpty(mId) && !"0".equals(mId) && groupCount > 0) {
                    visiblity = View.VISIBLE;
                }
            }
            selectAllView.setVisibility(visiblity);
        }
    }

    private void requestIsGroupAdmin() {
        // Asks whether the user administers group mId, and shows the "@all" row only when the
        // reply passes the status check and isAdmin is set.
        ContactsManager.getInstance().checkIsGroupAdmin(mId, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int statusCode, Object result) {
                BaseObjResBean<GroupAdmin> response = (BaseObjResBean<GroupAdmin>) result;
                boolean flag = ResultUtil.checkStatusAndResponse(getActivity(), statusCode, response);
                if (flag && response.getData().isAdmin()) {
                    //显示“@所有人”
                    showAtAll();
                }
            }
        });
    }

    private void initAtAll() {
        // "@all" applies to types 4, 11 and 1. A department also needs a real id and a space
        // admin. A group needs a space admin here, and other users are checked later through
        // requestIsGroupAdmin. A label needs nothing more.
        if (isAtAll && (mType == 4 || mType == 11  || mType == 1)) {
            if(mType == 4 && (TextUtils.isEmpty(mId) || "0".equals(mId) || !QzCacheManager.getInstance().isQzAdmin(mSpaceId))){
                return;
            }
            if(mType==1 && !QzCacheManager.getInstance().isQzAdmin(mSpaceId)){
                return;
            }
            showAtAll();
        }
    }

    private void showAtAll() {
        // Reveals the "@all" row and sets the left image's margins from margin_15 horizontally and
        // margin_10 vertically. It draws the at_all text as the image and titles the row with
        // selectDatas' super name.
        irvAtAll = (InfoRowView) rootView.findViewById(R.id.irv_at_all);
        irvAtAll.setVisibility(View.VISIBLE);
        ImageView imageView = irvAtAll.getLeftImageView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int verticalDimen = (int) getContext().getResources().getDimension(R.dimen.margin_10);
        int horizontalDimen = (int) getContext().getResources().getDimension(R.dimen.margin_15);
        lp.setMargins(horizontalDimen, verticalDimen, horizontalDimen, verticalDimen);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        irvAtAll.setTitle(selectDatas.getSuperName());
        ImageLoaderUtil.setImageViewText(imageView, R.string.at_all, R.color.at_all_bg_color, R.dimen.avatar_half_size, R.color.color_white, R.dimen.font_13);
        imageView.setVisibility(View.VISIBLE);
        irvAtAll.setOnClickListener(mAntiFastClickListener);
        // The department type hides the row's bottom line; other types show it.
        irvAtAll.setBottomLineVisibility(mType == 4?View.GONE:View.VISIBLE);
    }

    /**
     * 把当前分组作为“@所有人”写入选择结果
     */
    private void atGroup() {
        // Puts the current group into this selector's output as one SelectBean with hasMore false.
        // The group type follows mType, and any other type leaves it unset.
        SelectBean bean = new SelectBean();
        if (mType == 1) {
            bean.setGroupType(MGroupType.TYPE_GROUP);
        } else if (mType == 4) {
            bean.setGroupType(MGroupType.TYPE_DEPT);
        } else if (mType == 11) {
            bean.setGroupType(MGroupType.TYPE_LABEL);
        }
        bean.setName(selectDatas.getSuperName());
        bean.setId(mId);
        ContactSelectOutput output = contactSelectManager.getOutPut(mSelectorId);
        output.user = bean;
        output.hasMore = false;
    }


    /**
     * 选择/取消选择所有
     */
    private void clickSelectAll(View view) {
        // Toggles the selection: from NOT_SELECT_ALL it selects everything, and from SELECT_ALL or
        // SELECT_PART it clears. For example, with groupCount 120 and 30 rows loaded, selecting
        // adds those 30 users and records the department with 120 and the adapter's count of 30.
        // Clearing removes both the users and the department entry.
        boolean select = adapter.getSelectAllState() == ContactsAdapter.SelectAllState.NOT_SELECT_ALL;
        adapter.setSelectAllState(select ? ContactsAdapter.SelectAllState.SELECT_ALL : ContactsAdapter.SelectAllState.NOT_SELECT_ALL);
        selectAllView.setSelect(select);
        List<UserData> list = adapter.getData();
        if (select) {
            selectDatas.addSelectDatas(list);
            selectDatas.addNewSelectGroup(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(mId), groupCount, adapter.getCount(), mSpaceId);
        } else {
            selectDatas.removeSelectDatas(list);
            selectDatas.removeNewSelectGroup(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(mId));
        }
    }

    /**
     * 选择其中一个，“全部选择”就取消掉
     */
    private void clickItemCancelSelectAll() {
        // Only in new-selection mode: if everything was selected, one item tap drops the state to
        // SELECT_PART without redrawing the list and unticks the select-all view.
        if (selectDatas.isNewSelect()) {
            boolean selectedAll = adapter.getSelectAllState() == ContactsAdapter.SelectAllState.SELECT_ALL;
            if (selectedAll) {
                adapter.setSelectAllStateNoUpdateView(ContactsAdapter.SelectAllState.SELECT_PART);
                selectAllView.setSelect(selectedAll ? false : true);
            }
        }
    }

    /**
     * 获取部门导航条目
     */
    private void requestDeptNavList() {
        // 查询部门列表
        ContactsManager.requestDeptByPage(mSpaceId, mId, 0, 1, 1, new ResultCallback() {

            // Casts the reply to DeptList3RespBean and hands it to handleDeptNavResult.
            @Override
            public void onResult(int statusCode, Object result) {
                handleDeptNavResult(statusCode, (DeptList3RespBean) result);
            }

            // Builds the breadcrumb from the reply, with the root organisation added when
            // NavController allows it for mScope. It then shows the bar and its parent layout and
            // scrolls the bar as far to the end as it goes.
            private void handleDeptNavResult(int statusCode, DeptList3RespBean response) {
                // A reply that arrives after the activity is gone is dropped.
                if (!isActivityExist()) {
                    return;
                }
                boolean flag = ResultUtil.checkStatusAndResponse(getActivity(), statusCode, response, true);
                if (flag) {
                    DeptList3RespBean.DataBean nav = response.getData();
                    if (nav == null) {
                        ToastUtil.showShortToast(getActivity(), R.string.result_is_empty);
                    } else {
                        DeptNavAdapter navAdapter = new DeptNavAdapter(getContext());
                        navAdapter.setData(NavController.appendRootOrg(nav.getBreadcrumbs(), mSpaceId, NavController.canAppendOrg(mScope)));
                        mHlvDeptNav.setAdapter(navAdapter);
                        mHlvDeptNav.setVisibility(View.VISIBLE);
                        mLLNavDept.setVisibility(View.VISIBLE);
                        mHlvDeptNav.scrollTo(Integer.MAX_VALUE);
                    }
                }
            }
        });
    }

    /**
     * Converts an IM user to UserData by parsing its id as an int. If UserData.newInstance throws
     * JSONException, the trace is printed and null is returned. A non-numeric id throws
     * NumberFormatException to the caller.
     */
    public UserData tranlateUser(YYUser yyUser) {
        UserData user = null;
        try {
            user = UserData.newInstance(Integer.parseInt(yyUser.getId()), yyUser.getMobile(), yyUser.getName(), yyUser.getAvatar(), yyUser.getIsAdmin(), yyUser.getMobileVisiable());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return user;
    }

    /**
     * Loads every member of discussion mDisId from the IM chat manager. isShow decides whether a
     * progress dialog appears; broadcast refreshes pass false. Pulling is turned off because the
     * whole member list comes back at once.
     */
    private void requestDisMemeber(final boolean isShow) {
        if (!TextUtils.isEmpty(mDisId)) {
            // 获取协同组成员
            if (isShow) {
                showProgressDialog();
            }
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            YYIMChatManager.getInstance().getChatGroupMembesById(mDisId, 0L, new YYIMCallBack() {

                @Override
                public void onSuccess(final Object data) {
                    handleMembers((YYChatGroupMembers) data);
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, final String error) {
                    // Errors are reported on the UI thread and only while the activity still
                    // exists.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isActivityExist()) {
                                dismissProgressDialog();
                                ToastUtil.showToast(getActivity(), getString(R.string.interface_error));
                            }
                        }
                    });
                }

                // Rebuilds mUserDatas from scratch on each success, so searchTextChanged always
                // filters the latest members; an empty group also hides the search box.
                private void handleMembers(final YYChatGroupMembers members) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isActivityExist()) {
                                dismissProgressDialog();
                                List<YYChatGroupMembers.Member> memberList = members.getList();
                                mUserDatas = new ArrayList<>();
                                UserData user;
                                for (YYChatGroupMembers.Member member : memberList) {
                                    user = tranlateUser( member.getUser() );
                                    mUserDatas.add(user);
                                }
                                if (mUserDatas == null || mUserDatas.size() == 0) {
                                    searchView.setVisibility(View.GONE);
                                }
                                setEmptyViewVisibility(mUserDatas, 1, null);
                                adapter.setData(mUserDatas);
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page with the current search text. For type 12, later pages keep the
        // source that page 1 used: local if it had hits, server otherwise. For example, if page 1
        // found local hits, page 2 is read locally too.
        mPage++;
        String str = searchView.getText().toString();
        if (mType == 12) {
            if (mPage > 1) {
                if (mHaveLocalResult) {
                    showLocalSearch(mPage, str);
                } else {
                    requestContacts(str);
                }
            } else {
                showLocalSearch(mPage, str);
            }
        } else {
            requestContacts(str);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page 1; type 12 tries local search first again.
        mPage = 1;
        String str = searchView.getText().toString();
        if (mType == 12) {
            showLocalSearch(mPage, str);
        } else {
            requestContacts(str);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on group_lv reloads the list with no keyword; the other branches handle taps on
        // member rows.
        if (parent.getId() == R.id.group_lv) {
            requestContacts(null);
        } else {
            if (mMode == 0) {
                // In mode 0 the tap acts by target, and other modes forward it to
                // onItemClickListener.
                UserData bean = (UserData) parent.getAdapter().getItem(position);
                if (bean != null) {
                    if (target == ContactsSelectDatas.Target.USER_INFO) {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        intent.putExtra("member_id", bean.getId());
                        intent.putExtra("extra_search_state", mSearchState);
                        intent.putExtra("extra_space_id", mSpaceId);
                        UserInfoActivity.startIfAllowed(getActivity(), intent);
                    } else if (target == ContactsSelectDatas.Target.USER_CHAT) {
                        // The chat user carries the muid as its id, not the member id used for
                        // profiles.
                        SimpleSelectUser user = new SimpleSelectUser();
                        user.setId(String.valueOf(bean.getMuid())).setName(bean.getName()).setAvatar(bean.getAvatar());
                        if (selectDatas.isToChat()) {
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            intent.putExtra("member_id", bean.getId());
                            intent.putExtra("extra_space_id", mSpaceId);
                            UserInfoActivity.startIfAllowed(getActivity(), intent);
                        } else {
                            // A registered share-click handler takes the user; otherwise the user
                            // goes back to the caller as extra_contacts_user with RESULT_OK, and
                            // the activity finishes.
                            if (ShareCustomClickManager.getInstance().getShareCustomClick() != null) {
                                ShareCustomClickManager.getInstance().setActivity(getActivity());
                                ShareCustomClickManager.getInstance().getShareCustomClick().onUserclick(user);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("extra_contacts_user", user);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    }
                }
            } else {
                if (onItemClickListener != null) {
                    // Taking part of a full selection drops select-all to partial before the tap
                    // is passed on.
                    clickItemCancelSelectAll();
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running task and ends the spinner so the list is not left mid-refresh when the
        // user comes back.
        if (task != null) {
            task.cancel(true);
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request) {
        showProgressDialog();
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface request, String response) {
        // Handles MAsyncTask replies, dropping any that arrive after the activity is gone. Only
        // the user-list call is parsed: error_code "0" means success, and "data" holds a JSON
        // array of users.
        if (!isActivityExist()) {
            return;
        }
        dismissProgressDialog();
        try {
            Jmodel jmodel = null;
            List<UserData> apps = null;
            switch (request) {
                case INVOKE_GET_USER_LIST_IN_QZ_NEW:
                    jmodel = GsonUtils.getJmodel(response, null);
                    if ("0".equals(jmodel.getError_code())) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String data = json.optString("data");
                            JSONArray array = new JSONArray(data);
                            UserData user;
                            apps = new ArrayList<UserData>();
                            for (int i = 0; i < array.length(); i++) {
                                user = UserData.newInstance(array.getJSONObject(i));
                                // Department requests stamp each user with mId as its department
                                // id, parsed with 0 as the fallback.
                                if ("4".equals(mRequestType)) { // 部门
                                    user.setDeptId(StringUtil.parseInt(mId, 0));
                                }
                                apps.add(user);
                            }
                            //自动到选中的部门选项里
                            if (mMode == 1 && mRequestType == REQUEST_TYPE_DEPT
                                    && selectDatas.contains(SelectGroupData.SelectCategory.SELECT_DEPT, String.valueOf(mId))) {
                                selectDatas.addSelectDatas(apps);
                            }
                            if (mPage == 1) {
                                adapter.setData(apps);
                            } else {
                                adapter.addData(apps);
                            }
                            setEmptyViewVisibility(adapter.getData(), mPage, mSearchStr);
                        } catch (Exception e) {
                            ToastUtil.showToast(getActivity(), getString(R.string.interface_error));
                        }
                    } else {
                        HttpResultUtil.showError(getActivity(), jmodel);
                    }
                    break;
                default:
                    break;
            }
            if (mMode != 0 && mActivity != null) {
                ((UserSelectableAdapter) adapter).setSelectDatas(selectDatas);
            }
        } catch (Exception e) {
            ToastUtil.showToast(getActivity(), getString(R.string.interface_error));
        }
        // The spinner is ended on every path past the activity check.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(loadUserReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver loadUserReceiver = new UserChangeReceiver();

    private class UserChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the discussion members quietly, without a progress dialog.
            if (YYIMDBNotifier.USER_CHANGE.equals(intent.getAction())) {
                requestDisMemeber(false);
            }
        }
    }

    /**
     * Clicks reach onValidClick through AntiFastClickListener. Mode 0 ignores them all; other
     * modes act by view id and then also forward the click to onClickListener.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View view) {
            if(mMode!=0){
                switch (view.getId()) {
                    case R.id.irv_my_team://我的团队
                        if (mEventCallback!=null){
                            mEventCallback.onMyTeamClick();
                        }
                        break;
                    case R.id.irv_at_all://@全体
                        atGroup();
                        break;
                    case R.id.sav_select_all://全部选择
                        clickSelectAll(view);
                        break;
                    case R.id.v_global_search://全局搜索
                        if (mEventCallback!=null){
                            mEventCallback.onGlobalSearchClick();
                        }
                        break;
                }
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        }
    };

    /**
     * Hooks for the host: the my-team row, the global search row and taps on breadcrumb crumbs.
     * Every call site skips a null callback.
     */
    interface EventCallback{
        public void onMyTeamClick();
        public void onGlobalSearchClick();
        public void onDeptNavClick(BreadcrumbBean deptBean);
    }

    /**
     * onCreate calls this with selectDatas' contact callback, which replaces any callback set
     * earlier.
     */
    public void setEventCallback(EventCallback callback){
            this.mEventCallback = callback;
    }
    /**
     * Must be set before onCreateView, which reads the space type, the watermark and admin rights
     * from it.
     */
    public void setSpaceId(int spaceId){
        mSpaceId = spaceId;
    }
    /**
     * Must be set before onCreateView for isSelectEntry to see it.
     */
    public void setIsEntry(boolean isEntry){
        mIsEntry = isEntry;
    }
    /**
     * True only for scope 2 or 3 opened from the team-member entry; it then hides the search box
     * and skips the breadcrumb request.
     */
    private boolean isSelectEntry(){
        if ((mScope == 2 || mScope == 3 ) && mIsEntry){
            return true;
        }else {
            return false;
        }
    }

}
