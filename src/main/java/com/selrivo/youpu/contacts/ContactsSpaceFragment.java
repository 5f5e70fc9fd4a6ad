/*
 * Shows the organisation's spaces in an expandable list loaded through ContactsManager and
 * forwards taps on space headers and child rows to an EventCallback. The mode given to the adapter
 * comes from selectDatas in onCreate, so setSelectDatas has to run before the fragment is created.
 * onCreateView builds the view, listeners and first load only once and returns the cached view on
 * later calls. Group taps turn the root space into a ChildQzBean, and child taps are routed by
 * item type to the department or space callback.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.OrgSpaceListAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.vo.OrgSpaceRespBean;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.LoadingView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.ResultData;

import java.util.List;

public class ContactsSpaceFragment extends RootFragment{

    private LoadingView mLoadingView;
    private ExpandableListView mElvSpace;

    private OrgSpaceListAdapter mOrgSpaceListAdapter;

    private EventCallback mEventCallback;

    /**
     * Stays at 0 unless selectDatas was set before onCreate; it is read only when the adapter is
     * built.
     */
    private int mMode;

    /**
     * Kept across onCreateView calls so the hierarchy is inflated, wired and loaded just once per
     * fragment instance.
     */
    private View rootView;

    private ContactsSelectDatas selectDatas;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null selectDatas leaves mMode at its default 0.
        if (selectDatas != null) {
            mMode = selectDatas.getModel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip this block, so the view is reused and loadData is not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.contacts_space_fragment,container,false);
            mElvSpace = (ExpandableListView) rootView.findViewById(R.id.elv_space);
            mLoadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
            mLoadingView.setImage(R.drawable.ckp_ic_loading);
            mLoadingView.setOrientation(LoadingView.Orientation.HORIZONTAL);
            mLoadingView.setMsg(R.string.loading_hardly);

            // The mode is fixed when the adapter is built; changing selectDatas afterwards does
            // not reach the adapter.
            mOrgSpaceListAdapter = new OrgSpaceListAdapter(getContext(),mMode);
            mElvSpace.setAdapter(mOrgSpaceListAdapter);
            mElvSpace.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    OrgSpaceRespBean bean = (OrgSpaceRespBean) mOrgSpaceListAdapter.getGroup(groupPosition);
                    if (bean != null) {
                        OrgSpaceRespBean.RootQzBean rootQz = bean.getRootQz();
                        // Disabled roots, and taps made while no callback is set, do nothing.
                        // Otherwise id, name and haveSub are copied into a ChildQzBean so the
                        // callback handles root and child spaces as one type.
                        if (rootQz != null && !rootQz.isDisableFlag()  && mEventCallback != null) {
                            OrgSpaceRespBean.ChildQzBean childQzBean = new OrgSpaceRespBean.ChildQzBean();
                            childQzBean.setQzId(rootQz.getQzId());
                            childQzBean.setName(rootQz.getName());
                            childQzBean.setHaveSub(rootQz.isHaveSub());
                            mEventCallback.onSpaceClick(childQzBean);
                        }
                    }
                    // Returning true consumes the tap, so groups do not collapse or expand when
                    // touched and keep the expansion set in loadData.
                    return true;
                }
            });
            mElvSpace.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // A child row holds either a department or a sub-space; any other item type is
                    // ignored.
                    Object item = mOrgSpaceListAdapter.getChild(groupPosition, childPosition);
                    if (item != null) {
                        if (item instanceof OrgSpaceRespBean.MyDeptBean) {
                            OrgSpaceRespBean.MyDeptBean deptBean = (OrgSpaceRespBean.MyDeptBean)item;
                            if (deptBean != null && mEventCallback != null) {
                                mEventCallback.onDeptClick(deptBean);
                            }
                        } else if (item instanceof OrgSpaceRespBean.ChildQzBean) {
                            OrgSpaceRespBean.ChildQzBean spaceBean = (OrgSpaceRespBean.ChildQzBean)item;
                            if (spaceBean != null && mEventCallback != null) {
                                mEventCallback.onSpaceClick(spaceBean);
                            }
                        }
                    }
                    return true;
                }
            });

            loadData();

        }
        return rootView;
    }

    public void setEventCallback(EventCallback callback) {
        this.mEventCallback = callback;
    }

    /**
     * Must be called before onCreate for the mode to take effect.
     */
    protected void setSelectDatas(ContactsSelectDatas datas) {
        this.selectDatas = datas;
    }


    public interface EventCallback {
        public void  onSpaceClick(OrgSpaceRespBean.ChildQzBean spaceBean);
        public void onDeptClick(OrgSpaceRespBean.MyDeptBean deptBean);
    }

    private void loadData() {
        ContactsManager.getInstance().requestOrgSpaceList(new IRequestCallback<BaseListResBean<OrgSpaceRespBean>>() {
            // Starts false and becomes true the first time a result reports it came from cache;
            // after that it is not set back. While true, onStart skips the loading view and the
            // empty-list toast is suppressed.
            private boolean fromCache;

            @Override
            public void onStart() {
                if (!fromCache) {
                    mLoadingView.show(true);
                }
            }

            @Override
            public void onResult(ResultData<BaseListResBean<OrgSpaceRespBean>> resultData) {
                // The loading view is hidden whatever the outcome, including failed checks.
                mLoadingView.show(false);
                if (ResultUtil.checkResult(getContext(), resultData, fromCache)) {
                    List<OrgSpaceRespBean> list = resultData.getData().getData();
                    // Only a null list counts as empty here; an empty list goes to the else branch
                    // and clears the adapter. On null the adapter keeps its previous data.
                    if (list == null) {
                        if (!fromCache) {
                            ToastUtil.showShortToast(getContext(), R.string.result_is_empty);
                        }
                    } else {
                        if (!fromCache) {
                            fromCache = resultData.isFromCache();
                        }

                        // Expands groups 0 to size - 1 so every space shows its children; with 3
                        // spaces, groups 0, 1 and 2 are expanded.
                        for(int i = 0; i < list.size(); i++) {
                            mElvSpace.expandGroup(i);
                        }
                        mOrgSpaceListAdapter.setData(list);
                        mOrgSpaceListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
