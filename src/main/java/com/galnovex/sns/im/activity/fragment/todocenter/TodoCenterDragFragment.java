package com.galnovex.sns.im.activity.fragment.todocenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.appnotify.AppDragFragment;
import com.galnovex.sns.im.adapter.ItemDragAdapter;
import com.galnovex.sns.im.entity.TabData;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;

import java.io.Serializable;
import java.util.List;

public class TodoCenterDragFragment extends AppDragFragment {

    public static TodoCenterDragFragment newInstance(List<TabData> data) {
        TodoCenterDragFragment fragment = new TodoCenterDragFragment();
        Bundle args = new Bundle();
        // The list is cast to Serializable, so a list type that does not implement it throws
        // ClassCastException here.
        args.putSerializable("TAB_DATA", (Serializable) data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(LayoutInflater inflater, View rootView) {
        super.initView(inflater, rootView);
        dragTip.setText(R.string.im_todo_drag_tip);
    }

    @Override
    protected boolean isCachedDragEvent() {
        return CacheUtil.newInstance(getContext()).getAsObject("TODO_CENTER_TAB") != null;
    }

    @Override
    protected void clearTabSortCache() {
        // The key is removed first, then the adapter gets getTabData re-sorted by
        // IMHelper.sortTabs.
        CacheUtil.newInstance(getContext()).remove("TODO_CENTER_TAB");
        ((ItemDragAdapter) listview.getAdapter()).setNewData(IMHelper.sortTabs(getContext(), getTabData(), false));
    }

    @Override
    protected void saveTabSort(final List<TabData> list) {
        // Written on a pool thread. Names keep the list's order, so tabs [A,B,C] are stored as
        // {"A","B","C"} with the first tab at index 0.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String[] tabStr = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    tabStr[i] = list.get(i).getName();
                }
                CacheUtil.newInstance(getContext()).put("TODO_CENTER_TAB", tabStr);
            }
        });
    }
}
