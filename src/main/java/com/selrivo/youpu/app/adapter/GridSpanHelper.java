/*
 * Installs a span-size lookup on a RecyclerView's GridLayoutManager that hands each position to a
 * SpanSizeProvider, together with the manager and the lookup that was set before, which the
 * provider can fall back to. Other layout managers are left unchanged, so this must run after the
 * layout manager is set.
 */
package com.selrivo.youpu.app.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class GridSpanHelper {

    public static void bindSpanSizeLookup(final RecyclerView.Adapter adapter, final RecyclerView recyclerView, final SpanSizeProvider provider) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            // Captured before it is replaced, so the provider can still reach the earlier sizes.
            final GridLayoutManager.SpanSizeLookup defaultSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return provider.spanSizeFor(gridLayoutManager, defaultSpanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public interface SpanSizeProvider {
        int spanSizeFor(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup defaultSpanSizeLookup, int position);
    }
}
