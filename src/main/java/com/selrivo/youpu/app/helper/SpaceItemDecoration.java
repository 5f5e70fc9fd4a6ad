package com.selrivo.youpu.app.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of an app grid: half of a 4 dp gap on each side of every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	private final int halfSpace;

	public SpaceItemDecoration(Context context) {
		halfSpace = (int) (2 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
	}
}
