/*
 * Shows the current user's red-packet summary and packet list, in sent or received form as chosen
 * by packetType. init builds a bottom-pull refresh list with an inflated header and an adapter,
 * and both init and each refresh call requestPacketList, which picks the sent or received API from
 * packetType. The async task calls back onPreExecute to show a loading dialog and onPostExecute to
 * parse the JSON; when the error code is "0", showPacketData fills the header and hands the packet
 * list to the adapter. packetType is read by the request, the header and every row, and it decides
 * which views each of them shows.
 */
package com.selrivo.youpu.app.redpacket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.RedPacketData;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRedPacketActivity extends MFragmentActivity2 implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView listView;
	// 8196: 发出的红包, 其他(默认 8197): 收到的红包
	private int packetType;
	private TextView totalMoneyView, sendCountView, myNameView,
			receiveNumberView, bestLuckMoneyView;
	private RelativeLayout receiveLayout;
	private MyRedPacketAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_send_receive_packet);
		// A missing extra falls back to 8197, so the screen opens in received mode.
		packetType = getIntent().getIntExtra("redPacket_type", 8197);
		// The request starts before the list, header and adapter below exist, but showPacketData
		// writes to all of them, so they must be ready before its result is shown.
		requestPacketList();
		listView = (PullToRefreshListView) findViewById(R.id.redPacket_send_receive_listView);
		// Only pulling past the bottom starts a refresh, and that refresh reloads the whole list,
		// because requestPacketList sends no page or offset.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ListView mListView = listView.getRefreshableView();
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.item_red_packet_send_receive_header, null);
		totalMoneyView = (TextView) headerView
				.findViewById(R.id.redPacket_my_total_money);
		TextView yuan = (TextView) headerView
				.findViewById(R.id.redPacket_my_yuan);
		yuan.getPaint().setFakeBoldText(true);
		sendCountView = (TextView) headerView
				.findViewById(R.id.redPacket_my_send_count);
		myNameView = (TextView) headerView
				.findViewById(R.id.redPacket_my_name);

		receiveNumberView = (TextView) headerView
				.findViewById(R.id.redPacket_receive_number);
		bestLuckMoneyView = (TextView) headerView
				.findViewById(R.id.redPacket_best_luck_money);
		receiveLayout = (RelativeLayout) headerView
				.findViewById(R.id.redPacket_receive_Layout);
		// The header must be added before setAdapter, because older ListView versions reject
		// header views added after an adapter is set.
		mListView.addHeaderView(headerView);
		adapter = new MyRedPacketAdapter(getApplicationContext(),
				R.layout.item_my_packet);
		mListView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestPacketList();
		// The refresh spinner is stopped after one second whether or not the reply has arrived. A
		// successful reply stops it sooner through showPacketData.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 请求数据列表
	 */
	public void requestPacketList() {
		Map<String, String> paramMap = new HashMap<String, String>();
		// The id is joined to an empty string so the map holds a String; a null id would become
		// the text "null".
		paramMap.put("member_id", ""
				+ UserInfoManager.getInstance().getMuserId());
		ESNConstants.RequestInterface interfaces = ESNConstants.RequestInterface.INVOKE_RED_PACKET_HAS_RECEIVE_PACKET;
		// Only 8196 switches to the sent API; any other value keeps the received one.
		if (packetType == 8196) {
			interfaces = ESNConstants.RequestInterface.INVOKE_RED_PACKET_HAS_SEND_PACKET;
		}
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET,
				interfaces, paramMap, this);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface) {
		super.onPreExecute(taskMessage, requestInterface);
		switch (requestInterface) {
		case INVOKE_RED_PACKET_HAS_RECEIVE_PACKET:
		case INVOKE_RED_PACKET_HAS_SEND_PACKET:
			showProgressDialog("加载中...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface, String output) {
		super.onPostExecute(taskMessage, requestInterface, output);
		// The dialog is closed for every reply, including interfaces this screen does not handle.
		dismissProgressDialog();
		Jmodel<RedPacketData> jmodel = null;
		switch (requestInterface) {
		case INVOKE_RED_PACKET_HAS_RECEIVE_PACKET:
		case INVOKE_RED_PACKET_HAS_SEND_PACKET:
			jmodel = GsonUtils.getJmodel(output, RedPacketData.class);
			// Any code other than "0" skips showPacketData, so the header and rows from the last
			// successful load stay on screen.
			if ("0".equals(jmodel.getError_code())) {
				showPacketData(jmodel.getData());
			}
			break;
		default:
			break;
		}
		// This runs for every parsed packet reply, successful or not, and leaves it to
		// HttpResultUtil to decide from the reply's tip level whether to show anything.
		if (jmodel != null) {
			HttpResultUtil.showErrorByTipLevel(this, jmodel);
		}
	}

	/**
	 * Api 调用成功 -- 展现数据
	 * 
	 * @param redPacketData
	 */
	private void showPacketData(RedPacketData redPacketData) {
		if (redPacketData == null) {
			return;
		}
		if (listView != null) {
			listView.onRefreshComplete();
		}
		// In sent mode the amount goes to totalMoneyView and the packet count line is shown, while
		// the received block is hidden. In received mode the amount goes to receiveNumberView and
		// totalMoneyView is left unchanged.
		if (packetType == 8196) {
			myNameView.setText(String.format(getString(R.string.total_send),
					UserInfoManager.getInstance().getUserName()));
			totalMoneyView.setText(String.valueOf(redPacketData
					.getPacket_amount()));
			sendCountView.setVisibility(View.VISIBLE);
			// The line is built as HTML so the label, the count and the unit can have different
			// colours: grey, then red, then grey.
			sendCountView
					.setText(Html.fromHtml("<font color=\"#969696\">" + 
							getResources().getString(R.string.send_redPacket_number) + 
							"</>" + "<font color=\"#ff5050\">"
							+ redPacketData.getPacket_count()
							+ "</>"
							+ "<font color=\"#969696\">"+
							getResources().getString(R.string.number)
							+ "</>"));
			receiveLayout.setVisibility(View.GONE);
		} else {
			myNameView.setText(String.format(getString(R.string.total_receive),
					UserInfoManager.getInstance().getUserName()));
			sendCountView.setVisibility(View.GONE);
			receiveLayout.setVisibility(View.VISIBLE);
			receiveNumberView.setText(String.valueOf(redPacketData
					.getPacket_amount()));
			bestLuckMoneyView.setText(redPacketData.getPacket_luckBest());
		}

		List<RedPacketInfo> packetInfos = redPacketData.getPacket_list();
		// A null or empty list does not reach setData, so rows from the previous load are kept.
		if (packetInfos != null && packetInfos.size() > 0) {
			adapter.setData(packetInfos);
		}
	}

	/**
	 * 
	 * 红包详情数据
	 * 
	 */
	private class MyRedPacketAdapter extends CommonAdapter {

		@Override
		public void convert(ViewHolder viewHolder, Object item, int position) {
			// The cast expects every item passed to setData to be a RedPacketInfo, as
			// showPacketData supplies.
			bindPacketItem(viewHolder, (RedPacketInfo) item, position);
		}

		public MyRedPacketAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		/**
		 * *********************************************************录红包列表
		 */
		public void bindPacketItem(ViewHolder holder, RedPacketInfo item,
				int position) {
			ImageView icon = (ImageView) holder
					.getView(R.id.item_my_packet_icon);
			TextView sendDetailType = (TextView) holder
					.getView(R.id.item_my_packet_send_name);
			TextView isLucky = (TextView) holder
					.getView(R.id.item_my_packet_send_type_pin);
			TextView isFinished = (TextView) holder
					.getView(R.id.item_my_packet_send_type_qi);
			TextView hasPick = (TextView) holder
					.getView(R.id.item_my_packet_percent);
			// The amount is followed by the localized currency unit, so an amount of 5 is shown as
			// 5 plus that unit string.
			holder.setText(
					R.id.item_my_packet_money,
					item.getAmount()
							+ MyRedPacketActivity.this.getResources().getString(R.string.yuan));
			holder.setText(
					R.id.item_my_packet_time,
					item.getAmount()
							+ MyRedPacketActivity.this.getResources().getString(R.string.yuan));
			// Sent rows show the avatar and the taken/total count, while received rows hide both.
			if (packetType == 8196) {
				icon.setVisibility(View.VISIBLE);
				isLucky.setVisibility(View.GONE);
				isFinished.setVisibility(View.GONE);
				hasPick.setVisibility(View.VISIBLE);
				LoadImageUtils.getInstance().loadAvatar(item.getName(),
						item.getAvatar(), icon, R.dimen.topic_logo_width);
				sendDetailType.setText(item.getName());
				// With hasTake 3 and count 10, this shows "3/10" followed by the unit string.
				hasPick.setText(item.getHasTake()
						+ "/"
						+ item.getCount()
						+ MyRedPacketActivity.this.getResources()
								.getString(R.string.number));
				// Type 1 selects the lucky label and any other value selects the normal label.
				// Either label replaces the name set a few lines above.
				if (item.getType() == 1) {
					sendDetailType.setText(
							MyRedPacketActivity.this.getResources().getString(R.string.lucky_redpacket));
				} else {
					sendDetailType
							.setText(MyRedPacketActivity.this.getResources().getString(R.string.normal_redpacket));
				}
			} else {// 收红包详情中没有人员信息
				icon.setVisibility(View.GONE);
				hasPick.setVisibility(View.GONE);
			}
		}
	}
}
