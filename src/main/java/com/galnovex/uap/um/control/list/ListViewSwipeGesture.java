package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * Swipe on the rows of a list control: a row dragged sideways slides its content right to uncover
 * the delete button at its left (the row's BUTTONVIEW child); released past half way it stays
 * open, otherwise it slides back. resetlist closes every row.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {
	private final ListView listView;
	private final ThirdControl control;
	private final int touchSlop;
	private View swipingContent;
	private float downX;
	private float downY;
	private boolean swiping;

	public ListViewSwipeGesture(ListView listView, Context context, ThirdControl control) {
		this.listView = listView;
		this.control = control;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		listView.setOnTouchListener(this);
	}

	public ThirdControl getControl() {
		return control;
	}

	/** The content view of a row: the child that is neither the delete button nor the overlay. */
	static View contentOf(View row) {
		if (!(row instanceof ViewGroup) || ((ViewGroup) row).findViewById(UMListViewBase.BUTTONVIEW) == null) {
			return null;
		}
		ViewGroup group = (ViewGroup) row;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getId() != UMListViewBase.BUTTONVIEW && child.getId() != 20002) {
				return child;
			}
		}
		return null;
	}

	private static float openOffset(View row) {
		View button = row.findViewById(UMListViewBase.BUTTONVIEW);
		return button == null ? 0 : button.getRight();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			swiping = false;
			swipingContent = null;
			int position = listView.pointToPosition((int) downX, (int) downY);
			if (position != ListView.INVALID_POSITION) {
				View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
				swipingContent = row == null ? null : contentOf(row);
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (swipingContent == null) {
				return false;
			}
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
			}
			if (swiping) {
				float max = openOffset((View) swipingContent.getParent());
				swipingContent.setTranslationX(Math.max(0, Math.min(max, dx + (swipingContent.getTranslationX() > 0 && dx < 0 ? max : 0))));
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (swiping && swipingContent != null) {
				float max = openOffset((View) swipingContent.getParent());
				swipingContent.setTranslationX(swipingContent.getTranslationX() > max / 2 ? max : 0);
				swiping = false;
				swipingContent = null;
				return true;
			}
			swipingContent = null;
			return false;
		}
		default:
			return false;
		}
	}

	/** Slides every row of the list closed. */
	public void resetlist() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View content = contentOf(listView.getChildAt(i));
			if (content != null) {
				content.setTranslationX(0);
			}
		}
	}
}
