/*
 * A vertically scrolling UMExcelScroll wrapping one UMTableLayout, with a refresh panel below it;
 * every ITable call passes straight to the inner table. It runs a pull-to-refresh cycle in three
 * steps. The scroll listener sets isRefresh when onScroll reports isAdd, and a later move shows
 * the refresh info here and in mView. On up or cancel, refreshObject fires once, the info is
 * hidden and the flag reset. While refreshObject is null the touch listener returns false and
 * scroll reports are ignored.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;

import org.json.JSONObject;

/**
 * 表格 - 垂直方向滚动
 */
public class VSTable extends UMExcelScroll implements ITable
{
	private LinearLayout mPanel = null;
	private LinearLayout mRefreshPanel = null;
	private TextView mText = null;

	private UMTableLayout mTable = null;
	/**
	 * Passed into the UMEventArgs sent when a refresh fires.
	 */
	private UMActivity mContext = null;
	ProgressBar progress = null;
	private int scrollcount = 0;
	private boolean isRefresh = false;
	private OnEventListener refreshObject = null;

	public VSTable(Context context, int tableWidth, int tableHeight) {
		super(context);
		// The constructor casts to UMActivity, so any other context throws ClassCastException.
		mContext = (UMActivity) context;
		init(context, tableWidth, tableHeight);
	}
	
	private void genericId() {
        // id 生成，android4.2以上才能调用
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setId(View.generateViewId());
            mText.setId(View.generateViewId()); 
            mRefreshPanel.setId(View.generateViewId());
            mTable.setId(View.generateViewId());
            mPanel.setId(View.generateViewId());
        }
    }
	
	public void setAnotherRefreshVisiable(int visiable) {
		// Hands the visibility to mView's own setRefreshVisiable.
		mView.setRefreshVisiable(visiable);
	}
	
	public void setRefreshVisiable(int visiable) {
		mRefreshPanel.setVisibility(visiable);
		// Compares string forms of the position, so only a Content table gets the prompt text; a
		// Fixed one keeps its text unchanged.
		if(getPosition().equals(TablePosition.Content+"")) {
			mText.setText("释放刷新数据");
		}
	}

	public void setOnRefresh(OnEventListener refresh) {
		// Null turns refresh handling off, which is how TableBase.removeTableRefreshEvent disables
		// it.
		refreshObject = refresh;
	}

	public void closeRefreshInfo() {
		setRefreshVisiable(View.GONE);
		setAnotherRefreshVisiable(View.GONE);
	}
	
	public void showRefreshInfo() {
		setRefreshVisiable(View.VISIBLE);
		setAnotherRefreshVisiable(View.VISIBLE);
	}


	private String getPosition() {
		return mTable.getPosition() + "";
	}

	private void init(Context context, int tableWidth, int tableHeight) {
		mPanel = new LinearLayout(context);
		mPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPanel.setOrientation(LinearLayout.VERTICAL);

		mTable = new UMTableLayout(context, tableWidth, tableHeight);
		mTable.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(refreshObject != null) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if(isRefresh) {
							Log.w("ontouch", "move");
							// Runs only after a scroll has set isRefresh, so an ordinary drag does
							// not show the panel.
							showRefreshInfo();
						}
					}
					if (event.getAction() == MotionEvent.ACTION_UP
 || event.getAction() == MotionEvent.ACTION_CANCEL) {
						Log.w("ontouch", "up");
						mText.requestLayout();
						// A refresh fires only once per armed scroll, because the flag is reset
						// right after the call.
						if(isRefresh) {
							if (refreshObject != null) {
								refreshObject.onEvent(v, new UMEventArgs(mContext));
							}
							closeRefreshInfo();
							isRefresh = false;
						}else 
						if(event.getAction() == MotionEvent.ACTION_CANCEL) {
							Log.v("ontouch",  "cancel");
						}else 
						if(event.getAction() == MotionEvent.ACTION_MOVE) {
							Log.v("ontouch",  "move");
						}else 
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							Log.v("ontouch",  "down");
						}else
							Log.v("ontouch",  event.getAction()+"");
					}
					// Hands the event to the scroll view's own handling, so scrolling still works
					// while refresh is enabled.
					return onTouchEvent(event);
				}else {
					return false;
				}
			}
		
		});

		this.setVerticalScrollBarEnabled(false);
		this.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(UMExcelScroll view, boolean isAdd) {
				if(refreshObject != null) {
					if(isAdd) {
						// The only place isRefresh becomes true; the touch listener clears it
						// after firing.
						isRefresh = true;
					}
				}
			}
			
		});
		mPanel.addView(mTable);
		
		mRefreshPanel = new LinearLayout(context);
		// INVISIBLE keeps the panel's height in the layout, while closeRefreshInfo uses GONE and
		// removes it.
		mRefreshPanel.setVisibility(View.INVISIBLE);
		// Its height is the row height given to the constructor.
		mRefreshPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, tableHeight));
		mRefreshPanel.setBackgroundColor(Color.WHITE);
		
		mText = new TextView(context);
		mText.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		mRefreshPanel.addView(mText);
		mPanel.addView(mRefreshPanel);
		addView(mPanel);
		// Must run after every child exists, because it assigns ids to mText, mRefreshPanel,
		// mTable and mPanel.
		genericId();
	}

	@Override
	public void setColumn(int col) {
		mTable.setColumn(col);
	}

	@Override
	public void setColumnWidth(int index, int w) {
		mTable.setColumnWidth(index, w);
	}

	@Override
	public void addRow() {
		mTable.addRow();
	}
	
	public void setBgColor(int color)
	{
		mTable.setBackgroundColor(color);
	}

	@Override
	public void setRowHeight(int index, int h) {
		mTable.setRowHeight(index, h);
	}

	@Override
	public void setCellValue(int col, int row, String text) {
		mTable.setCellValue(col, row, text);
	}

	@Override
	public void merge(int col, int row, int span) {
		mTable.merge(col, row, span);
	}

	@Override
	public int getRowCount() {

		return mTable.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return mTable.getColumnCount();
	}

	@Override
	public void setColumnProperty(int col, String key, String value) {
		mTable.setColumnProperty(col, key, value);
	}

	@Override
	public void setRowProperty(int row, String key, String value) {
		mTable.setRowProperty(row, key, value);
	}

	@Override
	public void setCellProperty(int col, int row, String key, String value) {
		mTable.setCellProperty(col, row, key, value);
	}

	@Override
	public void clearRows() {
		mTable.clearRows();
	}

	@Override
	public void setDefaultColumnWidth(int w) {
		mTable.setDefaultColumnWidth(w);
	}

	@Override
	public void setDefaultRowHeight(int h) {
		mTable.setDefaultRowHeight(h);
	}

	public void setPosition(TablePosition p) {
		mTable.setPosition(p);
	}

	@Override
	public void addRow(JSONObject obj, int startCol) {
		mTable.addRow(obj,startCol);
	}
	
}
