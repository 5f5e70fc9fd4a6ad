/*
 * A ViewFlipper that shows one database row per page, each page a scroll view of text lines, and
 * builds pages on demand as the user flings. The one-argument constructor opens u8DataBase.db,
 * runs one query into two cursors and a row count, registers itself as the page provider and adds
 * the page for row 1. Intercepted touches feed a GestureDetector built on
 * UMViewFlipperGestureListener, with this view as its fling listener. flingToNext and
 * flingToPrevious ask the provider for a page, keep at most two children and animate the change.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnovex.uap.um.control.viewflipper.UMViewFlipperGestureListener;
import com.galnovex.uap.um.util.ResourceUtil;
import com.galnovex.uap.um.util.UMDataBase;

public class UMViewFlipperFromSqlite extends ViewFlipper implements UMViewFlipperGestureListener.OnFlingListener,UMViewFlipperGestureListener.OnViewFlipperListener{
	//手势检测
	private GestureDetector mGestureDetector = null;
	//监听接口
	private UMViewFlipperGestureListener.OnViewFlipperListener mOnViewFlipperListener = null;
	//存储当前页面的值
	private int currentNumber;
	private Context mContext;
	private TextView tv1;
	private UMDataBase umDB;
	String sql = "select * from u8Table;";
	/**
	 * cursorHeadline is only read at its first row, which supplies the left-hand text of each
	 * line. cursorPage is moved to the row being shown.
	 */
	private Cursor cursorHeadline,cursorPage;
	private int cursorCount;
	
	public UMViewFlipperFromSqlite(Context context) {
		super(context);
		mContext = context;
		// Row 0 serves as the headline row, so paging starts at row 1.
		currentNumber = 1;
		tv1 = new TextView(mContext);
		umDB = new UMDataBase(mContext);
		umDB.openDB("u8DataBase.db");
		cursorHeadline = UMDataBase.querySql(sql);
		cursorPage = UMDataBase.querySql(sql);
		cursorCount = UMDataBase.queryCount(sql);
		setOnViewFlipperListener(this);
		addView(createView(mContext, currentNumber));
	}

	public UMViewFlipperFromSqlite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置监听事件
	 * @param onViewFlipperListener 需要监听那个需要实现其接口，并注入
	 */
	public void setOnViewFlipperListener(UMViewFlipperGestureListener.OnViewFlipperListener onViewFlipperListener) {
		mOnViewFlipperListener = onViewFlipperListener;
		// Each call builds a new detector around a fresh gesture listener, replacing the previous
		// one.
		UMViewFlipperGestureListener reflipperGestureListener = new UMViewFlipperGestureListener();
		reflipperGestureListener.setOnFlingListener(this);
		mGestureDetector = new GestureDetector(reflipperGestureListener);
	}
	
	@Override  
	public boolean onInterceptTouchEvent(MotionEvent event) { 
		if (mGestureDetector != null) {
			return mGestureDetector .onTouchEvent(event);
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	@Override
	public void flingToNext() {
		if (mOnViewFlipperListener != null) {
			int childCount = this.getChildCount();
			// The old page at index 1 is dropped first, so at most two pages stay attached.
			// Inserting at index 0 makes ViewAnimator shift the shown index up by one, so with two
			// children showNext wraps from 1 to 0 onto the new page.
			if (childCount == 2) {
				this.removeViewAt(1);
			}
			this.addView(mOnViewFlipperListener.getNextView(mContext), 0);
			// When the flipper had no children, the new page simply becomes visible with no
			// animation.
			if (childCount != 0) {
				setInAnimation(this.getContext(), ResourceUtil.getAnimId(mContext,"slide_in_right"));
				setOutAnimation(this.getContext(), ResourceUtil.getAnimId(mContext,"slide_out_left"));
				showNext();
			}
		} else {
			return;
		}
	}

	@Override
	public void flingToPrevious() {
		if (mOnViewFlipperListener != null) {
			int childCount = this.getChildCount();
			if (childCount == 2) {
				this.removeViewAt(1);
			}
			this.addView(mOnViewFlipperListener.getPreviousView(mContext), 0);
			if (childCount != 0) {
				setInAnimation(this.getContext(), ResourceUtil.getAnimId(mContext,"slide_in_left"));
				setOutAnimation(this.getContext(), ResourceUtil.getAnimId(mContext,"slide_out_right"));
				showPrevious();
			}
		} else {
			return;
		}
	}

	@Override
	public View getNextView(Context context) {
		// Pages cycle through rows 1 to cursorCount-1. With 5 rows, page 4 wraps to 1 and row 0 is
		// never shown as a page.
		if(currentNumber == cursorCount - 1)
			currentNumber = 1;
		else
			currentNumber++;
		return createView(context, currentNumber);
	}
	
	@Override
	public View getPreviousView(Context context) {
		// Page 1 wraps back to cursorCount-1, which is 4 with 5 rows.
		if(currentNumber == 1)
			currentNumber = cursorCount - 1;
		else
			currentNumber--;
		return createView(context, currentNumber);
	}

	@Override
	public View createView(Context context, int page) {
		ScrollView scrollview = new ScrollView(getContext());
		LinearLayout  ll = new LinearLayout(context);
		LayoutParams LP_MF_MF  = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(LP_MF_MF);
		ll.setOrientation(LinearLayout.VERTICAL);
		scrollview.addView(ll);
		cursorHeadline.moveToFirst();
		cursorPage.moveToPosition(page);
		for(int i=0;i<cursorHeadline.getColumnCount();i++){
			// Each line pairs a column's value from row 0 with its value from the page row. tv1 is
			// attached and then replaced with a fresh TextView, so the field always holds an
			// unattached view for the next line, even on the next page.
			tv1.setText(cursorHeadline.getString(i)+"  "+cursorPage.getString(i));
			ll.addView(tv1);
			tv1.setTextSize(25);
			tv1 = new TextView(context);
		}
		return scrollview;
	}

	@Override
	public void addFlipperView(UMViewFlipperGestureListener.OnViewFlipperListener listener) {
		
	}

}
