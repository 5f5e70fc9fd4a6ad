package com.selrivo.youpu.app.helper;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a RecyclerView that reports a long press on an item with its view holder.
 */
public abstract class RecyclerItemCallback implements RecyclerView.OnItemTouchListener {

	private final RecyclerView recyclerView;
	private final GestureDetectorCompat gestureDetector;

	public RecyclerItemCallback(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				View child = RecyclerItemCallback.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null) {
					onItemLongClick(RecyclerItemCallback.this.recyclerView.getChildViewHolder(child));
				}
			}
		});
	}

	public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
