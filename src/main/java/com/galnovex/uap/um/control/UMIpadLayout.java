/*
 * Hosts a two-pane layout: a tree pane on the left and a center pane on the right whose left
 * margin slides open or shut under touch. Touches on the right pane go through onTouch into a
 * GestureDetector, and the tap, scroll and fling callbacks either shift the margin directly or
 * start an AsynMove that steps it toward 0 or MAX_WIDTH. MAX_WIDTH is read from the left pane's
 * width on the first pre-draw once both panes exist. The static flags isMenuOpen, isScrolling and
 * isFinish are shared by every instance, and isFinish stays false while an animation runs so that
 * new moves are ignored.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.control.ipad.UMCenterLayout;
import com.galnovex.uap.um.control.ipad.UMTreeLayout;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMIpadLayout extends RelativeLayout implements GestureDetector.OnGestureListener,View.OnTouchListener,UMControl{
	/**
	 * A fling faster than this many pixels per second in either direction counts as a snap in
	 * doCloseScroll.
	 */
	private static final int SNAP_VELOCITY = 400;
	/**
	 * Pixels moved per animation step, and also the sleep in milliseconds between steps in
	 * AsynMove.
	 */
	private static final int SPEED = 30;

	private static boolean isMenuOpen = false;
	private boolean hasMeasured = false;
	private static boolean isScrolling = false;
	public static boolean isFinish = true;
	private float mScrollX ;

	private int window_width;
	/**
	 * The fully open leftMargin of the right pane; it stays 0 until the first pre-draw after both
	 * panes are added.
	 */
	private int MAX_WIDTH = 0;
	private int left_width;
	
	/**
	 * Down position recorded by onDown and compared against the ACTION_UP position in onTouch.
	 */
	private int tipX;
	private int tipY;

	private Context mContext = null;
	private LinearLayout layout_left,layout_right;
	private LayoutParams rightParams = null;
	
	/**
	 * Filled by setData and indexed by the clicked row position in the list's click handler.
	 */
	private ArrayList<JSONObject> listitems = new ArrayList<JSONObject>();
	protected ThirdControl mControl; /* 第三方控件类 */
	
	private GestureDetector mGestureDetector;
	private UMListViewBase list = null;

	
	public UMIpadLayout(Context context) {
		super(context);
		mControl = new ThirdControl(this);
		mContext = context;	
		InitView();
	}
	
	void InitView(){
		WindowManager windowmanager = (WindowManager) this.mContext
				.getSystemService(Context.WINDOW_SERVICE);
		window_width = windowmanager.getDefaultDisplay().getWidth();
		// Integer division, so a 1280 px window gives a 426 px left pane.
		left_width = window_width / 3;
		rightParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// Long press is disabled so that holding the finger still does not end the gesture as a
		// long press.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);
		
	}
	
	@Override
	public void addView(View child) {

		// Only UMTreeLayout and UMCenterLayout children are kept; this override never calls
		// super.addView(child), so any other child is not added.
		if(child instanceof UMTreeLayout){
			layout_left = ((LinearLayout)child);
			addView(layout_left,left_width,LayoutParams.FILL_PARENT);
			
			// Only the first UMListViewBase child gets the click listener, because the loop breaks
			// after it.
			for (int i = 0; i < layout_left.getChildCount(); i++) {
				if(layout_left.getChildAt(i) instanceof UMListViewBase){
					 list = (UMListViewBase) (layout_left.getChildAt(i));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The row position indexes listitems directly, so setData must have
							// supplied at least as many items as the list has rows.
							JSONObject item = listitems.get(position);
							String index = item.toString();
							if(null!=layout_right){
								if(list.getCurrentRow() != position){
									Toast.makeText(mContext, "--onClick--",Toast.LENGTH_SHORT).show();
								}
							}
						}});
					
					break;
				}
			}

		}
		
		if(child instanceof UMCenterLayout){
			layout_right = ((LinearLayout)child);
			layout_right.setOnTouchListener(this);
			addView(layout_right, rightParams);
		}
		
		// The measurement listener is registered only after both panes have been added.
		if(null!=layout_left && null!=layout_right){
			getMAX_WIDTH();
		}

		
	}
	
	void getMAX_WIDTH() {

		layout_right.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// On the first pre-draw only, the right pane's width is fixed to the full
						// window width, so it keeps that width while its leftMargin changes.
						// Returning true lets drawing proceed.
						if (!hasMeasured) {
							LayoutParams rightparmas = (LayoutParams) layout_right
									.getLayoutParams();
							rightparmas.width = window_width;
							layout_right.setLayoutParams(rightparmas);

							MAX_WIDTH = layout_left.getWidth();
							hasMeasured = true;
						}
						return true;
					}
				});

	}
	
	private void moveToBoder(){
		if(!isFinish) return;
		LayoutParams params = (LayoutParams) layout_right
				.getLayoutParams();
		int leftM = params.leftMargin;
		
		// Snaps to the nearer edge. With MAX_WIDTH 426, a margin of 200 is at or below 213, so the
		// pane closes.
		if (leftM <= MAX_WIDTH / 2) {
			new AsynMove().execute(-SPEED);
		}else {
			new AsynMove().execute(SPEED);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Absolute displacement between the down and up positions.
			int x = (int) (event.getX()-tipX);
			int y = (int) (event.getY()-tipY);
			if(x<0) x = 0 - x;
			if(y<0) y = 0 - y;
			
			Log.d("ql--", "x="+x+"|y="+y);
			if(x==0 && y==0) {
				// no movement: let the gesture detector handle it as a tap
				break;
			}
			
			// Returning here keeps this UP from the gesture detector, so a moved touch is finished
			// by moveToBoder and not by onFling.
			moveToBoder();
			return true;
			
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown makes onTouch return true for ACTION_DOWN, so the view keeps
		// receiving the rest of the gesture.
		mScrollX = 0;
		isScrolling = false;
		tipX = (int) e.getX();
		tipY = (int) e.getY();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("main ", "onShowPress...");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("main ", "onSingleTapUp...");
		if(!isFinish) return true;
		LayoutParams params = (LayoutParams) layout_right
				.getLayoutParams();
		int leftM = params.leftMargin;
		// A tap toggles the pane: fully open closes it, and any other margin opens it.
		if (leftM >= MAX_WIDTH ) {
			new AsynMove().execute(-SPEED);
		}else {
			new AsynMove().execute(SPEED);
		}
		
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d("main ", "onScroll...");
		if(!isFinish) return true;
		doScrolling(distanceX);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("main ", "onLongPress...");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int curX = (int) e2.getX();
		int beginX = (int) e1.getX();
		boolean shouldScroll = false;

		if (isMenuOpen) {
			// A fling acts only when it heads toward the other state (leftward when open,
			// rightward when closed) or while a drag is still in progress.
			shouldScroll = isScrolling || (curX - beginX) < 0;
		} else {
			shouldScroll = isScrolling || (curX - beginX) > 0;
		}

		if (shouldScroll) {
			doCloseScroll(velocityX > SNAP_VELOCITY || velocityX < -SNAP_VELOCITY);
		}

		return false;
	}

	public void doScrolling(float x) {
		isScrolling = true;
		// distanceX is positive when the finger moves left, so a margin of 100 with distanceX 30
		// becomes 70. The result is clamped to the range 0 to MAX_WIDTH, and reaching either bound
		// ends isScrolling.
		mScrollX = mScrollX + x;
		LayoutParams params = (LayoutParams) layout_right.getLayoutParams();
		
		Log.d("scrolling...mScrollX", mScrollX+"");
		
		params.leftMargin = (int) (params.leftMargin - x);
		params.rightMargin = (int) (params.rightMargin+x);		

		Log.d("scrolling...leftmargin", params.leftMargin+"");
		
		if (params.leftMargin <= 0) {
			isScrolling = false;
			params.leftMargin = 0;
			params.rightMargin = 0;
		} else if (params.leftMargin >= MAX_WIDTH) {
			isScrolling = false;
			params.leftMargin = MAX_WIDTH;
		}
		layout_right.setLayoutParams(params);
		layout_left.invalidate();
	}

	// 判断是关闭还是打开
	public void doCloseScroll(boolean fling) {
		if(!isFinish) return;
		Log.d("doCloseScroll...", "doCloseScroll");
		LayoutParams params = (LayoutParams) layout_right
				.getLayoutParams();
		// SPEED_L points toward the other state: +30 (open) when closed, -30 when open. Without a
		// fling, half the window width decides the outcome. For example, with a 1280 px window, an
		// open pane at margin 700 is at least 640, so it moves by +30 and stays open.
		int SPEED_L = SPEED;
		if (isMenuOpen) {
			SPEED_L = -SPEED;
		}

		if (fling) {
			new AsynMove().execute(SPEED_L);
		} else {
			if (isMenuOpen) {
				if (params.leftMargin >= window_width / 2) {
					new AsynMove().execute(-SPEED_L);
				} else {
					new AsynMove().execute(SPEED_L);
				}
			} else {
				if (params.leftMargin > window_width / 2) {
					new AsynMove().execute(SPEED_L);
				} else {
					new AsynMove().execute(-SPEED_L);
				}
			}
		}
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the flag is set before any step is
			// published.
			isFinish = false;
		}

		@Override
		protected Void doInBackground(Integer... speed) {
			// Step count is MAX_WIDTH divided by the speed, rounded up: 426 with speed 30 gives 14
			// remainder 6, so 15 steps of 30 ms each. If MAX_WIDTH is 0, no steps run. Steps go
			// through publishProgress so the margins change on the UI thread.
			int leftX = MAX_WIDTH%Math.abs(speed[0])==0?MAX_WIDTH/ Math.abs(speed[0]):MAX_WIDTH/ Math.abs(speed[0])+1;
			for (int i = 0; i < leftX; i++) {
				publishProgress(speed);
				try {
					Thread.sleep(Math.abs(speed[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			isFinish = true;
			LayoutParams params = (LayoutParams) layout_right
					.getLayoutParams();
			// The open or closed state is taken from where the margin ended up, not from the
			// requested direction.
			if (params.leftMargin >= MAX_WIDTH) {
				isMenuOpen = true;
			} else {
				isMenuOpen = false;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... speed) {
			LayoutParams params = (LayoutParams) layout_right.getLayoutParams();
			if (speed[0] > 0) {
				// Opening clamps leftMargin at MAX_WIDTH and rightMargin at -MAX_WIDTH; closing
				// clamps only leftMargin at 0.
				params.leftMargin = Math.min(params.leftMargin + speed[0], MAX_WIDTH);
				params.rightMargin = Math.max(params.rightMargin - speed[0], -MAX_WIDTH);
			} else {
				params.leftMargin = Math.max(params.leftMargin
						+ speed[0], 0);
			}

			layout_right.setLayoutParams(params);
			layout_left.invalidate();
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void setup() {
	}

	@Override
	public void setProperty(String key, String value) {
		
		// The "auto" value expands the pane only when the window is wider than 1024 px. Values
		// other than auto, fold and expansion leave the margin unchanged, and keys other than
		// show_status go to mControl.
		if (key.equalsIgnoreCase("show_status")) {
			if (value.equalsIgnoreCase("auto")) {
				if(window_width>1024){ 
					rightParams.leftMargin = left_width;
				}else{
					rightParams.leftMargin = 0;
				}
			}
			if (value.equalsIgnoreCase("fold")) {
				rightParams.leftMargin = 0;
			}
			if (value.equalsIgnoreCase("expansion")) {
				rightParams.leftMargin = left_width;
			}
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attr) {
	}

	@Override
	public String getProperty(String key) {
		// Always returns null, whatever the key.
		return null;
	}

	@Override
	public void setEvent(String methodname, OnEventListener listener) {
	}

	public void setData(String data) {
		try {
			// Expects an object whose "data" key holds an array of objects. The list is cleared
			// only after that array is found, so if parsing fails or the key is missing, the old
			// items are kept.
			JSONObject jsObj = new JSONObject(data);
			JSONArray jarray = (JSONArray) jsObj.get("data");
			listitems.clear();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject temp = (JSONObject) jarray.get(i);
				listitems.add(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getAllProperty(){
 	    // The property dump is whatever the third-party control's toString returns.
 	    return mControl.toString();
	}
}
