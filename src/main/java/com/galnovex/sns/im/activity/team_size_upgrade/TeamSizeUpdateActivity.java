/*
 * Screen for applying for, or revoking, a team size increase. init binds the layouts and creates
 * the presenter. It then asks the presenter for the current apply state, using the team ID and
 * qzid from the intent, and registers the update receiver with the prefixed team ID. Every
 * presenter callback ends in switchPage, which maps a status code to the visible layout and to
 * what the button does. The button opens a confirmation dialog whose OK sends the request through
 * the presenter. onDestroy detaches the presenter, and startActivity builds the intent with the
 * three extras the getters read back.
 */
package com.galnovex.sns.im.activity.team_size_upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.TeamSizeUpdateStateData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BasePresenterSimpleTopbarActivity;

/**
 * @ClassName: TeamSizeUpdateActivity
 * @Description: 团队扩容
 */
public class TeamSizeUpdateActivity extends BasePresenterSimpleTopbarActivity<TeamSizeUpdateContract.Presenter> implements TeamSizeUpdateContract.View {
	private TeamSizeUpdateActivity mContext;
	private LinearLayout mLlTeamSizeUpdate;
	private LinearLayout mLlTeamSizeUpdateSuccess;
	private LinearLayout mLlBtnApply;//申请和撤销按钮
	private TextView mTvBtnApply;
	/**
	 * Created in init and used both by the dialog's OK button and by onDestroy.
	 */
	private TeamSizeUpdatePresenter mPresenter;//p层引用
	
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_team_update_size);
		
		this.mContext = this;
		this.mLlTeamSizeUpdate = (LinearLayout) findViewById(R.id.ll_team_size_update);
		this.mLlTeamSizeUpdateSuccess = (LinearLayout) findViewById(R.id.ll_team_size_update_success);
		this.mLlBtnApply = (LinearLayout) findViewById(R.id.ll_btn_apply);
		this.mTvBtnApply = (TextView) findViewById(R.id.tv_btn_apply);
		
		// Created only after the views are bound, because its callbacks switch those views.
		mPresenter = new TeamSizeUpdatePresenter(this);
		
		//初始化各页面数据
		mPresenter.initApplyState(getChatTeamId(), getQzid());
		
		//注册广播
		mPresenter.registerInnerTeamUpdateReceiver(getPrefixChatTeamId());
	}

	@Override
	protected Object getTopbarTitle() {
		return getResources().getString(R.string.team_size_update_apply);
	}

	@Override
	public void initStatePage(TeamSizeUpdateStateData data) {
		// The server status goes straight to switchPage; any code outside 0 to 4 leaves the layout
		// unchanged.
		switchPage(data.getData().getStatus());
	}
	
	@Override
	public void showApplySuceesToast(boolean isApply) {
		if(isApply){
			ToastUtil.showShortToast(mContext, R.string.successful_submit_team_size_update_applications);
			// After a successful apply the screen moves to the pending state 0, whose button
			// revokes; after a revoke it moves to state 4, whose button applies again.
			switchPage(0);
		}else{
			ToastUtil.showShortToast(mContext, R.string.revoke_team_size_update_applications);
			switchPage(4);
		}
	}
	
	@Override
	public void showApplyPassPage() {
		switchPage(1);
	}

	@Override
	public void initApplyPage() {
		switchPage(2);
	}

	@Override
	public void showProgress(String tip) {
		super.showProgressDialog(tip);
	}

	@Override
	public void closeProgress() {
		super.dismissProgressDialog();
	}

	/**
	 * 切换页面
	 * @param status
	 */
	private void switchPage(int status) {
		// Statuses 2, 3 and 4 show the apply button, 0 shows the revoke button, and 1 swaps in the
		// success layout. Each call replaces the click listener, so the button always acts on the
		// latest state rather than the one it started with.
		switch (status) {
			case 3:
			case 2:
			case 4:
				this.mLlTeamSizeUpdate.setVisibility(View.VISIBLE);
				this.mTvBtnApply.setText(R.string.submit_team_size_update_applications);
				this.mLlBtnApply.setOnClickListener(new AntiFastClickListener() {
					@Override
					protected void onValidClick(View view) {
						showCustomDialog(true);
					}
				});
				break;
			case 0:
				this.mLlTeamSizeUpdate.setVisibility(View.VISIBLE);
				this.mTvBtnApply.setText(R.string.revoke_team_size_update_applications);
				this.mLlBtnApply.setOnClickListener(new AntiFastClickListener() {
					@Override
					protected void onValidClick(View view) {
						showCustomDialog(false);
					}
				});
				break;
			case 1:
				// The success layout is shown here and never hidden again by this method, so a
				// later status does not restore the form.
				this.mLlTeamSizeUpdate.setVisibility(View.GONE);
				this.mLlTeamSizeUpdateSuccess.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 *	显示申请对话框
	 * @param isApply:true为申请，false为撤销申请
	 */
	private void showCustomDialog(final boolean isApply) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this.mContext)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// isApply is captured from the call that opened the dialog, so OK sends the
					// same action the message described.
					mPresenter.requestIsApplyTeamSizeUpdate(getChatTeamId(), isApply);
				}
			});
		// The message is chosen to match the action the OK button will send.
		if(isApply) builder.setMessage(R.string.dialog_team_size_update_apply_desc);
		else builder.setMessage(R.string.dialog_team_size_update_revoke_apply_desc);
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the presenter also unregisters its broadcast receiver.
		mPresenter.deAttach();
	}
	
	private String getChatTeamId() {
		return getIntent().getStringExtra("extra_chat_team_id");
	}
	
	private String getPrefixChatTeamId() {
		return getIntent().getStringExtra("extra_prefix_chat_team_id");
	}
	
	private String getQzid() {
		return getIntent().getStringExtra("qz_id");
	}
	
	/**
	 * The extra keys must match those read by getChatTeamId, getPrefixChatTeamId and getQzid, or
	 * the screen gets null IDs.
	 */
	public static void startActivity(Context context, String chatTeamId,
			String prefixTeamId, String qzid) {
		Intent intent = new Intent(context, TeamSizeUpdateActivity.class);
		intent.putExtra("extra_chat_team_id", chatTeamId);
		intent.putExtra("extra_prefix_chat_team_id", prefixTeamId);
		intent.putExtra("qz_id", qzid);
		context.startActivity(intent);
	}

}
