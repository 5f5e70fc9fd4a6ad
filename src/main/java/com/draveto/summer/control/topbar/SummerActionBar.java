package com.draveto.summer.control.topbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The top bar of a summer window: a home (back) action with its text on the left, the title in
 * the middle, image and text actions on the right and a bottom line.
 */
public class SummerActionBar extends FrameLayout {

	/** An image action: the drawable resource, or the bitmap when the resource is 0. */
	public interface Action {
		int getDrawable();

		Bitmap getBitmap();

		void performAction(View view);
	}

	/** A text action. */
	public interface ActionText {
		String getText();

		int getTextColor();

		void performAction(View view);
	}

	private final LinearLayout homeLayout;
	private final ImageView homeButton;
	private final TextView homeTitle;
	private final TextView title;
	private final LinearLayout actions;
	private final View bottomLine;

	public SummerActionBar(Context context) {
		this(context, null);
	}

	public SummerActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		homeLayout = new LinearLayout(context);
		homeLayout.setGravity(Gravity.CENTER_VERTICAL);
		homeButton = new ImageView(context);
		homeTitle = new TextView(context);
		homeLayout.addView(homeButton);
		homeLayout.addView(homeTitle);
		addView(homeLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		actions = new LinearLayout(context);
		actions.setGravity(Gravity.CENTER_VERTICAL);
		addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		bottomLine = new View(context);
		addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public void setHomeTitle(String text) {
		homeTitle.setText(text);
	}

	public void setHomeColor(int color) {
		homeTitle.setTextColor(color);
	}

	public void setBottomLineColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				bottomLine.setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				// not a colour: no line
			}
		}
	}

	public void setHomeAction(final Action action) {
		showImage(homeButton, action);
		homeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
	}

	public void addAction(final Action action) {
		ImageView view = new ImageView(getContext());
		showImage(view, action);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		actions.addView(view);
	}

	public void addTextAction(final ActionText action) {
		TextView view = new TextView(getContext());
		view.setText(action.getText());
		view.setTextColor(action.getTextColor());
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		actions.addView(view);
	}

	public void removeAllActions() {
		actions.removeAllViews();
	}

	public int getActionCount() {
		return actions.getChildCount();
	}

	private static void showImage(ImageView view, Action action) {
		if (action.getDrawable() != 0) {
			view.setImageResource(action.getDrawable());
		} else if (action.getBitmap() != null) {
			view.setImageBitmap(action.getBitmap());
		}
	}
}
