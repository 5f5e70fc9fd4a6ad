package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list (a PullToRefreshListView, as the topic lists cast it) whose rows slide to show their buttons: the list inside is a SwipeListView.
 */
public class PullRefreshSwipeListView extends PullToRefreshListView {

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
