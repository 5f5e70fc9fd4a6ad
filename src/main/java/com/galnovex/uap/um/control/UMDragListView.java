/*
 * Adds drag-to-reorder rows to the list control. getItemView puts a handle image, found later by
 * dragimageId, in front of each row that can be dragged. A press on that handle in
 * onInterceptTouchEvent snapshots the row to a bitmap and startDrag floats it in a WindowManager
 * overlay. While dragImageView is non-null, onTouchEvent sends moves to onDrag and sends release
 * to stopDrag then onDrop. onDrag moves the overlay, tracks the target position and auto-scrolls
 * near the edges. onDrop moves the item inside the binder's data list and refreshes the list. List
 * positions sit one above data indices, and position 0 is never a drop target.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.List;

public class UMDragListView extends UMListViewBase {
	/**
	 * 拖动元素对应的ImageView
	 */
	private ImageView dragImageView;
	/**
	 * 实现拖动功能的窗口管理
	 */
	private WindowManager windowManager;
	/**
	 * 拖动元素的布局属性
	 */
	private WindowManager.LayoutParams windowParams;
	/**
	 * 原始位置项的ID
	 */
	private int dragSrcPosition;
	/**
	 * 拖动位置项的ID
	 */
	private int dragPosition;
	/**
	 * Item项按下的相对坐标
	 */
	private int dragPoint;
	/**
	 * DragListView距离手机顶端的距离
	 */
	private int dragOffset;
	/**
	 * 上(Top)、下(down)滚动
	 */
	private int upScrollBounce;
	private int downScrollBounce;
	/**
	 * 拖动图片对应的资源文件
	 */
	private int dragImageres = -1;
	/**
	 * 点击时候的阀值
	 */
	private int scaledTouchSlop;

	/**
	 * This fixed id tags the handle ImageView so onInterceptTouchEvent can find it inside a row.
	 */
	private static final int dragimageId = 11211415;

	public UMDragListView(Context context) {
		super(context);
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		if (attributeSet
				.containsKey("listview-drag-image")) {
			// The key is popped, so the base class never handles it; the file name becomes a
			// resource id, and dragImageres stays -1 if the key is absent.
			String res = new String(attributeSet
					.pop("listview-drag-image"));
			dragImageres = BitmapUtil.getImageResourceIDByImageFileName(
					context, res);
		}
		super.setProperty(attributeSet);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Both positions start at the pressed row; dragPosition then follows the finger, and
			// dragSrcPosition keeps the origin.
			dragSrcPosition = dragPosition = pointToPosition(x, y);
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// 获取当前选择项
			ViewGroup item = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());
			// 计算出点击的位置与该Item上边框的距离，拖动跟手
			dragPoint = y - item.getTop();
			// 计算出该控件与屏幕顶端的距离
			dragOffset = (int) (ev.getRawY() - y);
			// A drag starts only when the press falls inside the handle's rectangle, turned into
			// list coordinates by adding the row's offset.
			View dragger = item.findViewById(dragimageId);
			Rect r = dragger == null ? null : new Rect(item.getLeft() + dragger.getLeft(),
					item.getTop() + dragger.getTop(), item.getLeft() + dragger.getRight(),
					item.getTop() + dragger.getBottom());
			if (r != null && r.contains(x, y)) {
				int height = getHeight();
				int quarterheith = height / 3;
				// 让视图向下偏移scaledTouchSlop值，以便于处理点击事件
				upScrollBounce = Math.min(y - scaledTouchSlop, quarterheith);
				downScrollBounce = Math.max(y + scaledTouchSlop, height * 2 / 3);
				item.setDrawingCacheEnabled(true);
				// 创建每个Item对应的Bitmap
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
				// 开始拖动
				startDrag(bm, y);
			}
			// DOWN is never intercepted, so children still get the press; the drag goes on through
			// onTouchEvent.
			intercepted = false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
		return intercepted;
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView != null && dragPosition != -1) {
			switch (ev.getAction()) {
			// 拖动
			case MotionEvent.ACTION_MOVE: {
				onDrag((int) ev.getY());
				break;
			}
			// 释放
			case MotionEvent.ACTION_UP: {
				int upY = (int) ev.getY();
				// 拖动完毕
				stopDrag();
				// 释放
				onDrop(upY);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				stopDrag();
				break;
			}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 开始拖动，创建拖动的View，通过添加LayoutParams到WindowManager上
	 */
	public void startDrag(Bitmap bm, int y) {
		// Any earlier overlay is removed first, so only one snapshot window exists.
		stopDrag();
		// 设置窗口布局属性
		windowParams = new WindowManager.LayoutParams();
		// 设置窗口布局
		windowParams.gravity = Gravity.TOP;
		// 默认零位置坐标
		windowParams.x = 0;
		// 设置拖动项目的位置
		windowParams.y = y - dragPoint + dragOffset;
		// 设置窗体的宽度为自适应
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// 设置窗体的高度为自适应
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the overlay to the list underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// 拖动显示效果为半透明
		windowParams.format = PixelFormat.TRANSLUCENT;
		// 不使用窗口动画
		windowParams.windowAnimations = 0;
		// 初始化拖拽显示视图
		ImageView draga = new ImageView(getContext());
		// 设置拖动项显示效果
		draga.setImageBitmap(bm);
		// 获取WindowManager
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(draga, windowParams);
		dragImageView = draga;
	}

	/**
	 * 停止拖动，从WindowManager中移除item的快照
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * 拖动过程中Item项的变化
	 */
	public void onDrag(int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			// Example: y 250, dragPoint 30, dragOffset 200 puts the snapshot at screen y 420,
			// keeping the grab point under the finger.
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// 获取当前位置ID
		int tempposition = pointToPosition(0, y);
		if (tempposition != INVALID_POSITION) {
			dragPosition = tempposition;
		}
		int scrollHeight = 0;
		if (y < upScrollBounce) {
			scrollHeight = 8;
		} else if (y > downScrollBounce) {
			scrollHeight = -8;
		}
		if (scrollHeight != 0) {
			// The target row's top moves by +8 px near the top edge or −8 px near the bottom edge
			// on each move, which scrolls the list.
			setSelectionFromTop(dragPosition,
					getChildAt(dragPosition - getFirstVisiblePosition())
							.getTop() + scrollHeight);
		}
	}

	/**
	 * 松开手执行的动作
	 */
	public void onDrop(int y) {
		int tempposition = pointToPosition(0, y);
		if (tempposition != INVALID_POSITION) {
			dragPosition = tempposition;
		}
		// A drop above the first visible row or below the last one is clamped to position 0 or to
		// the last adapter position.
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			dragPosition = getAdapter().getCount() - 1;
		}
		// 数据交换
		if (dragPosition > 0 && dragPosition < getAdapter().getCount()) {
			List<XJSON> data = this.getListBinder().getMData();
			// 从实体数据集合中移除当前项
			XJSON dragItem = new XJSON();
			// Example: from 2 to 4 removes data index 1 and inserts it at index 3.
			dragItem = data.get(dragSrcPosition - 1);
			data.remove(dragSrcPosition - 1);
			// 把拖动的项插入到指定位置
			data.add(dragPosition - 1, dragItem);
			// The binder is marked changed before the refresh so the reorder counts as an edit.
			this.getListBinder().setIsChanged(true);
			// 刷新数据更新视图
			this.getListBinder().notifyDataSetChanged();
		}
	}

	// 重写getItemView方法
	@Override
	public View getItemView(int index, IBinderGroup group, int dataIndex) {
		View itemView = super.getItemView(index, group, dataIndex);
		// 拖动图标
		LinearLayout layDrag = new LinearLayout(this.getContext());
		AbsListView.LayoutParams lay = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				itemView.getLayoutParams().height);
		layDrag.setLayoutParams(lay);
		layDrag.setGravity(Gravity.CENTER_VERTICAL);
		// Only rows with level above 0, or every row of a non-group list, get a handle; other rows
		// cannot start a drag.
		if (this.getListBinder().getLevel(dataIndex) > 0
				|| !this.getIsGroupList()) {
			ImageView dragImg = new ImageView(this.getContext());
			// 设置拖动图标
			dragImg.setImageResource(dragImageres);
			// 设置ID
			dragImg.setId(dragimageId);
			layDrag.addView(dragImg);
			layDrag.addView(itemView);
			// The wrapper copies the item's height and puts the handle on the left of the item.
			return layDrag;
		}
		return itemView;
	}
}
