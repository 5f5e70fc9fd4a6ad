package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list for long alphabetic lists: its ListView can fast-scroll by the adapter's
 * sections.
 */
public class PullRefreshIndexableListView extends PullToRefreshListView {

    public PullRefreshIndexableListView(Context context) {
        super(context);
    }

    public PullRefreshIndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context, attrs);
        view.setId(android.R.id.list);
        view.setFastScrollEnabled(true);
        return view;
    }

    /**
     * Whether pulling down at the start refreshes; pulling up at the end is left as it is.
     */
    public void showHeader(boolean show) {
        Mode mode = getMode();
        boolean end = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        if (show) {
            setMode(end ? Mode.BOTH : Mode.PULL_FROM_START);
        } else {
            setMode(end ? Mode.PULL_FROM_END : Mode.DISABLED);
        }
    }
}
