/*
 * Builds a row of tabs from the circles that ContactsManager.getMyQzsOfShowGroups returns, one tab
 * for each non-null entry with no further filtering, and gives each tab a ContactsGQunzuFragment
 * page for that space. The request starts in onActivityCreated: the loading view is shown before
 * it and hidden in onMyQzsResult, which either shows a no-data message or fills quanzis and calls
 * initTab. The tab view then asks initFragment for each page. setSelectDatas must be called before
 * the pages are built so that every page gets the same selection object.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.vo.QzHaveTeamRespBean;
import com.selrivo.youpu.contacts.vo.TabData;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.LoadingView;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;

import java.util.ArrayList;
import java.util.List;

public class TeamTabFragment extends RootFragment implements TabCallBack {
    private List<ItabData> quanzis = new ArrayList<ItabData>();
    private TabHorizontalScrollView tabHorizontalScrollView;
    private View rootView;
    private LoadingView mLoadingView;
    /**
     * This one instance is handed to every page, so selections made on different tabs end up in
     * the same object; it stays null unless setSelectDatas is called.
     */
    private ContactsSelectDatas selectDatas;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contacts_group_tab_fragment, null);
        tabHorizontalScrollView = (TabHorizontalScrollView) rootView.findViewById(R.id.tab_listView);
        tabHorizontalScrollView.showMaxLength(true);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        return rootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContactsManager.getInstance().getMyQzsOfShowGroups(new ExecCallback<BaseListResBean<QzHaveTeamRespBean>>() {
            @Override
            public void onResult(int status, BaseListResBean<QzHaveTeamRespBean> obj) {
                onMyQzsResult(status, obj);
            }

            @Override
            public void onPreExecute() {
                mLoadingView.show(true);
            }

            public void onMyQzsResult(int status, BaseListResBean<QzHaveTeamRespBean> obj) {
                mLoadingView.show(false);

                // This single check covers both the status and the response object, and
                // obj.getData() is used directly after it.
                if (!ResultUtil.checkStatusAndResponse(getContext(), status, obj)) {
                    return;
                }

                List<QzHaveTeamRespBean> subResults = obj.getData();
                if (subResults != null && subResults.size() > 0) {
                    quanzis.clear();
                    for (QzHaveTeamRespBean qz : subResults) {
                        if (qz == null) {
                            continue;
                        }

                        // The circle id arrives as a string and is turned into the tab's int id,
                        // with 0 passed to StringUtil.parseInt as the fallback.
                        quanzis.add(new TabData(qz.getShortName(), StringUtil.parseInt(qz.getQzId(), 0)));


                    }

                    tabHorizontalScrollView.initTab(quanzis, getFragmentManager(), TeamTabFragment.this);
                    // With one tab, or none, the tab strip is hidden.
                    if (quanzis.size() <= 1) {
                        tabHorizontalScrollView.hideTab();
                    }
                } else {
                    mLoadingView.showMsg(R.string.no_data);
                }

            }

        });

    }

    @Override
    public Fragment initFragment(int index, int size) {

        ContactsGQunzuFragment fragment = null;
        // The index is used without a range check, so it must lie within quanzis.
        ItabData data = quanzis.get(index);
        if (data == null) {
            return fragment;
        }
        fragment = ContactsGQunzuFragment.newInstance();
        fragment.setSpaceId(data.getId());
        fragment.setSelectDatas(selectDatas);
        fragment.setUIType(0);
        return fragment;
    }

    protected void setSelectDatas(ContactsSelectDatas selectedDatas) {
        selectDatas = selectedDatas;
    }
}
