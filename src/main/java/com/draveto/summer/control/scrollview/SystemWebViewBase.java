package com.draveto.summer.control.scrollview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Holds a frame's web view between a pull-to-refresh header (child 0) and a load-more footer
 * (last child). A page turns each one on with its texts; autoRefresh / autoLoad start it and call
 * the listener, refreshFinish / loadmoreFinish end it.
 */
public class SystemWebViewBase extends LinearLayout {

	public interface OnRefreshHeaderListener {
		void onRefresh(SystemWebViewBase view);
	}

	public interface OnRefreshFooterListener {
		void onLoadMore(SystemWebViewBase view);
	}

	private final TextView header;
	private final TextView footer;
	private boolean refreshHeader;
	private boolean refreshFooter;
	private boolean refreshing;
	private boolean loading;
	private String headerText = "下拉刷新";
	private String headerRefreshingText = "正在刷新...";
	private String footerText = "上拉加载更多";
	private String footerLoadingText = "正在加载...";
	private OnRefreshHeaderListener headerListener;
	private OnRefreshFooterListener footerListener;

	public SystemWebViewBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = makeBar(context);
		footer = makeBar(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView makeBar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.DKGRAY);
		bar.setVisibility(View.GONE);
		return bar;
	}

	/** Adds the footer after the content that was inserted at index 1. */
	public void setView() {
		if (footer.getParent() == null) {
			addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setRefreshHeader(boolean enabled) {
		refreshHeader = enabled;
	}

	public void setRefreshFooter(boolean enabled) {
		refreshFooter = enabled;
	}

	public void setHeaderData(JSONObject data) {
		if (data == null) return;
		headerText = data.optString("normalTitle", headerText);
		headerRefreshingText = data.optString("refreshingTitle", headerRefreshingText);
		setTextColor(header, data.optString("textColor"));
		header.setText(headerText);
	}

	public void setFooterData(JSONObject data) {
		if (data == null) return;
		footerText = data.optString("normalTitle", footerText);
		footerLoadingText = data.optString("refreshingTitle", footerLoadingText);
		setTextColor(footer, data.optString("textColor"));
		footer.setText(footerText);
	}

	/** An empty colour, or one that does not parse, keeps the current one. */
	private static void setTextColor(TextView view, String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				view.setTextColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				// keep the current colour
			}
		}
	}

	public void setOnRefreshHeaderListener(OnRefreshHeaderListener listener) {
		headerListener = listener;
	}

	public void setOnRefreshFooterListener(OnRefreshFooterListener listener) {
		footerListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoading() {
		return loading;
	}

	public void autoRefresh() {
		if (!refreshHeader || refreshing) return;
		refreshing = true;
		header.setText(headerRefreshingText);
		header.setVisibility(View.VISIBLE);
		if (headerListener != null) headerListener.onRefresh(this);
	}

	public void autoLoad() {
		if (!refreshFooter || loading) return;
		loading = true;
		footer.setText(footerLoadingText);
		footer.setVisibility(View.VISIBLE);
		if (footerListener != null) footerListener.onLoadMore(this);
	}

	/** @param delay not used: the header closes at once. */
	public void refreshFinish(int delay) {
		refreshing = false;
		header.setText(headerText);
		header.setVisibility(View.GONE);
	}

	/** @param delay not used: the footer closes at once. */
	public void loadmoreFinish(int delay) {
		loading = false;
		footer.setText(footerText);
		footer.setVisibility(View.GONE);
	}
}
