package com.galnovex.sns.im.activity.team_size_upgrade;

import com.galnovex.chaoke.base.esn.base.BaseIPresenter;
import com.galnovex.chaoke.base.esn.base.BaseIView;
import com.galnovex.chaoke.base.esn.vo.TeamSizeUpdateStateData;

/**
 * @ClassName: TeamSizeUpdateContract
 * @Description: 团队扩容
 *
 */
public interface TeamSizeUpdateContract {
	/**
	 * Implemented by TeamSizeUpdateActivity. initApplyPage shows page 2 and showApplyPassPage
	 * shows page 1. The presenter calls these only while the view is attached.
	 */
	public interface View extends BaseIView<Presenter> {
		/**
		 *	初始化申请数据
		 * @param data
		 */
		public void initStatePage(TeamSizeUpdateStateData data);
		
		/**
		 * 显示申请成功或者取消申请成功的弹框
		 */
		public void showApplySuceesToast(boolean isApply);
		
		/**
		 *	申请通过
		 */
		public void showApplyPassPage();
		
		/**
		 *	初始化申请页面
		 */
		public void initApplyPage();
		
		/**
		 * 显示进度条
		 */
		public void showProgress(String tip);
		
		/**
		 * 关闭进度条
		 */
		public void closeProgress();
		
	}

	/**
	 * The receiver registered by registerInnerTeamUpdateReceiver is unregistered in deAttach.
	 * Registration must therefore come before deAttach.
	 */
	public interface Presenter extends BaseIPresenter {
		
		/**
		 *	初始化申请状态
		 * @param chatTeamId
		 * @param qzid
		 */
		public void initApplyState(String chatTeamId, String qzid);
		
		/**
		 * 注册广播
		 */
		public void registerInnerTeamUpdateReceiver(String prefixChatTeamId);

		/**
		 *	请求申请和撤销申请
		 * @param chatTeamId 团队id
		 * @param isApply true申请，false撤销申请
		 */
		public void requestIsApplyTeamSizeUpdate(String chatTeamId, boolean isApply);
	}
}
