/*
 * Builds a row of tabs, one for each cached circle whose id appears in the id list returned by
 * ContactsManager.getPubSpaceList, and gives each tab a SubscribeFragment page for that circle.
 * The request starts in onActivityCreated: onPreExecute shows the loading view, and onResult hides
 * it and then either shows a message or fills quanzis and calls initTab. The tab view then calls
 * back into initFragment for each page. setSubscribeType must be called before the pages are
 * built, because every page copies subscribeType.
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
import com.selrivo.youpu.contacts.vo.PubSpaceListRespBean;
import com.selrivo.youpu.contacts.vo.TabData;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.view.LoadingView;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.List;

public class SubscribeTabFragment extends RootFragment implements TabCallBack {

    /**
     * Filled in onPubSpaceResult in the order of the cached circle list, and read by index in
     * initFragment.
     */
    private List<ItabData> quanzis = new ArrayList<ItabData>();
    private TabHorizontalScrollView tabHorizontalScrollView;
    private View rootView;
    private LoadingView mLoadingView;
    /**
     * Copied into each SubscribeFragment that initFragment creates, and stays 0 unless
     * setSubscribeType is called.
     */
    private int subscribeType;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contacts_group_tab_fragment, null);
        tabHorizontalScrollView = (TabHorizontalScrollView) rootView.findViewById(R.id.tab_listView);
        tabHorizontalScrollView.showMaxLength(true);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        return rootView;
    }

    public void setSubscribeType(int type) {
        subscribeType = type;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists; every outcome is handled in onPubSpaceResult below.
        ContactsManager.getInstance().getPubSpaceList(new ExecCallback<PubSpaceListRespBean>() {
            @Override
            public void onResult(int status, PubSpaceListRespBean obj) {
                //获取服务号列表
                onPubSpaceResult(status,obj);

            }

            @Override
            public void onPreExecute() {
                mLoadingView.show(true);
            }

            public void onPubSpaceResult(int status, PubSpaceListRespBean obj) {
                mLoadingView.show(false);
                // The loading view is already hidden, so a rejected status leaves only what
                // ResultUtil itself shows.
                if(!ResultUtil.checkStatus(getContext(), status)) {
                    return;
                }
                if(obj == null) {
                    mLoadingView.showMsg(R.string.result_is_empty);
                    return;
                }

                // Any nonzero flag shows the server's message instead of tabs; only flag 0 goes on
                // to build tabs.
                if(obj.getFlag() != 0) {
                    mLoadingView.showMsg(obj.getMsg());
                } else {
                    //服务号列表
                    List<String> subResults = obj.getResult();
                    if (subResults!=null && subResults.size() > 0) {
                        // The returned ids are only a filter; tab names and ids come from the
                        // locally cached circles.
                        List<Quanzi> qzList = QzCacheManager.getInstance().getAllQzList();
                        if(qzList != null && qzList.size() > 0) {
                            quanzis.clear();
                            for (Quanzi qz : qzList)
                            {
                                if (qz == null) {
                                    continue;
                                }
                                //所在企业的服务号
                                if (subResults.contains(String.valueOf(qz.getQzId()))) {
                                    quanzis.add(new TabData(qz.getShortName(), qz.getQzId()));
                                }

                                // Stops scanning once the number of matches equals the number of
                                // returned ids; for example, with 3 ids all matched by the fifth
                                // cached circle, the rest are skipped. If there are duplicate ids,
                                // that count is never reached and the whole cache is scanned.
                                if (quanzis.size() == subResults.size()) {
                                    //找到所有服务号
                                    break;
                                }
                            }

                            tabHorizontalScrollView.initTab(quanzis, getFragmentManager(), SubscribeTabFragment.this);
                            // With one tab, or none, the tab strip is hidden and only the page
                            // area remains.
                            if (quanzis.size() <= 1) {
                                tabHorizontalScrollView.hideTab();
                            }
                        } else {
                            mLoadingView.showMsg(R.string.no_data);
                        }

                    } else {
                        mLoadingView.showMsg(R.string.no_data);
                    }
                }
            }
        });

    }


    @Override
    public Fragment initFragment(int index, int size) {
        SubscribeFragment fragment = null;
        // An index past the end of quanzis, or a null entry, gives a null page.
        if (quanzis != null && quanzis.size() - 1 >= index) {
            ItabData data = quanzis.get(index);
            if (data == null) {
                return null;
            }
            fragment = new SubscribeFragment();
            fragment.setQzId(data.getId());
            fragment.setSubscribeType(subscribeType);
        }
        return fragment;
    }

}
