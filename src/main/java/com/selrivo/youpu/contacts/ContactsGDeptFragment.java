/*
 * Fragment that shows one department's sub-departments and direct members, and lets the user page
 * through them, search departments by keyword, jump back through a breadcrumb trail and, in
 * selection mode, pick the whole department. onCreate copies its settings from the inherited
 * selectDatas and picks a member adapter. onCreateView builds the list, its header and the
 * breadcrumb bar, then loads the first page of departments through requestDeptsByPage and the
 * members through requestContacts. A pull-up increments the shared mPage and fetches the next
 * page, either browsing or searching. Page 1 always replaces adapter data and later pages append.
 * Clicks go through one anti-fast-click listener to the DeptEventCallback or to the host
 * activity's click listener, and the public setters must run before the view is first built.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.check.UserInfoBinder;
import com.selrivo.youpu.check.ViewUtils;
import com.selrivo.youpu.contacts.adapter.ContactsIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsUserSectionIndexer;
import com.selrivo.youpu.contacts.adapter.DeptAdapter;
import com.selrivo.youpu.contacts.adapter.DeptNavAdapter;
import com.selrivo.youpu.contacts.adapter.UserIndexableAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.controller.NavController;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.DeptData;
import com.galnovex.chaoke.base.esn.data.MGroupType;
import com.galnovex.chaoke.base.esn.data.SelectBean;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactSelectManager;
import com.galnovex.chaoke.base.esn.manager.ContactSelectOutput;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.HorizontalListView;
import com.galnovex.chaoke.base.esn.view.InfoRowView;
import com.galnovex.chaoke.base.esn.view.RotateTextView;
import com.galnovex.chaoke.base.esn.view.SegmentTitleView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGDeptFragment extends ContactsGroupFragment {

    /**
     * Page size for keyword department searches in searchDepts; browsing requests in
     * requestDeptsByPage pass a fixed 30 instead.
     */
    private static final int DEPT_PAGE_COUNT = 50;
    /**
     * Only read in searchTextChanged: FROM_GLOBAL_SEARCH makes cleared text show the empty view
     * instead of reloading the browse list.
     */
    private int mUIType;
    private HorizontalListView mHlvDeptNav;
    private View rootView;
    private DeptAdapter mSubMembersAdapter;
    private DeptAdapter mDeptAdapter;
    private ContactsIndexableAdapter mUserAdapter;
    private SelectGroupData.SelectCategory selectCategory;
    /**
     * One-based page number shared by department browsing, department search and the member
     * request. It is reset to 1 when a new search starts or the text is cleared and incremented on
     * each pull-up; every result handler replaces data on page 1 and appends on later pages.
     */
    private int mPage = 1;
    /**
     * Department whose children are listed. It is sent with both the department and member
     * requests and becomes the id of the at-all selection; initAtAll treats 0 and -1 as having no
     * department to select.
     */
    private int mParentId;
    private int mScope;
    private int mSpaceId;
    /**
     * Set by searchBtnClicked; while true, an empty first page of results hides the list entirely.
     */
    private boolean mSearch;

    public static final String EXTRA_SELECT_GROUP = "extra_select_group";

    public static class UIType {
        public static final int FROM_GLOBAL_SEARCH = 1;
    }

    private ContactSelectManager selectManager;
    /**
     * Builds the single listener shared by the expand-all row, my-team row, global search view and
     * at-all row. It must exist before any of them is wired, so onCreateView calls it while
     * creating the header, before the other setOnClickListener calls.
     */
    private void initAntiFastClickListener() {
        mAntiFastClickListener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                switch (v.getId()) {
                    case R.id.irv_my_team:
                        if (mEventCallback != null) {
                            mEventCallback.onMyTeamClicked();
                        }
                        break;

                    // Passes the current department id so the callback can open its full member
                    // list.
                    case R.id.ll_expand_all:
                        if (mEventCallback != null) {
                            mEventCallback.onExpandAllClicked(mParentId);
                        }
                        break;

                    case R.id.irv_at_all:
                        // The at-all row acts only in selection mode (mModel not 0) and when the
                        // host activity listens for clicks.
                        if (mModel != 0) {
                            if (mOnClickListener != null) {
                                // Writes the whole department as a department-type selection into
                                // the shared output for this selector, with hasMore false, and
                                // then forwards the click so the activity can read that output.
                                SelectBean selectBean = new SelectBean();
                                selectBean.setGroupType(MGroupType.TYPE_DEPT);
                                selectBean.setName(selectDatas.getSuperName());
                                selectBean.setId(String.valueOf(mParentId));
                                ContactSelectOutput output = selectManager.getOutPut(mSelectorId);
                                output.user = selectBean;
                                output.hasMore = false;
                                mOnClickListener.onClick(v);
                            }

                        }
                        break;

                    case R.id.v_global_search:
                        if (mEventCallback != null) {
                            mEventCallback.onGlobalSearchClicked();
                        }
                        break;
                }
            }
        };
    }
    private View.OnClickListener mOnClickListener;

    @Override
    public void onAttach(Activity activity) {
        // The host activity is kept as the click target for the at-all selection only if it
        // implements View.OnClickListener; otherwise the at-all row does nothing.
        if (activity instanceof  View.OnClickListener) {
            mOnClickListener = (View.OnClickListener)activity;
        }
        super.onAttach(activity);
    }

    public static final String EXTRA_SHOW_ALL_MEMBER = "extra_show_all_member";
    private boolean mShowAllMembers;
    /**
     * Most members shown in the header before the expand-all row appears, unless mShowAllMembers
     * is set.
     */
    public static final int MEMBER_COUNT = 5;
    protected LinearLayout mLLExpandAll;
    protected SegmentTitleView mSgvDept;
    protected SegmentTitleView mSgvMember;
    private PullToRefreshListView mLvSubMembers;
    private View mHeader;
    private EmptyView mHeaderEmptyView;
    private AntiFastClickListener mAntiFastClickListener;
    /**
     * Whether the selector was opened to allow picking a whole department; read from the
     * selector's input in onCreate.
     */
    private boolean mIsAtAll;
    private String mSelectorId; //选择器ID


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the configuration prepared by the caller; without selectDatas every field keeps
        // its default, so mModel stays 0 and browse mode is used.
        if (selectDatas != null) {
            mParentId = selectDatas.getParentId();
            mModel = selectDatas.getModel();
            mSearchStr = selectDatas.getSearchStr();
            selectCategory = selectDatas.getSelectCategory();
            mShowAllMembers = selectDatas.isShowAllMembers();
            mSelectorId = selectDatas.getSelectorId();
            setEventCallback(selectDatas.getDeptCallback());
            mScope = selectDatas.getScope();
        }
        // Mode 0 browses contacts; any other mode uses the selectable adapter, which also receives
        // the selection data.
        if (mModel == 0) {
            mUserAdapter = new UserIndexableAdapter(getActivity());
        } else {
            mUserAdapter = new UserSelectableAdapter(getActivity(),selectDatas);
        }

        selectManager = ContactSelectManager.getInstance();
        // The at-all flag only comes from the selector input registered under mSelectorId, and
        // stays false when there is none.
        if (selectManager.getInput(mSelectorId) != null) {
            mIsAtAll = selectManager.getInput(mSelectorId).isAtAll;
        }
    }

    @Override
    public void searchTextChanged(String key) {
        // Only an emptied search box triggers work here; non-empty text waits for
        // searchBtnClicked.
        mSearchStr = key;
        if (TextUtils.isEmpty(key)) {
            switch (mUIType) {
                case UIType.FROM_GLOBAL_SEARCH:
                    mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
                    mEmptyView.setVisibility(View.VISIBLE);
                    refreshLv.setVisibility(View.GONE);
                    mPage = 1;
                    mDeptAdapter.setData(null);
                    break;
                // Leaving a search reloads page 1 of the unfiltered department list and
                // re-attaches the department adapter in case search results had replaced it.
                default:
                    mEmptyView.setVisibility(View.GONE);
                    refreshLv.setVisibility(View.VISIBLE);
                    mPage = 1;
                    mDeptAdapter.setData(null);
                    requestDeptsByPage(null);
                    refreshLv.setAdapter(mDeptAdapter);
                    break;
            }
        }
    }

    @Override
    public void searchBtnClicked(String searchStr) {
        // A new search always restarts at page 1 and clears old results first so the first page
        // replaces rather than appends.
        mPage = 1;
        mSearch = true;
        if (mDeptAdapter.getData() != null) {
            mDeptAdapter.setData(null);
        }
        mSearchStr = searchStr;
        searchDepts(searchStr);
        // Sets the keyword on the adapter so the result rows can mark the matching text.
        mDeptAdapter.setSearchStr(searchStr);
        refreshLv.setAdapter(mDeptAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and cached; later calls return it as is, so no data is
        // requested again when the view is recreated.
        if (rootView == null) {
            // The inherited overload inflates the given layout; refreshLv, mEmptyView and
            // searchView used below come from the parent class.
            rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.contacts_dept_fragment);
            mUserAdapter.setSectionIndexer(new ContactsUserSectionIndexer<>(mUserAdapter));
            // The department adapter is built with mDeptType, so setDeptType must be called before
            // the view is first created.
            mDeptAdapter = new DeptAdapter(getActivity(), selectDatas, mDeptType);
            mSubMembersAdapter = new DeptAdapter(getActivity(), selectDatas);
            refreshLv.setOnItemClickListener(this);
            refreshLv.setAdapter(mDeptAdapter);
            // Only pull-from-end is enabled, so the list supports loading more but not pull-down
            // refresh.
            refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page is advanced before the request, and the current search box text
                    // decides whether the next page comes from browsing or from keyword search.
                    mPage++;
                    String key = searchView.getText().toString();
                    if (TextUtils.isEmpty(key))
                        requestDeptsByPage(key);
                    else
                        searchDepts(key);
                }
            });
            if (mHeader == null) {
                mHeader = View.inflate(getContext(), R.layout.contact_inc_dept_header, null);
                // The header is inflated in every case so its views can be referenced, but it is
                // attached to the list only when the fragment did not start with a search string.
                if (TextUtils.isEmpty(mSearchStr)) {
                    refreshLv.getRefreshableView().addHeaderView(mHeader);
                }
                mLLExpandAll = (LinearLayout) mHeader.findViewById(R.id.ll_expand_all);
                mSgvMember = (SegmentTitleView) mHeader.findViewById(R.id.sgv_member);
                mSgvDept = (SegmentTitleView) mHeader.findViewById(R.id.sgv_dept);
                initAntiFastClickListener();
                mLLExpandAll.setOnClickListener(mAntiFastClickListener);
                mLLExpandAll.setVisibility(View.GONE);

                mSgvDept.setVisibility(View.GONE);
                // Space type 1 titles the member section as team members; any other type uses
                // organisation members.
                mSgvMember.setTitle(QzCacheManager.getInstance().getSpaceType(mSpaceId) == 1? R.string.team_members : R.string.org_member);
                mSgvMember.setVisibility(View.GONE);

                mLvSubMembers = (PullToRefreshListView) mHeader.findViewById(R.id.lv_sub_members);
                mLvSubMembers.setOnItemClickListener(this);
                mHeaderEmptyView = (EmptyView) mHeader.findViewById(R.id.header_empty);
            }
            // Member rows live in their own list inside the header, separate from the department
            // list below.
            mLvSubMembers.setAdapter(mSubMembersAdapter);


            mHlvDeptNav = (HorizontalListView) rootView.findViewById(R.id.horiz_lv_address_navigation);
            mHlvDeptNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last breadcrumb is the department already shown, so it is ignored. For
                    // example, with three crumbs, positions 0 and 1 are passed to the callback and
                    // position 2 does nothing.
                    if (position < parent.getAdapter().getCount() - 1) {
                        DeptList3RespBean.DataBean.BreadcrumbBean bean = (DeptList3RespBean.DataBean.BreadcrumbBean) parent.getAdapter().getItem(position);
                        if (mEventCallback != null) {
                            mEventCallback.onBreadcrumbClicked(bean);
                        }
                    }
                }
            });

            // A selection entry replaces the breadcrumb bar with the my-team row and a global
            // search view; a fragment opened with a search string hides the bar; otherwise the bar
            // is shown.
            if (isSelectEntry()) {
                InfoRowView irvMyTeam = (InfoRowView) mHeader.findViewById(R.id.irv_my_team);
                irvMyTeam.setOnClickListener(mAntiFastClickListener);
                irvMyTeam.setVisibility(View.VISIBLE);
                View globalSearch = rootView.findViewById(R.id.v_global_search);
                globalSearch.setOnClickListener(mAntiFastClickListener);
                globalSearch.setVisibility(View.VISIBLE);

                mHlvDeptNav.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(mSearchStr)) {
                mHlvDeptNav.setVisibility(View.GONE);
            } else {
                mHlvDeptNav.setVisibility(View.VISIBLE);
            }

            // The initial load runs only when there is no starting search string. Members are
            // skipped when only departments can be selected.
            if (TextUtils.isEmpty(mSearchStr)) {
                requestDeptsByPage(null);
                if (selectCategory != SelectGroupData.SelectCategory.SELECT_DEPT) {
                    requestContacts();
                }
            }

            // The at-all row and watermark are set up last because both look up views in rootView.
            initAtAll();
            handleWaterMark();

            return rootView;
        } else {
            return rootView;
        }
    }

    private boolean isSelectEntry() {
        return mIsSelectEntry;
    }
    private boolean mIsSelectEntry;

    private void handleWaterMark() {
        // The watermark text is bound to the current user only when the space is configured to
        // show it.
        if (QzCacheManager.getInstance().isShowWaterMark(mSpaceId)) {
            RotateTextView textView = (RotateTextView) rootView.findViewById(R.id.v_water_mark);
            UserInfoBinder.bindUserInfo(textView);
        }
    }

    private void initAtAll() {
        // The at-all row needs all of these together: the selector allows it, a real department is
        // open (id not 0 or -1) and the user administers the space.
        if (mIsAtAll && mParentId != 0 && mParentId != -1 && QzCacheManager.getInstance().isQzAdmin(mSpaceId)) {
            showAtAll();
        }
    }
    private InfoRowView irvAtAll;

    /**
     * Shows the at-all row titled with the parent department's name. Its avatar gets 15-unit side
     * margins and 10-unit top and bottom margins and is drawn as a text image instead of a photo.
     */
    private void showAtAll() {
        irvAtAll = (InfoRowView) rootView.findViewById(R.id.irv_at_all);
        irvAtAll.setVisibility(View.VISIBLE);
        ImageView imageView = irvAtAll.getLeftImageView();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int margin = (int) getContext().getResources().getDimension(R.dimen.margin_10);
        int margin1 = (int) getContext().getResources().getDimension(R.dimen.margin_15);
        layoutParams.setMargins(margin1, margin, margin1, margin);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        irvAtAll.setTitle(selectDatas.getSuperName());
        ImageLoaderUtil.setImageViewText(imageView, R.string.at_all, R.color.at_all_bg_color, R.dimen.avatar_half_size, R.color.color_white, R.dimen.font_13);
        imageView.setVisibility(View.VISIBLE);
        irvAtAll.setOnClickListener(mAntiFastClickListener);
    }

    /**
     * Events the host handles when the user leaves this department view: my team, expand all
     * members, a breadcrumb jump or global search.
     */
    interface DeptEventCallback {
        void onMyTeamClicked();
        void onExpandAllClicked(int deptId);
        void onBreadcrumbClicked(DeptList3RespBean.DataBean.BreadcrumbBean bean);
        void onGlobalSearchClicked();
    }

    private DeptEventCallback mEventCallback;

    public static ContactsGDeptFragment newInstance() {
        ContactsGDeptFragment fragment = new ContactsGDeptFragment();

        return fragment;
    }

    public DeptAdapter getAdapter() {
        return mDeptAdapter;
    }

    /**
     * Department type values passed both to the department adapter and to the department request;
     * the default asks for departments and members together.
     */
    private static final int TYPE_DEPT_AND_MEMBER = 0;
    private static final int TYPE_MEMBER = 1;
    private static final int TYPE_DEPT = 2;
    private int mDeptType =  TYPE_DEPT_AND_MEMBER;

    /**
     * Page size for the member request in requestContacts.
     */
    private static final int MEMBER_PAGE_COUNT = 20;

    /**
     * Loads one page of child departments of mParentId, filtered by key when given. The key is
     * stored as mSearchStr so the result handler can decide whether an empty page means "no search
     * results". The request uses 30 rows per page, a fixed flag of 1 and the current department
     * type.
     */
    private void requestDeptsByPage(final String key) {
        mSearchStr = key;
        mDeptAdapter.setSearchStr(key);
        showProgressDialog();
        ContactsManager.requestDeptByPage(mSpaceId
                , String.valueOf(mParentId)
                , mPage
                , 30
                , key
                , 1
                , mDeptType
                , new MAsyncTask.OnTaskListener() {

            @Override
            public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {

            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
                // Results that arrive after the activity has gone are dropped, and the progress
                // dialog stays until then.
                if (isActivityExist()) {
                    dismissProgressDialog();
                    Jmodel jmodel = GsonUtils.getJmodel(result, null);
                    // A non-zero error code shows the server's error and only ends the refresh
                    // spinner; the list keeps its old data.
                    if (!"0".equals(jmodel.getError_code())) {
                        HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
                        if (refreshLv != null) {
                            refreshLv.onRefreshComplete();
                        }
                    } else {
                        List<DeptData> listData = new ArrayList<DeptData>();
                        JSONArray jsonArray;
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject dataObj = object.optJSONObject("data");
                            if (null != dataObj) {
                                jsonArray = dataObj.optJSONArray("dept_list");
                                // An empty department list shows the no-results tip only for a
                                // first page with a search string; in browse mode the header's
                                // empty tip below covers it.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    if (!TextUtils.isEmpty(mSearchStr) && mPage <= 1) {
                                        mDeptAdapter.setData(null);
                                        mEmptyView.setVisibility(View.VISIBLE);
                                        mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        DeptData deptData = DeptData.newInstance(jsonArray.optJSONObject(i));
                                        deptData.setType(0);
                                        listData.add(deptData);
                                    }
                                }
                                // Selection entries never show the breadcrumb bar. Otherwise it is
                                // rebuilt on every page from the response's breadcrumbs, and
                                // NavController may add the root organisation depending on the
                                // scope.
                                if (isSelectEntry()) {
                                    mHlvDeptNav.setVisibility(View.GONE);
                                } else {
                                    DeptNavAdapter deptNavAdapter = new DeptNavAdapter(getContext());
                                    List<DeptList3RespBean.DataBean.BreadcrumbBean> data = new ArrayList<DeptList3RespBean.DataBean.BreadcrumbBean>();
                                    JSONArray breadcrumbs = dataObj.optJSONArray("breadcrumbs");
                                    if (breadcrumbs != null) {
                                        for (int i = 0; i < breadcrumbs.length(); i++) {
                                            DeptList3RespBean.DataBean.BreadcrumbBean breadcrumb = GsonUtils.toObject(breadcrumbs.getJSONObject(i),  DeptList3RespBean.DataBean.BreadcrumbBean.class);
                                            data.add(breadcrumb);
                                        }
                                    }
                                    data = NavController.appendRootOrg(data, mSpaceId, NavController.canAppendOrg(mScope));
                                    deptNavAdapter.setData(data);
                                    mHlvDeptNav.setAdapter(deptNavAdapter);
                                    // The bar is visible only while browsing and when more than
                                    // departments alone can be selected.
                                    if (TextUtils.isEmpty(mSearchStr) && selectCategory != SelectGroupData.SelectCategory.SELECT_DEPT) {
                                        mHlvDeptNav.setVisibility(View.VISIBLE);
                                    } else {
                                        mHlvDeptNav.setVisibility(View.GONE);
                                    }

                                    // Scrolling to the far end keeps the last crumb, the current
                                    // department, in view.
                                    mHlvDeptNav.scrollTo(Integer.MAX_VALUE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Later pages append. The first page replaces the list, shows the
                        // department section title whether or not rows came back, and when there
                        // are none shows the header tip that the department has no
                        // sub-departments.
                        if (mPage > 1) {
                            mDeptAdapter.addDeptData(listData);
                        } else {
                            mDeptAdapter.setData(listData);
                            if (listData.size() > 0) {
                                mSgvDept.setVisibility(View.VISIBLE);
                                if (mHeaderEmptyView != null) {
                                    mHeaderEmptyView.setVisibility(View.GONE);
                                }
                            } else {
                                mSgvDept.setVisibility(View.VISIBLE);
                                if (mHeaderEmptyView != null) {
                                    mHeaderEmptyView.setVisibility(View.VISIBLE);
                                    mHeaderEmptyView.setTipText(getString(R.string.contacts_no_subordinate));
                                }

                            }
                        }
                        if (refreshLv != null) {
                            refreshLv.onRefreshComplete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Keyword search over the space's departments, 50 rows per page at mPage; unlike
     * requestDeptsByPage it is not limited to mParentId and sends no department type.
     */
    private void searchDepts(String key) {
        ContactsManager.getInstance().searchDeptListFor50(mSpaceId, key, mPage, DEPT_PAGE_COUNT, new ExecCallback() {
            @Override
            public void onResult(int status, Object result) {
                BaseListResBean<DeptData> response = (BaseListResBean<DeptData>) result;
                if (isActivityExist()) {
                    dismissProgressDialog();
                    if (refreshLv != null) {
                        // Hides the refresh header and falls back from both-direction mode to
                        // load-more only once results arrive.
                        refreshLv.showHeader(false);
                        if (refreshLv.getMode() == PullToRefreshBase.Mode.BOTH) {
                            refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }
                    if (ResultUtil.checkStatusAndResponse(getContext(), status, response)) {
                        List<DeptData> list = response.getData();

                        // On the first page an empty result during a search hides the list so only
                        // the empty view is visible.
                        if (mPage == 1) {
                            if (mSearch && list.size() == 0) {
                                refreshLv.setVisibility(View.GONE);
                            } else {
                                refreshLv.setVisibility(View.VISIBLE);
                            }
                            mDeptAdapter.setData(list);
                        } else {
                            mDeptAdapter.addDeptData(list);
                        }
                        refreshLv.onRefreshComplete();

                        // The empty view follows the total adapter contents, not just this page;
                        // the no-results text is set only for a first page with a keyword.
                        if (mDeptAdapter.getData() == null || mDeptAdapter.getData().size() == 0) {
                            if (!TextUtils.isEmpty(mSearchStr) && mPage <= 1) {
                                mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
                            }
                            mEmptyView.setVisibility(View.VISIBLE);

                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    } else if (refreshLv != null) {
                        refreshLv.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onPreExecute() {

            }
        });
    }

    public void requestContacts() {
        // Requests members of mParentId at the current page, 20 per page, with the fixed value 4
        // and an empty keyword; the progress dialog is dismissed even if the activity is gone.
        ContactsManager.getInstance().requestContactsByPage(mPage, MEMBER_PAGE_COUNT, 4, mSpaceId, mParentId, "", new ResultCallback() {

            @Override
            public void onResult(int status, Object result) {
                String response = (String) result;
                dismissProgressDialog();
                if (isActivityExist()) {
                    try {
                        Jmodel jmodel = GsonUtils.getJmodel(response, null);
                        // A non-zero error code shows the server error; otherwise the members fill
                        // the header list. Any parsing failure becomes a generic interface-error
                        // toast.
                        if (!String.valueOf(0).equals(jmodel.getError_code())) {
                            HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
                        } else {
                            showMemberData(response, false);
                        }

                    } catch (Exception e) {
                        ToastUtil.showToast(getActivity(), getString(R.string.interface_error));
                    }
                }
            }

        });
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {

    }

    /**
     * Shared handler for results of MAsyncTask requests that report to this fragment, dispatched
     * on the request type. A plain member list fills the header; a keyword member list fills
     * mUserAdapter. Any failure outside the inner handler shows an interface-error toast.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
        if (isActivityExist()) {
            dismissProgressDialog();
            if (refreshLv != null) {
                refreshLv.showHeader(false);
                if (refreshLv.getMode() == PullToRefreshBase.Mode.BOTH) {
                    refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
            try {
                Jmodel jmodel = GsonUtils.getJmodel(result, null);
                switch (requestInterface) {
                    case INVOKE_USER_GET_USER_LIST_IN_QZ:
                        if (!"0".equals(jmodel.getError_code())) {
                            HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);

                        } else {
                            showMemberData(result, false);
                        }
                        break;

                    case INVOKE_USER_GET_USER_LIST_IN_QZ_WITH_KEYWORD:
                        try {
                            // Keyword member results are a top-level JSON array of users, unlike
                            // the department response, which wraps its data in an object.
                            JSONArray jsonArray = new JSONArray(result);
                            List<UserData> users = new ArrayList<UserData>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                users.add(UserData.newInstance(jsonArray.optJSONObject(i)));
                            }

                            // Same paging rule as the department search: page 1 replaces the data
                            // and hides the list when a search found nothing, later pages append.
                            if (mPage == 1) {
                                if (mSearch && users.size() == 0) {
                                    refreshLv.setVisibility(View.GONE);
                                } else {
                                    refreshLv.setVisibility(View.VISIBLE);
                                }
                                mUserAdapter.setData(users);
                            } else {
                                mUserAdapter.addData(users);
                            }

                            if (mUserAdapter.getData() == null || mUserAdapter.getData().size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(getActivity(), R.string.net_error);
                        }

                        break;

                }
            } catch (Exception e) {
                ToastUtil.showToast(getActivity(), getString(R.string.interface_error));
            }
        }
    }
    /**
     * Fills the header's member list from the response's data array and decides how many rows to
     * show. For example, with 8 members and mShowAllMembers false, 5 rows are shown with the
     * expand-all row and a divider after the last row; with 3 members all 3 are shown without
     * either. With mShowAllMembers every member is shown.
     */
    private void showMemberData(String result, boolean isAll) {
        try {
            JSONObject object = new JSONObject(result);
            JSONArray jsonArray = object.optJSONArray("data");
            if (jsonArray != null) {
                int count = jsonArray.length();
                boolean needAddDivider = true;
                if (mShowAllMembers) { //检索传递过来要显示所有成员
                    count = jsonArray.length();
                    mLLExpandAll.setVisibility(View.GONE);
                    needAddDivider = false;
                } else if (jsonArray.length() > MEMBER_COUNT) { //检索传递过来要显示前面5个成员和“展开所有”行
                    count = MEMBER_COUNT;
                    mLLExpandAll.setVisibility(View.VISIBLE);
                } else { //检索传递过来要显示5个成员，且数量没有超过5个
                    count = jsonArray.length();
                    mLLExpandAll.setVisibility(View.GONE);
                    needAddDivider = false;
                }
                List<DeptData> list = new ArrayList<DeptData>();
                for (int i = 0; i < count; i ++) {
                    DeptData deptData = DeptData.newInstance(jsonArray.optJSONObject(i));
                    // Type 1 marks these rows as members, while department rows use type 0, so the
                    // shared DeptAdapter can tell them apart.
                    deptData.setType(1);
                    list.add(deptData);
                }
                mSubMembersAdapter.setShowLastDivider(needAddDivider);
                mSubMembersAdapter.setData(list);
                // The member list sits inside the header of another list, so its height is fitted
                // to its rows after the data changes.
                ViewUtils.fitListHeight(mLvSubMembers);
                // The member section title appears only when at least one member is shown.
                if (list.size() > 0) {
                    mSgvMember.setVisibility(View.VISIBLE);
                } else {
                    mSgvMember.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideTitleNav() {
        // Safe to call before the view exists, since the bar is only hidden once it has been
        // created.
        if (mHlvDeptNav != null) {
            mHlvDeptNav.setVisibility(View.GONE);
        }
    }

    private void setEventCallback(DeptEventCallback eventCallback) {
        this.mEventCallback = eventCallback;
    }

    /**
     * Read when the view is built and by every request, so it must be set before the fragment's
     * view is created.
     */
    public void setSpaceId(int space) {
        mSpaceId = space;
    }

    public void setUIType(int uiType) {
        mUIType = uiType;
    }

    /**
     * Read in onCreateView and after each department page loads, so it must be set before the view
     * is first created.
     */
    public void setIsSelectEntry(boolean isSelectEntry) {
        this.mIsSelectEntry = isSelectEntry;
    }
    /**
     * Passed to the department adapter when the view is built and to every later department
     * request.
     */
    public void setDeptType(int deptType) {
        this.mDeptType = deptType;
    }
}
