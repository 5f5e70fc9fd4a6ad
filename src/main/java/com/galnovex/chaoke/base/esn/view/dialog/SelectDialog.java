/*
 * Shows a bottom sheet with one wheel of comma-separated choices, optionally paired by position
 * with comma-separated keys. The constructor splits both strings. getContentView builds the wheel
 * and chooses the starting item by key first, then by value, and otherwise uses index 0. The
 * choice is read on demand through getCheckValues and getmCheckey after the content exists.
 * setTitle and setOkTextColor take effect only if called before getContentView, which is the only
 * place they are read.
 */
package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectDialog extends DialogAdapter implements OnWheelChangedListener {

	private OnClickListener mOnClickListener;

	private WheelView mWheelView;

	/**
	 * Choice labels from the comma split; String.split drops trailing empty entries, so "a,b,"
	 * yields two items.
	 */
	private String[] mSelects;

	private TextView mTvOk;

	private TextView mTvCancel;

	private TextView mTvTitle;

	private String mTitle;

	private int mOkTextColor;

	private Context context;

	private int curretIndex = 0;

	private String checkValues;

	private String mCheckey;

	/**
	 * Keys matched to mSelects by position; null when no keys string was given.
	 */
	private String[] mkeys;

	/**
	 * Reads the wheel, not the checkValues field; with choices "A,B,C" and the wheel at item 1 it
	 * returns "B".
	 */
	public String getCheckValues() {
		return mSelects[mWheelView.getCurrentItem()];
	}

	public String getmCheckey() {
		// Returns "" when there are no keys; otherwise it assumes mkeys has at least as many
		// entries as mSelects.
		if (mkeys != null && mkeys.length > 0) {
			return mkeys[mWheelView.getCurrentItem()];
		}
		return "";
	}

	public SelectDialog(Context context, OnClickListener onClick,
			String selects, String checkValues, String mkeys, String mCheckey) {
		super(context);
		this.context = context;
		mSelects = selects.split(",");
		this.mOnClickListener = onClick;
		this.checkValues = checkValues;
		if (!TextUtils.isEmpty(mkeys)) {
			this.mkeys = mkeys.split(",");
		}
		this.mCheckey = mCheckey;
	}

	@Override
	public int getDialogTheme() {
		return R.style.action_sheet;
	}

	@Override
	public View getContentView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.ckp_dialog_select, null);
		mTvOk = (TextView) view.findViewById(R.id.tv_select_ok);
		mTvOk.setOnClickListener(mOnClickListener);
		// 0 means no colour was set, so the layout's colour stays.
		if (mOkTextColor != 0) {
			mTvOk.setTextColor(mOkTextColor);
		}
		mTvCancel = (TextView) view.findViewById(R.id.tv_select_cancel);
		mTvCancel.setOnClickListener(mOnClickListener);

		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(mTitle);

		mWheelView = (WheelView) view.findViewById(R.id.province);
		// Every item is drawn the same way; RegionAdapter does no highlighting.
		mWheelView.setViewAdapter(new RegionAdapter(context, mSelects, 0));
		mWheelView.addChangingListener(this);
		// A key match takes priority; values are compared only when no key is given or no keys
		// exist. For example, keys "1,2,3" and mCheckey "2" give index 1. With no match,
		// curretIndex keeps its previous value, which starts at 0.
		if (!TextUtils.isEmpty(mCheckey) && mkeys != null) {
			for (int i = 0; i < mkeys.length; i++) {
				if (mkeys[i].equals(mCheckey)) {
					curretIndex = i;
					break;
				}
			}
		} else if (!TextUtils.isEmpty(checkValues)) {
			for (int i = 0; i < mSelects.length; i++) {
				if (mSelects[i].equals(checkValues)) {
					curretIndex = i;
					break;
				}
			}
		}
		mWheelView.setCurrentItem(curretIndex);

		return view;
	}

	@Override
	public int getWindowAnimations() {
		return R.style.action_sheet_animation;
	}

	@Override
	public int getWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.BOTTOM;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setOkTextColor(int mOkTextColor) {
		this.mOkTextColor = mOkTextColor;
	}

	/**
	 * Array wheel adapter with text size 16 and colour color_33 for every item.
	 */
	class RegionAdapter extends ArrayWheelAdapter<String> {

		int currentItem;
		int currentValue;

		/**
		 * Constructor
		 */
		public RegionAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
			setTextColor(context.getResources().getColor(R.color.color_33));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

}
