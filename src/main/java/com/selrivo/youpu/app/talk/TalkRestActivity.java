/*
 * Shows the talk balance. A header shows remaining and used minutes from the TalkAccountInfo
 * passed in the account_info extra, above a pull-to-refresh list of balance records loaded ten per
 * page. loadRecords turns the number of rows already shown into a page number and tags the request
 * with that offset. onPostExecute replaces the list when the offset is 0 and appends otherwise.
 * Pull-down and every PushEvent reload from offset 0, while pull-up loads the next page; EventBus
 * registration happens only when the extra is present.
 */
package com.selrivo.youpu.app.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PushEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TalkAccountInfo;
import com.galnovex.chaoke.base.esn.vo.TalkBalance;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkRestActivity extends MFragmentActivity2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView listView;
	private BalanceAdapter adapter;
	private View balanceEmptyView;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_talk_rest);
		Serializable ser = getIntent().getSerializableExtra("account_info");
		// Without the account_info extra nothing is set up: no header values, no records and no
		// EventBus registration.
		if(ser != null) {
			TalkAccountInfo accountInfo = (TalkAccountInfo) ser;
			View navBar = findViewById(R.id.nav_bar);
	    	navBar.setOnClickListener(navClickListener);
	    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    	// The bar is scaled to the total, e.g. a total of 100 with 30 remaining fills it to
	    	// 30%.
	    	progressBar.setMax(accountInfo.getTotalTime());
	    	progressBar.setProgress(accountInfo.getRestTime());
	    	TextView tv_rest_time = (TextView) findViewById(R.id.tv_rest_time);
	    	tv_rest_time.setText(String.valueOf(accountInfo.getRestTime()));
	    	TextView tv_used_time = (TextView) findViewById(R.id.tv_used_time);
	    	// Used time is read from the account info rather than computed, and an empty unit
	    	// falls back to the fixed minutes label, e.g. used 70, total 100 gives "已用70/100分钟".
	    	tv_used_time.setText("已用" + accountInfo.getUsedTime() + "/" + accountInfo.getTotalTime() + (TextUtils.isEmpty(accountInfo.getUnit())?"分钟":accountInfo.getUnit()));
			listView = (PullToRefreshListView) findViewById(R.id.list);
			// The header is inflated against the refreshable ListView so its layout params fit,
			// and it is added before setAdapter, which ListView required on older platform
			// versions.
			View headerView = LayoutInflater.from(this).inflate(R.layout.list_header_app_talk_rest, listView.getRefreshableView(), false);
			listView.getRefreshableView().addHeaderView(headerView);
			adapter = new BalanceAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(this);
			balanceEmptyView = findViewById(R.id.lt_balance_no);
			// First page: offset 0 makes onPostExecute replace the list.
			loadRecords(0);
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * action is the row offset: 0 for a refresh, otherwise the adapter's current row count.
	 */
	private void loadRecords(int action) {
		Map<String, String> params = new HashMap<String, String>();
		// Page from offset at 10 rows per page: 0 gives 1, 10 gives 2, 15 gives ceil(1.5)+1 = 3.
		// rp is a double, so the page parameter is sent as text like "2.0".
		double rp = (Math.ceil(action/10f)+1);
		params.put("page", rp+"");
		params.put("count", "10");
		// The offset travels in the TaskMessage so onPostExecute can tell a refresh from a
		// load-more.
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(action,null), ESNConstants.InvokeRequestCategory.TALK, ESNConstants.RequestInterface.INVOKE_TALK_GET_TALK_DETAIL_BY_MID,  params, this);
	}
	
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String responseContent) {
		super.onPostExecute(taskMessage, requestInterface, responseContent);
		// Called before the result is checked, so the refresh indicator stops on error responses
		// too.
		listView.onRefreshComplete();
		Type type = new TypeToken<List<TalkBalance>>(){}.getType();
		// The TypeToken makes data parse as a List of TalkBalance; a non-zero error_code leaves
		// the list untouched.
		Jmodel model = GsonUtils.getJmodel(responseContent, type);
		if (model.getError_code().equals("0")) {
			List<TalkBalance> balances = ((List<TalkBalance>) model.getData());
			// The empty view is hidden when records arrive, and shown again when a refresh returns none.
			if(balances != null && balances.size() > 0) {
				balanceEmptyView.setVisibility(View.GONE);
			} else if(taskMessage.what == 0) {
				balanceEmptyView.setVisibility(View.VISIBLE);
			}
			if(taskMessage.what == 0) {
				adapter.setData(balances);
			} else {
				// An empty load-more page leaves the existing rows as they are.
				if(balances == null || balances.size() == 0) {
					return;
				}
				adapter.addData(balances);
			}
		}
	}
	
	/**
	 * Binds each TalkBalance into list_item_app_talk_balance through CommonAdapter's convert hook.
	 */
	class BalanceAdapter extends CommonAdapter {

		public BalanceAdapter(Context mContext) {
			super(mContext, R.layout.list_item_app_talk_balance);
		}

		@Override
		public void convert(ViewHolder viewHolder, Object item, int position) {
			bindBalance(viewHolder, (TalkBalance) item, position);
		}

		public void bindBalance(ViewHolder viewHolder, TalkBalance balance, int position) {
			viewHolder.setText(R.id.title, balance.getTypeName());
			// Multiplying by the long 1000 scales seconds to milliseconds without int overflow,
			// e.g. 1,500,000,000 seconds would overflow as int arithmetic.
			viewHolder.setText(R.id.create_time, Util.getTalkCreatedTime(balance.getTime() * 1000L));
			// Type 1 draws the minutes in black, type 2 in the app_talk_num color, and every other
			// type in app_talk_invalid.
			if(balance.getType() == 1) {
				((TextView)viewHolder.getView(R.id.time)).setTextColor(Util.getMColor(TalkRestActivity.this.getResources(), R.color.color_black));
			} else if(balance.getType() == 2) {
				((TextView)viewHolder.getView(R.id.time)).setTextColor(Util.getMColor(TalkRestActivity.this.getResources(), R.color.app_talk_num));
			} else {
				((TextView)viewHolder.getView(R.id.time)).setTextColor(Util.getMColor(TalkRestActivity.this.getResources(), R.color.app_talk_invalid));
			}
			viewHolder.setText(R.id.time, balance.getMinute() + "分钟");
		}
	}
	
	/**
	 * The left button or text goes back; the right button opens TalkRestTermActivity.
	 */
	private AntiFastClickListener navClickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			case R.id.nav_right_bt:
				Intent intent = new Intent(TalkRestActivity.this, TalkRestTermActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadRecords(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The offset equals the rows already loaded, e.g. 10 rows request page 2.
		loadRecords(adapter.getCount());
	}
	
	/**
	 * A PushEvent, posted by TalkRechargeFragment after a successful recharge, reloads from the
	 * first page on the main thread.
	 */
	public void onEventMainThread(PushEvent event){
    	loadRecords(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
