package com.galnovex.uap.um.control.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose current group header floats at the top while its children scroll under
 * it, pushed up by the next group's header. The listener hears which group and child are at the
 * top.
 */
public class FloatingExpandableBaseListView extends ExpandableListView {
	/**
	 * Told, while drawing, of the floating group view and the group and child at the top.
	 */
	public interface OnScrollFloatingGroupListener {
		void onScrollFloatingGroupListener(View floatingGroupView, int groupPosition, int childPosition);
	}

	private OnScrollFloatingGroupListener floatingGroupListener;
	private ExpandableListAdapter adapter;
	private View floatingGroupView;
	private int floatingGroupPosition = -1;

	public FloatingExpandableBaseListView(Context context) {
		super(context);
	}

	public FloatingExpandableBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
		floatingGroupListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		this.adapter = adapter;
		floatingGroupView = null;
		floatingGroupPosition = -1;
		super.setAdapter(adapter);
	}

	public View getFloatingGroupView() {
		return floatingGroupView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		if (group != floatingGroupPosition || floatingGroupView == null) {
			floatingGroupView = adapter.getGroupView(group, isGroupExpanded(group), floatingGroupView, this);
			floatingGroupPosition = group;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = floatingGroupView.getMeasuredHeight();
		floatingGroupView.layout(0, 0, width, height);
		if (floatingGroupListener != null) {
			floatingGroupListener.onScrollFloatingGroupListener(floatingGroupView, group, child);
		}
		if (!isGroupExpanded(group)) {
			return;
		}
		int top = 0;
		if (getChildCount() > 1) {
			long nextPacked = getExpandableListPosition(getFirstVisiblePosition() + 1);
			if (getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP) {
				top = Math.min(0, getChildAt(1).getTop() - height);
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		floatingGroupView.draw(canvas);
		canvas.restore();
	}
}
