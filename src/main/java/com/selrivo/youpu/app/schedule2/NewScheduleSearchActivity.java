/*
 * Searches schedules by keyword and lists the results 20 at a time in a pull-to-refresh list.
 * Submitting from the keyboard stores the trimmed text in keyword and calls search(0). Pull-down
 * repeats the first page, and pull-up asks for the next page while hasMore is 1. On a successful
 * reply, search stores searchData and hasMore, then showResult updates the count and either
 * replaces or appends the adapter's data. Tapping a row checks the item's visibility flags before
 * opening the detail screen or a web page.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.NewSearchInfoData;
import com.galnovex.chaoke.base.esn.vo.SearchInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class NewScheduleSearchActivity extends MFragmentActivity2 implements TextWatcher, OnItemClickListener, OnEditorActionListener,
		OnRefreshListener2<ListView> {

	/**
	 * Member whose schedules are viewed, read from the "extra_member_id" extra and -1 when absent.
	 * onItemClick compares it with the signed-in user's id, and openSchedule forwards it to the
	 * detail screen.
	 */
	private int memberId;

	private EditText searchInput;
	private ImageView clearButton;
	private TextView emptyHint;
	private TextView countView;

	private SearchResultAdapter2 adapter;

	private NewSearchInfoData searchData;
	/**
	 * Keyword of the current search; search sends nothing while it is null or empty.
	 */
	private String keyword;

	private PullToRefreshListView listView;

	/**
	 * Copied from the reply's has_more, and only the value 1 lets a pull-up fetch another page.
	 * Clearing sets it back to 0.
	 */
	private int hasMore;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_schedule_search);
		memberId = getIntent().getIntExtra("extra_member_id", -1);
		initViews();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.schedule_search_result_listView);
		// Mode.BOTH enables pull-down, which reloads the first page, and pull-up, which loads the
		// next page.
		listView.setMode(Mode.BOTH);
		ListView actualListView = listView.getRefreshableView();

		searchInput = (EditText) findViewById(R.id.schedule_search_result_txt);
		clearButton = (ImageView) findViewById(R.id.clear);
		emptyHint = (TextView) findViewById(R.id.tv_no_search);

		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(this);
		clearButton.setOnClickListener(clickListener);

		countView = (TextView) findViewById(R.id.schedule_search_result_count);
		findViewById(R.id.schedule_search_result_cancel).setOnClickListener(clickListener);

		adapter = new SearchResultAdapter2(this, R.layout.item_new_schedule_result);
		actualListView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		actualListView.setOnItemClickListener(this);
	}

	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.clear:
				// Drops the results and resets keyword and hasMore, so the next submit of any
				// non-empty text starts a new search. A pull-up before then only shows the "all
				// shown" toast.
				adapter.setData(null);
				emptyHint.setVisibility(View.VISIBLE);
				countView.setVisibility(View.GONE);
				searchInput.setText("");
				keyword = "";
				hasMore = 0;
				break;
			case R.id.schedule_search_result_cancel:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * fromPos 0 requests the first page. Any other value asks for the page after the last loaded
	 * item by sending that item's key. Example: with 20 rows loaded, a pull-up calls search(20),
	 * which reads the key of item 19.
	 */
	public void search(final int fromPos) {

		if (!TextUtils.isEmpty(keyword)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keywords", keyword);
			map.put("count", "20");
			// The key is added only when a row exists and carries a non-empty key; otherwise the
			// request holds just keywords and count.
			if (adapter != null && fromPos != 0) {
				if (adapter.getData() != null && adapter.getData().size() > 0) {
					SearchInfo info = (SearchInfo) adapter.getData().get(adapter.getCount() - 1);
					String key = info.getKey();
					if (!TextUtils.isEmpty(key)) {
						map.put("key", key);
					}
				}
			}
			MAsyncTask.invokeApi(InvokeRequestCategory.NEW_SCHEDULE, RequestInterface.INVOKE_SCHEDULE_SEARCH, map, new OnTaskListener() {

				@Override
				public void onPreExecute(TaskMessage message, RequestInterface anInterface) {
					showProgressDialog(getResources().getString(R.string.ckp_text_loading));
				}

				@Override
				public void onPostExecute(TaskMessage message, RequestInterface anInterface, String result) {
					// The progress dialog and refresh indicator are closed before parsing, so they
					// end even when parsing throws.
					dismissProgressDialog();
					listView.onRefreshComplete();
					try {
						switch (anInterface) {
						case INVOKE_SCHEDULE_SEARCH:
							Type jsonType = new TypeToken<NewSearchInfoData>() {
							}.getType();
							Jmodel jmodel = GsonUtils.getJmodel(result, jsonType);
							// Error code "0" marks success. Other codes go to batchError and leave
							// the list and hasMore unchanged.
							if ("0".equals(jmodel.getError_code())) {
								searchData = (NewSearchInfoData) jmodel.getData();
								List<SearchInfo> list = null;
								if (searchData != null) {
									hasMore = searchData.getHas_more();
									list = searchData.getList();
								}
								showResult(list, fromPos);
							} else {
								batchError(jmodel);
							}
							break;
						}
					} catch (Exception e) {
						// Any exception while parsing or showing the reply ends here with a
						// generic error toast, for example a non-numeric total_count in
						// showResult.
						ToastUtil.showToast(getApplicationContext(), getString(R.string.interface_error));
					}
				}
			});
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 搜索键，回车键
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_DONE) {
			Util.hideInputMethod(this);
			String temp = v.getText().toString().trim();
			// A request is sent only when the trimmed text is non-empty and differs from the
			// current keyword, so resubmitting the same text does nothing. The action is still
			// consumed by returning true.
			if (!TextUtils.isEmpty(temp) && !v.getText().toString().trim().equals(keyword)) {
				emptyHint.setVisibility(View.GONE);
				// Old results are cleared before the request so they are not shown under the new
				// keyword.
				adapter.setData(null);
				keyword = v.getText().toString().trim();
				adapter.notifyDataSetChanged();
				search(0);
			}
			return true;
		}
		return false;
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no keyword, search sends no request, so nothing else would end the refresh. Posting
		// the completion runs it after the current pull event rather than inside it.
		if (TextUtils.isEmpty(keyword)) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
		search(0);
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// hasMore 1 passes the loaded row count as fromPos. With no rows loaded that count is 0,
		// so the first page replaces the list.
		if (hasMore == 1) {
			search(adapter.getCount());
		} else {
			ToastUtil.showToast(this, getString(R.string.schedule_result_all_show));
			// The one-second delay keeps the pull-up indicator visible briefly before it is
			// closed.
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
		// The adapter index is position minus one, so list position 0 does not map to a result.
		SearchInfo info = (SearchInfo) adapter.getItem(position - 1);
		if (info != null) {
			// A private item (is_public "0") is blocked when the relation is "0" or when the
			// viewed member is not the signed-in user.
			if ("0".equals(info.getIs_public()) && ("0".equals(info.getRelation()) || UserInfoManager.getInstance().getMuserId() != memberId)) {
				ToastUtil.showToast(NewScheduleSearchActivity.this, getString(R.string.secret_schedule_can_not_see));
			} else {
				// Otherwise the user must be a share target or have relation "1". An item of
				// another object type does nothing when its id is 0, and it opens a web page only
				// when a URL is present and is_check is 1.
				if (info.getIsShareMe() != 1 && !"1".equals(info.getRelation())) {
					ToastUtil.showToast(this, getString(R.string.not_part_can_not_see));
				} else if (info.getIsOtherObjType() == 1) {
					if (info.getId() != 0) {
						if (!TextUtils.isEmpty(info.getUrl()) && info.getIsCheck() == 1) {
							openUrl(info.getUrl());
						} else {
							openSchedule(info);
						}
					}
				} else {
					openSchedule(info);
				}
			}
		}
	}

	private void openSchedule(SearchInfo info) {
		Intent intent = new Intent(this, NewScheduleDetailActivity.class);
		// An item whose type name equals the phone-source string is handed over whole under
		// "schedule_data". Any other item is handed over by id, plus flags the detail screen uses
		// to load it.
		if (getString(R.string.schedule_from_phone).equals(info.getObjTypeName())) {
			intent.putExtra("schedule_data", info);
		} else {
			intent.putExtra("schedule_id", info.getId());
			intent.putExtra("curr_member_id", memberId);
			intent.putExtra("is_share_to_me", info.getIsShareMe() == 1 ? true : false);
			intent.putExtra("is_out_app", info.getIsOtherObjType() == 1);
			intent.putExtra("is_relation", "1".equals(info.getRelation()));
		}
		startActivityForResult(intent, 0);
	}

	private void openUrl(String url) {
		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	private void showResult(final List<SearchInfo> list, final int fromPos) {
		EmptyView emptyView = (EmptyView) findViewById(R.id.empty);
		// total_count arrives as a string and is parsed here. A value of 0, or no searchData,
		// shows the empty view instead of the list.
		if (searchData != null && Integer.parseInt(searchData.getTotal_count()) > 0) {
			countView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			countView.setText(String.format(getString(R.string.schedule_search_number), searchData.getTotal_count()));
		} else {
			listView.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Posted so the adapter changes after the current reply handling. fromPos 0 replaces the
		// data; otherwise the page is appended, so a second page of 20 after 20 rows gives 40.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				if (fromPos == 0) {
					adapter.setData(list);
				} else {
					adapter.addData(list);
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the clear button once text appears; nothing here hides it again.
		if (!TextUtils.isEmpty(s.toString())) {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private class SearchResultAdapter2 extends CommonAdapter {

		public SearchResultAdapter2(Context context, int layoutId) {
			super(context, layoutId);
		}

		public void bindItem(ViewHolder holder, SearchInfo item, int position) {
			if (item.getName() != null) {
				holder.setText(R.id.schedule_search_name, item.getName());
			}

			if (item.getTitle() != null) {
				// The title goes through Util.setGreenTitle together with the current keyword and
				// a highlight color.
				holder.setText(R.id.schedule_search_content, Util.setGreenTitle(item.getTitle(), keyword,
						NewScheduleSearchActivity.this.context.getResources().getColor(R.color.color_schedule_searchlight)));
			}
			// start_time holds seconds as a string and is multiplied by 1000 into milliseconds
			// before formatting. A null or non-numeric value throws here.
			holder.setText(R.id.schedule_search_time, DateUtil.getTimeFormat3(Long.parseLong(item.getStart_time()) * 1000));
			LoadImageUtils.getInstance().loadAvatar(item.getName(), item.getAvatar(), (ImageView) holder.getView(R.id.schedule_search_icon));
		}

		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			// CommonAdapter hands over items as Object, so this cast assumes every item is a
			// SearchInfo.
			bindItem(helper, (SearchInfo) item, position);
		}
	}
}
