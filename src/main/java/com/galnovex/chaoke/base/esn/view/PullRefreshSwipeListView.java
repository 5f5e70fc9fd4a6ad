package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh list whose rows slide to show their buttons: the list inside is a SwipeListView.
 */
public class PullRefreshSwipeListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeListView view = new SwipeListView(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }
}
