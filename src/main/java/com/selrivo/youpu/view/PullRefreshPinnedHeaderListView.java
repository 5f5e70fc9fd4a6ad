package com.selrivo.youpu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galnovex.sns.im.ui.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh list whose ListView keeps the current section's header pinned at the top.
 */
public class PullRefreshPinnedHeaderListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullRefreshPinnedHeaderListView(Context context) {
        super(context);
    }

    public PullRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new PinnedHeaderListView(context, attrs);
        view.setId(android.R.id.list);
        return view;
    }
}
