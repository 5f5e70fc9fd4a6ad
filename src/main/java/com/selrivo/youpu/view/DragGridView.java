/*
 * Lays out adapter-supplied child views as a vertically scrolling grid in which the user can
 * long-press an item, drag it and drop it in a new position. Touch events update scrollOffset or
 * the dragged child's bounds. onLayout then places every other child at getCellPosition, which
 * subtracts scrollOffset, so the content moves by relayout. During a drag, animateReorder slides
 * the other children toward their future slots and records those slots in displayOrder. endDrag
 * then calls commitReorder to reorder the real children. scrollTask, run on the shared Handler,
 * drives edge scrolling during a drag and fling decay after release. A data-set observer keeps the
 * children in step with the adapter, and an optional footer stays last.
 */
package com.selrivo.youpu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.AppHomeAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * WrongCall is suppressed because updateScroll, onTouch and commitReorder call onLayout directly
 * to reposition children.
 */
@SuppressLint("WrongCall") public class DragGridView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{

	/**
	 * Static, so it applies to every instance. Example: a 1080 px wide grid with 4 columns gives
	 * 270, and round(270 * 0.92) = 248 px per cell.
	 */
	public static float itemScale = 0.92f;//图标整体缩放尺寸
	/**
	 * Milliseconds, shared by the lift animation and the reorder slides.
	 */
	public static int animDuration = 150;//拖拽动画时长
	private Context context;
	/**
	 * 边框
	 */
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	/**
	 * When true, a click that hits no item clears the stored DELETE_STATUS flag.
	 */
	private boolean deleteMode = true;
	private int dividerSize;//分隔条线尺寸
	/**
	 * 列数
	 */
	private int colCount = 4;
	private SharedPreferences prefs;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Read in the constructor; onLayout divides the width by dpi/160 to work in dp.
	 */
	protected int screenDensityDpi;//屏幕密度
	protected int  columnsPerRow;//每行显示的列数
	protected int  cellWidth;
	/**
	 * Equal spacing between columns and at both side edges, also used as the vertical gap and as
	 * the edge-scroll zone unit.
	 */
	protected int cellGap;

	/**
	 * Its touch intercept is switched off when an item is lifted and back on in endDrag, so page
	 * swipes cannot take over a drag.
	 */
	private LockableViewPager viewPager;
	private float density;
	/**
	 * 列表滚动处理以及动画
	 */
	protected int scrollOffset = 0;
	/**
	 * Set to the last move's delta. After release, updateScroll adds it on every tick and
	 * multiplies it by 0.95.
	 */
	protected float scrollVelocity = 0;
	protected Handler handler = new Handler();
	/**
	 * 拖放操作
	 */
	protected int dragIndex = -1;//当前位置

	/**
	 * Overwritten on every move as well as on down, so getLastIndex and updateScroll always use
	 * the latest finger position.
	 */
	protected int touchDownX = -1;
	protected int touchDownY = -1;
	/**
	 * 释放点
	 */
	protected int dropIndex = -1;

	/**
	 * Reset on each ACTION_DOWN and cleared once a single move scrolls more than 20 px, so a
	 * scroll gesture fires no click and lifts no item.
	 */
	protected boolean clickable = true;
	/**
	 * True from down to up; while it is set, fling steps are skipped.
	 */
	protected boolean touching = false;

	/**
	 * 拖动项目动画
	 */
	protected ArrayList<Integer> displayOrder = new ArrayList<Integer>();
	/**
	 * 是否有底部View
	 */
	private boolean hasFootView = false;
	/**
	 * 数据监听
	 */
	private final android.database.DataSetObserver dataObserver = new android.database.DataSetObserver() {
		public void onChanged() {
			syncWithAdapter();
		}
	};

	private  Adapter adapter;

	private AdapterView.OnItemClickListener itemClickListener;

	private AdapterView.OnItemLongClickListener itemLongClickListener;

	/**
	 * Called by commitReorder before the children are moved.
	 */
	private OnRearrangeListener rearrangeListener;

	/**
	 * setOnClickListener is overridden to store the listener here, because the view's real click
	 * listener is the grid itself.
	 */
	private OnClickListener clickListener;

