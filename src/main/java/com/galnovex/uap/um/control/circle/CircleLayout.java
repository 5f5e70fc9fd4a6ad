package com.galnovex.uap.um.control.circle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ring of menu items: the children stand evenly on a circle, the first at the start angle
 * (degrees, clockwise from 3 o'clock). Dragging turns the ring; a tap on an item reports it as
 * clicked, and the item that ends nearest the top is reported as selected.
 */
public class CircleLayout extends ViewGroup {
	public interface OnItemClickListener {
		void onItemClick(View view, int position, long id, String data);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(View view, int position, long id, String name);
	}

	private float angle = 90;
	private OnItemClickListener clickListener;
	private OnItemSelectedListener selectedListener;
	private double lastTouchAngle;
	private boolean moved;

	public CircleLayout(Context context) {
		super(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		selectedListener = listener;
	}

	/** The angle of the first item. */
	public void setAngle(float angle) {
		this.angle = angle;
		requestLayout();
	}

	public float getAngle() {
		return angle;
	}

	/** Turns the ring by the given degrees. */
	public void rotationAngle(float degrees) {
		angle = (angle + degrees) % 360;
		requestLayout();
	}

	private double itemAngle(int index) {
		return angle + 360.0 * index / Math.max(1, getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int maxChild = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		float radius = Math.max(0, Math.min(width, height) / 2f - maxChild / 2f);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			double rad = Math.toRadians(itemAngle(i));
			int cx = (int) (width / 2f + radius * Math.cos(rad));
			int cy = (int) (height / 2f + radius * Math.sin(rad));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
			if (child instanceof CircleImageView) {
				((CircleImageView) child).setAngle((float) itemAngle(i));
				((CircleImageView) child).setPosition(i);
			}
		}
	}

	private double touchAngle(float x, float y) {
		return Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchAngle = touchAngle(event.getX(), event.getY());
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			double current = touchAngle(event.getX(), event.getY());
			float delta = (float) (current - lastTouchAngle);
			if (Math.abs(delta) > 1) {
				moved = true;
				rotationAngle(delta);
				lastTouchAngle = current;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (moved) {
				reportSelected();
			} else {
				reportClick(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private static String nameOf(View child) {
		return child instanceof CircleImageView ? ((CircleImageView) child).getName() : "";
	}

	private void reportClick(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
				if (clickListener != null) {
					clickListener.onItemClick(child, i, child.getId(), nameOf(child));
				}
				return;
			}
		}
	}

	/** The item nearest the top (270 degrees) is the selected one. */
	private void reportSelected() {
		if (selectedListener == null || getChildCount() == 0) {
			return;
		}
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			double d = Math.abs(((itemAngle(i) - 270) % 360 + 540) % 360 - 180);
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		View child = getChildAt(best);
		selectedListener.onItemSelected(child, best, child.getId(), nameOf(child));
	}
}
