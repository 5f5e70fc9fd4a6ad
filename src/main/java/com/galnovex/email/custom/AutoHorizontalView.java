/*
 * A reusable settings-style row that reads its XML attributes into fields, then inflates a layout
 * with left and right text, left and right icons, and top and bottom divider lines, and pushes
 * those field values into the child views. The order in the main constructor matters: readStyle
 * fills the fields first, then initView looks up the children and setViewEnabled applies the
 * fields. After construction, the public setters change the child views directly and do not update
 * the fields, so the fields only describe the initial XML state.
 */
package com.galnovex.email.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.email.R;

public class AutoHorizontalView extends RelativeLayout {

	private TextView tvLeft;
	private TextView tvRight;

	private ImageView iconLeft;
	private ImageView iconRight;

	private View lineTop;
	private View lineBottom;

	/**
	 * Defaults for attributes absent from XML; both divider lines start hidden with GONE, so they
	 * take no space.
	 */
	private boolean bottomLine = false;
	private boolean topLine = false;

	/**
	 * Zero means no drawable; setLeftIcon(0) clears any background the inflated icon had.
	 */
	private int leftIcon = 0;
	private String leftText = null;

	private int rightIcon = 0;
	private String rightText = null;
	private int rightTextBackground = 0;

	/**
	 * These values are passed to TextView.setTextSize(float), which reads them as sp, so the
	 * defaults are 15sp and 12sp.
	 */
	private int textLeftSize = 15;
	private int textRightSize = 12;

	/**
	 * Fields must be read before initView, because setViewEnabled copies them into the children it
	 * looks up.
	 */
	public AutoHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readStyle(context, attrs);
		initView(context);
	}

	public AutoHorizontalView(Context context) {
		this(context, null);
	}

	public AutoHorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	void initView(Context context) {
		// With a null root, the inflated layout's own root layout params are dropped and addView
		// gives it this RelativeLayout's default wrap_content params.
		View view = LayoutInflater.from(context).inflate(R.layout.auto_horizontal_item, null);
		this.addView(view);

		tvLeft = (TextView) view.findViewById(R.id.tv_left);
		tvRight = (TextView) view.findViewById(R.id.tv_right);
		iconLeft = (ImageView) view.findViewById(R.id.icon_left);
		iconRight = (ImageView) view.findViewById(R.id.icon_right);
		lineTop = (View) view.findViewById(R.id.top_line);
		lineBottom = (View) view.findViewById(R.id.bottom_line);
		// Runs only after every findViewById above, since each setter dereferences a child view.
		setViewEnabled();
	}

	void setViewEnabled() {
		setTopLineVisible(topLine);
		setBottomLineVisible(bottomLine);
		setLeftIcon(leftIcon);
		setRightIcon(rightIcon);

		setLeftText(leftText);
		setRightText(rightText);
		// Unlike the icons, a zero here is skipped, so tv_right keeps whatever background the
		// layout gave it.
		if (rightTextBackground != 0) {
			setRightTextBackground(rightTextBackground);
		}

		setLeftTextSize(textLeftSize);
		setRightTextSize(textRightSize);
	}

	public void setTopLineVisible(boolean visible) {
		if (visible) {
			lineTop.setVisibility(View.VISIBLE);
		} else {
			lineTop.setVisibility(View.GONE);
		}
	}

	public void setBottomLineVisible(boolean visible) {
		if (visible) {
			lineBottom.setVisibility(View.VISIBLE);
		} else {
			lineBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * The resource is set as the background rather than the image source, so it is stretched to
	 * the ImageView's bounds.
	 */
	public void setLeftIcon(int res) {
		iconLeft.setBackgroundResource(res);
	}

	public ImageView getLeftImageView() {
		return iconLeft;
	}

	public void setRightIcon(int res) {
		iconRight.setBackgroundResource(res);
	}

	public void setLeftText(String text) {
		tvLeft.setText(text);
	}

	public TextView getLeftTextView() {
		return tvLeft;
	}

	public void setRightText(String text) {
		tvRight.setText(text);
	}

	/**
	 * Takes a color string such as "#5698d6"; Color.parseColor throws IllegalArgumentException for
	 * text it cannot parse.
	 */
	public void setRightTextColor(String res) {
		tvRight.setTextColor(Color.parseColor(res));
	}

	public void setRightTextBackground(int res) {
		tvRight.setBackgroundResource(res);
	}
	
	/**
	 * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setRightTextVisible(int visible){
		tvRight.setVisibility(visible);
	}

	public void setLeftTextSize(int size) {
		tvLeft.setTextSize(size);
	}

	public void setRightTextSize(int size) {
		tvRight.setTextSize(size);
	}

	/**
	 * Loops only over attributes actually present (getIndexCount), and getIndex maps each position
	 * to its styleable slot, so absent attributes leave the field defaults untouched.
	 */
	void readStyle(Context context, AttributeSet attrs) {
		TypedArray typeArr = context.obtainStyledAttributes(attrs, R.styleable.AutoHorizontalView);
		int indexCount = typeArr.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int index = typeArr.getIndex(i);
			if (index == R.styleable.AutoHorizontalView_bottomLine) {
				bottomLine = typeArr.getBoolean(index, false);
			} else if (index == R.styleable.AutoHorizontalView_leftIcon) {
				leftIcon = typeArr.getResourceId(index, 0);
			} else if (index == R.styleable.AutoHorizontalView_leftTextContent) {
				leftText = typeArr.getString(index);
			} else if (index == R.styleable.AutoHorizontalView_rightIcon) {
				rightIcon = typeArr.getResourceId(index, 0);
			} else if (index == R.styleable.AutoHorizontalView_rightTextContent) {
				rightText = typeArr.getString(index);
			} else if (index == R.styleable.AutoHorizontalView_rightTextBackground) {
				rightTextBackground = typeArr.getResourceId(index, 0);
			} else if (index == R.styleable.AutoHorizontalView_textLeftSize) {
				// Read as a plain integer, not a dimension, so an XML value of 18 becomes 18sp
				// later.
				textLeftSize = typeArr.getInteger(index, 15);
			} else if (index == R.styleable.AutoHorizontalView_textRightSize) {
				textRightSize = typeArr.getInteger(index, 12);
			} else if (index == R.styleable.AutoHorizontalView_topLine) {
				topLine = typeArr.getBoolean(index, false);
			}
		}
		// The TypedArray is returned to the pool here and must not be used afterwards.
		typeArr.recycle();
	}
}
