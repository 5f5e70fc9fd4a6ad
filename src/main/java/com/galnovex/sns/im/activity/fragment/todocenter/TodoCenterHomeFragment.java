/*
 * Builds a tabbed to-do screen. A pool thread loads the to-do type names, puts an "all" tab in
 * front and sorts the list, then hands it on the UI thread to a TabHorizontalScrollView, which
 * asks initFragment for each page. The right-hand button opens a drag fragment for reordering
 * tabs. When that fragment is dismissed with a save, onDismiss takes its list and rebuilds the
 * tabs around the tab flagged as selected. sortList is the shared state: its order maps page
 * positions to types, and onPageSelected keeps its selected flags current.
 */
package com.galnovex.sns.im.activity.fragment.todocenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.appnotify.AppDragFragment;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.entity.TabData;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TodoCenterHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabCallBack, AppDragFragment.DismissListener {
    /**
     * 待办中心
     */
    private TabHorizontalScrollView tabListView;
    /**
     * Position i in this list is tab i. initFragment and onPageSelected index it by position, so
     * the tab view must only be fed from this list.
     */
    private List<TabData> sortList = new ArrayList<>();
    public static final String DONE_STATUS = "DONE_STATUS";

    /**
     * The done status is stored only in the arguments bundle, and getDoneStatus reads it back from
     * there for every page.
     */
    public static TodoCenterHomeFragment newInstance(int doneStatus) {
        TodoCenterHomeFragment todoCenterHomeFragment = new TodoCenterHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DONE_STATUS, doneStatus);
        todoCenterHomeFragment.setArguments(bundle);
        return todoCenterHomeFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_home;
    }

    @Override
    protected void initView(LayoutInflater inflater, View parentView) {
        tabListView = (TabHorizontalScrollView) parentView.findViewById(R.id.tab_listView);
        // The right-hand button opens the tab drag fragment. tabGragListener is a field
        // initializer, so it is already set by the time this runs.
        tabListView.showRightButton(tabGragListener);
        tabListView.setOnPageChangeListener(this);
        tabListView.setIsSetLastItemPaddingRight(true);
        if (getActivity() != null) {
            // Extra right padding of 44dp on the last tab, converted to pixels. It is skipped when
            // no activity is attached, because the conversion needs a context.
            tabListView.setLastItemPaddingRight(DensityUtils.dipTopx(getActivity(), 44f));
        }
        initSortData();
    }

    public void initSortData() {
        // The type lookup and sort run on a pool thread, and only the tab view calls are posted
        // back to the UI thread. For example, types [A, B] give tabs [all(-1), A(0), B(1)] before
        // sorting, so the "all" tab is the only one with code -1.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> typeNames = ToDoCenterHandler.getInstance().getTodoTypes();
                List<TabData> tabList = new ArrayList<>();
                tabList.add(new TabData(YYIMChat.getInstance().getAppContext().getString(R.string.im_all), -1, ""));
                // A null type list leaves only the "all" tab.
                if (typeNames != null) {
                    for (int i = 0; i < typeNames.size(); i++) {
                        tabList.add(new TabData(typeNames.get(i), i, ""));
                    }
                }
                sortList = IMHelper.sortTabs(getContext(), tabList, false);
                // Whichever tab sorts first starts as the selected one; resetTabView and onDismiss
                // later look for this flag.
                sortList.get(0).setSelected(true);
                final FragmentActivity activity = getActivity();
                // If the fragment is detached when the load finishes, the tab view is not
                // initialized.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tab view takes List<ItabData>, so the TabData elements are
                            // copied into a list of that type.
                            List<ItabData> selectedList = new ArrayList<>();
                            selectedList.addAll(sortList);
                            tabListView.setMaxEms(12);
                            tabListView.initTab(selectedList, activity.getSupportFragmentManager(), TodoCenterHomeFragment.this);
                        }
                    });

                }
            }
        });

    }

    /**
     * Re-sorts the current tabs and keeps the selection. The current index is the last tab whose
     * selected flag is set, or 0 if no tab is flagged.
     */
    public void resetTabView() {
        sortList = IMHelper.sortTabs(getContext(), sortList, false);
        List<ItabData> selectedList = new ArrayList<>();
        int currentIndex = 0;
        for (int j = 0; j < sortList.size(); j++) {
            TabData data = sortList.get(j);
            selectedList.add(data);
            if (data.isSelected()) {
                currentIndex = j;
            }
        }
        tabListView.updateTab(selectedList, currentIndex);
    }

    @Override
    public Fragment initFragment(int position, int code) {
        String type = sortList.get(position).getName();
        // The "all" tab is recognized by its localized display name and maps to an empty type
        // string. Every other tab passes its name as the type, together with this fragment's done
        // status.
        TodoCenterFragment todoCenterFragment = TodoCenterFragment.newInstance(type.equals(getString(R.string.im_all)) ? "" : type, getDoneStatus());
        return todoCenterFragment;
    }

    public int getDoneStatus() {
        return getArguments().getInt(DONE_STATUS);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All flags are cleared before one is set, so only the page now shown carries the flag
        // that a later re-sort or save uses to restore the selection.
        for (TabData data : sortList) {
            data.setSelected(false);
        }
        sortList.get(position).setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDismiss(List<TabData> sortList, boolean isSaved) {
        // An unsaved dismissal leaves the tabs unchanged. Any exception thrown while rebuilding is
        // caught and ignored.
        try {
            if (isSaved) {
                this.sortList = sortList;
                List<ItabData> selectedList = new ArrayList<>();
                int currentIndex = 0;
                for (int j = 0; j < this.sortList.size(); j++) {
                    TabData data = this.sortList.get(j);
                    selectedList.add(data);
                    if (data.isSelected()) {
                        currentIndex = j;
                    }
                }

                tabListView.updateTab(selectedList, currentIndex);
            }

        } catch (Exception e) {

        }

    }

    private AntiFastClickListener tabGragListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View view) {
            showTabDragFragment();
        }
    };

    /**
     * The drag fragment gets the current sortList and reports back through onDismiss. It is added
     * over R.id.container on the back stack, so Back removes it.
     */
    private void showTabDragFragment() {
        TodoCenterDragFragment podcastsFragment = TodoCenterDragFragment.newInstance(sortList);
        podcastsFragment.setOnDismissListener(this);
        FragmentTransaction transaction1 = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction1.setCustomAnimations(R.anim.activity_in_bottom, R.anim.activity_out_top);
        transaction1.add(R.id.container, podcastsFragment, podcastsFragment.getClass()
                .getSimpleName());
        transaction1.addToBackStack((String) null);
        transaction1.commit();
    }
}