	/**
	 * When false, ACTION_MOVE returns at once, so neither scrolling nor dragging happens and the
	 * touch position is not updated.
	 */
	private boolean scrollEnabled = true;


	/**
	 * The context must be an Activity, because the display metrics are read through its window
	 * manager.
	 */
	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMetrics();
		setupListeners();
		handler.removeCallbacks(scrollTask);
		// The first scroll step runs after 500 ms. scrollTask then reposts itself every 25 ms, but
		// only while a drag or a fling is in progress.
		handler.postAtTime(scrollTask, SystemClock.uptimeMillis() + 500);
		// Makes the framework consult getChildDrawingOrder, which draws the dragged child on top.
		setChildrenDrawingOrderEnabled(true);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenDensityDpi = dm.densityDpi;
	}


	/**
	 * Removes pending scrollTask posts; endDrag posts the task again.
	 */
	public void stopScroll(){
		handler.removeCallbacks(scrollTask);
	}

	/**
	 * Padding is read once at construction.
	 */
	private void initMetrics(){
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
		density = context.getResources().getDisplayMetrics().density;
		dividerSize = (int) (1 * density);
		// The same preferences hold the DELETE_STATUS flag that onClick reads and clears.
		prefs = YouPuApplication.getContext().getSharedPreferences("unifyapp", Activity.MODE_PRIVATE);
	}
	protected void setupListeners(){
		setOnTouchListener(this);
		super.setOnClickListener(this);
		setOnLongClickListener(this);
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	/**
	 * 拖动时在边缘时滚动动画
	 */
	protected Runnable scrollTask = new Runnable(){
		@Override
		public void run() {
			updateScroll();
			// With no drag and no fling in progress, each post of the task runs exactly one update step.
			if(dragIndex != -1 || (scrollVelocity != 0 && !touching)){
				handler.postDelayed(this, 25);
			}
		}
	};
	/**滚动更新
	 * 
	 */
	private void updateScroll(){
		// Edge scrolling: with cellGap 17, a finger within 51 px of the top or bottom moves the
		// content 20 px per 25 ms tick.
		if(dragIndex != -1){
			if(touchDownY < cellGap*3 && scrollOffset > 0){
				scrollOffset -= 20;
			}else if(touchDownY > getBottom()-getTop() - cellGap*3 && scrollOffset < getMaxScroll()){
				scrollOffset += 20;
			}
		}else if(scrollVelocity != 0 && !touching){
			// Compound assignment to an int truncates, so a velocity of 0.9 adds 0 px.
			scrollOffset += scrollVelocity;
			scrollVelocity *= 0.95f;
			// A velocity of 30 drops below 0.25 after about 93 ticks, roughly 2.3 s.
			if(Math.abs(scrollVelocity) < 0.25){
				scrollVelocity = 0;
			}
		}
		clampScroll();
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}
	/**适配器设置
	 * 
	 */
	public void setAdapter(Adapter adapter)
	{
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(dataObserver);
			removeAllViews();
			scrollTo(0, 0);
		}
		this.adapter = adapter;
		if (this.adapter != null)
		{
			adapter.registerDataSetObserver(dataObserver);
			for (int i = 0; i < this.adapter.getCount(); i++)
				addView(this.adapter.getView(i, null, this));
		}
	}
	
	public Adapter getAdapter(){
		return adapter;
	}
	/**添加底部View
	 * 
	 * @param view
	 */
	public void addFootView(View view)
	{
		addView(view);
		hasFootView = true;
	}
	
	public View getFootView()
	{
		return hasFootView ? getChildAt(getChildCount() - 1) : null;
	}
	
	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteMode = deleteEnabled;
	}
	
	
	/**
	 * Rebinds the existing children by passing each as the convertView, swaps in any view the
	 * adapter replaced, appends new items and drops surplus children. The footer is taken out
	 * first so that indices match adapter positions.
	 */
	private void syncWithAdapter()
	{
		View footView = null;
		if (hasFootView)
		{
			footView = getFootView();
			removeView(footView);
		}
		for (int i = 0; i < getChildCount() && i<adapter.getCount(); i++)
		{
			View updated = adapter.getView(i, getChildAt(i), this);
			if (updated != getChildAt(i))
			{
				removeViewAt(i);
				addView(updated, i);
			}
		}
		for (int i = getChildCount(); i < adapter.getCount(); i++)
		{
			addView(adapter.getView(i, null, this));
		}
		while (getChildCount() > adapter.getCount())
		{
			removeViewAt(getChildCount() - 1);
		}
		if (hasFootView)
		{
			addFootView(footView);
		}
	}
	

	/**
	 * This overload appends a -1 entry to displayOrder for every child added through it.
	 */
	public void addView(View child) {
		super.addView(child);
		displayOrder.add(-1);
	}

	
	/**
	 * Drops the displayOrder entry at the same index as the removed child.
	 */
	public void removeViewAt(int index)
	{
		super.removeViewAt(index);
		displayOrder.remove(index);
	}
	/** 布局，子View的位置在此确定
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		itemWidth = (getWidth() - paddingLeft - paddingRight - (colCount - 1) * dividerSize) / colCount;
		// Uses the cellGap from the previous layout pass, because cellGap is recomputed further
		// down; on the first pass it is 0.
		itemHeight = cellGap + (
						getResources().getDimensionPixelSize(R.dimen.main_gridview_icon_size)
						+ 2/getResources().getDimensionPixelSize(R.dimen.main_gridview_textview_margintop)
						+ getResources().getDimensionPixelSize(R.dimen.app_name_size)
						+ getResources().getDimensionPixelSize(R.dimen.main_gridview_textview_paddingtop)
						+ getResources().getDimensionPixelSize(R.dimen.app_name_padding_bottom));
		// Column count from the width in dp. More than 280 dp gives 4 columns, more than 520 gives
		// 5, more than 800 gives 6, and so on. Example: 1080 px at 480 dpi is 360 dp, which gives
		// 4 columns.
		float columnWidth = (r-l) / (screenDensityDpi / 160.0f);
		columnsPerRow = 3;
		int tmp = 240;
		columnWidth -= tmp + 40;
		while (columnWidth>0){
			columnsPerRow++;
			columnWidth -= tmp;
			tmp += 40;
		}
        cellWidth = (r-l) / columnsPerRow;
		cellWidth = Math.round(cellWidth * DragGridView.itemScale);
		// Example: (1080 - 248 * 4) / 5 = 17 px.
		cellGap = ((r-l) - cellWidth * columnsPerRow) / (columnsPerRow + 1);
		for (int i = 0; i < getChildCount(); i++) 
		{
			// The dragged child keeps the finger-following bounds set in onTouch.
			if (i != dragIndex)
			{
				Point xy = getCellPosition(i);
				View child = getChildAt(i);
				Rect cellBounds = getCellBounds(i);
				child.measure( MeasureSpec.makeMeasureSpec(cellBounds.width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(cellBounds.height()+300, MeasureSpec.EXACTLY) );
				child.layout(xy.x, xy.y, xy.x + cellWidth, xy.y + itemHeight);
			}
		}
	}
	
	/**
	 * Only the width and height are used, as measure specs; they equal cellWidth and itemHeight.
	 */
	private Rect getCellBounds(int index) {
		int col = index % colCount;
		int row = index / colCount;
		int left = getWidth() + paddingLeft + col * cellWidth;
		int top = paddingTop + row * itemHeight;
		return new Rect(left, top, left + cellWidth, top + itemHeight);
	}

	/**绘制顺序
	 * 
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int index) 
	{
		// Example: 5 children with dragIndex 1 map indices 0..4 to 0, 2, 3, 4, 1, so the dragged
		// child is drawn last.
		if (dragIndex != -1) 
		{
			if (index == childCount - 1)
				return dragIndex;
			else if (index >= dragIndex)
				return index + 1;
		}
		return index;
	}


	/**获取点击的Item
	 * 
	 */
	public int getItemIndexAt(int x, int y) 
	{
		int returnIndex = -1;
		int col = getColumnAt(x);
		int row = getRowAt(scrollOffset + y);
		if (col != -1 && row != -1) 
		{
			int index = col + row * columnsPerRow;
			if (index < this.getChildCount())
				returnIndex = index;
		}
		return returnIndex;
	}

	/**
	 * 获取列位置
	 * @param x
	 * @return
	 */
	protected int getColumnAt(int x) {
		// Example with cellGap 17 and cellWidth 248: x = 10 falls in the left gap and gives -1; x
		// = 300 becomes 283, then 18 after one step, so it is column 1.
		x = x - cellGap;
		int col = 0;
		while (x > 0) {
			if (x < cellWidth) {
				return col;
			}

			x -= (cellWidth + cellGap);
			col++;
		}
		return -1;
	}
	/**
	 * 获取行位置
	 * @param y
	 * @return
	 */
	protected int getRowAt(int y) {
		// A y landing exactly on a cell's top edge, or in the vertical gap, returns -1.
		y = y - cellGap;
		int row = 0;
		while (y>0) {

            if (y<itemHeight) {
                return row;
            }

			y -= (itemHeight + cellGap);
			row++;
		}
		return -1;
	}

	/**获取释放点
	 * 
	 */
	protected int getDropPosition(int x, int y) 
	{
		int dropPos = -1;
		int row = getRowAt(scrollOffset + y);
		if (row != -1) 
		{
			int firstIndex = getItemIndexAt(x-cellWidth/4, y);
			int lastIndex = getItemIndexAt(x+cellWidth/4, y);
			if(firstIndex != -1 || lastIndex != -1){
                if(firstIndex != lastIndex) {
                    if(lastIndex > -1){
                        dropPos = lastIndex;
                    }else if(firstIndex>-1){
                        dropPos = firstIndex + 1;
                    }
                    dropPos = dragIndex < dropPos ? dropPos - 1 : dropPos;
                }
            }
		}
		return dropPos;
	}
	/**
	 * 坐标
	 * @param position
	 * @return
	 */
	protected Point getCellPosition(int position) 
	{
		// Example: position 5 with 4 columns is column 1, row 1, so x = 265 + 17 = 282.
		int x = (position % columnsPerRow) * (cellWidth + cellGap) + cellGap;
		int y = (position / columnsPerRow) * (itemHeight + cellGap) + cellGap - scrollOffset;
		return new Point(x, y);
	}

	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) 
	{
		if (clickable) 
		{
			if(clickListener!=null)clickListener.onClick(v);
			if(itemClickListener!=null && getLastIndex()!=-1)itemClickListener.onItemClick(null, this.getChildAt(getLastIndex()),getLastIndex(), getLastIndex()/columnsPerRow);
			else if(prefs.getBoolean("DELETE_STATUS", false) && deleteMode) {
                prefs.edit().putBoolean("DELETE_STATUS",false).commit();
                ((AppHomeAdapter)adapter).notifyDataSetChanged();
            }
		}
	}
	/**
	 * 长按
	 * @param v
	 * @return
	 */
	@Override
	public boolean onLongClick(View v) 
	{
		// Returning true consumes the long press, so no click follows a lift.
		if(!clickable)return false;
		int tempIndex = getLastIndex();
		if (tempIndex != -1) {
			dragIndex = tempIndex;
			liftItem();
			if(itemLongClickListener!=null)
				itemLongClickListener.onItemLongClick(null, getChildAt(dragIndex), dragIndex, dragIndex / columnsPerRow);
			if(viewPager!=null)viewPager.setTouchIntercept(false);
			return true;
		}
		return false;
	}
	
	/**触摸滚动效果
	 * 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				clickable = true;
				touchDownX = (int) event.getX();
				touchDownY = (int) event.getY();
				touching = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if(!scrollEnabled)return true;
				// Positive when the finger moves up, which scrolls the content further down.
				int scrollDy = touchDownY - (int) event.getY();
				if (dragIndex != -1) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
					View cv = getChildAt(dragIndex);
                    // A square 1.5 cells wide centred on the finger; with cellWidth 248 that is
                    // 372 px, left = x - 186.
                    cv.layout(x-cellWidth*3/4,y-cellWidth*3/4,x-cellWidth*3/4+cellWidth*3/2,y-cellWidth*3/4+cellWidth*3/2);
					int newDropIndex = getDropPosition(x, y);
					if (dropIndex != newDropIndex && newDropIndex != -1) {
						animateReorder(newDropIndex);
						dropIndex = newDropIndex;
					}
					// Runs edge scrolling on every move, in addition to the scrollTask ticks.
					updateScroll();

				} else {
					scrollOffset += scrollDy;
					clampScroll();
					if (Math.abs(scrollDy) > 20)
						clickable = false;
					onLayout(true, getLeft(), getTop(), getRight(), getBottom());
				}
	            touchDownX = (int) event.getX();
	            touchDownY = (int) event.getY();
				scrollVelocity = scrollDy;
				break;
			}
			case MotionEvent.ACTION_UP: {
				endDrag();

				break;
			}
		}
		return dragIndex != -1;
	}

	public void endDrag() {
		if (dragIndex != -1)
		{
			View v = getChildAt(dragIndex);
			if (dropIndex != -1) 
			{
				commitReorder();
			}
			else 
			{
				Point xy = getCellPosition(dragIndex);
				v.layout(xy.x, xy.y, xy.x + cellWidth, xy.y + itemHeight);
			}
			v.clearAnimation();
			if(v instanceof ImageView){
				((ImageView)v).setAlpha(255);
			}
			dropIndex = dragIndex = -1;
			// The last drag move left a velocity; a drop must not fling the grid.
			scrollVelocity = 0;
		}
		touching = false;
		if(viewPager!=null)viewPager.setTouchIntercept(true);
		// Starts a fling with the last velocity, or runs one clamp-and-relayout step.
		handler.post(scrollTask);
	}
	/**点击效果
	 * 
	 */
	public void liftItem() 
	{
		View v = getChildAt(dragIndex);
        int cX = getCellPosition(dragIndex).x+cellWidth/2;
        int cY = getCellPosition(dragIndex).y+itemHeight/2;
        v.layout(cX-cellWidth*3/4,cY-itemHeight*3/4,cX-cellWidth*3/4+cellWidth*3/2,cY-itemHeight*3/4+itemHeight*3/2);

        AnimationSet animSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.667f, 1, 0.667f, 1, cellWidth*3/4, itemHeight*3/4);
		scale.setDuration(animDuration);
		AlphaAnimation alpha = new AlphaAnimation(1,0.5f);
		alpha.setDuration(animDuration);

		animSet.addAnimation(scale);
		animSet.addAnimation(alpha);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		v.clearAnimation();
		v.startAnimation(animSet);
	}
	
	/**
	 * Works out each child's slot if the dragged item lands at newDropIndex: items in between
	 * shift one place. Each child slides from the slot it currently shows at to its new slot, with
	 * offsets measured from its real layout position, which is unchanged until the commit.
	 * Example: dragIndex 1 and drop 3 move children 2 and 3 to slots 1 and 2.
	 */
	protected void animateReorder(int newDropIndex)
	{
		for (int i = 0; i < getChildCount(); i++) {
			View cv = getChildAt(i);
			if (i == dragIndex)
				continue;
			int newPos = i;

			if (dragIndex < newDropIndex) {
				if (i >= dragIndex + 1 && i <= newDropIndex)
					newPos--;

			} else if (newDropIndex < dragIndex) {
				if (i >= newDropIndex && i < dragIndex)
					newPos++;
			}
			int oldIndex = i;
			if (displayOrder.get(i) != -1)
				oldIndex = displayOrder.get(i);

			if (oldIndex == newPos)
				continue;
			Point oldXY = getCellPosition(oldIndex);
			Point newXY = getCellPosition(newPos);
			Point oldOffset = new Point(oldXY.x - cv.getLeft(), oldXY.y
					- cv.getTop());
			Point newOffset = new Point(newXY.x - cv.getLeft(), newXY.y
					- cv.getTop());
			TranslateAnimation translate = new TranslateAnimation(
					Animation.ABSOLUTE, oldOffset.x, Animation.ABSOLUTE,
					newOffset.x, Animation.ABSOLUTE, oldOffset.y,
					Animation.ABSOLUTE, newOffset.y);
			translate.setDuration(animDuration);
			translate.setFillEnabled(true);
			translate.setFillAfter(true);
			cv.clearAnimation();
			cv.startAnimation(translate);
			displayOrder.set(i, newPos);

		}

	}

	/**
	 * The listener gets the original index and the adjusted drop index. Adjacent swaps then bubble
	 * the dragged view into place, which amounts to removing it and inserting it at dropIndex.
	 */
	protected void commitReorder() 
	{
		if(rearrangeListener!=null){
            rearrangeListener.onRearrange(dragIndex, dropIndex);
        }
		ArrayList<View> viewList = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) 
		{
			getChildAt(i).clearAnimation();
			viewList.add(getChildAt(i));
		}
		removeAllViews();
		// Ends with dragIndex equal to dropIndex; endDrag then resets both to -1.
		while(dragIndex != dropIndex)
		{
			if(dropIndex == viewList.size())
			{
				View v = viewList.remove(dragIndex);
				viewList.add(v);
				dragIndex = dropIndex;
			}
			else{
				if(dragIndex < dropIndex) {
					Collections.swap(viewList,dragIndex,dragIndex+1);
					dragIndex++;
				}
				else if(dragIndex > dropIndex) {
					Collections.swap(viewList,dragIndex,dragIndex-1);
					dragIndex--;
				}
			}
		}
		
		for (int i = 0; i < viewList.size(); i++) 
		{
			displayOrder.set(i, -1);
			addView(viewList.get(i));
		}
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}
	
	protected void clampScroll()
	{
		// With overreach at 0, an offset below 0 or above max is pinned to that bound and the
		// velocity is cleared, which stops a fling at the edge.
		int stretch = 3, overreach = 0;
		int max = getMaxScroll();
		// A grid shorter than the view gets max 0, so it cannot scroll.
		max = Math.max(max, 0);
		
		if (scrollOffset < -overreach) 
		{
			scrollOffset = -overreach;
			scrollVelocity = 0;
		}
		else if (scrollOffset > max + overreach) 
		{
			scrollOffset = max + overreach;
			scrollVelocity = 0;
		}
		else if (scrollOffset < 0) {
			if (scrollOffset >= -stretch)
				scrollOffset = 0;
			else if (!touching)
				scrollOffset -= scrollOffset / stretch;
			
		}
		else if (scrollOffset > max) 
		{
			if (scrollOffset <= max + stretch)
				scrollOffset = max;
			else if (!touching)
				scrollOffset += (max - (scrollOffset)) / stretch;
			
		}
	}

	protected int getMaxScroll() 
	{
		// Example: 10 children in 4 columns is 3 rows; with itemHeight 200, cellGap 17 and height
		// 500, max = 600 + 68 + 30 - 500 = 198.
		int rows = (int) Math.ceil((double) getChildCount() / columnsPerRow);
		int max = rows * itemHeight + cellGap*(rows+1)
				+ 0 + 30 - getHeight();
		return max;
	}


	public int getLastIndex() {
		return getItemIndexAt(touchDownX, touchDownY);
	}
	/**
	 * 自定义条目Listener
	 * @param listener
	 */
	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.rearrangeListener = listener;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * 长按
	 * @param l
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		itemLongClickListener = l;
	}


	/**
	 * oldIndex is the dragged child's original index; newIndex is the drop slot after its
	 * adjustment.
	 */
	public interface OnRearrangeListener
	{
		public abstract void onRearrange(int oldIndex, int newIndex);
	}


	@Override
	protected void onDetachedFromWindow() {
		if(adapter != null){
			try{
				// Unregistering an observer that is not registered throws, so the exception is
				// caught and printed.
				adapter.unregisterDataSetObserver(dataObserver);

			}catch (Exception e){
				e.printStackTrace();
			}
		}
		super.onDetachedFromWindow();
	}

	public void setViewPager(LockableViewPager viewPager){
		this.viewPager = viewPager;
	}

	public LockableViewPager getmViewPager(){
		return viewPager;
	}

	public int getColCount() {
		return colCount;
	}

	public void setScrollEnable(boolean enable){
		this.scrollEnabled = enable;
	}

}
