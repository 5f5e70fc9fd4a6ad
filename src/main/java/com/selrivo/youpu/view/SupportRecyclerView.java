/*
 * A RecyclerView that swaps itself with an optional empty view based on the adapter's item count,
 * and reports an ACTION_UP touch made while scrolled to the bottom. setAdapter moves one shared
 * data observer from the old adapter to the new one. The observer's callbacks recompute the empty
 * state and install this view as its own touch listener, so bottom detection starts only after the
 * adapter has reported a change, insert or remove.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 类描述：实现一些基本功能的RecyclerView
 */
public class SupportRecyclerView extends RecyclerView implements View.OnTouchListener {

    private View emptyView;

    public interface OnScrollBottomListener {
        public void onScrollBottom();
    }

    private OnScrollBottomListener scrollBottomListener;

    /**
     * Only whole-data changes, inserts and removes are handled; item-range updates and moves leave
     * the empty state as it was.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            onAdapterChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onAdapterChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onAdapterChanged();
        }
    };

    public SupportRecyclerView(Context context) {
        super(context);
    }

    public SupportRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void onAdapterChanged() {
        updateEmptyState();
        setOnTouchListener(this);
    }

    private void updateEmptyState() {
        // Needs both an empty view and an adapter; if either is missing, visibility is left alone.
        // Zero items shows the empty view and hides the list, and any other count does the
        // reverse.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering first keeps the observer on one adapter at a time, so a replaced adapter's
        // updates no longer toggle the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterObserver);
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    public void setOnScrollBottomClick(OnScrollBottomListener listener) {
        this.scrollBottomListener = listener;
    }

    private boolean isAtBottom() {
        if (this != null) {
            int scrollY = this.computeVerticalScrollOffset();
            int innerHeight = this.computeVerticalScrollExtent();
            int scrollHeight = this.computeVerticalScrollRange();
            // Offset plus visible extent reaching the total range means the end is on screen. For
            // example, offset 1200, extent 800 and range 2000 give true.
            return scrollY + innerHeight >= scrollHeight;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (scrollBottomListener != null && isAtBottom())
                    scrollBottomListener.onScrollBottom();
                break;
        }
        // Returns false, so the RecyclerView still handles the touch and keeps scrolling.
        return false;
    }
}
