/*
 * Bottom-anchored dialog whose content layout is supplied by the caller and must contain a
 * LinearLayout with id groups and a TextView with id cancel. The constructor sets that layout,
 * sizes the window width through UtlsTools.getwidth and applies the slide style; callers then
 * append rows with addButton and label the cancel entry with setCancelButton.
 */
package com.selrivo.youpu.library.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.utilties.UtlsTools;

public class CustomDialogBottom extends Dialog {

	private static int default_width = 250;
	private static int default_height = 170;
	private Context context;
	private LinearLayout groups;

	public CustomDialogBottom(Context context, int layout, int style) {
		this(context, default_width, default_height, layout, style);
	}

	@SuppressLint("InflateParams")
	public void addButton(String name, View.OnClickListener l, boolean hasLine) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(name);
		title.setOnClickListener(l);
		TextView line = (TextView) view.findViewById(R.id.line);
		if (hasLine) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
		groups.addView(view);
	}

	public void setCancelButton(String name, View.OnClickListener l) {
		// Looks the cancel view up in the layout set by the constructor, so repeated calls relabel
		// the same view and replace its listener.
		TextView cancel = (TextView) findViewById(R.id.cancel);
		cancel.setText(name);
		cancel.setOnClickListener(l);
	}

	public CustomDialogBottom(Context context, int width, int height,
			int layout, int style) {
		super(context, style);
		this.context = context;
		setContentView(layout);
		groups = (LinearLayout) this.findViewById(R.id.groups);

		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		float density = getDensity(context);
		lp.width = UtlsTools.getwidth(context);
		lp.gravity = Gravity.CENTER_HORIZONTAL;// 定位在中间
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.DialogBottomStyle);

	}

	private float getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
}
