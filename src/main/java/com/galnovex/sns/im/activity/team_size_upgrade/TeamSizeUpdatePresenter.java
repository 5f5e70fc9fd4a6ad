/*
 * Presenter for the team size screen. It fetches the apply state and submits apply or revoke
 * requests through ChatIMApiManager. A progress indicator shows while a request is pending and
 * closes when the result arrives. The result reaches the view only if ResultUtil accepts the
 * status and response. It also owns a receiver for CommonConstants.INNER_GROUP_UPDATE broadcasts,
 * which switches the view when the broadcast is for this team. The receiver is created in the
 * constructor, registered on request and unregistered in deAttach.
 */
package com.galnovex.sns.im.activity.team_size_upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.base.BasePresenter;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.TeamSizeUpdateStateData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.ChatIMApiManager;
import com.galnovex.sns.im.util.CommonConstants;

/**
 * @ClassName: TeamSizeUpdatePresenter
 * @Description: 团队扩容
 */
public class TeamSizeUpdatePresenter extends BasePresenter<TeamSizeUpdateContract.View> implements TeamSizeUpdateContract.Presenter {
	
	private InnerTeamUpdateReceiver mReceiver;//接受广播对象
	
	protected TeamSizeUpdatePresenter(TeamSizeUpdateContract.View view) {
		super(view);
		
		// Built up front so registerInnerTeamUpdateReceiver only has to set the team ID and
		// register it.
		mReceiver = new InnerTeamUpdateReceiver();
	}

	@Override
	public void initApplyState(String chatTeamId, String qzid) {
		if(null != getView()) getView().showProgress(getContext().getString(R.string.load_data));
		
		ChatIMApiManager.getInstance().getTeamSizeUpdateApplyState(chatTeamId, new ExecCallback<TeamSizeUpdateStateData>() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onResult(int status, TeamSizeUpdateStateData result) {
				// The response can arrive after the view has gone, hence the check. Progress is
				// closed before the status check, so it also closes on failure.
				if(null != getView()){

					getView().closeProgress();
					if (ResultUtil.checkStatusAndResponse(getContext(), status, result)) {
						getView().initStatePage(result);
					}
				}
			}
		});
		
	}

	@Override
	public void registerInnerTeamUpdateReceiver(String prefixChatTeamId) {
		// The team ID must be set before registering, because onReceive compares each broadcast
		// against it.
		mReceiver.setPrefixChatTeamId(prefixChatTeamId);
		getContext().registerReceiver(mReceiver, new IntentFilter(CommonConstants.INNER_GROUP_UPDATE));
	}

	@Override
	public void requestIsApplyTeamSizeUpdate(String chatTeamId, final boolean isApply) {
		if(null != getView()) getView().showProgress(getContext().getString(R.string.load_data));

		ChatIMApiManager.getInstance().getTeamSizeUpdateApply(chatTeamId, isApply,
				new ExecCallback<BaseRespBean>() {
					@Override
					public void onPreExecute() {

					}

					@Override
					public void onResult(int status, BaseRespBean result) {
						if(null != getView()) {
							getView().closeProgress();
							if (ResultUtil.checkStatusAndResponse(getContext(), status, result)) {
								// isApply is passed through so the view shows the apply or revoke
								// toast and switches to the matching state.
								getView().showApplySuceesToast(isApply);
							}
						}
					}
				});
	}
	
	@Override
	public void deAttach() {
		super.deAttach();
		if(null != this.mReceiver){
			getContext().unregisterReceiver(this.mReceiver);
		}
	}
	
	private class InnerTeamUpdateReceiver extends BroadcastReceiver {
		
		private String prefixChatTeamId;
		
		public String getPrefixChatTeamId() {
			return prefixChatTeamId;
		}
		
		public void setPrefixChatTeamId(String prefixChatTeamId) {
			this.prefixChatTeamId = prefixChatTeamId;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing result extra defaults to 0, so a broadcast for this team without it is
			// handled like a reset to the apply page.
			int result = intent.getIntExtra("result", 0);
			String groupId = intent.getStringExtra("groupId");
			// 当前群组id与Intent中的id相同，才有效
			if (result == 1 && this.prefixChatTeamId.equals(groupId)) {
				if(null != getView()) getView().showApplyPassPage();
			} else if (result == 0 && this.prefixChatTeamId.equals(groupId)) {
				if(null != getView()) getView().initApplyPage();
			}
		}
	}

}
