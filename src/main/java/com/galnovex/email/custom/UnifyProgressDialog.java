/*
 * Shows a loading dialog whose content view is inflated from a layout and whose message text is
 * filled in by onCreate. The first two constructors use the default style and layout. The third
 * takes both from the caller.
 */
package com.galnovex.email.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.utils.StringUtils;

/**
 * 统一的加载数据对话框
 */
public class UnifyProgressDialog extends Dialog {
	private String message;
	private Context context;
	private int layoutId;

	public UnifyProgressDialog(Context context, String message) {
		super(context, R.style.mail_progress_dialog);
		this.context = context;
		this.message = message;
		layoutId = R.layout.common_progress_dialog;

	}

	public UnifyProgressDialog(Context context, int message) {
		super(context, R.style.mail_progress_dialog);
		this.context = context;
		// The string resource is resolved here, when the dialog is constructed, not when it is
		// shown.
		this.message = context.getString(message);
		layoutId = R.layout.common_progress_dialog;
	}

	public UnifyProgressDialog(Context context, int themeResId, int layoutId,
			String message) {
		super(context, themeResId);
		this.context = context;
		this.message = message;
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		// A layout passed to the third constructor must contain this id, or msgView is null and
		// setText fails whenever a message is given.
		TextView msgView = (TextView) view.findViewById(R.id.loadingmsg_tv);
		// A null or empty message leaves whatever text the layout itself declares.
		if (!StringUtils.isNullOrEmpty(message)) {
			msgView.setText(message);
		}
		setContentView(view);

	}

}
