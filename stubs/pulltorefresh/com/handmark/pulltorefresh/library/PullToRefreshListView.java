// Stand-in for handmark pulltorefresh: a real ListView that can be pulled at its start or end to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context, attrs);
        view.setId(android.R.id.list);
        // The library's list carries its pull header as the first, unselectable header row; the
        // app's click handlers count it (position - 1).
        view.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return view;
    }
}
