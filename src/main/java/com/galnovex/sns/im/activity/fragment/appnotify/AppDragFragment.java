/*
 * Lets the user reorder tabs by dragging them in a grid and reports the result back on dismiss.
 * newInstance puts the tab list in the arguments, and initView shows it through a drag-enabled
 * adapter with a column count fitted to the screen width. A finished drag or a reset refreshes the
 * reset button through resetView. After a drag, onPause caches the order as an array of tab names
 * under "APP_NOTIFY_TAB"; a reset removes that entry and sorts the original list again. The
 * dismiss button pops the fragment and hands the adapter's current list and a changed flag to the
 * DismissListener.
 */
package com.galnovex.sns.im.activity.fragment.appnotify;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.ItemDragAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.TabData;
import com.galnovex.sns.im.ui.widget.GridSpacingItemDecoration;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.DensityUtils;

import java.io.Serializable;
import java.util.List;

public class AppDragFragment extends BaseFragment
		implements View.OnClickListener, OnItemDragListener {
	public static final String TAB_DATA = "TAB_DATA";
	protected RecyclerView listview;
	private View dismissBtn;
	/**
	 * True after any drag in this session; it decides whether onPause writes the order and keeps
	 * the reset button enabled.
	 */
	protected boolean isDraged = false;
	/**
	 * Set by a reset, so that dismissing still reports a change even though nothing was dragged
	 * afterwards.
	 */
	protected boolean isCleared = false;
	private DismissListener dismissListener;
	protected TextView dragTip;
	private TextView resetToDefaultBtn;

	public static AppDragFragment newInstance(List<TabData> data) {
		Bundle args = new Bundle();
		// The list must be Serializable at runtime for this cast; getTabData reads it back from
		// the same key.
		args.putSerializable(TAB_DATA, (Serializable) data);
		AppDragFragment fragment = new AppDragFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_app_drag;
	}

	@Override
	protected void initView(LayoutInflater inflater, View v) {
		ItemDragAdapter adapter = new ItemDragAdapter(getTabData());
		listview = (RecyclerView) v.findViewById(R.id.listView);
		int span = getDragItemCountInScreen();
		GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(),
				span);
		listview.addItemDecoration(
				new GridSpacingItemDecoration( span, 20, false));
		listview.setLayoutManager(mLayoutManager);
		listview.setAdapter(adapter);
		ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(
				adapter);
		android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(
				itemDragAndSwipeCallback);
		itemTouchHelper.attachToRecyclerView(listview);
		// Drags start from the view with id name inside each item, and their end is reported
		// through onItemDragEnd.
		adapter.enableDragItem(itemTouchHelper, R.id.name, true);
		adapter.setOnItemDragListener(this);
		// 以下为重置和完成按钮
		dismissBtn = v.findViewById(R.id.dismiss_btn);
		dismissBtn.setOnClickListener(this);

		// 恢复默认排序按钮
		resetToDefaultBtn = (TextView) v.findViewById(R.id.reset_to_default);
		resetView();
		dragTip = (TextView) v.findViewById(R.id.drag_tip);
		dragTip.setText(R.string.im_app_drag_tip);
	}

	protected void resetView() {
		if (getActivity() != null) {
			// The reset button is active when a saved order exists or the list was dragged now;
			// otherwise it is grey, disabled and has no click listener.
			if (isCachedDragEvent() || isDraged) {
				resetToDefaultBtn.setTextColor(getResources()
						.getColor(R.color.red_text_color));
				resetToDefaultBtn.setOnClickListener(this);
				resetToDefaultBtn.setEnabled(true);
			} else {
				resetToDefaultBtn.setTextColor(getResources()
						.getColor(R.color.gray_9E));
				resetToDefaultBtn.setOnClickListener(null);
				resetToDefaultBtn.setEnabled(false);
			}
		}
	}

	/**
	 * 是否已经被拖动过了，true为被拖拽过了，false则为从来没有被拖拽过
	 */
	protected boolean isCachedDragEvent() {
		Object object = CacheUtil.newInstance(getContext())
				.getAsObject("APP_NOTIFY_TAB");
		return object != null;
	}

	/**
	 * Columns are the usable width divided by the item width plus a 3dp gap, rounded up: with 1000
	 * px usable, 180 px items and a 9 px gap, 1000 / 189 is 5 with 55 left over, so there are 6
	 * columns.
	 */
	private int getDragItemCountInScreen() {
		int screenWidth = DensityUtils.getScreenWidth(getContext())
				- DensityUtils.dipTopx(getContext(),
						getResources().getDimension(R.dimen.page_padding)) * 2;
		// 对应item宽度
		int itemWidth = (int) getResources()
				.getDimension(R.dimen.im_app_drag_item_width);
		int itemSpace = DensityUtils.dipTopx(getContext(), 3.0F);
		// 计算列数
		int span = screenWidth / (itemWidth + itemSpace);
		int mod = screenWidth % (itemWidth + itemSpace);
		return mod > 0 ? span + 1 : span;
	}

	protected List<TabData> getTabData() {
		return (List<TabData>) getArguments().getSerializable(TAB_DATA);
	}

	public void setOnDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder holder, int pos) {

	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, int from,
			RecyclerView.ViewHolder target, int to) {

	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
		isDraged = true;
		resetView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dismiss_btn) {
			getActivity().getSupportFragmentManager()
					.popBackStack();
			List<TabData> data = ((ItemDragAdapter) listview.getAdapter())
					.getData();
			if (dismissListener != null) {
				// Changed is true after a drag or a reset, even if the reset order equals the
				// starting one.
				dismissListener.onDismiss(data, isDraged || isCleared);
			}
		} else if (v.getId() == R.id.reset_to_default) {
			resetToDefault();
		}
	}

	public interface DismissListener {
		/**
		 * @param data:新的分组结果
		 * @param isDragChanged:分组结果是否改变了
		 */
		void onDismiss(List<TabData> data, boolean isDragChanged);
	}

	@Override
	public void onPause() {
		super.onPause();
		List<TabData> data = ((ItemDragAdapter) listview.getAdapter())
				.getData();
		// Saving in onPause covers leaving through the dismiss button or any other way; after a
		// reset, isDraged is false, so the cleared cache is not written again.
		if (isDraged) {
			saveTabSort(data);
		}
	}

	private void resetToDefault() {
		isDraged = false;
		// 需要清空缓存，重新排列
		isCleared = true;
		// The cache entry is removed before resetView runs, so resetView sees no saved order and
		// turns the button grey again.
		clearTabSortCache();
		resetView();
	}

	/**
	 * The default order comes from sorting the original argument list again with
	 * IMHelper.sortTabs, not from the dragged list.
	 */
	protected void clearTabSortCache() {
		CacheUtil.newInstance(getContext()).remove("APP_NOTIFY_TAB");
		((ItemDragAdapter) listview.getAdapter()).setNewData(IMHelper
				.sortTabs(getContext(), getTabData(), true));
	}

	protected void saveTabSort(List<TabData> data) {
		final Context context = getContext();
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Only tab names are cached, in display order; the write runs on the thread pool,
				// using the context taken on the calling thread.
				String[] args = new String[data.size()];
				for (int i = 0; i < data.size(); i++) {
					args[i] = data.get(i).getName();
				}
				CacheUtil.newInstance(context).put(
						"APP_NOTIFY_TAB", args);
			}
		});
	}
}
