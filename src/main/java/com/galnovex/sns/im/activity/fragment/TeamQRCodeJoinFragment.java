/*
 * Shows a team group reached through a QR code and lets the user join it. initInfo fills the
 * header, avatars and member count, and registers a receiver for group-change broadcasts; a tap on
 * join posts an add-member request. onPostExecute parses the reply off the main thread and passes
 * a success to processJoinSuccess on the UI thread. Opening the chat page needs two events in
 * either order: a direct-join reply and a sync broadcast for the same group. isSynJoin records
 * that the first of them has arrived, and joinSuccessData keeps a reply that came first.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.internal.LinkedTreeMap;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 团队群二维码加群fragment
 */
public class TeamQRCodeJoinFragment extends ChatGroupQRCodeJoinFragment
		implements MAsyncTask.OnTaskListener {
	/**
	 * Set by whichever join event comes first (a direct-join reply or the matching sync
	 * broadcast), so that the second one knows to open the chat page.
	 */
	private boolean isSynJoin = false;
	/**
	 * Turned on only when the join request is sent; until then, sync broadcasts for this group are
	 * ignored.
	 */
	private boolean isJoinRequested = false;
	/**
	 * Holds a direct-join reply that arrived before the sync broadcast, so that the receiver can
	 * replay it through processJoinSuccess.
	 */
	private Jmodel joinSuccessData;
	private SynTeamDataReceiver receiver = new SynTeamDataReceiver();

	@Override
	protected void initInfo() {
		// One builder serves both avatars: it is set up for the group icon and built, then set up
		// again with the user default icon and owner radius and built a second time.
		AvatarBuild mbuilder = new AvatarBuild(getFragmentActivity());
		mbuilder.setDefaultMucIcon().setAvatarRadius(
				(int) getResources()
						.getDimension(R.dimen.im_chatgroup_join_icon));
		mucAvatarManager = mbuilder.build();
		mbuilder.setDefaultUserIcon()
				.setAvatarRadius(
						(int) getResources().getDimension(
								R.dimen.im_chatgroup_qrcode_owner_icon));
		userAvatarManager = mbuilder.build();
		if (info != null) {
			name.setText(info.getNaturalLanguageName());
			join.setOnClickListener(this);
			join.setText(getString(R.string.im_qrcode_join_btn2));
			String localNum = String.valueOf(info.getMemberCount());
			size.setText(String.format(getString(R.string.im_total_people),
					localNum));
			// 显示头像
			mucAvatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
			mucAvatarManager.loadAvatarOnRoute(info, AvatarType.team, icon);
			// 显示群二维码的创建者
			IUser owner = getOwner();
			if (owner != null) {
				userAvatarManager.loadAvatarOnRoute(owner, AvatarType.user,
						ownerIcon);
				ownerName.setText(String.format(
						getString(R.string.im_team_admin), owner.getName()));
			}
		}
		// Registered here and unregistered in onDestroy; the receiver drives the broadcast half of
		// the join handshake.
		if (getActivity() != null)
			getActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE_WITH_DATA));
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
		}
	};

	@Override
	protected void processClickJoinGroup() {
		if (info != null) {
			// 如果大于当多群成员数，则不能加群
			if (info.getMaxUsers() <= info.getMemberCount()) {
				showGroupErrorDialog(String.format(
						getString(R.string.im_qrcode_join_limit_error),
						(info.getMaxUsers())));
			} else {
				if (getActivity() != null)
					((MFragmentActivity) getActivity()).showProgressDialog("");
				String urlStr = ESNConstants.URL_INVOKE
						+ ESNConstants.InvokeRequestCategory.GROUP.getValue()
						+ "/"
						+ ESNConstants.RequestInterface.ADD_GROUPMEMBER_BY_QR
								.getValue();
				// Both qz_id and gid are derived from the same group id through JUMPHelper, and
				// the QR code creator is sent as the inviter.
				List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
				bodyParams.add(new BasicNameValuePair("qz_id", String
						.valueOf(JUMPHelper.getQzid(info.getId()))));
				bodyParams.add(new BasicNameValuePair("gid", String
						.valueOf(JUMPHelper.getTeamId(info.getId()))));
				bodyParams.add(new BasicNameValuePair("invite_memberid", info
						.getQrCodeCreator()));
				// Set before posting, so that a sync broadcast that beats the reply is still
				// counted.
				isJoinRequested = true;
				MAsyncTask
						.doPost(
								null,
								ESNConstants.RequestInterface.ADD_GROUPMEMBER_BY_QR,
								urlStr, this, bodyParams, 2, false);
			}
		}
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message,
			final ESNConstants.RequestInterface action, final String result) {
		// Parsing runs on the shared thread pool, and UI changes are posted back with
		// runOnUiThread.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (info == null) {
					if (getActivity() != null)
						((MFragmentActivity) getActivity()).dismissProgressDialog();
					return;
				}
				if (action
						.equals(ESNConstants.RequestInterface.ADD_GROUPMEMBER_BY_QR)) { // 群二维码加群
					final Jmodel jmodel = GsonUtils.getJmodel(result,
							Object.class);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only an error_code of exactly "0" counts as success; a reply
								// that fails to parse shows the dialog with an empty description.
								if (jmodel == null
										|| !"0".equals(jmodel.getError_code())) { // 加群失败
									if (getActivity() != null) {
										showGroupErrorDialog(jmodel != null ? jmodel
												.getError_description() : "");
										((MFragmentActivity) getActivity())
												.dismissProgressDialog();
									}
								} else {
									processJoinSuccess(jmodel);
								}
							}
						});
					} else if (getActivity() != null) {
						((MFragmentActivity) getActivity()).dismissProgressDialog();
					}
				} else if (getActivity() != null) {
					((MFragmentActivity) getActivity()).dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Closes the progress dialog. For a direct join, it opens the chat page if the sync broadcast
	 * already came; otherwise it stores the reply and sets isSynJoin for the receiver. For a join
	 * awaiting verification, it shows the waiting text, removes the click listener and shows the
	 * applied toast.
	 */
	private void processJoinSuccess(Jmodel jmodel) {
		if (getActivity() != null) {
			((MFragmentActivity) getActivity()).dismissProgressDialog();
		}
		// 是否验证中
		if (isVerifyed(jmodel)) {
			if (isSynJoin) // 说明已经关注成功了
				openChatPage();
			else {
				this.joinSuccessData = jmodel;
				isSynJoin = true;
			}
		} else {
			join.setText(R.string.im_wait_verify);
			join.setOnClickListener(null);
			ToastUtil.showToast(getActivity(),
					getString(R.string.im_apply_success));
		}
	}

	/**
	 * 是否已直接加入，其为true则可打开群聊界面，其为false则需等待验证通过
	 */
	private boolean isVerifyed(Jmodel gson) {
		boolean isJoin = false;
		try {
			if (gson != null)
				if (gson.getData() != null) {
					// The data is read as a LinkedTreeMap whose JSON numbers are Doubles under
					// Gson's untyped parsing, hence the comparison with 2.0. A missing status or
					// data that is not a map throws, and the catch turns that into false.
					isJoin = ((LinkedTreeMap) gson.getData()).get("status")
							.equals(2.0);
				}
		} catch (Exception e) {
			isJoin = false;
		}
		return isJoin;
	}

	class SynTeamDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { // 接收同步群消息广播
			if (intent.getAction().equals(
					YYIMDBNotifier.CHAT_GROUP_CHANGE_WITH_DATA)) {
				YYChatGroup chatgroup = (YYChatGroup) intent
						.getSerializableExtra("chatgroup");
				// Only a broadcast for this same group, after join was tapped, takes part in the join handshake.
				if (chatgroup != null && isJoinRequested
						&& (info != null && chatgroup.getId().equals(
								info.getId()))) {
					// If the reply came first, the stored data is replayed; it now finds isSynJoin
					// set and opens the chat page. If the broadcast came first, only the flag is
					// set, and processJoinSuccess opens the page when the reply arrives.
					if (isSynJoin && joinSuccessData != null) { // 收到同步群消息后，关闭页面，打开群聊
						processJoinSuccess(joinSuccessData);
					} else
						isSynJoin = true;
				}
			}
		}
	}
}
