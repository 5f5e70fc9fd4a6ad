/*
 * Action sheet offering delete, rename and cancel, laid out full width at the bottom by the
 * overrides below. All three buttons share the one listener passed to the constructor, which must
 * tell them apart by view id. setClickable then enables or greys out delete and rename from a
 * comma-separated id string.
 */
package com.selrivo.youpu.library.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.library.R;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;

import java.util.Arrays;
import java.util.List;

public class LibraryMoreOptionDialog extends DialogAdapter {

	private View.OnClickListener mOnClickListener;
	private View delete;
	private View rename;

	public LibraryMoreOptionDialog(Context context, View.OnClickListener onClickListener) {
		super(context);
		mOnClickListener = onClickListener;
	}

	@Override
	public int getDialogTheme() {
		return R.style.action_sheet;
	}

	@Override
	public View getContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_library_more_options, null);
		delete = view.findViewById(R.id.library_delete);
		delete.setOnClickListener(mOnClickListener);
		rename = view.findViewById(R.id.library_rename);
		rename.setOnClickListener(mOnClickListener);
		view.findViewById(R.id.more_options_cancel).setOnClickListener(mOnClickListener);
		return view;
	}

	/**
	 * 可以根据权限判断是否点击
	 */
	public void setClickable(String clickAble) {
		// Tokens are compared whole: "3,5" enables delete and greys rename, while "15" or " 5"
		// match neither; an empty or null string disables both. Disabled buttons stay visible at
		// half opacity.
		if (!TextUtils.isEmpty(clickAble)) {
			List<String> ids = Arrays.asList(clickAble.split(","));
			if (ids.contains("5")) {
				delete.setClickable(true);
				delete.setAlpha(1.0f);
			} else {
				delete.setClickable(false);
				delete.setAlpha(0.5f);
			}
			if (ids.contains("4")) {
				rename.setClickable(true);
				rename.setAlpha(1.0f);
			} else {
				rename.setClickable(false);
				rename.setAlpha(0.5f);
			}
		} else {
			delete.setClickable(false);
			delete.setAlpha(0.5f);
			rename.setClickable(false);
			rename.setAlpha(0.5f);
		}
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
