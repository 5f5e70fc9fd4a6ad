/*
 * Shows paged schedule search results for the member id and keyword taken from the intent.
 * loadSchedules sends the member, the keyword, a page size of 20 and, when paging, the last loaded
 * item's key. The response is parsed as SearchInfoData, and showResults either replaces or appends
 * the adapter data. A new keyword clears the list and reloads; pulling down reloads the first
 * page, and pulling up loads more until the adapter holds total_count items. Each row shows a
 * name, a highlighted title, a time span phrased relative to today and a role label, and tapping a
 * row opens the detail screen.
 */
package com.selrivo.youpu.app.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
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
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.SearchInfo;
import com.galnovex.chaoke.base.esn.vo.SearchInfoData;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleSearchResultActivity extends MFragmentActivity2 implements
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Shows the total match count; it is hidden when there are none.
	 */
	private TextView countView;
	// 返回数据
	private SearchInfoData searchInfoData;
	// 返回的集合数据
	private ArrayList<SearchInfo> searchResults;
	// 列表
	private PullToRefreshListView listView;
	// 搜索结果适配器
	private ResultAdapter resultAdapter;
	/**
	 * Set from the intent and replaced by each new search; also used to highlight matches in row
	 * titles.
	 */
	private String keyword;
	private int memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_search_result);

		// A missing member extra gives -1.
		memberId = getIntent().getIntExtra("extra_member_id", -1);
		keyword = getIntent().getStringExtra("extra_keyword");

		// On this early return no views are wired and no request is made.
		if (memberId == 0 || TextUtils.isEmpty(keyword)) {
			return;
		}
		initViews();
		loadSchedules(0);
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.schedule_search_result_listView);
		// BOTH lets pull down and pull up each reach their own refresh callback.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView lv = listView.getRefreshableView();

		EditText sousuo = (EditText) findViewById(R.id.schedule_search_result_txt);
		sousuo.setText(keyword);
		sousuo.setOnEditorActionListener(this);

		countView = (TextView) findViewById(R.id.schedule_search_result_count);
		findViewById(R.id.schedule_search_result_cancel).setOnClickListener(cancelClickListener);

		searchResults = new ArrayList<SearchInfo>();

		// Created only on the first call.
		if (resultAdapter == null) {
			resultAdapter = new ResultAdapter(this, R.layout.item_schedule_result);
		}
		lv.setAdapter(resultAdapter);
		listView.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
	}

	/**
	 * offset only decides whether to page; its value is not sent. A non-zero offset with loaded
	 * data adds the key of the last adapter item: after 20 rows, a pull up calls loadSchedules(20)
	 * and sends the 20th row's key.
	 */
	public void loadSchedules(final int offset) {
		Map<String, String> reMap = new HashMap<String, String>();
		reMap.put("member_id", "" + memberId);
		reMap.put("search", keyword);
		reMap.put("count", "" + 20);

		// 表示需要分页的请求
		if (resultAdapter != null && offset != 0 && resultAdapter.getData() != null
				&& resultAdapter.getData().size() > 0) {
			String key = ((SearchInfo) resultAdapter.getData().get((resultAdapter.getCount() - 1)))
					.getKey();
			if (!TextUtils.isEmpty(key)) {
				reMap.put("key", key);
			}
		}

		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SCHEDULE,
				ESNConstants.RequestInterface.INVOKE_SCHEDULE_GET_SCHEDULE_LIST, reMap,
				new MAsyncTask.OnTaskListener() {
					@Override
					public void onPreExecute(MAsyncTask.TaskMessage msg,
											 ESNConstants.RequestInterface encapsulatorID) {
						// The progress dialog appears before the request; onPostExecute dismisses
						// it and ends the pull-refresh state first, whatever the response.
						showProgressDialog(getResources().getString(R.string.ckp_text_loading));
					}

					@Override
					public void onPostExecute(MAsyncTask.TaskMessage msg,
											  ESNConstants.RequestInterface encapsulatorID, String rawstring) {
						dismissProgressDialog();
						listView.onRefreshComplete();
						try {
							switch (encapsulatorID) {
								case INVOKE_SCHEDULE_GET_SCHEDULE_LIST:
									Type jsonType = new TypeToken<SearchInfoData>() {
									}.getType();
									Jmodel dataBeanList = GsonUtils.getJmodel(rawstring,
											jsonType);
									// Only error code "0" updates the results, but batchError is
									// called for every parsed response, successful or not.
									if ("0".equals(dataBeanList.getError_code())) {
										searchInfoData = (SearchInfoData) dataBeanList.getData();
										if (searchInfoData != null) {
											// With no data object, searchResults keeps its
											// previous list, which is passed on unchanged.
											searchResults = searchInfoData.getList();
										}
										showResults(searchResults, offset);
										resultAdapter.notifyDataSetChanged();
									}
									batchError(dataBeanList);
									break;
								default:
									break;
							}
						} catch (Exception e) {
							// Any exception while parsing or displaying ends here with a toast,
							// including a non-numeric total count in showResults.
							ToastUtil.showToast(getApplicationContext(), getString(R.string.interface_error));
						}
					}
				});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Search, Go and Done all submit the box.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_DONE) {
			Util.hideInputMethod(ScheduleSearchResultActivity.this);

			// A blank box or the same keyword only hides the keyboard; the action is still
			// reported as handled.
			if (!TextUtils.isEmpty(v.getText().toString().trim())
					&& !v.getText().toString().trim().equals(keyword)) {

				// The list is emptied at once so old rows are not shown while the new keyword
				// loads.
				searchResults.clear();
				resultAdapter.setData(null);

				// 重新设置搜索内容
				keyword = v.getText().toString().trim();
				resultAdapter.notifyDataSetChanged();

				loadSchedules(0);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadSchedules(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Before the first response searchInfoData is null, so a request is always made. Example:
		// a total of 45 with 40 rows loaded requests more from offset 40; with 45 loaded the toast
		// shows instead.
		if (searchInfoData == null
				|| resultAdapter.getCount() < Integer.parseInt(searchInfoData.getTotal_count())) {
			loadSchedules(resultAdapter.getCount());
		} else {
			ToastUtil.showToast(ScheduleSearchResultActivity.this,
					getString(R.string.schedule_result_all_show));
			// With nothing left to load, the refresh indicator is closed after one second instead
			// of by a response.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		// Positions are read one ahead of the adapter data, so list position 1 maps to its first
		// entry.
		intent.putExtra("schedule_id",
				((SearchInfo) resultAdapter.getData().get(position - (1))).getId());
		intent.putExtra("curr_member_id", memberId);
		startActivityForResult(intent, 0);
	}

	/**
	 * The visibility choice depends on the total count in searchInfoData, not on results. The
	 * adapter change is posted, so it runs after the current callback returns: offset 0 replaces
	 * the data and any other offset appends.
	 */
	private void showResults(final List results, final int offset) {

		EmptyView emptyView = (EmptyView) findViewById(R.id.empty);
		// 数据处理
		if (searchInfoData != null && Integer.parseInt(searchInfoData.getTotal_count()) > 0) {
			countView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			// Label and suffix are black, with the count in red between them.
			countView.setText(Html.fromHtml("<font color=\"#000000\">" + getString(R.string.schedule_result_number)
					+ " </>"
					+ "<font color=\"#ff0014\">"
					+ searchInfoData.getTotal_count() + "</>"
					+ " <font color=\"#000000\">" + getString(R.string.schedule_result_number_2)
					+ "</>"));
		} else {
			listView.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				if (offset == 0) {
					resultAdapter.setData(results);
				} else {
					resultAdapter.addData(results);
				}

			}
		});
	}

	private class ResultAdapter extends CommonAdapter {

		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			// Every item is cast to SearchInfo.
			bindItem(holder, (SearchInfo) item, position);
		}

		public ResultAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		public void bindItem(ViewHolder holder, SearchInfo model, int position) {

			if (model.getName() != null) {
				holder.setText(R.id.schedule_search_result_name, model.getName());
			}

			if (model.getTitle() != null) {
				holder.setText(R.id.schedule_search_result_content,
						Util.setRedTitle(model.getTitle(), keyword));
			}

			// Server times are in seconds and are turned into milliseconds here; a null or
			// non-numeric value makes parseLong throw.
			long start_time = Long.parseLong(model.getStart_time()) * 1000;
			long end_time = Long.parseLong(model.getEnd_time()) * 1000;

			// An event that starts at or after today's start and ends before tomorrow's start
			// counts as today's.
			long startOfToday = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(),
					DateUtil.getCurrentMonthDay());
			long startOfTomorrow = DateUtil.getDateStamp(DateUtil.getYear(), DateUtil.getMonth(),
					DateUtil.getCurrentMonthDay() + (1));

			String pstartTime;
			String pendTime;

			// Today's events use DateUtil's time format; all others use the full date-and-time
			// pattern, with one space between the date and the time.
			if (start_time >= startOfToday && end_time < startOfTomorrow) {

				pstartTime = DateUtil.getTimeFormat5(start_time);
				pendTime = DateUtil.getTimeFormat5(end_time);
			} else {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",
						Locale.getDefault());

				pstartTime = formatter.format(new Date(start_time));

				pendTime = formatter.format(new Date(end_time));
			}

			SimpleDateFormat ft = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
			String today = ft.format(new Date());

			String[] pIndex = pstartTime.split(" ");
			String[] eIndex = pendTime.split(" ");

			// 时间显示
			String timeShow = "";

			// A formatted value with no space is shown whole, and the two are joined with " - ".
			if (pIndex.length == 1 || eIndex.length == 1) {
				timeShow = pIndex[0] + " - " + eIndex[0];
			} else {
				// Both dates today: a 00:00 to 23:59 span reads 全天, while 09:00 to 10:30 reads
				// "09:00 - 10:30".
				if (today.equals(pIndex[0]) && today.equals(eIndex[0])) {
					// 同一天
					if ("00:00".equals(pIndex[1]) && "23:59".equals(eIndex[1])) {
						// 全天
						timeShow = "全天";
					} else {
						timeShow = pIndex[1] + " - " + eIndex[1];
					}

				} else {
					// On another day, a single date running 00:00 to 23:59 shows the date followed
					// by 全天; anything else shows both full values.
					if (pIndex[0].equals(eIndex[0]) && "00:00".equals(pIndex[1])
							&& "23:59".equals(eIndex[1])) {
						// 同一天全天
						timeShow = pIndex[0] + " 全天";
					} else {
						timeShow = pstartTime + " - " + pendTime;
					}

				}
			}
			holder.setText(R.id.schedule_search_result_time, timeShow);

			// The avatar is loaded from the model's name and avatar into the row icon.
			LoadImageUtils.getInstance().loadAvatar(model.getName(), model.getAvatar(),
					(ImageView) holder.getView(R.id.schedule_search_icon));

			TextView tv_role = (TextView) holder.getView(R.id.tv_role);
			String role = model.getRole();

			// Roles "2" and "3" share the knower colour; a null or unknown role hides the label.
			if ("1".equals(role)) {// 创建人
				tv_role.setVisibility(View.VISIBLE);
				tv_role.setText(R.string.schedule_create_role);
				tv_role.setTextColor(Util.getMColor(mContext.getResources(),
						R.color.color_schedule));
			} else if ("0".equals(role)) {// 参与人
				tv_role.setVisibility(View.VISIBLE);
				tv_role.setText(R.string.schedule_part_role);
				tv_role.setTextColor(Util.getMColor(mContext.getResources(),
						R.color.color_schedule_part));
			} else if ("2".equals(role)) {// 了解人
				tv_role.setVisibility(View.VISIBLE);
				tv_role.setText(R.string.schedule_knower_role);
				tv_role.setTextColor(Util.getMColor(mContext.getResources(),
						R.color.color_schedule_knower));
			} else if ("3".equals(role)) {// 共享人
				tv_role.setVisibility(View.VISIBLE);
				tv_role.setText(R.string.schedule_share_role);
				tv_role.setTextColor(Util.getMColor(mContext.getResources(),
						R.color.color_schedule_knower));
			} else {
				tv_role.setVisibility(View.GONE);
			}
		}

	}

	private AntiFastClickListener cancelClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			// Only the cancel view finishes the screen; other ids fall through to do nothing.
			switch (v.getId()) {
				case R.id.schedule_search_result_cancel:
					finish();
					break;
				default:
					break;
			}
		}
	};

}
