package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A summer tab button: its title and colours come from the theme's tab entry ("title", "color",
 * "selectedColor"); checked status "1" shows the selected colour; a number shows as a badge
 * after the title.
 */
public class YYTabbarButton extends TextView {

	public interface OnTabbarClickListener {
		void onTabbarClick(int position);
	}

	private String chkStatus = "0";
	private String title;
	private String tabBtnNum = "";
	private int color = Color.GRAY;
	private int selectedColor = Color.BLUE;
	private View.OnClickListener clickListener;
	private OnTabbarClickListener tabbarListener;
	private int position;

	public YYTabbarButton(Context context, JSONObject theme) {
		super(context);
		setGravity(Gravity.CENTER);
		if (theme != null) {
			title = theme.optString("title", theme.optString("text"));
			color = parse(theme.optString("color"), color);
			selectedColor = parse(theme.optString("selectedColor"), selectedColor);
		}
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChkStatus("1");
				if (clickListener != null) clickListener.onClick(v);
				if (tabbarListener != null) tabbarListener.onTabbarClick(position);
			}
		});
		refresh();
	}

	private static int parse(String c, int fallback) {
		if (TextUtils.isEmpty(c)) return fallback;
		try {
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private void refresh() {
		String t = title == null ? "" : title;
		setText(TextUtils.isEmpty(tabBtnNum) ? t : t + "(" + tabBtnNum + ")");
		setTextColor("1".equals(chkStatus) ? selectedColor : color);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnTabbarClickListener(OnTabbarClickListener listener, int position) {
		this.tabbarListener = listener;
		this.position = position;
	}

	public String getChkStatus() {
		return chkStatus;
	}

	/** "1" checks this button and unchecks its siblings in the bar. */
	public void setChkStatus(String status) {
		chkStatus = status;
		if ("1".equals(status) && getParent() instanceof YYPTabbar) {
			YYPTabbar bar = (YYPTabbar) getParent();
			for (int i = 0; i < bar.getChildCount(); i++) {
				View child = bar.getChildAt(i);
				if (child != this && child instanceof YYTabbarButton) {
					((YYTabbarButton) child).chkStatus = "0";
					((YYTabbarButton) child).refresh();
				}
			}
		}
		refresh();
	}

	public void setTabBtnNum(String num) {
		tabBtnNum = num == null ? "" : num;
		refresh();
	}
}
