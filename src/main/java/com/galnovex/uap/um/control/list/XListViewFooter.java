/*
 * A footer for a loading list, inflated from the loadlistview_footer layout, that shows either a
 * hint text or a progress bar. setState switches among the three STATE_ constants. normal and
 * loading switch the same two views without changing the text. hide and show collapse or restore
 * the content view's height, and setBottomMargin changes its bottom margin.
 */
package com.galnovex.uap.um.control.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.util.ResourceUtil;

public class XListViewFooter extends LinearLayout {
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	/**
	 * Text shown for STATE_NORMAL; setNormal replaces it.
	 */
	private String normal = "查看更多";
	private Context mContext;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setState(int state){
		// Hides both views first so that only the one for the new state becomes visible. Any value
		// other than READY or LOADING shows the normal text.
		mHintView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHintView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ResourceUtil.getStringId(getContext(), "xlistview_footer_hint_ready"));
		} else if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(normal);
		}
	}
	
	public void setBottomMargin(int height) {
		// A negative height is ignored and the current margin is kept.
		if (height < 0) return ;
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	
	
	/**
	 * normal status
	 */
	public void normal() {
		mHintView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	

	/**
	 * loading status 
	 */
	public void loading() {
		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * hide footer
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}
	
	/**
	 * show footer
	 */
	public void show() {
		LayoutParams lp = (LayoutParams)mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}

	
	private void initView(Context context) {
		mContext = context;
		// Views are found by name through ResourceUtil. Every other method dereferences them, so
		// this must run first, as both constructors do.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(getContext(), "loadlistview_footer"), null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mContentView = moreView.findViewById(ResourceUtil.getId(getContext(), "xlistview_footer_content"));
		mProgressBar = moreView.findViewById(ResourceUtil.getId(getContext(), "xlistview_footer_progressbar"));
		mHintView = (TextView)moreView.findViewById(ResourceUtil.getId(getContext(), "xlistview_footer_hint_textview"));
	}
	public void setNormal(String text){
		normal = text;
		mHintView.setText(text);
	}
	
}
