/*
 * Search screen: the keyboard opens on the search box at start, and a search or Enter action hides
 * the keyboard and calls loadData when the box is not empty. Pulls in either direction on the list
 * call loadData as well, and the cancel button returns through onBackPressed.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;

public class ScheduleSearchActivity extends MFragmentActivity2 implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.activity_schedule_search);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		final PullToRefreshListView xListView = (PullToRefreshListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(this);
		xListView.setOnRefreshListener(this);
		// Item clicks and both refresh directions are routed back to this activity.
		xListView.setAdapter(new ScheduleSearchAdapter(this, R.layout.schedule_list_item));

		// 搜索内容
		EditText etSearch = (EditText) findViewById(R.id.et_search);
		// 取消按钮
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_search);
		btnCancel.setOnClickListener(backClickListener);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Soft keyboards report the search action with a null event, while a hardware
				// Enter arrives as a key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
					Util.hideInputMethod(ScheduleSearchActivity.this);
					// Empty text only hides the keyboard, yet the action is still reported as
					// handled.
					if (!TextUtils.isEmpty(v.getText().toString())) {
						loadData();
					}
					handled = true;
				}
				return handled;
			}
		});
		// Opens the keyboard on the search box as soon as the views are wired.
		Util.openInputMethod(etSearch);
	}

	private void loadData() {

	}

	private class ScheduleSearchAdapter extends CommonAdapter {

		public ScheduleSearchAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, Object item, int position) {

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

	/**
	 * Reacts only to the two navigation ids and the cancel button; clicks from any other view are ignored.
	 */
	private AntiFastClickListener backClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
				case R.id.nav_left_tv:
				case R.id.nav_left_bt:
				case R.id.btn_cancel_search:
					onBackPressed();
					break;
				default:
					break;
			}
		}
	};

}
