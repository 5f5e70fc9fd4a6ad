/*
 * Shows the user's red packet account: a balance header, then two tabs listing received and sent
 * packets, ten per page. init only requests the balance. On a successful reply, onPostExecute
 * inflates one of two header stubs, chosen by getIsYyfax, and then calls initTabs, so the tabs,
 * lists and their count views exist only after that reply. Building the receive tab's content
 * creates both adapters and requests the first page of each list. Pull-down reloads a list from
 * position 0 and pull-up continues from the adapter's row count; replies replace or append rows
 * depending on msg.what. The pack and cash-alert views fetch a URL and open it in
 * WebBrowserActivity.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.vo.Balance;
import com.selrivo.youpu.vo.RedPacketData;
import com.selrivo.youpu.vo.YYfaxUrl;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRedPacketActivity extends MFragmentActivity2
		implements View.OnClickListener, TabHost.TabContentFactory, PullToRefreshBase.OnRefreshListener2 {

	/**
	 * Binds one received packet row: the name, a type icon shown only for type 2, an enterprise
	 * marker, the grabbed amount in 元, and the time it was received.
	 */
	@SuppressWarnings("rawtypes")
	class ReceivePacketAdapter extends CommonAdapter{

		public ReceivePacketAdapter(Context context) {
			super(context, R.layout.list_item_app_red_packet_receive);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			bindView(helper, (RedPacketInfo)item, position);
		}
		
		
		public void bindView(ViewHolder helper, RedPacketInfo info, int position){
			helper.setText(R.id.name, info.getName());
			if(info.getType() == 2){
				helper.setVisibility(R.id.type_iv, View.VISIBLE);
			}else{
				helper.setVisibility(R.id.type_iv, View.GONE);
			}
			if (info.isEnterprise()) {
				helper.setVisibility(R.id.iv_enterprise_indicator, View.VISIBLE);
			} else {
				helper.setVisibility(R.id.iv_enterprise_indicator, View.GONE);
			}
			helper.setText(R.id.amount, info.getGrabAmount() + "元");
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
			// The L suffix makes the multiplication long, so a seconds value such as 1500000000
			// becomes 1500000000000 ms without int overflow.
			helper.setText(R.id.create_time, sdf.format(new Date(info.getTime() * 1000L)));
		}
	}
	
	
	/**
	 * Binds one sent packet row. Type 1 is labelled as a normal packet and every other type as a
	 * lucky one, and the row also shows how many packets have been taken.
	 */
	@SuppressWarnings("rawtypes")
	class SendPacketAdapter extends CommonAdapter{

		public SendPacketAdapter(Context context) {
			super(context, R.layout.list_item_app_red_packet_send);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void convert(ViewHolder helper, Object item, int position) {
			bindView(helper, (RedPacketInfo)item, position);
		}
		
		public void bindView(ViewHolder helper, RedPacketInfo info, int position){
			helper.setText(R.id.name, info.getType() == 1 ? "普通红包" : "拼手气红包");
			if(info.getType() == 2){
				helper.setVisibility(R.id.type_iv, View.VISIBLE);
			}else{
				helper.setVisibility(R.id.type_iv, View.GONE);
			}
			if (info.isEnterprise()) {
				helper.setVisibility(R.id.iv_enterprise_indicator, View.VISIBLE);
			} else {
				helper.setVisibility(R.id.iv_enterprise_indicator, View.GONE);
			}
			helper.setText(R.id.amount, info.getAmount() + "元");
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
			helper.setText(R.id.create_time, sdf.format(new Date(info.getCreate_time() * 1000L)));
			
			// Shows taken over total; for example, 3 grabbed out of 5 reads "3/5".
			helper.setText(R.id.tv_has_task_per, info.getHasTake() + "/" + info.getCount());
		}
	}
	/**
	 * Wraps this activity's onClick. The nav bar and the views in the inflated header register it.
	 */
	AntiFastClickListenerProxy clickProxy;
	private TextView amountView;
	/**
	 * These four views are assigned only in initTabs, which runs after a successful balance reply;
	 * both list replies write to them.
	 */
	private TextView sendAmountView;
	private TextView sendCountView;
	private TextView receiveAmountView;
	private TextView receiveCountView;
	private TabHost tabHost;
	/**
	 * createTabContent compares against these tags to tell which tab it is building.
	 */
	private final String receiveTabTag = "receive";
	private final String sendTabTag = "send";
	/**
	 * Only one of these stubs is ever inflated, depending on balance.getIsYyfax().
	 */
	private ViewStub cashUnbindStub;
	private ViewStub cashBindStub;
	/**
	 * Assigned in createTabContent and null before that, so the reply handlers check them before
	 * stopping the refresh indicator.
	 */
	private PullToRefreshListView receiveList;
	private PullToRefreshListView sendList;
	private ReceivePacketAdapter receiveAdapter;
	private SendPacketAdapter sendAdapter;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_m_red_packet);
		clickProxy = new AntiFastClickListenerProxy(this);
		findViewById(R.id.nav_bar).setOnClickListener(clickProxy);
		cashUnbindStub = (ViewStub) findViewById(R.id.cash_unbind);
		cashBindStub = (ViewStub) findViewById(R.id.cash_bind);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before initTabs adds tabs to it.
		tabHost.setup();
		Map<String, String> params = new HashMap<String, String>();
     	// Everything else on the screen waits on this reply: no tabs are built unless it succeeds.
     	params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
     	// 请求账户余额信息
     	MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_BALANCE, params, this);
	}
	
	
	private void initTabs(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both indicators inflate the same layout, so each tab gets its own amount and count
		// views.
		View receiveIndictorView = inflater.inflate(R.layout.fragment_widget_red_packet_send, null);
		receiveAmountView = ((TextView)receiveIndictorView.findViewById(R.id.tv_amount));
		receiveCountView = ((TextView)receiveIndictorView.findViewById(R.id.tv_count));
		View sendIndictorView = inflater.inflate(R.layout.fragment_widget_red_packet_send, null);
		sendAmountView = ((TextView)sendIndictorView.findViewById(R.id.tv_amount));
		sendCountView = ((TextView)sendIndictorView.findViewById(R.id.tv_count));
		// setContent(this) makes the TabHost call createTabContent to build each tab's list.
		tabHost.addTab(tabHost.newTabSpec(receiveTabTag)
				.setIndicator(receiveIndictorView).setContent(this));
		tabHost.addTab(tabHost.newTabSpec(sendTabTag)
				.setIndicator(sendIndictorView).setContent(this));
	}
	
	@Override
	public View createTabContent(String tag) {
		// Each call inflates a fresh list layout, so each tab gets its own list view.
		View rootView = LayoutInflater.from(this).inflate(R.layout.app_red_packet_refresh_listview, null);
		
		if(tag.equals(receiveTabTag)){
			receiveList = (PullToRefreshListView) rootView.findViewById(R.id.list);
			// Both lists come from the same layout id, so each gets a distinct id; the refresh
			// callbacks use it to tell them apart.
			receiveList.setId(R.id.app_red_packet_list_receive);
			receiveList.setOnRefreshListener(this);
			receiveAdapter = new ReceivePacketAdapter(this);
			receiveList.setAdapter(receiveAdapter);
			// The send branch below depends on this branch running first. It only attaches the
			// sendAdapter created here, and the first page of sent packets is also requested here.
			loadReceivePackets(0);
			sendAdapter = new SendPacketAdapter(this);
			loadSendPackets(0);
		}else if(tag.equals(sendTabTag)){
			sendList = (PullToRefreshListView) rootView.findViewById(R.id.list);
			sendList.setId(R.id.app_red_packet_list_send);
			sendList.setOnRefreshListener(this);
			sendList.setAdapter(sendAdapter);
		}
		
		return rootView;
	}
	
	/**
	 * Pages are numbered from 1.
	 */
	private final int firstPage = 1;
	
	
	private void loadReceivePackets(int pos){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		// With ten rows per page, pos 0 gives ceil(0)+1 = page 1 and pos 20 gives ceil(2.0)+1 =
		// page 3. Math.ceil returns a double, so the text sent is "1.0" or "3.0".
		params.put("page",
				String.valueOf(Math.ceil(pos / 10f) + firstPage));
		params.put("count", "10");
		// pos goes into the TaskMessage. The reply handler reads msg.what to decide whether to
		// replace the rows (0) or append to them.
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(pos, null),
				ESNConstants.InvokeRequestCategory.REDPACKET,
				ESNConstants.RequestInterface.INVOKE_RED_PACKET_HAS_RECEIVE_PACKET,
				params, this);
	}
	
	
	/**
	 * Same paging as loadReceivePackets, but for packets the user sent.
	 */
	private void loadSendPackets(int pos){
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("page",
				String.valueOf(Math.ceil(pos / 10f) + firstPage));
		params.put("count", "10");
		MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(pos, null),
				ESNConstants.InvokeRequestCategory.REDPACKET,
				ESNConstants.RequestInterface.INVOKE_RED_PACKET_HAS_SEND_PACKET,
				params, this);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_pack:
		// Both views request the same URL with type "0"; the reply handler opens it in the
		// browser.
		case R.id.tv_cash_alert:
			Map<String, String> params = new HashMap<String, String>();
	     	params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
	     	params.put("type", String.valueOf("0"));
	     	// 请求账户信息
	     	MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET, ESNConstants.RequestInterface.INVOKE_RED_PACKET_GET_YY_FAX_URL, params, this);
			break;
		case R.id.nav_left_tv:
			finish();
			break;
		// tv_get_more exists only in the stub inflated after a successful balance reply, so
		// balance is already set when this runs.
		case R.id.tv_get_more:
			//打开内置浏览器查看更多
			Intent moreIntent = new Intent(MRedPacketActivity.this, WebBrowserActivity.class);
			moreIntent.putExtra("url", balance.getMoreUrl());
			startActivity(moreIntent);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Stamps the pull header with the current date and time before reloading.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here.
		switch (refreshView.getId()) {
		case R.id.app_red_packet_list_receive:
			// Position 0 requests page 1, and its reply replaces the list.
			loadReceivePackets(0);
			break;
		case R.id.app_red_packet_list_send:
			loadSendPackets(0);
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here.
		switch (refreshView.getId()) {
		case R.id.app_red_packet_list_receive:
			// Continues from the current row count. For example, 20 rows request page 3, and the
			// nonzero position makes the reply append.
			loadReceivePackets(receiveAdapter.getCount());
			break;
		case R.id.app_red_packet_list_send:
			loadSendPackets(sendAdapter.getCount());
			break;
		}
	}
	
	
	@Override
	public void onPreExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface) {
		super.onPreExecute(msg, requestInterface);
		// Shown for every request, including each page load, and dismissed at the start of
		// onPostExecute.
		showProgressDialog(R.string.loading);
	}

	/**
	 * Set from a successful balance reply; onClick and the URL reply read it.
	 */
	private Balance balance;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage msg,
			ESNConstants.RequestInterface requestInterface, String result) {
		super.onPostExecute(msg, requestInterface, result);
		dismissProgressDialog();
		Jmodel<Balance> balanceJmodel;
		Intent intent;
		View inflatedView;
		switch (requestInterface) {
		case INVOKE_RED_PACKET_BALANCE:
		     balanceJmodel = GsonUtils.getJmodel(result, Balance.class);
			if(balanceJmodel.getError_code().equals("0")){
				balance = balanceJmodel.getData();
				// Decides which header stub to inflate and which click targets exist. The bound
				// layout adds an avatar plus the pack and get-more views; the unbound one adds
				// only the cash alert.
				if(balance.getIsYyfax()){
					inflatedView = cashBindStub.inflate();
					ImageView avatar = (ImageView) inflatedView.findViewById(R.id.avatar);
					// The avatar radius comes from the avatar_width dimension.
					new AvatarBuild(context).setAvatarRadius((int) context.getResources().getDimension(R.dimen.avatar_width))
					.build()
					.loadAvatar(
							UserInfoManager.getInstance().getUserName(),
							UserInfoManager.getInstance().getAvatar(),
							avatar);
					
					amountView = ((TextView)inflatedView.findViewById(R.id.tv_amount));
					amountView.setText(String.valueOf(balance.getAmount()));
					inflatedView.findViewById(R.id.tv_pack).setOnClickListener(clickProxy);
					inflatedView.findViewById(R.id.tv_get_more).setOnClickListener(clickProxy);
				}else{
			     	inflatedView = cashUnbindStub.inflate();
					amountView = ((TextView)inflatedView.findViewById(R.id.tv_amount));
					amountView.setText(String.valueOf(balance.getAmount()));
					inflatedView.findViewById(R.id.tv_cash_alert).setOnClickListener(clickProxy);
				}
				// Runs only on success. A failed balance reply leaves the screen without a header
				// or tabs.
				initTabs();
			}
			break;
		case INVOKE_RED_PACKET_HAS_RECEIVE_PACKET:
			if(receiveList != null){
				receiveList.onRefreshComplete();
			}
			
			Jmodel<RedPacketData> receiveJModel = GsonUtils.getJmodel(result, RedPacketData.class);
			if(receiveJModel.getError_code().equals("0")){
				RedPacketData packetData = receiveJModel.getData();
				// The totals go into the tab indicator, not into the list.
				receiveAmountView.setText(String.valueOf(packetData.getPacket_amount()) + " 元");
				receiveCountView.setText("收到 " + packetData.getPacket_count() + " 个");
				List<RedPacketInfo> packets = packetData.getPacket_list();
				// A nonzero msg.what means a pull-up load, so rows are appended; otherwise they
				// replace the list.
				if(msg != null && msg.what != 0){
					receiveAdapter.addData(packets);
				}else{
					receiveAdapter.setData(packets);
				}
			}
			break;
		case INVOKE_RED_PACKET_HAS_SEND_PACKET:
			if(sendList != null){
				sendList.onRefreshComplete();
			}
			
			Jmodel<RedPacketData> sendJModel = GsonUtils.getJmodel(result, RedPacketData.class);
			if(sendJModel.getError_code().equals("0")){
				RedPacketData packetData = sendJModel.getData();
				// Same handling as the received branch, for the sent tab's indicator and adapter.
				sendAmountView.setText(String.valueOf(packetData.getPacket_amount()) + " 元");
				sendCountView.setText("发出 " + packetData.getPacket_count() + " 个");
				List<RedPacketInfo> packets = packetData.getPacket_list();
				if(msg != null && msg.what != 0){
					sendAdapter.addData(packets);
				}else{
					sendAdapter.setData(packets);
				}
			}
			break;
		case INVOKE_RED_PACKET_GET_YY_FAX_URL:
			Jmodel<YYfaxUrl> yyFaxUrlJmodel = GsonUtils.getJmodel(result, YYfaxUrl.class);
			if(yyFaxUrlJmodel.getError_code().equals("0")){
				YYfaxUrl redPacketInfo = yyFaxUrlJmodel.getData();
				// Builds the post data as "&jsondata=...&jsonsessiontoken=...", with a leading "&"
				// even before the first pair.
				StringBuilder sb = new StringBuilder();
				sb.append("&").append("jsondata").append("=").append(redPacketInfo.getYyfax().getJsonData());
				sb.append("&").append("jsonsessiontoken").append("=").append(redPacketInfo.getYyfax().getJsonSessionToken());
				
				intent = new Intent(MRedPacketActivity.this, WebBrowserActivity.class);
				// CLEAR_TOP removes activities above an existing instance of the browser screen
				// instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("nav_title", getString(R.string.app_red_packet_mine));
				intent.putExtra("tintColor", "#FFFFFF");
				intent.putExtra("nav_bg", ContextCompat.getColor(this, R.color.app_redpacket_bg));
				// Only a bound account gets a right-hand nav text pointing at the record list URL.
				if(balance.getIsYyfax()){
					intent.putExtra("nav_right_mode", "text");
					intent.putExtra("nav_right_text", getString(R.string.app_red_packet_budget));
					intent.putExtra("nav_right_click_local", true);
					intent.putExtra("nav_right_click_url", redPacketInfo.getRecordList());
				}
				intent.putExtra("url", redPacketInfo.getYyfax().getUrl());
				intent.putExtra("requestStyle", WebBrowserActivity.REQUEST_STYLE_GET);
				intent.putExtra("postData", sb.toString());
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

}
