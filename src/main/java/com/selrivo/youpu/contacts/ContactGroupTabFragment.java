/*
 * Builds a tab strip with one tab per Qz from QzCacheManager and creates each tab's page as either
 * a team list or a subscription list, chosen by the fragment type set from outside. The Qz list is
 * read on a worker thread of CommonThreadPoolExecutor and handed to the main handler, which fills
 * quanzis and initialises the tabs with this fragment as the TabCallBack. setFragmentType,
 * setSubscribeType and setSelectDatas supply values that initFragment reads when each page is
 * built, so they need to be set before the tabs are created.
 */
package com.selrivo.youpu.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.contacts.vo.TabData;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupTabFragment extends RootFragment implements TabCallBack {

    private View rootView;
    private TabHorizontalScrollView tabHorizontalScrollView;

    private TabData.FragmentType type;
    private ContactsSelectDatas selectDatas;//选择数据传递
    /**
     * Replaced only inside the runnable posted to the main handler; initFragment indexes it by tab
     * position.
     */
    private List<ItabData> quanzis = new ArrayList<>();

    /**
     * Holds the page most recently built by initFragment.
     */
    private ContactsGroupFragment fragment = null;

    private int subscribeType;//订阅的类型

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contacts_group_tab_fragment, null);
        tabHorizontalScrollView = (TabHorizontalScrollView) rootView.findViewById(R.id.tab_listView);
        tabHorizontalScrollView.showMaxLength(true);
        return rootView;
    }

    public void setFragmentType(TabData.FragmentType fragmentType) {
        this.type = fragmentType;
    }


    public void setSubscribeType(int subscribeType) {
        this.subscribeType = subscribeType;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache read runs off the main thread, and the tab strip is only changed after posting
        // back to the main handler, since Android views must be updated on the UI thread.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Quanzi> quanziList = QzCacheManager.getInstance().getAllQzList();
                final List<ItabData> loaded = new ArrayList<>();
                for (int i = 0; i < quanziList.size(); i++) {
                    // Each tab shows the Qz short name and carries the Qz id, which initFragment
                    // passes on to the page it builds.
                    loaded.add(new TabData(quanziList.get(i).getShortName(), quanziList.get(i).getQzId()));
                }
                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        quanzis.clear();
                        quanzis.addAll(loaded);
                        tabHorizontalScrollView.initTab(quanzis, getFragmentManager(), ContactGroupTabFragment.this);
                        // With zero or one Qz the tab row is hidden, leaving at most the single
                        // page visible.
                        if (quanzis.size() <= 1) {
                            tabHorizontalScrollView.hideTab();
                        }
                    }
                });
            }
        });

    }

    @Override
    public Fragment initFragment(int position, int id) {
        ItabData tabData = quanzis.get(position);
        if (tabData == null) {
            return null;
        }
        switch (type) {
            case TEAM:
                ContactsGQunzuFragment cgFragment = ContactsGQunzuFragment.newInstance();
                cgFragment.setSpaceId(tabData.getId());
                cgFragment.setSelectDatas(selectDatas);
                cgFragment.setUIType(0);
                this.fragment = cgFragment;

                break;
            case SUBSCRIBE:
                this.fragment = new SubscribeFragment();
                ((SubscribeFragment) this.fragment).setQzId(tabData.getId());
                ((SubscribeFragment) this.fragment).setSubscribeType(subscribeType);
                break;
            default:
                break;
        }

        return this.fragment;
    }


    protected void setSelectDatas(ContactsSelectDatas selectDatas) {
        this.selectDatas = selectDatas;
    }
}
