/*
 * Shows the user's groups as horizontal tabs inside a contact-selection screen. A
 * MyGroupTabPresenter, built with an inline view, loads the tab list when the layout is first
 * inflated. It pushes the list back through setTypeList, which sets up the tab strip and asks the
 * presenter for each tab's fragment.
 */
package com.selrivo.youpu.contacts.mygroup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectDatas;
import com.selrivo.youpu.contacts.base.BaseContactsSelectFragment;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;

import java.util.List;

/**
 * 我的群组
 */

public class MyGroupTabFragment extends BaseContactsSelectFragment{
    private View mRootView;
    private TabHorizontalScrollView mTabHorizontalScrollView;
    /**
     * The tab position is handed straight to the presenter as the fragment type.
     */
    private MyGroupTabPresenter mPresenter = new MyGroupTabPresenter(new MyGroupTabContract.View() {
        @Override
        public void setTypeList(List<ItabData> list) {
            mTabHorizontalScrollView.initTab(list, getFragmentManager(), new TabCallBack() {
                @Override
                public Fragment initFragment(int startIndex, int position) {
                    return mPresenter.initFragment(position);
                }
            });
        }

    });


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the cached root, so a repeated onCreateView neither inflates again nor reloads
        // the tabs.
        if (mRootView != null){
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.contacts_group_tab_fragment, null);

        mRootView.findViewById(R.id.v_top_divider).setVisibility(View.GONE);

        mTabHorizontalScrollView = (TabHorizontalScrollView) mRootView.findViewById(R.id.tab_listView);

        mTabHorizontalScrollView.showMaxLength(true);

        // setTypeList is called back from here, so the tab view must already have been found
        // above.
        mPresenter.loadTypeList();

        return mRootView;
    }

    /**
     * Must be set before the tabs create their fragments, because the presenter passes the
     * selection data only at creation time.
     */
    public void setSelectDatas(ContactsSelectDatas selectDatas)
    {
        mPresenter.setSelectDatas(selectDatas);
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            mTabHorizontalScrollView.destroy();
        }
        super.onDestroy();

    }
}
