/*
 * Searches topics by name, in the local database while the user types and on the server when the
 * search key is pressed. searchByEnter records which source produced the current list. Pulling
 * down repeats that search from offset 0, and pulling up continues it from the number of rows
 * already shown. Both sources update the adapter in a posted Runnable and switch the empty view.
 * Tapping a row opens TopicDetailActivity.
 */
package com.selrivo.youpu.app.topic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.db.PageHolder;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSearchResultActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Paging state for local queries; queryLocal replaces it with the holder that queryObjcet
	 * returns.
	 */
	PageHolder pageHolder = new PageHolder();
	/**
	 * All local rows gathered across pages; it is used only to decide whether the empty view
	 * shows.
	 */
	List dataList = new ArrayList();
	private EditText searchInput;
	private TextView cancelButton;
	private ImageView deleteButton;
	private TextView emptyView;
	private ResultAdapter adapter;
	private String keyword;
	private PullToRefreshListView listView;
	private List<TopicInfo> results;
	/**
	 * True after an editor action and false after any text change; it picks the server or the
	 * local source for pull refreshes.
	 */
	private boolean searchByEnter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topic_search_result);
		initViews();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.topic_search_result_listView);
		// BOTH enables pull down for a fresh search and pull up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView resultList = listView.getRefreshableView();
		searchInput = (EditText) findViewById(R.id.topic_search_result_txt);
		emptyView = (TextView)findViewById(R.id.empty);
		cancelButton = (TextView) findViewById(R.id.btn_topic_search_cancel);
		cancelButton.setOnClickListener(clickListener);
		emptyView.setVisibility(View.GONE);
		deleteButton = (ImageView) findViewById(R.id.topic_search_result_txt_delete);
		deleteButton.setOnClickListener(clickListener);
		Util.openInputMethod(searchInput);
		adapter = new ResultAdapter(this, R.layout.item_topic);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		resultList.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Any edit switches the search back to local, live matching.
				searchByEnter = false;
				keyword = text.toString().trim();
				if(!TextUtils.isEmpty(keyword)) {
					deleteButton.setVisibility(View.VISIBLE);
					queryLocal(0);
				}else {
					// Clearing the text empties the list without showing the empty view.
					deleteButton.setVisibility(View.GONE);
					adapter.setData(null);
				}
			}

			@Override
			public void afterTextChanged(Editable text) {

			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isValid = false;
				// The flag is set before the action is checked, so any editor action makes later
				// pulls use the server.
				searchByEnter = true;
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Enter sends both a down and an up event; the up event is consumed without
					// searching, so one press gives one search.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
					Util.hideInputMethod(TopicSearchResultActivity.this);
					emptyView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(v.getText().toString().trim())) {
						// The list is cleared before searchTopics(0) so that the new first page
						// replaces the old results.
						adapter.setData(null);
						keyword = v.getText().toString().trim();
						adapter.notifyDataSetChanged();
						searchTopics(0);
					} else {
						adapter.setData(null);
					}
					isValid = true;
				}
				return isValid;
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!TextUtils.isEmpty(keyword)) {
			Util.hideInputMethod(TopicSearchResultActivity.this);
			if(searchByEnter) {
				searchTopics(0);
			}else {
				queryLocal(0);
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!TextUtils.isEmpty(keyword)) {
			Util.hideInputMethod(TopicSearchResultActivity.this);
			if(searchByEnter) {
				// Passes an item offset, not a page number; the search methods convert it into a
				// page.
				searchTopics(adapter.getCount());
			}else{
				queryLocal(adapter.getCount());
			}
		}
	}

	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
				case R.id.btn_topic_search_cancel:
					onBackPressed();
					break;
				case R.id.topic_search_result_txt_delete:
					searchInput.setText(null);
					deleteButton.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					adapter.setData(null);
					break;
			}
		}
	};

	/**
	 * page is the number of items already shown. The request asks for 20 rows, and the page number
	 * sent is ceil(page / 20) + 1. For example, offsets 0, 20 and 25 give pages 1, 2 and 3.
	 */
	private void searchTopics(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keywords", keyword);
		map.put("crossSpaceId", getExtraQzId() + "");
		map.put("count", "20");
		map.put("page", String.valueOf((int) Math.ceil(page / 20f) + 1));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TOPIC,
				ESNConstants.RequestInterface.INVOKE_TOPIC_SEARCH_TOPIC, map,
				new MAsyncTask.OnTaskListener() {
					@Override
					public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface what) {
						showProgressDialog(getString(R.string.ckp_text_loading));
					}

					@Override
					public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface what, String data) {
						dismissProgressDialog();
						// Ends the refresh indicator whatever the response was.
						listView.onRefreshComplete();
						try {
							switch (what) {
								case INVOKE_TOPIC_SEARCH_TOPIC:
									Jmodel jmodel = GsonUtils.getJmodel(data,
											new TypeToken<List<TopicInfo>>() {
									}.getType());
									// Only an error code of "0" updates the list; batchError
									// receives the model in every case.
									if ("0".equals(jmodel.getError_code())) {
										results = (List<TopicInfo>) jmodel.getData();
										showResults(results, page);
										adapter.notifyDataSetChanged();
									}
									batchError(jmodel);
									break;
								default:
									break;
							}
						} catch (Exception e) {
							// Any failure while parsing or showing the response ends here with the
							// interface_error toast.
							ToastUtil.showToast(getApplicationContext(), getString(R.string.interface_error));
						}
					}
				});
	}

	/**
	 * page is an item offset. Offset 0 restarts at page 1 and clears dataList; any other offset
	 * advances the holder by one page, for example from 1 to 2.
	 */
	private void queryLocal(final int page) {
		// 转义单引号，避免拼接 SQL 出错
		String whereClause = "select * from topicinfo where name like '%" + keyword.replace("'", "''") + "%'";
		if(page == 0) {
			pageHolder.setPageNumber(1);
			dataList.clear();
		} else {
			pageHolder.setPageNumber(pageHolder.getPageNumber()+1);
		}
		// The returned holder is kept, so the next pull-up adds one to the page number it reports.
		pageHolder = MailDb.getInstance().queryObjcet(TopicInfo.class, whereClause, pageHolder);

		// Posts the list update to run after the current callback returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
				dataList.addAll(pageHolder.getDataList());
				// Pages after the first are appended; page 1 replaces the adapter's data.
				if (pageHolder.getPageNumber() > 1) {
					adapter.addData(pageHolder.getDataList());
				} else {
					adapter.setData(pageHolder.getDataList());
				}
				if (dataList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * The empty view shows only when the first page is empty; an empty later page leaves the rows
	 * already shown.
	 */
	private void showResults(final List<TopicInfo> results, final int page) {
		if (page == 0 && (results == null || results.size() == 0)) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
				if (page == 0) {
					adapter.setData(results);
				} else {
					adapter.addData(results);
				}
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position counts any header rows that the pull-to-refresh list adds, so the item is read
		// through the view's own adapter, which accounts for them.
		TopicInfo topicInfo = (TopicInfo) adapterView.getAdapter().getItem(position);
		if (topicInfo != null) {
			// An is_subject value of 1 opens the detail screen in subject mode.
			TopicDetailActivity.startTopicDetail(context, topicInfo.getId(),
					topicInfo.getName(), topicInfo.getIs_subject() == 1);
		}
	}

	private class ResultAdapter extends CommonAdapter {
		public void bindItem(ViewHolder holder, TopicInfo entry, int position) {
			holder.setImageByUri(R.id.item_topic_search_icon, entry.getLogo(),
					ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
			// Names are shown between # marks.
			holder.setText(R.id.item_topic_search_title, "#" + entry.getName() + "#");
			String desc = entry.getDesc();
			if (TextUtils.isEmpty(desc))
				desc = getString(R.string.topic_desc_none);
			holder.setText(R.id.item_topic_search_content, desc);
			holder.setText(R.id.item_topic_search_speech, formatCount(entry.getFeed_count()));
			holder.setText(R.id.item_topic_search_read, formatCount(entry.getRead_count()));
		}

		public ResultAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		/**
		 * Counts below 10000 are shown as they are. Larger counts get a decimal point four digits
		 * from the end, then lose trailing zeros and a bare point, and the feed_ten_thusand string
		 * is appended. For example, 12345 becomes 1.2345, 10500 becomes 1.05, and 120000 becomes
		 * 12.
		 */
		private String formatCount(int count) {
			String result;
			if (count < 10000) {
				result = count + "";
			} else {
				String str = String.valueOf(count);
				result = str.substring(0, str.length() - 4) + "."
						+ str.substring(str.length() - 4, str.length());
				while (result.endsWith("0"))
					result = result.substring(0, result.length() - 1);
				if (result.endsWith("."))
					result = result.substring(0, result.length() - 1);
				result += getString(R.string.feed_ten_thusand);
			}

			return result;
		}

		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindItem(holder, (TopicInfo) item, position);
		}
	}
}
