/*
 * Gives every RecyclerView item a bottom gap of spacing pixels and the first adapter item an equal
 * top gap, so the gaps above the first item and between items are the same.
 */
package com.galnovex.ai.xiaoyoulibrary.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;

    public SpacingItemDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.bottom = spacing;
        // Add top spacing only for the first item
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing;
        }
    }
}
