/*
 * A bottom-anchored popup menu that lists string options, with an optional gray title row and a
 * separate cancel button, and reports the tapped entry's index to a listener before dismissing.
 * Callers set the data, title, dimming flag and listener, then call commit to build the content
 * view, and then showPopupwindow to show it. When dimming is on, the host activity window's alpha
 * is lowered on show and restored to 1 by the dismiss listener installed in initPopupWindow.
 */
package com.galnovex.email.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnovex.email.R;
import com.galnovex.email.utils.EmailTools;

/**
 * 底部弹出菜单
 */
public class EmailBottomPopupWindow extends PopupWindow implements View.OnClickListener {
	// 以下是默认数据
	private Boolean isDark = false;
	/**
	 * An empty title means no title row; getPopupView compares against "" rather than checking for
	 * null.
	 */
	private String mTitle = "";
	/**
	 * Must be set before commit, since getPopupView iterates it and uses its length as the cancel
	 * index.
	 */
	private String[] mDatas;
	private Context mContext;
	private Activity mActivity;
	private OnSelectItemListener mOnSelectItemListener;

	/**
	 * 底部弹出菜单
	 */
	public EmailBottomPopupWindow(Activity context) {
		// Full screen width, height wrapping the built menu.
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mContext = context;
		this.mActivity = context;
	}

	/**
	 * 设置Menu的显示的数据
	 */
	public void setDatas(String[] datas) {
		this.mDatas = datas;
	}

	/**
	 * 显示方法之前调用
	 * 
	 * @param isDark
	 *            是否暗化屏幕
	 */
	public void setScreenToDark(boolean isDark) {
		this.isDark = isDark;
	}

	/**
	 * 设置Menu选项点击监听事件
	 * 
	 * @param listener
	 *            与仅SelectItemListener（int index）一个方法的接口
	 */
	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.mOnSelectItemListener = listener;
	}

	/**
	 * 确认提交方法
	 */
	public void commit() {
		// Builds the view from the current data and title only once; later setter calls do not
		// change the content until commit is called again.
		initPopupWindow();
	}

	/**
	 * 设置title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 显示此PopupWindow
	 * 
	 * @param parent
	 *            实例
	 */
	public void showPopupwindow(View parent) {
		// Acts as a toggle: calling it while showing dismisses instead of showing again.
		if (isShowing()) {
			this.dismiss();
		} else {
			// 关闭输入法软键盘
			EmailTools.closeSoftInput((Activity) mContext);

			// 暗化屏幕
			if (isDark)
				setWindowBackground(0.5F);
			// 在底部显示
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPopupWindow() {
		Drawable background = mContext.getResources().getDrawable(R.color.windowBackground);
		setContentView(getPopupView());
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(background);
		// Focusable, so the popup takes key input such as Back.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(false);
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Restores alpha only if it was dimmed, mirroring the check in showPopupwindow.
				if (isDark)
					setWindowBackground(1);// 恢复屏幕为正常亮度
			}
		});
	}

	/**
	 * 获取popupView:根据传入的数据
	 */
	@SuppressWarnings("deprecation")
	private View getPopupView() {

		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout rootlayout = new LinearLayout(mContext);

		rootlayout.setLayoutParams(rootParams);
		// 10dp padding on the left and right, none on the top or bottom.
		rootlayout.setPadding((int) EmailTools.dip2px(mContext, 10), 0, (int) EmailTools.dip2px(mContext, 10), 0);
		rootlayout.setOrientation(LinearLayout.VERTICAL);

		// 整个菜单的背景layout
		LinearLayout menuLayout = new LinearLayout(mContext);
		menuLayout.setBackgroundResource(R.drawable.bg_buttom_popupwindow);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		rootlayout.addView(menuLayout);
		// 循环添加menu选项
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) EmailTools.dip2px(mContext, 45));
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// The title row gets no click listener or tag, so tapping it reports nothing.
		if (!"".equals(mTitle)) {
			TextView tv = new TextView(mContext);
			tv.setLayoutParams(itemParams);
			tv.setTextColor(Color.GRAY);
			tv.setText(mTitle);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			View lineView = new View(mContext);
			lineView.setBackgroundColor(Color.parseColor("#FF8B8B8B"));
			lineView.setLayoutParams(lineParams);
			menuLayout.addView(tv);
			menuLayout.addView(lineView);
		}
		for (int i = 0; i < mDatas.length; i++) {
			TextView ll_item = new TextView(mContext);
			ll_item.setLayoutParams(itemParams);
			ll_item.setTextColor(Color.parseColor("#5698d6"));
			ll_item.setGravity(Gravity.CENTER);
			ll_item.setText(mDatas[i]);
			ll_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			ll_item.setOnClickListener(this);
			// The tag holds the item's position in mDatas, which onClick reads back as the
			// reported index.
			ll_item.setTag(i);
			menuLayout.addView(ll_item);
			// Dividers go only between items; for 3 items, i = 0 and 1 add one each, giving 2
			// dividers.
			if (i != mDatas.length - 1) {
				View lineView = new View(mContext);
				lineView.setBackgroundColor(Color.parseColor("#FF8B8B8B"));
				lineView.setLayoutParams(lineParams);
				menuLayout.addView(lineView);
			}

		}

		// 取消按钮
		LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) EmailTools.dip2px(mContext, 55));
		// The cancel button sits 13dp below the menu block with 6dp beneath it, in its own rounded
		// background.
		cancelLayoutParams.setMargins(0, (int) EmailTools.dip2px(mContext, 13), 0, (int) EmailTools.dip2px(mContext, 6));

		TextView bt_cancel = new TextView(mContext);
		bt_cancel.setLayoutParams(cancelLayoutParams);
		bt_cancel.setBackgroundResource(R.drawable.bg_buttom_popupwindow);
		bt_cancel.setTextColor(Color.parseColor("#5698d6"));
		bt_cancel.setText("取消");
		bt_cancel.setGravity(Gravity.CENTER);
		bt_cancel.setTextSize(20);
		bt_cancel.setOnClickListener(this);
		// Cancel reports one past the last item index; with 3 items, the items report 0 to 2 and
		// cancel reports 3.
		bt_cancel.setTag(mDatas.length);
		rootlayout.addView(bt_cancel);

		return rootlayout;

	}

	/**
	 * Changes the alpha of the whole activity window, so 0.5 makes the entire screen behind the
	 * popup translucent.
	 */
	private void setWindowBackground(float bright) {
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		params.alpha = bright;
		mActivity.getWindow().setAttributes(params);
	}

	public void onClick(View v) {
		// The listener runs while the popup is still showing; dismiss then fires the dismiss
		// listener, which undoes the dimming.
		mOnSelectItemListener.SelectItemListener((Integer) v.getTag());
		dismiss();
	}

	public interface OnSelectItemListener {
		void SelectItemListener(int index);// 此方法在Item被点击后完成调用，用以监听哪个被点击了
	}
}
