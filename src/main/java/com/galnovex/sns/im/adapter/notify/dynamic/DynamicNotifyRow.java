/*
 * Renders one row of the dynamic-notice list and lets the user accept or refuse pending requests
 * from it. getView inflates the row layout once and stores a NotifyViewHolder in the view tag;
 * bindView reads that tag and fills the avatar, title, highlighted content, time, space name and
 * action area from the message's ESN source data. Accept and refuse clicks choose a group, space
 * or tag API call by the notice's type_detail. On success, the space and group-apply calls write
 * pending state 1 or 2 to the local message store through updateMessage, then signal a message
 * update.
 */
package com.galnovex.sns.im.adapter.notify.dynamic;

import android.content.ContentValues;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.notify.BaseNotifyRow;
import com.galnovex.sns.im.adapter.notify.NoticeUtil;
import com.galnovex.sns.im.adapter.notify.NotifyViewHolder;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.TimeUtil;

public class DynamicNotifyRow extends BaseNotifyRow {

	public DynamicNotifyRow(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Only a fresh view is inflated and tagged; a recycled convertView is returned as it is,
		// so bindView depends on the holder tag set here.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.notify_item_dynamic, parent, false);
			NotifyViewHolder holder = new NotifyViewHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View bindView(View convertView, final YYMessage message) {
		// 先检查view的tag
		Object tag = convertView.getTag();
		// A view whose tag is not a NotifyViewHolder is returned unbound rather than failing on
		// the cast.
		if (!(tag instanceof NotifyViewHolder)) {
			return convertView;
		}
		// 转为Tag的子类型
		NotifyViewHolder holder = (NotifyViewHolder) tag;

		// Any exception, such as a message without ESN source data or an unknown user, stops
		// binding there. The view is still returned, with the fields of an earlier bind cleared.
		try {
			final ESNSrcData esnSrcData = message.getChatContent()
					.getEsnSrcData();
			final YYUser user = YYIMChatManager.getInstance().queryUser(
					String.valueOf(esnSrcData.getAuthorid()));
			// Author id "0" marks a system notice: it gets the fixed system icon instead of a
			// loaded avatar, and its content is shown without an author prefix.
			if (user.getId().equals("0")) {
				holder.avatar.setImageResource(R.drawable.icon_notice_system);
			} else {
				getAvatarManager().loadAvatarOnRoute(user, AvatarType.user,
						holder.avatar);
			}
			holder.title.setText(esnSrcData.getTitle());

			if (!TextUtils.isEmpty(esnSrcData.getContent())) {
				SpannableStringBuilder builder = null;
				if (user.getId().equals("0")) {
					builder = ContentParser.getHighLightString2(
							esnSrcData.getContent(),
							esnSrcData.getHighlight(),
							getContext().getResources().getColor(
									R.color.app_text_black));
				} else {
					// For a user notice, the author's name plus a space is highlighted and the
					// keyword-highlighted content is appended. For example, name "Li" and content
					// "joined" yield "Li joined", with "Li" in black.
					String auth = user.getName() + " ";
					// 高亮发件人
					builder = ContentParser.getHighLightString2(auth,
							user.getName(), getContext().getResources()
									.getColor(R.color.app_text_black));
					// 高亮关键字
					SpannableStringBuilder builder2 = ContentParser
							.getHighLightString2(esnSrcData.getContent(),
									esnSrcData.getHighlight(),
									getContext().getResources().getColor(
											R.color.app_text_black));
					builder.append(builder2);
				}
				holder.content.setText(ContentParser.strToAt(builder, true,
						null, 2));
			} else {
				// Clearing here keeps a recycled view from showing the previous row's content.
				holder.content.setText(null);
			}

			holder.time.setText(TimeUtil.parseTimeDetail(message.getDate()));

			// The space name comes from the message's "qzname" extension value; without it the
			// label is hidden.
			Object qzNameObject = message.getExtendValue("qzname");
			if (qzNameObject != null) {
				holder.qzName.setText(JUMPHelper.safeParseString(qzNameObject));
				holder.qzName.setVisibility(View.VISIBLE);
			} else {
				holder.qzName.setVisibility(View.GONE);
			}

			// There are three display states. An operable type that is still pending (state 0)
			// shows the buttons. An operable type in any other state shows a result label instead.
			// Any other type hides the whole action area.
			if (NoticeUtil.showOperateButton(esnSrcData.getType_detail())
					&& message.getPendingeState() == 0) {
				holder.accept.setVisibility(View.VISIBLE);
				// Tag-approval requests show only the accept button, which matches the refuse
				// listener having no branch for that type.
				holder.refuse
						.setVisibility(esnSrcData.getType_detail()
								.equals(ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE
										.getValue()) ? View.GONE
								: View.VISIBLE);
				holder.state.setVisibility(View.GONE);
				holder.stateContainer.setVisibility(View.VISIBLE);
				// The listeners capture this bind's esnSrcData and message, and every successful
				// rebind replaces them, so a recycled row acts on its current notice.
				holder.accept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// GROUP_APPLY passes the author id as the applicant, while GROUP_NEW_APPLY
						// passes invited_member_id from the nested source data.
						if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue()
								.equals(esnSrcData.getType_detail())) {
							acceptGroupInvite(esnSrcData, message.getPid());
						} else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue()
								.equals(esnSrcData.getType_detail())) {
							acceptGroupApply(esnSrcData, message.getPid(),
									esnSrcData.getAuthorid());
						} else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY
								.getValue().equals(esnSrcData.getType_detail())) {
							acceptGroupApply(esnSrcData, message.getPid(),
									esnSrcData.getSrcData()
											.getInvited_member_id());
						} else if (ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE
								.getValue().equals(esnSrcData.getType_detail())) {
							acceptTagApprove(esnSrcData, message.getPid());
						}  else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue()
								.equals(esnSrcData.getType_detail())) {
							acceptSpaceApply(esnSrcData, message.getPid());
						}

					}
				});

				holder.refuse.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue()
								.equals(esnSrcData.getType_detail())) {
							refuseGroupInvite(esnSrcData, message.getPid());
						} else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue()
								.equals(esnSrcData.getType_detail())) {
							refuseGroupApply(esnSrcData, message.getPid(),
									esnSrcData.getAuthorid());
						} else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY
								.getValue().equals(esnSrcData.getType_detail())) {
							refuseGroupApply(esnSrcData, message.getPid(),
									esnSrcData.getSrcData()
											.getInvited_member_id());
						} else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue()
								.equals(esnSrcData.getType_detail())) {
							refuseSpaceApply(esnSrcData, message.getPid());
						}

					}
				});
			} else if (NoticeUtil.showOperateButton(esnSrcData.getType_detail())) {
				holder.refuse.setVisibility(View.GONE);
				holder.accept.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
				holder.stateContainer.setVisibility(View.VISIBLE);
				// State 1 shows "accepted"; any other non-zero state, including the 2 written by
				// the refuse callbacks, shows "refused".
				if (message.getPendingeState() == 1) {
					// The label text and the highlight text are the same string, so the whole
					// label takes the accept color.
					SpannableStringBuilder builder = ContentParser
							.getHighLightString2(
									getContext().getString(R.string.im_accepted),
									getContext().getString(R.string.im_accepted),
									getContext().getResources().getColor(
											R.color.accept_color));
					holder.state.setText(builder);
				} else {
					SpannableStringBuilder builder = ContentParser
							.getHighLightString2(
									getContext().getString(R.string.im_refused),
									getContext().getString(R.string.im_refused),
									getContext().getResources().getColor(
											R.color.refuse_color));
					holder.state.setText(builder);
				}
			} else {
				holder.refuse.setVisibility(View.GONE);
				holder.accept.setVisibility(View.GONE);
				holder.state.setVisibility(View.GONE);
				holder.stateContainer.setVisibility(View.GONE);
			}

			return convertView;
		} catch (Exception e) {
			// 数据异常时清空残留的内容
			holder.title.setText(null);
			holder.content.setText(null);
			holder.time.setText(null);
			holder.qzName.setVisibility(View.GONE);
			holder.accept.setVisibility(View.GONE);
			holder.refuse.setVisibility(View.GONE);
			holder.state.setVisibility(View.GONE);
			holder.stateContainer.setVisibility(View.GONE);
			// Listeners are detached so that a click on a row whose data failed to bind cannot
			// send a request for an earlier notice.
			holder.accept.setOnClickListener(null);
			holder.refuse.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 拒绝空间申请
	 * 
	 * @param esnSrcData
	 * @param pid
	 */
	private void refuseSpaceApply(ESNSrcData esnSrcData, final String pid) {
		// A space application is refused by the notice's from_id and the author id. On success the
		// message is marked 2, which rebinding shows as "refused".
		ESNApiHandler.getInstacne().refuseSpaceApply(esnSrcData.getFrom_id(),
				esnSrcData.getAuthorid(), new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						// The Jmodel given here is shown to the user by its tip level. The stored
						// pending state changes only in onSuccess, so the buttons stay available
						// for another try.
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object result) {
						updateMessage(pid, 2);
					}

				});

	}

	/**
	 * 拒绝入群申请
	 * 
	 * @param esnSrcData
	 * @param pid
	 * @param userId
	 */
	private void refuseGroupApply(ESNSrcData esnSrcData, final String pid,
			int userId) {
		// userId comes from the caller and depends on the notice type: the author id or the
		// invited member id.
		GroupHandler.getInstance().refuseGroupApply(esnSrcData.getFrom_id(),
				esnSrcData.getQz_id(), userId, new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object result) {
						updateMessage(pid, 2);
					}

				});

	}

	/**
	 * 拒绝入群邀请
	 * 
	 * @param esnSrcData
	 * @param pid
	 */
	private void refuseGroupInvite(ESNSrcData esnSrcData, String pid) {
		// A group invitation is answered with the message pid, the source from_id and the space
		// id, not with a user id.
		GroupHandler.getInstance().refuseGroupInvite(pid,
				esnSrcData.getFrom_id(), esnSrcData.getQz_id(),
				new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object value) {


					}

				});

	}

	/**
	 * 接受空间申请
	 * 
	 * @param esnSrcData
	 * @param pid
	 */
	private void acceptSpaceApply(ESNSrcData esnSrcData, final String pid) {
		// An accepted space application marks the message 1 on success, so the row turns into an
		// "accepted" label.
		ESNApiHandler.getInstacne().acceptSpaceApply(esnSrcData.getFrom_id(),
				esnSrcData.getAuthorid(), new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object result) {
						updateMessage(pid, 1);
					}

				});

	}

	/**
	 * 接受入群申请
	 * 
	 * @param esnSrcData
	 * @param pid
	 * @param userId
	 */
	private void acceptGroupApply(ESNSrcData esnSrcData, final String pid,
			int userId) {
		// Uses the same arguments as refuseGroupApply. Success stores state 1 for this message.
		GroupHandler.getInstance().acceptGroupApply(esnSrcData.getFrom_id(),
				esnSrcData.getQz_id(), userId, new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object result) {
						updateMessage(pid, 1);
					}

				});

	}

	/**
	 * 接受入群邀请
	 * 
	 * @param esnSrcData
	 * @param pid
	 */
	private void acceptGroupInvite(ESNSrcData esnSrcData, String pid) {
		// Takes the same arguments as refuseGroupInvite: pid, from_id and space id.
		GroupHandler.getInstance().acceptGroupInvite(pid,
				esnSrcData.getFrom_id(), esnSrcData.getQz_id(),
				new YYResultCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);
					}

					@Override
					public void onSuccess(Object value) {
					}

				});

	}

	/**
	 * 更新处理结果
	 */
	private void updateMessage(String pid, int state) {
		// Only esn_pending_state is written for the message with this pid. The database update
		// runs before the notification, so observers that reload on notifyMessageUpdate read the
		// new state.
		ContentValues values = new ContentValues();
		values.put("esn_pending_state", state);
		YYIMChatDBUtil.updateMessage(pid, values);
		YYIMDBNotifier.getInstance().notifyMessageUpdate();
	}

	/**
	 * 验证标签申请
	 * 
	 * @param esnSrcData
	 * @param pid
	 */
	private void acceptTagApprove(ESNSrcData esnSrcData, String pid) {
		// The whole source data object is passed with the pid. Success shows a toast and does not
		// call updateMessage, so the stored pending state is left as it was.
		ESNApiHandler.getInstacne().acceptTagApprove(pid, esnSrcData,
				new YYResultCallBack() {

					@Override
					public void onSuccess(Object result) {

						UtlsTools.showShortToast(getContext(), getContext()
								.getString(R.string.im_approval_success));
					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onCallback(Jmodel jmodel) {
						HttpResultUtil.showErrorByTipLevel(getContext(),
								jmodel);

					}

				});
	}
}
