/*
 * Searches feed items by keyword and shows the results in a pull-to-refresh list through a
 * FeedAdapter, with this activity acting as the adapter's click listener. Typing only refreshes
 * the hint row and clears the results. A search starts from the IME search action, the Enter key,
 * the hint row or a pull gesture, and each of these calls searchFeeds with an offset. searchFeeds
 * sends count, page and keyword to an aggregation API. onPostExecute parses the reply into
 * FeedLog, Vote and FeedData objects, replacing the list for offset 0 and appending for any other
 * offset. Item clicks open a web page, a feed detail or a vote detail, depending on the item's
 * type code.
 */
package com.selrivo.youpu.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.vote.VoteDetailActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.ReplyData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomToast;
import com.galnovex.chaoke.base.esn.view.LoadingView;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.FeedLog;
import com.galnovex.chaoke.base.esn.vo.Vote;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSearchActivity extends MFragmentActivity2 implements
		LoaderManager.LoaderCallbacks<BaseJob>, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2, FeedAdapter.FeedClickListener {
	
	private EditText searchInput;
	private TextView searchFeedText;
	private LinearLayout searchFeedLayout;
	private View clearButton;
	private TextView cancelButton;
	private PullToRefreshListView resultList;
	private LoadingView loadingView;
	private FeedAdapter adapter;
	private View emptyView;
	private TextView emptyResultText;
	/**
	 * The hint row starts a fresh search from offset 0. Clear only acts when there is text;
	 * emptying the field also fires the TextWatcher, which resets the list.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
			case R.id.cancle:
				onBackPressed();
				break;

			case R.id.search_feed_ll:
				searchFeeds(0);
				searchFeedLayout.setVisibility(View.GONE);
				break;

			case R.id.clear:
				if (!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchInput.getText().clear();
					emptyView.setVisibility(View.VISIBLE);
					emptyResultText.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed_search);
		
		searchInput = (EditText) findViewById(R.id.app_list_search);
		searchFeedText = (TextView) findViewById(R.id.search_feed_txt);
		searchFeedLayout = (LinearLayout) findViewById(R.id.search_feed_ll);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.setImage(R.drawable.ckp_ic_loading);
		loadingView.setOrientation(LoadingView.Orientation.HORIZONTAL);
		loadingView.setMsg(R.string.loading);
		
		searchFeedLayout.setOnClickListener(clickListener);
		
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Fires on the IME search action or on an Enter key event; event is null for plain
				// IME actions.
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true; // one press, one search
					searchFeedLayout.setVisibility(View.GONE);
					searchFeeds(0);
					handled = true;
				}
				return handled;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String search = searchInput.getText().toString(); 
				if (!TextUtils.isEmpty(search)) {
					clearButton.setVisibility(View.VISIBLE);
					searchFeedLayout.setVisibility(View.VISIBLE);
					// Shows the label and the typed query in two colours through Html.fromHtml.
					searchFeedText.setText(Html.fromHtml("<font color=\"#8899a6\">" + getString(R.string.feed_search_feed)
							+ "</><font color=\"#0398bd\">" + search + "</>"));
					emptyView.setVisibility(View.GONE);
					emptyResultText.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.GONE);
					searchFeedLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyResultText.setVisibility(View.GONE);
				}
				
				// Every edit disables pulling and empties the list, so old results never stay
				// under new text; onPostExecute turns on BOTH again only once a search returns
				// items.
				resultList.setMode(PullToRefreshBase.Mode.DISABLED);
				adapter.setJobs(null);
			}
		});
		
		clearButton = findViewById(R.id.clear);
		clearButton.setOnClickListener(clickListener);
		cancelButton = (TextView) findViewById(R.id.cancle);
		cancelButton.setOnClickListener(clickListener);
		resultList = (PullToRefreshListView) findViewById(R.id.refresh_list);
		adapter = new FeedAdapter(this, this);
		resultList.setAdapter(adapter);
		resultList.setOnRefreshListener(this);
		resultList.setOnItemClickListener(this);
		
		emptyView = findViewById(R.id.empty);
		emptyResultText = (TextView) findViewById(R.id.tv_empty_result);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		searchFeeds(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Uses the current row count as the offset for the next page.
		searchFeeds(adapter.getCount());
	}
	
	/**
	 * what is the row offset. It also rides in the TaskMessage, so the reply can tell whether to
	 * replace or append. An empty query shows the empty view and sends no request.
	 */
	private void searchFeeds(final int what) {
		searchFeedLayout.setVisibility(View.GONE);
		loadingView.show(true);
		emptyView.setVisibility(View.GONE);
		Util.hideInputMethod(this);
		
		final String query = searchInput.getText().toString();
		if (!TextUtils.isEmpty(query)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("count", String.valueOf(10));
			// The page comes from the offset with 10 per page: what 0 gives ceil(0)+1 = 1.0, what
			// 10 gives 2.0, and what 15 gives ceil(1.5)+1 = 3.0. String.valueOf of the double
			// sends the text "1.0", "2.0" or "3.0".
			params.put("page", String.valueOf(Math.ceil(what / 10.0F) + 1));
			params.put("keyword", query);

			MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(what, query), ESNConstants.InvokeRequestCategory.AGGREGATION,
					ESNConstants.RequestInterface.INVOKE_AGGREGATION_SEARCH24, params, this);
		} else {
			loadingView.show(false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMsg, ESNConstants.RequestInterface request, String result) {
		// The refresh and loading indicators stop before parsing, so they end even if parsing
		// throws. Items are handled only when error_code is 0; a missing code counts as -1.
		// Unknown type codes are skipped. On a JSONException the list stays as it was and only the
		// result text is updated.
		super.onPostExecute(taskMsg, request, result);
		
		resultList.onRefreshComplete();
		loadingView.show(false);
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.optInt("error_code", -1) == 0) {
				List<BaseJob> newJobs = new ArrayList<BaseJob>();
				JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					switch (json.getInt("type")) {
					case 190:
						FeedLog feedLog = GsonUtils.toObject(json.toString(), FeedLog.class);
						newJobs.add(feedLog);
						break;
						
					case 65:
						Vote vote = GsonUtils.toObject(json.toString(), Vote.class);
						newJobs.add(vote);
						break;
						
					case 15:
						FeedData feed = GsonUtils.toObject(json.toString(), FeedData.class);
						newJobs.add(feed);
						break;
						
					default:
						break;
					}
				}
				
				// taskMsg.what is the offset given to searchFeeds: 0 replaces the list, any other
				// value appends to it.
				if (taskMsg.what == 0) {
					adapter.setJobs(newJobs);
				} else {
					adapter.appendJobs(newJobs);
				}
				
				// Only raises the mode here; it is lowered again by the next text change.
				if (adapter.getCount() > 0) {
					resultList.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
			}
			
			updateResultText();
			
		} catch (JSONException e) {
			e.printStackTrace();
			updateResultText();
		}
	}
	
	/**
	 * Toggles only the generic empty view, not the no-result text; used after a deletion.
	 */
	protected void toggleEmptyView() {
		if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With no items, shows the no-result text, which formats the current query into the string
	 * resource.
	 */
	protected void updateResultText() {
		if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
			emptyView.setVisibility(View.GONE);
			emptyResultText.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			emptyResultText.setVisibility(View.VISIBLE);
			emptyResultText.setText(Html.fromHtml(String.format(getString(R.string.feed_no_search_result),
					searchInput.getText().toString())));
		}
	}

	@Override
	public Loader<BaseJob> onCreateLoader(int id, Bundle args) {
		return new SearchLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<BaseJob> loader, BaseJob data) {
		onJobLoaded(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<BaseJob> loader) {
		
	}
	
	public void onJobLoaded(Loader<BaseJob> loader, BaseJob data) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A negative id, as a header-wrapping adapter reports for header rows, skips the click;
		// otherwise the adapter's id is the position.
		int index = (int) parent.getAdapter().getItemId(position);
		if (index >= 0) {
			BaseJob job = (BaseJob) parent.getAdapter().getItem(position);
			if (job.getStatus() != 0) {
				// 未发布成功的动态不能查看详情
				ToastUtil.showToast(this, getString(R.string.feed_not_publish_success));
			} else if (job.getType() == 190) {
				// A type 190 item opens only if it really is a FeedLog.
				if (job instanceof FeedLog) {
					FeedLog feedLog = (FeedLog) job;
					Intent intent = new Intent(this, WebBrowserActivity.class);
					// The URL carries the access token and the log's resource id and is passed
					// through EncryptUtil.sortUrlWithKT with true before loading.
					intent.putExtra("url", EncryptUtil.sortUrlWithKT(
							ESNConstants.DIARY_DETAIL_URL + "?token="
									+ UserInfoManager.getInstance().getAccessToken() + "&id="
									+ feedLog.getResourceId(), true));
					startActivity(intent);
				}
			} else if (job.getType() == 15) {
				Intent it = new Intent(this, FeedDetailActivity.class);
				// Passes the item's string form under KEY_FEED_DETAIL.
				it.putExtra("KEY_FEED_DETAIL", job.toString());
				startActivity(it);
			} else if (job.getType() == 65) {
				Intent intent = new Intent(this, VoteDetailActivity.class);
				intent.putExtra("vote_id", ((Vote)job).getFid());
				startActivity(intent);
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the soft keyboard after the default back handling.
		Util.hideInputMethod(this);
	}
	
	@Override
	public void onJobHidden(BaseJob job) {

	}
	@Override
	public void onShareClicked(BaseJob job) {
		Intent it = new Intent(FeedSearchActivity.this, FeedOperateActivity.class);
		it.putExtra("KEY_SHARE_INFO", job.toString());
		// crossSpaceId is qz_id parsed with JUMPHelper.safeParseInt; the screen opens for a result
		// with request code 8194.
		it.putExtra("crossSpaceId", JUMPHelper.safeParseInt(job.getQz_id()));
		startActivityForResult(it, 8194);
	}
	@Override
	public void onPraiseClicked(BaseJob job) {

	}
	@Override
	public void onReplyClicked(final BaseJob job, ReplyData reply) {
		if (job instanceof FeedLog) {
			FeedLog feedLog = (FeedLog) job;
			Intent intent = new Intent(this, WebBrowserActivity.class);
			intent.putExtra("url", EncryptUtil.sortUrlWithKT(
					ESNConstants.DIARY_DETAIL_URL + "?token="
							+ UserInfoManager.getInstance().getAccessToken() + "&id="
							+ feedLog.getResourceId(), true));
			startActivity(intent);
		} else if (job instanceof FeedData){
			FeedData feedData = ((FeedData) job);
			Intent it = new Intent(this, FeedDetailActivity.class);
			it.putExtra("KEY_FEED_DETAIL", feedData.toString());
			// model is 3 when the feed has no replies and 2 otherwise; request code 8192.
			it.putExtra("model", feedData.getReplyNum() == 0 ? 3 : 2);
			startActivityForResult(it, 8192);
		}
	}
	@Override
	public boolean isShowTopJobs() {
		return false;
	}
	@Override
	public boolean isShowActions() {
		return false;
	}
	@Override
	public boolean isShowFooter() {
		return false;
	}
	@Override
	public void onFavToggled(BaseJob job) {
		// Picks the toast from isFav as the job reports it at call time; non-FeedData jobs get no
		// toast.
		if (job instanceof FeedData) {
			if (((FeedData) job).isFav()){
				new CustomToast(this).show(getString(R.string.feed_fav_success), Toast.LENGTH_SHORT);
			} else {
				new CustomToast(this).show(getString(R.string.feed_cancel_fav_success), Toast.LENGTH_SHORT);
			}
		}
	}
	@Override
	public void onJobDeleted(BaseJob job) {
		// Removes the item by reference, then shows the empty view if the list is now empty.
		adapter.removeJob(job);
		new CustomToast(this).show(getString(R.string.feed_del_success), Toast.LENGTH_SHORT);
		toggleEmptyView();
	}
	@Override
	public void onJobDetailClicked(BaseJob job) {
		Intent it = new Intent(this, FeedDetailActivity.class);
		it.putExtra("KEY_FEED_DETAIL", job.toString());
		startActivity(it);
	}
	@Override
	public void onFeedLogClicked(FeedLog fl) {

	}
	@Override
	public int getFeedType() {
		return 0;
	}
	
	static class SearchLoader extends MAsyncTaskLoader {
		public SearchLoader(Context context) {
			super(context);
		}
		
		public List<BaseJob> loadJobs() {
			return null;
		}

		@Override
		public Object loadInBackground() {
			return loadJobs();
		}
		
	}
}
