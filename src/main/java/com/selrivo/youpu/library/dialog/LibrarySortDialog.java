/*
 * Bottom action sheet listing a default order, name ascending and descending, time ascending and
 * descending, and cancel. Every button, cancel included, forwards to the single listener given to
 * the constructor, so that listener must branch on the clicked view's id. The overrides give the
 * sheet full width, content height, bottom-centre placement and the action sheet theme and
 * animation.
 */
package com.selrivo.youpu.library.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;

public class LibrarySortDialog extends DialogAdapter {

	private View.OnClickListener mOnClickListener;

	public LibrarySortDialog(Context context, View.OnClickListener onClickListener) {
		super(context);
		mOnClickListener = onClickListener;
	}

	@Override
	public int getDialogTheme() {
		return R.style.action_sheet;
	}

	@Override
	public View getContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_library_sort, null);
		view.findViewById(R.id.sort_default).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.sort_name_asc).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.sort_name_des).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.sort_time_asc).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.sort_time_des).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.sort_cancel).setOnClickListener(mOnClickListener);
		return view;
	}

	@Override
	public int getWindowAnimations() {
		return R.style.action_sheet_animation;
	}

	@Override
	public int getWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	}
}
