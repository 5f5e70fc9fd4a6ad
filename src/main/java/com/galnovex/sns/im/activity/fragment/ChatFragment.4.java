package com.galnovex.sns.im.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.events.CloseContactsSelectEvent;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.MemberInfoRespBean;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.chaoke.base.esn.vo.avatar.SimpleUser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYChatGroupMemberList;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.esn.ImAppRespBean;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.AppBusinessUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.provider.IEsnApiProvider;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.ui.widget.quickaction.NewMessageNavigateAction;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.RedPackageManager;

import de.greenrobot.event.EventBus;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements android.view.View.OnClickListener, android.view.View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>, VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {

	/**
	 * The popup that returns the list to the bottom when new messages arrive.
	 */
	private NewMessageNavigateAction newMessageNavigateAction = null;// 有新消息，显示返回底部功能
	/**
	 * Cleared on error so the delayed progress dialog is not shown.
	 */
	private boolean isShowProgress = true;//增加对显示转圈的判断

	private void openMeeting() {
		ESNApiHandler.getInstacne().getCode(getChatGroupQzid(), new YYIMCallBack<YYEsnTokenResult>() {
			@Override
			public void onSuccess(final YYEsnTokenResult object) {
				// The callback can arrive after the fragment has left its activity, so the UI work
				// is skipped when there is none.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImAppRespBean imAppRespBean = mChatPresenter.getMeetingApp();
							// The meeting needs both the meeting app entry and a code from the
							// token result. If either is missing, only a toast is shown.
							if (imAppRespBean == null || object == null || object.getData () == null) {
								ToastUtil.showShort(getFragmentActivity(), R.string.no_data);
							} else {
								String url = AppBusinessUIRouter.getInstance().buildMeetingUrl(imAppRespBean.getRedirectUrl(), object.getData ().getCode(), getChatGroupId(), getChatGroupQzid());
								YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebViewAndNoShareMenu(getFragmentActivity(), "", url, null);
							}
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String extra) {

			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(getContext(), errmsg);
						}
					});
				}
			}
		});
	}

	private void openTask() {
		ImAppRespBean imAppRespBean = mChatPresenter.getTaskApp();
		// Without the task app entry, only a toast is shown.
		if (imAppRespBean == null) {
			ToastUtil.showShort(getFragmentActivity(), R.string.no_data);
			return ;
		}
		String url = AppBusinessUIRouter.getInstance().buildTaskUrl(imAppRespBean.getRedirectUrl(), getChatGroupId(), getChatGroupQzid());
		YYIMUIProviderHandler.getInstance().getEsnPageProvider().openBusinessWebViewAndNoShareMenu(getFragmentActivity(), "", url, null);
	}

	/**
	 * Ties the contacts selector page to this fragment's selection callback.
	 */
	private String processId;// 请求处理panel
	/**
	 * Identifies the watcher registered with the select helper.
	 */
	private String watchId;// 监听处理panel
	private ContactsSelectHelper selectHelper;

	/**
	 * 名片
	 */
	private void selectUserAndSendCard() {
		processId = String.valueOf(System.currentTimeMillis());

		Bundle bundle = new Bundle();
		bundle.putBoolean("extra_selected_del", false);
		bundle.putInt("model", 65536);
		bundle.putBoolean("extra_auto_finish", false);
		bundle.putInt("extra_scope", 0);
		bundle.putString("extra_selector_id", processId);
		if (selectHelper == null) {
			selectHelper = new ContactsSelectHelper();
		}
		watchId = String.valueOf(System.currentTimeMillis());
		// The result callback is registered before the selector page is dispatched below, so the
		// chosen user reaches it. The bundle carries the same processId that is passed here.
		selectHelper.startSingleSelectUser(processId, watchId, null, new ICallback<List<ISelectUser>>() {
			@Override
			public void onResult(final List<ISelectUser> users) {
				if (checkBanned()) {
					return;
				}
				if (users == null || users.size() <= 0){
					return;
				}
				final IUser user = new SimpleUser(users.get(0));
				Activity activity = null;
				// The confirm dialog is shown over the activity supplied with the selection. If
				// the selection is not a SimpleSelectUser or carries no activity, nothing is sent.
				if (users.get(0) instanceof SimpleSelectUser) {
					activity = ((SimpleSelectUser) users.get(0)).getActivity();
				}
				if (activity == null) {
					return;
				}

				// A group chat resolves the target from the group table, and any other chat type
				// resolves it from the user table. Either lookup may return null.
				final IUser targetUser = getChatType().equals("groupchat") ? YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) : YYIMChatManager.getInstance().queryUser(getChatGroupId());
				final Activity finalActivity = activity;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTextConfirmDialog(targetUser, getString(R.string.recent_card) + user.getName(), finalActivity, new CustomDialog.OnCustomDialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, String text) {
								if (checkBanned()) {
									return;
								}
								YYAppBusinessEntity appBusinessEntity = new YYAppBusinessEntity();
								appBusinessEntity.setTitle(user.getName());
								appBusinessEntity.setIcon(user.getIcon());
								appBusinessEntity.setFrom_id(user.getId());
								appBusinessEntity.setExtend_type("cardMessage");
								appBusinessEntity.setContent(user.getName());
								YYIMChatManager.getInstance().sendBussinessMessage(getChatGroupId(), getChatType(), appBusinessEntity, text, null);
								// Closes the contacts selector once the card has been sent.
								// Cancelling the dialog leaves the selector open.
								EventBus.getDefault().post(new CloseContactsSelectEvent());
							}
						});
					}
				});
			}
		});
		DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, getActivity(), bundle, new IJumpCallBack() {
			@Override
			public void onJump(Intent intent) {
				startActivity(intent);
			}
		});
	}

	/**
	 * 发送红包
	 */
	private void sendRedPackage() {
		if (checkBanned()) {
			return;
		}
		// The chat type is mapped to the red packet SDK's group or single type.
		RedPackageManager.ChatType chatType = getChatType().equals("groupchat") ? RedPackageManager.ChatType.CHATTYPE_GROUP : RedPackageManager.ChatType.CHATTYPE_SINGLE;
		int groupMemberCount = 0;
		String receiverAvatar = "";
		String receiverScreen = "";
		// The member count is filled in only for a group that is found locally. In every other
		// case, the chat id is looked up as a user and the receiver name and avatar stay empty if
		// no user is found.
		if(getChatType().equals("groupchat") && YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()) != null){
			groupMemberCount = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId()).getMemberCount();
		}else{
			YYUser user = YYIMChatManager.getInstance().queryUser(getChatGroupId());
			if(user != null){
				receiverScreen = user.getName();
				receiverAvatar = user.getAvatar();
			}
		}

		RedPackageManager.getIncetance().sendRedPackage(ChatFragment.this, chatType, getChatGroupId(),
				receiverScreen, receiverAvatar, groupMemberCount, new RPSendPacketCallback() {
			@Override
			public void onGenerateRedPacketId(String redPacketId) {
			}

			@Override
			public void onSendPacketSuccess(RedPacketInfo redPacketInfo) {
				//发送自定义红包消息
				YYRedPacketEntity redPacketMessage = new YYRedPacketEntity();
				// The fid and ftype identify the conversation the packet belongs to, and qz_id and
				// member_id identify the sender.
				redPacketMessage.setType(0);
				redPacketMessage.setFid(getChatGroupId());
				// Ftype is "0" for a single chat, "1" for a team group and "2" for any other
				// group.
				redPacketMessage.setFtype(getChatType().equals("groupchat") ? isTeamChatGroup() ? "1" : "2" : "0");
				redPacketMessage.setFrom_type(YYRedPacketEntity.FROM_TYPE_YZH);
				redPacketMessage.setPacketType(redPacketInfo.itemType + "");
				redPacketMessage.setId(redPacketInfo.redPacketId);
				redPacketMessage.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
				redPacketMessage.setMessage(redPacketInfo.redPacketGreeting);
				redPacketMessage.setMember_id(UserInfoManager.getInstance().getMuserId() + "");
				YYIMChatManager.getInstance().sendRedPacketMessage(getChatGroupId(), getChatType(), redPacketMessage);

				DataCollectionManager.getInstance().collectionData("-107", "add", redPacketInfo.redPacketId);
			}
		});
	}

	private AntiFastClickListener listener;

	/**
	 * 点击活动跳转
	 */
	private void checkAndOpenHonourPage(final View view) {
		// The listener is built once and reused, so its fast-click state carries across calls. The
		// view captured here is the one from the first call, and later calls post the delayed
		// runnable on that same view.
		if (listener == null) {
			listener = new AntiFastClickListener() {
				@Override
				protected void onValidClick(View clickedView) {
					if (appAuthorizeInfo != null) {
						isShowProgress = true;
						// The progress dialog appears only if the request is still pending after
						// 500 ms. onError clears isShowProgress, so a failure inside that window
						// never shows it; onSuccess does not clear the flag.
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
                                if(isShowProgress && getActivity() != null && getActivity() instanceof MFragmentActivity){
                                    ((MFragmentActivity) getActivity()).showProgressDialog("");
                                }
							}
						}, 500);
						openHonourPage();
					}
				}
			} ;
		}
		listener.onClick(view);
	}

	/**
	 * 打开喜雨点发点界面
	 */
	private void openHonourPage() {
		ESNApiHandler.getInstacne().getCode(getChatGroupQzid(), new YYIMCallBack<YYEsnTokenResult>() {
			@Override
			public void onSuccess(final YYEsnTokenResult object) {
				if (getActivity() == null) {
					return ;
				}

				final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (checkBanned()) {
							return;
						}
						// Any failure while building or opening the URL is dropped silently,
						// including a result without data.
						try {
							// A honour-rain flow uses the rain URL. Otherwise the send URL is
							// chosen by chat type.
							String url = isHonourRain ? appAuthorizeInfo.getRain_tosend() : (getChatType().equals("groupchat") ? appAuthorizeInfo.getSend_group() : appAuthorizeInfo.getSend_user());
							Map<String, String> extendParams = new HashMap<String, String>();
							extendParams.put("toid", getChatGroupId());// 聊天对象id
							extendParams.put("code", object.getData ().getCode());//单点登录验证
							// The session name is URL-encoded and left empty when the group is not
							// found locally.
							extendParams.put("name", URLEncoder.encode(chatGroup != null ? chatGroup.getName() : ""));// 会话名称
							url = UrlUtils.plusExtendUrlParam(url, extendParams);
							RedirectHelper.startWebBrowser(getActivity(), url, false);
						} catch (Exception ignored) {
						}
					}
				});
			}

			@Override
			public void onProgress(int progress, String extra) {
			}

			@Override
			public void onError(final int errorCode, final String errmsg) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(getContext(), errmsg);
							isShowProgress = false;
							((MFragmentActivity) getActivity()).dismissProgressDialog();
						}
					});
				}
			}
		});
	}

	private void goRedPacket() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("create_chat", false);
		if (chatType.equals("groupchat")) {
			bundle.putInt("mode", 3);
			DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_PACK_GROUP, getActivity(), bundle, new IJumpCallBack() {
				@Override
				public void onJump(Intent intent) {
					// The result comes back to onActivityResult under request code 7.
					startActivityForResult(intent, 7);
				}
			});
		} else {
			bundle.putInt("mode", 2);
			DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_PACK_SINGLE, getActivity(), bundle, new IJumpCallBack() {
				@Override
				public void onJump(Intent intent) {
					startActivityForResult(intent, 7);
				}
			});
		}
	}

	private void sendMemail() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The member lookup runs on the pool thread, and the UI work is posted back
				// afterwards. The 60 passed here matches the limit checked against memberCount
				// below.
				YYChatGroupMemberList chatMemberList = YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId(), 60);
				List<YYChatGroupMember> members = chatMemberList != null ? chatMemberList.getUsers() : new ArrayList<YYChatGroupMember>();
				final ArrayList<String> groupMemberList = new ArrayList<String>();
				for (YYChatGroupMember member : members) {
					// Member ids must be numeric, because parseInt throws on any other value. The
					// current user is left out of the recipients.
					if (Integer.parseInt(member.getId()) == UserInfoManager.getInstance().getMuserId()) {
						continue;
					}
					UserData data = new UserData();
					data.setMuid(Integer.parseInt(member.getId()));
					data.setName(member.getName());
					data.setAvatars(member.getIcon());
					data.setEmail((member.getUser() != null) ? member.getUser().getEmail() : "");
					groupMemberList.add(data.toString());
				}
				YYChatGroup group = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
				final int memberCount = group != null ? group.getMemberCount() : 0;
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (checkBanned()) {
							return;
						}
						// Over 60 members, the user is warned first and the mail still opens with
						// the fetched list if they confirm. A missing group counts as 0 members.
						if (memberCount > 60) {
							com.galnovex.chaoke.base.esn.view.CustomDialog.Builder builder = new com.galnovex.chaoke.base.esn.view.CustomDialog.Builder(getContext());
							builder.setMessage(R.string.group_sendemail_receivers_limit);
							builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The qzid must be numeric for Integer.valueOf.
									RedirectHelper.sendMemail(getContext(),Integer.valueOf(getChatGroupQzid()),groupMemberList,false);
								}
							});
							builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else
							RedirectHelper.sendMemail(getContext(), Integer.valueOf(getChatGroupQzid()), groupMemberList, false);
						}
					});
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The new-message popup is closed when the fragment is hidden, so it does not stay over
		// another page.
		if (hidden) {
			if (newMessageNavigateAction != null) {
				newMessageNavigateAction.dismiss();
			}
		}
	}

	/**
	 * Maps a string key to a message.
	 */
	private Map<String, YYMessage> map = new HashMap<String, YYMessage>();

	private boolean isHonourRain = false;

	private AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo;

	private String chatType;

	private ChatContract.IPresenter mChatPresenter;

	private void startMultiCall() {
		if (checkBanned()) {
			return;
		}

		// The "chat" type is a one-to-one call, and any other type opens member selection for a
		// multi-party call.
		if (getChatType().equals("chat")) {
			int muid = JUMPHelper.safeParseInt(getChatGroupId());
			UserData user = ESNContactsInfo.queryUserById(muid);
			// A local contact is used directly, and otherwise the member is fetched from the
			// server.
			if (user != null) {
				startSingleTalk(user);
			} else {
				IEsnApiProvider provider = YYIMUIProviderHandler.getInstance().getEsnApieProvider();
				if (provider != null) {
					StringBuilder idsBuilder = new StringBuilder();
					// The id list is comma-terminated, so one id becomes, for example, "123,".
					idsBuilder.append(muid).append(",");
					provider.batchGetMemberInfos(idsBuilder.toString(), new ExecCallback<BaseListResBean<MemberInfoRespBean>>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onResult(int statusCode, BaseListResBean<MemberInfoRespBean> t) {
							if (ResultUtil.checkStatusAndResponse(getContext(), statusCode, t)) {
								List<MemberInfoRespBean> data = t.getData();
								// An empty member list from the server ends the call attempt
								// without any message.
								if (data == null || data.size() == 0) {
									return;
								}
								MemberInfoRespBean memberInfoRespBean = data.get(0);
								if (memberInfoRespBean != null) {
									UserData user = new UserData();
									user.setMuid(memberInfoRespBean.getMemberId());
									user.setMobilePhone(memberInfoRespBean.getPhone());
									user.setName(memberInfoRespBean.getUserName());
									user.setAvatars(memberInfoRespBean.getAvatar());
									startSingleTalk(user);
								}
							}
						}
					});
				}
			}
		} else {
			openMultiCallSelectPage();
		}
	}

	private void startSingleTalk(UserData user) {
		// Without a mobile number the talk cannot start, and the result is reported with code 5.
		if (user == null || TextUtils.isEmpty(user.getMobile())) {
			processResultOnUiThread(5, getString(R.string.im_empty_phone_num));
		} else {
			ArrayList<TalkMember> members = new ArrayList<TalkMember>();
			TalkMember member = new TalkMember();
			member.setId(user.getMuid());
			member.setName(user.getName());
			member.setAvatar(user.getAvatar());
			member.setPhone(user.getMobile());
			member.setMemberType(0);
			members.add(member);
			// A single-chat call always carries exactly one member.
			RedirectHelper.startTalkCall(getFragmentActivity(), 1, members);
		}
	}

}
