package com.draveto.summer.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the content of a full-screen activity above the soft keyboard: the content's height is cut
 * to the visible part of the window while the keyboard shows.
 */
public class KeyBoardListener {
	private final Activity activity;
	private View content;
	private int usableHeightPrevious;

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
		if (root == null || root.getChildCount() == 0) {
			return;
		}
		content = root.getChildAt(0);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resize();
			}
		});
	}

	private void resize() {
		Rect r = new Rect();
		content.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom - r.top;
		if (usableHeight != usableHeightPrevious) {
			int full = content.getRootView().getHeight();
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
			lp.height = full - usableHeight > full / 4 ? usableHeight : full;
			content.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}
}
