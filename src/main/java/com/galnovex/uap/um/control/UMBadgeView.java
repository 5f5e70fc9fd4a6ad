package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A badge (a small count or mark) shown over a corner of another control. On first show the
 * target is wrapped, in its place, in a frame that also holds the badge.
 */
public class UMBadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private final View target;
	private FrameLayout container;
	private int position = POSITION_TOP_RIGHT;
	private int leftMargin;
	private int topMargin;
	private int rightMargin;
	private int bottomMargin;
	private final GradientDrawable background = new GradientDrawable();

	public UMBadgeView(Context context, View target) {
		super(context);
		this.target = target;
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setPadding(8, 2, 8, 2);
		background.setCornerRadius(20);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);
	}

	public View getTarget() {
		return target;
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		setBackgroundDrawable(background);
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyLayout();
	}

	public int getBadgePosition() {
		return position;
	}

	public void setLeftBadgeMargin(int margin) {
		leftMargin = margin;
		applyLayout();
	}

	public void setTopBadgeMargin(int margin) {
		topMargin = margin;
		applyLayout();
	}

	public void setRightBadgeMargin(int margin) {
		rightMargin = margin;
		applyLayout();
	}

	public void setBottomBadgeMargin(int margin) {
		bottomMargin = margin;
		applyLayout();
	}

	public void show() {
		attach();
		applyLayout();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void attach() {
		if (container != null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		container = new FrameLayout(getContext());
		if (params != null) {
			parent.addView(container, index, params);
		} else {
			parent.addView(container, index);
		}
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this);
	}

	private void applyLayout() {
		if (container == null) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (position) {
		case POSITION_TOP_RIGHT:
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			params.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		}
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		setLayoutParams(params);
	}
}
