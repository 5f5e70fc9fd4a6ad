package com.galnovex.chaoke.base.esn.view;

import android.app.Activity;
import android.content.Context;

import com.galnovex.chaoke.base.esn.adapter.QzSwitchExpandableAdapter;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.List;

/**
 * The space list without unread counts, for picking a space locally (e.g. whose files to show)
 * rather than switching to it.
 */
public class LocalQzListView extends QzListView {

    public LocalQzListView(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    protected void setQzs(List<Quanzi> qzs) {
        ((QzSwitchExpandableAdapter) expandableAdapter).setQzs(qzs, false);
        expandAll();
    }
}
