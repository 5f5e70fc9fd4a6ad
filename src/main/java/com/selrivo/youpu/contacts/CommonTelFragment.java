/*
 * Shows the common phone numbers of one Qz as an expandable list grouped by type, with a drop-down
 * panel of types for filtering. onCreate reads the Qz id from the "qz_id" argument and requests
 * the full list with GROUP_ALL_ID. Each reply fills the phone adapter, expands every group and
 * rebuilds the type list with a synthetic "all" entry at the top. Picking a different type in the
 * panel updates the selection and title, closes the panel and requests the list again for that
 * type id. Tapping a number passes its service name and phone to
 * ContactsClickListenerUtil.callUser.
 */
package com.selrivo.youpu.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.AdCommonTelAdapter;
import com.selrivo.youpu.contacts.adapter.AdCommonTelGroupAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.util.ContactsClickListenerUtil;
import com.selrivo.youpu.contacts.vo.CommonTelRespBean;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.TabFragment;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonTelFragment extends TabFragment {
    private AdCommonTelGroupAdapter mAdCommonTelGroupAdapter;

    private AdCommonTelAdapter mAdCommonTelAdapter;
    private RelativeLayout mRlGroupTitle;
    private View.OnClickListener onClickListener;
    private ExpandableListView mElvTel;
    private TextView mTvEmpty;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mQzId;//圈子id

    private INavBar inavBar;


    private View rootView;
    protected ListView listView;

    protected IProgressDialog progressDialog;

    /**
     * Id of the synthetic "all" entry, sent as the group id to request every number; handleTelList
     * also falls back to it whenever the selected id is 0 or below.
     */
    public static final int GROUP_ALL_ID = -1;

    public CommonTelFragment() {
    }


    public static CommonTelFragment newInstance(Bundle bundle) {
        CommonTelFragment fragment = new CommonTelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IProgressDialog) {
            progressDialog = (IProgressDialog) context;
        }
        if (context instanceof INavBar) {
            inavBar = ((INavBar) context);
        }
        if (context instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQzId = getArguments().getInt("qz_id");
        }
        // The first load asks for every type by passing GROUP_ALL_ID as the group id.
        requestCommonTel(GROUP_ALL_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the view already inflated keeps the adapters, listeners and current selection
        // instead of inflating and wiring everything again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_common_tel, container, false);
        initView();
        return rootView;
    }

    protected void initView() {
        ListView lvGroup = (ListView) rootView.findViewById(R.id.lv_group);
        mElvTel = (ExpandableListView) rootView.findViewById(R.id.elv_tel);
        final View groupRl = rootView.findViewById(R.id.prl_group);
        final ImageView titleIcon = (ImageView) rootView.findViewById(R.id.iv_group_title_icon);
        final TextView titleTv = (TextView) rootView.findViewById(R.id.tv_group_title);
        mTvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar and the panel background both toggle the panel, so tapping the
                // panel area outside its list closes it again.
                switch (v.getId()) {
                    case R.id.rl_group_title:
                        toggleGroup(groupRl, titleIcon);
                        break;
                    case R.id.prl_group:
                        toggleGroup(groupRl, titleIcon);
                        break;
                }
            }
        };

        mRlGroupTitle = (RelativeLayout) rootView.findViewById(R.id.rl_group_title);
        mRlGroupTitle.setOnClickListener(onClickListener);
        groupRl.setOnClickListener(onClickListener);


        mAdCommonTelAdapter = new AdCommonTelAdapter(getContext());
        mAdCommonTelGroupAdapter = new AdCommonTelGroupAdapter(getContext());


        mElvTel.setAdapter(mAdCommonTelAdapter);
        mElvTel.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mElvTel.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are TelBean entries from AdCommonTelAdapter; a null child is ignored,
                // and true is returned either way so the click is always consumed.
                CommonTelRespBean.DataBean.TypeDetailBean.TelBean telBean = (CommonTelRespBean.DataBean.TypeDetailBean.TelBean) mAdCommonTelAdapter.getChild(groupPosition, childPosition);
                if (telBean != null) {
                    ContactsClickListenerUtil.callUser(getActivity(), telBean.getServiceName(), telBean.getPhone());
                }
                return true;
            }
        });

        lvGroup.setAdapter(mAdCommonTelGroupAdapter);
        lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int selectedId = mAdCommonTelGroupAdapter.getSelectedId();
                CommonTelRespBean.DataBean.TypeBean item = mAdCommonTelGroupAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Tapping the type already selected does nothing, so the panel stays open and no
                // request is sent. Example: selected 3, tap type 7 → selection becomes 7, title
                // set, panel toggled shut, list reloaded for 7.
                if (item.getId() != selectedId) {
                    //选中且不是重复点击
                    mAdCommonTelGroupAdapter.setSelectedId(item.getId());
                    titleTv.setText(item.getName());
                    mAdCommonTelGroupAdapter.notifyDataSetChanged();
                    // Items can only be tapped while the panel is visible, so this toggle closes
                    // it.
                    toggleGroup(groupRl, titleIcon);
                    requestCommonTel(item.getId());
                }
            }
        });
    }

    private void requestCommonTel(int groupId) {
        // 加载数据
        ContactsManager.requestCommonTelList(mQzId, groupId, new ResultCallback() {
            @Override
            public void onResult(int i, Object o) {
                handleTelList(i, (CommonTelRespBean) o);
            }

            // A failed ResultUtil check or a null data object returns early, leaving the current
            // numbers and types on screen unchanged.
            private void handleTelList(int status, CommonTelRespBean response) {
                if (!ResultUtil.checkStatusAndResponse(getActivity(), status, response)) {
                    return;
                }

                CommonTelRespBean.DataBean data = response.getData();
                if (data == null) {
                    ToastUtil.showShortToast(getActivity(), R.string.result_is_empty);
                    return;
                }

                mAdCommonTelAdapter.setData(data.getTelList());
                mAdCommonTelAdapter.notifyDataSetChanged();
                //展开所有的Group
                if (data.getTelList() != null) {
                    // Every group index from 0 to size-1 is expanded after the adapter gets the
                    // new list, so the whole list opens at once.
                    for (int i = 0; i < data.getTelList().size(); i++) {
                        mElvTel.expandGroup(i);
                    }
                }

                //把全部加入到首位去
                List<CommonTelRespBean.DataBean.TypeBean> typeBeens = data.getTypeList();
                // The type list from the reply gets the insert below in place; a null list becomes
                // an empty one so the "all" entry still appears. Example: [A(3), B(7)] becomes
                // [all(-1), A(3), B(7)].
                if (typeBeens == null) {
                    typeBeens = new ArrayList<>();
                }
                CommonTelRespBean.DataBean.TypeBean defaultType = new CommonTelRespBean.DataBean.TypeBean();
                defaultType.setId(GROUP_ALL_ID);
                // getString needs the fragment attached to its activity; if the reply arrives
                // after it was detached, the entry's name is left unset.
                if (isAdded()) {
                    defaultType.setName(getString(R.string.address_tel_group_all));
                }
                typeBeens.add(0,defaultType);

                //默认选中GROUP_ALL
                if (mAdCommonTelGroupAdapter.getSelectedId() <= 0) {
                    mAdCommonTelGroupAdapter.setSelectedId(GROUP_ALL_ID);//默认选中全部
                }
                mAdCommonTelGroupAdapter.setGroups(typeBeens);
                mAdCommonTelGroupAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only GONE counts as closed; any other visibility, including INVISIBLE, is treated as open
     * and gets hidden. The title background and arrow icon are switched together with the panel so
     * they match its state.
     */
    private void toggleGroup(View groupRl, ImageView titleIcon) {
        if (groupRl.getVisibility() == View.GONE) {
            mRlGroupTitle.setBackgroundResource(R.color.main_page_bg);
            groupRl.setVisibility(View.VISIBLE);
            titleIcon.setImageResource(R.drawable.addressbook_icon_up_triangle);
        } else {
            mRlGroupTitle.setBackgroundResource(R.color.main_content_bg);
            groupRl.setVisibility(View.GONE);
            titleIcon.setImageResource(R.drawable.addressbook_icon_down_triangle);
        }
    }


    @Override
    protected void pullDownToRefresh(PullToRefreshBase<ListView> refresView) {

    }

    @Override
    protected void pullUpToRefresh(PullToRefreshBase<ListView> refresView) {

    }

    @Override
    protected void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Reports that no cached data is available; the refresh and item-click hooks above stay empty
     * because this screen's lists use the listeners set in initView.
     */
    @Override
    protected boolean getDataFromCache() {
        return false;
    }

    @Override
    protected void saveDataToCache() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
