/*
 * Talk user center: fetches the account info on start and again on every PushEvent, then shows the
 * card count and remaining time with their units. The fetched TalkAccountInfo is kept in
 * accountInfo, and the coupon and rest rows do nothing until it is set. The rest row hands the
 * whole object to TalkRestActivity as its account_info extra, while the coupon row passes only the
 * card count to TalkCouponActivity. Registering with EventBus in init is paired with unregistering
 * in onDestroy.
 */
package com.selrivo.youpu.app.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.PushEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TalkAccountInfo;

import de.greenrobot.event.EventBus;

/**
 * 通话用户中心
 */
public class TalkUserInfoActivity extends MFragmentActivity2 implements MAsyncTask.OnTaskListener {

	/**
	 * Null until the first successful response; the row clicks check it.
	 */
	private TalkAccountInfo accountInfo;
	private TextView couponNumView;
	private TextView couponUnitView;
	private TextView restNumView;
	private TextView restUnitView;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.app_talk_user_info);
		couponNumView = (TextView) findViewById(R.id.tv_coupon_num);
		couponUnitView = (TextView) findViewById(R.id.tv_coupon_unit);
		restNumView = (TextView) findViewById(R.id.tv_rest_num);
		restUnitView = (TextView) findViewById(R.id.tv_rest_unit);
    	
		findViewById(R.id.rt_coupon).setOnClickListener(clickListener);
		findViewById(R.id.rt_rest).setOnClickListener(clickListener);
		loadAccountInfo();
		EventBus.getDefault().register(this);
	}
	
	private void loadAccountInfo() {
		// No parameters are sent; the result arrives in this activity's onPostExecute.
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.TALK, ESNConstants.RequestInterface.INVOKE_TALK_GET_ACCOUNT_INFO, null, this);
	}
	
	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String responseContent) {
		// Parses data as a single TalkAccountInfo; on a non-zero error_code the shown values and
		// accountInfo keep their previous state.
		Jmodel model = GsonUtils.getJmodel(
				responseContent,
				TalkAccountInfo.class);
		if (model.getError_code().equals("0")) {
			accountInfo = (TalkAccountInfo) model.getData();
			showAccountInfo(accountInfo);
		}
	}
	
	private void showAccountInfo(TalkAccountInfo accountInfo) {
		couponNumView.setText(String.valueOf(accountInfo.getCards()));
		couponUnitView.setText(accountInfo.getCardUnit());
		restNumView.setText(String.valueOf(accountInfo.getRestTime()));
		restUnitView.setText(accountInfo.getUnit());
	}
	
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			default:
				// Clicks made before the account info has loaded are dropped.
				if(accountInfo == null) {
					return;
				}
				switch (v.getId()) {
				case R.id.rt_coupon:
					Intent couponIt = new Intent(TalkUserInfoActivity.this, TalkCouponActivity.class);
					if(accountInfo != null) {
						couponIt.putExtra("coupon_num", accountInfo.getCards());
						startActivity(couponIt);
					}
					break;
				case R.id.rt_rest:
					Intent restIt = new Intent(TalkUserInfoActivity.this, TalkRestActivity.class);
					// TalkRestActivity reads this extra and sets up nothing without it.
					restIt.putExtra("account_info", accountInfo);
					startActivity(restIt);
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * A PushEvent, such as the one posted after a recharge, refetches the account so the counts
	 * refresh.
	 */
	public void onEventMainThread(PushEvent event){
		loadAccountInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
