/*
 * Shows a chat group's public-account notifications, either all of them or only those whose app
 * key is in the list passed as an argument. Pages of 15 are read from the local store on a pool
 * thread, reversed, and tagged with app and circle-name data before being handed to the adapter on
 * the UI thread. Unhandled entries of several kinds are gathered and sent to ESNApiHandler to
 * fetch their pending status. The first load checks the chat version, or pulls server history if
 * nothing is stored locally. Pulling at the list end loads older pages, and database broadcasts
 * trigger reloads.
 */
package com.galnovex.sns.im.activity.fragment.appnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.notify.AppNotifyAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.message.MessageAppExtraManager;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.GidMemberId;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.entity.message.YYMessageHistroy;
import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.IMHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 办公提醒
 */
public class AppNotifyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView listView;
	private AppNotifyAdapter adapter;
	/**
	 * Bundle key for the app-key list; the chat group id uses the literal key "CHAT_GROUP"
	 * instead.
	 */
	public static final String APP_KEYS = "APP_KEY";
	private NotifyChangeReveiver reveiver = new NotifyChangeReveiver();

	/**
	 * Page size used by every local read and server history request in this class.
	 */
	public final static int MAX_MESSAGE_PAGE_SIZE = 15;

	/**
	 * True until the first updateNotifyMessage run decides between loading server history and
	 * checking the chat version. It is read and cleared on a pool thread.
	 */
	private boolean isFirstLoadMessage = true;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_esn_pubaccount_notify;
	}

	/**
	 * The list is cast to Serializable, so callers must pass a serializable implementation such as
	 * ArrayList or the cast throws ClassCastException. A null or empty list makes the fragment
	 * show every notification of the group.
	 */
	public static AppNotifyFragment newInstance(List<String> appKeys,
			String chatGroupId) {
		AppNotifyFragment fragment = new AppNotifyFragment();
		Bundle args = new Bundle();
		args.putSerializable(APP_KEYS, (Serializable) appKeys);
		args.putString("CHAT_GROUP", chatGroupId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 如果{@link AppNotifyFragment#APP_KEYS}参数为空 or 没有key则表示是查看全部通知
	 */
	private boolean isAllNotifyPage() {
		List<String> appKeyS = getAppKeys();
		return appKeyS == null || appKeyS.size() <= 0;
	}

	/**
	 * Pull mode is bottom-only, so onRefresh, and with it loadmore, fires only when the user pulls
	 * past the last row. The initial load passes true so pending states are looked up too.
	 */
	@Override
	protected void initView(LayoutInflater inflater, View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new AppNotifyAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		updateNotifyMessage(true);
		getActivity().registerReceiver(reveiver,
				new IntentFilter(YYIMDBNotifier.MESSAGE_CHANGE));
		getActivity().registerReceiver(reveiver,
				new IntentFilter(YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE));
		getActivity().registerReceiver(reveiver,
				new IntentFilter(YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE));
		getActivity().registerReceiver(reveiver,
				new IntentFilter(YYIMDBNotifier.USER_CHANGE));
	}

	/**
	 * Handles the four database actions registered in initView. MESSAGE_CHANGE and batch pending
	 * changes reload the list without fetching pending status, a single pending change reloads
	 * with the lookup, and USER_CHANGE only redraws the rows already held.
	 */
	private class NotifyChangeReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_CHANGE)) {
				updateNotifyMessage(false);
			} else if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE)) {
				updateNotifyMessage(true);
			} else if (intent.getAction().equals(YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE)) {
				updateNotifyMessage(false);
			} else if (intent.getAction().equals(YYIMDBNotifier.USER_CHANGE)) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Used when nothing is stored locally on first load. It shows a progress dialog, asks the
	 * server for up to one page of history, then reads the first page back from the local store.
	 * The list the server returns is ignored, which suggests the fetch writes into the store that
	 * getNotifyMessages reads. Returns early without a request if the fragment is detached.
	 */
	private void loadHistoryMessage() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FragmentActivity activity = getActivity();
					if (activity != null) {
						((MFragmentActivity) activity).showProgressDialog("");
					}
				}
			});
		} else {
			return;
		}
		YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(),
				"pubaccountchat", 0L, -1L, 0,
				MAX_MESSAGE_PAGE_SIZE,
				new YYIMSimpleCallBack<List<YYMessage>>() {

					@Override
					public void onSuccess(List<YYMessage> list) {
						// This runs on the callback's thread, not the UI thread; only the adapter
						// update and the dialog dismissal are posted to the UI.
						final List<YYMessage> notifyMessages = getNotifyMessages(
								0, MAX_MESSAGE_PAGE_SIZE);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setList(notifyMessages);
									initOperateStatus(notifyMessages);
									FragmentActivity activity = getActivity();
									if (activity != null) {
										((MFragmentActivity) activity)
												.dismissProgressDialog();
									}

								}
							});
						}
					}

					@Override
					public void onError(int i, String s) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FragmentActivity activity = getActivity();
									if (activity != null) {
										((MFragmentActivity) activity)
												.dismissProgressDialog();
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Unregistering is skipped when the activity is already gone, so the receiver is left
	 * registered in that case.
	 */
	@Override
	public void onDestroy() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(reveiver);
		}
		super.onDestroy();
	}

	/**
	 * Each time the fragment pauses, it passes state 2 for the whole chat group to
	 * batchUpdateMessageState.
	 */
	@Override
	public void onPause() {
		YYIMChatManager.getInstance().batchUpdateMessageState(getChatGroupId(),
				2);
		super.onPause();
	}

	public String getChatGroupId() {
		return getArguments().getString("CHAT_GROUP");
	}

	/**
	 * Any failure reading or casting the argument is swallowed and yields null, which
	 * isAllNotifyPage treats as the all-notifications page.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getAppKeys() {
		List<String> appKeys = null;
		try {
			appKeys = (List<String>) getArguments()
					.getSerializable(APP_KEYS);
		} catch (Exception e) {
		}
		return appKeys;
	}

	/**
	 * Reads limit messages starting at offset, filtered by app keys unless this is the all page,
	 * then reverses and decorates each one. For example, offset 15 and limit 15 return the second
	 * page.
	 */
	private List<YYMessage> getNotifyMessages(int offset, int limit) {
		List<YYMessage> messages = null;
		if (isAllNotifyPage()) {
			messages = YYIMChatManager.getInstance().getMessage(
					getChatGroupId(), "pubaccountchat", offset,
					limit);
		} else {
			messages = YYIMChatManager.getInstance().getMessage(
					getChatGroupId(), "pubaccountchat",
					getAppKeys(), offset, limit);
		}
		// 通知列表展示时按照先后顺序排列，因而这边做反转操作
		Collections.reverse(messages);
		for (int i = 0; i < messages.size(); i++) {
			YYMessage m = messages.get(i);
			// Attaches the app record under extend key "app" when one is known for the message's
			// app key; messages with no match are left undecorated.
			YYMessageAppExtra app = MessageAppExtraManager.getInstance()
					.queryApp(m.getAppKey());
			if (app != null) {
				m.setExtendValue("app", app);
			}
			// A message without ESN source data throws here and is caught, so it simply gets no
			// "qzname" extra.
			try {
				String name = IMHelper.getQZname(String.valueOf(m
						.getChatContent().getEsnSrcData().getQz_id()));
				if (!TextUtils.isEmpty(name)) {
					m.setExtendValue(
							"qzname",
							String.format(
									YYIMChat.getInstance().getAppContext()
											.getString(R.string.im_qz_from),
									name));
				}
			} catch (Exception e) {
			}

		}
		return messages;
	}

	/**
	 * Runs on a pool thread and only looks at entries whose pending state is 0. Each matching
	 * message adds one id to a kind's id list and its pid to the matching pid list, so both lists
	 * stay index-aligned for the API call.
	 */
	private void initOperateStatus(final List<YYMessage> ms) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				List<String> pendingTagRequestApprovePIds = new ArrayList<String>();
				List<Integer> pendingTagRequestApprove = new ArrayList<Integer>();

				List<String> pendingQzApplyNewPIds = new ArrayList<String>();
				List<Integer> pendingQzApplyNew = new ArrayList<Integer>();

				List<String> pendingGroupInvitePIds = new ArrayList<String>();
				List<String> pendingGroupApplyPIds = new ArrayList<String>();
				List<Integer> pendingGroupInvites = new ArrayList<Integer>();

				List<String> pendingCalendarShareInvitePIds = new ArrayList<String>();
				List<Integer> pendingCalendarShareInvite = new ArrayList<Integer>();

				List<String> pendingScheduleInvitePIds = new ArrayList<String>();
				List<Integer> pendingScheduleInvites = new ArrayList<Integer>();

				List<String> typeDetails = new ArrayList<String>();

				List<GidMemberId> groupApplyIds = new ArrayList<GidMemberId>();
				// The branches are exclusive, so each message joins at most one kind. Any
				// exception inside the loop, such as missing source data, skips just that message.
				for (YYMessage yyMessage : ms) {
					try {
						ESNSrcData esnSrcData = yyMessage.getChatContent()
								.getEsnSrcData();

						if (ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE
								.getValue()
								.equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							pendingTagRequestApprove.add(esnSrcData
									.getFrom_id());
							pendingTagRequestApprovePIds.add(yyMessage.getPid());
						} else if (ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue()
								.equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							pendingQzApplyNew.add(esnSrcData.getFrom_id());
							pendingQzApplyNewPIds.add(yyMessage.getPid());
						} else if (ESNNoticeDetailEnum.GROUP_INVITE_APPLY
								.getValue().equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							pendingGroupInvites.add(esnSrcData.getFrom_id());
							pendingGroupInvitePIds.add(yyMessage.getPid());
							// typeDetails is filled by the group invite branch and both group
							// apply branches, in message order, and the same list is handed to
							// both group calls below.
							typeDetails.add(esnSrcData.getType_detail());
						} else if (ESNNoticeDetailEnum.GROUP_APPLY.getValue()
								.equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							// For GROUP_APPLY the group id comes from from_id and the member from
							// authorid; GROUP_NEW_APPLY below takes the member from
							// invited_member_id instead.
							GidMemberId gidMemberId = new GidMemberId();
							gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
							gidMemberId.setMemberId(String.valueOf(esnSrcData.getAuthorid()));
							groupApplyIds.add(gidMemberId);
							pendingGroupApplyPIds.add(yyMessage.getPid());
							typeDetails.add(esnSrcData.getType_detail());
						} else if (ESNNoticeDetailEnum.GROUP_NEW_APPLY
								.getValue().equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							GidMemberId gidMemberId = new GidMemberId();
							gidMemberId.setGid(String.valueOf(esnSrcData.getFrom_id()));
							gidMemberId.setMemberId(String.valueOf(esnSrcData.getSrcData().getInvited_member_id()));
							groupApplyIds.add(gidMemberId);
							pendingGroupApplyPIds.add(yyMessage.getPid());
							typeDetails.add(esnSrcData.getType_detail());
						} else if (ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE
								.getValue().equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							pendingCalendarShareInvite.add(esnSrcData
									.getFrom_id());
							pendingCalendarShareInvitePIds.add(yyMessage
									.getPid());
						} else if (ESNNoticeDetailEnum.SCHEDULE_INVITE
								.getValue().equals(esnSrcData.getType_detail())
								&& yyMessage.getPendingeState() == 0) {
							pendingScheduleInvites.add(esnSrcData.getFrom_id());
							pendingScheduleInvitePIds.add(yyMessage
									.getPid());
						}
					} catch (Exception e) {
					}

				}
				// A request goes out only for kinds that collected at least one message, each with
				// the current access token and no callback.
				if (pendingTagRequestApprove.size() > 0) {
					ESNApiHandler.getInstacne().getPendingTagRequestApprove(
							pendingTagRequestApprovePIds,
							UserInfoManager.getInstance().getAccessToken(),
							pendingTagRequestApprove, null);
				}

				if (pendingQzApplyNew.size() > 0) {
					ESNApiHandler.getInstacne().getPendingQzApplyNew(
							pendingQzApplyNewPIds,
							UserInfoManager.getInstance().getAccessToken(),
							pendingQzApplyNew, null);
				}

				if (pendingGroupInvites.size() > 0) {
					ESNApiHandler.getInstacne().getPendingGroupInvite(
							pendingGroupInvitePIds,
							UserInfoManager.getInstance().getAccessToken(),
							pendingGroupInvites, typeDetails, null);
				}

				if (groupApplyIds.size() > 0) {
					ESNApiHandler.getInstacne().getPendingGroupApplyNew(
							pendingGroupApplyPIds,
							UserInfoManager.getInstance().getAccessToken(),
							groupApplyIds, typeDetails, null);
				}

				if (pendingCalendarShareInvite.size() > 0) {
					ESNApiHandler.getInstacne().getPendingCalendarShareInvite(
							pendingCalendarShareInvitePIds,
							UserInfoManager.getInstance().getAccessToken(),
							pendingCalendarShareInvite, null);
				}

				if (pendingScheduleInvites.size() > 0) {
					// The schedule lookup is the only one that also passes the signed-in user's
					// id.
					ESNApiHandler.getInstacne().getPendingScheduleInvite(
							pendingScheduleInvitePIds,
							UserInfoManager.getInstance().getAccessToken(),
							pendingScheduleInvites,
							YYIMSessionManager.getInstance().getUserId(), null);
				}

			}
		});

	}

	/**
	 * Reads the next local page at offset adapter.getCount() on a pool thread, then decides on the
	 * UI thread. For example, 15 rows shown means rows 15 to 29 are requested. Local results are
	 * appended, as is any result on a filtered page. On the all page, when nothing more is stored
	 * locally, older history is requested from the server.
	 */
	private void loadmore() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {// 异步执行
					@Override
					public void run() {
						final List<YYMessage> messages = getNotifyMessages(
								adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() { // UI线程
										@Override
										public void run() {
											try {
												int totalCount = adapter.getCount();
												// If the adapter is empty, get(-1) throws and the
												// catch below still ends the refresh. A last pid
												// that is empty or the text "null" skips loading
												// entirely.
												String pid = adapter.getList().get(totalCount - 1).getPid();
												if (!TextUtils.isEmpty(pid) && !"null".equals(pid)) {
													if ((messages != null && messages.size() > 0) || !isAllNotifyPage()) {
														initOperateStatus(messages);
														adapter.appendMessags(messages);
													} else if (adapter.getList() != null && adapter.getList().size() > 0) {
														// 本地没有更多通知时，从最早一条带版本号的消息往前拉取服务端历史
														long sessionVersion = 0L;
														// Scans from the last row toward the first for the
														// first message that has a session version. If the
														// last versioned row has version 120, history up to
														// 119 is requested. If no row has one, the end bound
														// becomes -1, the same as the initial history load.
														for (int i = adapter.getList().size() - 1; i >= 0; i--) {
															YYMessage message = adapter.getList().get(i);
															if (message.getSessionVersion() > 0L) {
																sessionVersion = message.getSessionVersion();
																break;
															}
														}
														YYIMChatManager.getInstance().getMessageHistoryMessage(
																getChatGroupId(), "pubaccountchat", 0L,
																sessionVersion - 1L, 0, MAX_MESSAGE_PAGE_SIZE,
																new YYIMCallBack<List<YYMessage>>() {

																	@Override
																	public void onSuccess(List<YYMessage> list) {
																		// Re-reads the local page at the current row count,
																		// so only messages the history fetch stored locally
																		// are appended.
																		final List<YYMessage> historyMessages = getNotifyMessages(
																				adapter.getCount(), MAX_MESSAGE_PAGE_SIZE);
																		if (getActivity() != null) {
																			getActivity().runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					adapter.appendMessags(historyMessages);
																					initOperateStatus(historyMessages);
																					listView.onRefreshComplete();
																				}
																			});
																		}
																	}

																	@Override
																	public void onProgress(int i, String s) {
																	}

																	@Override
																	public void onError(int i, String s) {
																		if (getActivity() != null) {
																			getActivity().runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					listView.onRefreshComplete();
																				}
																			});
																		}
																	}
																});
														// Returns so the shared onRefreshComplete below is
														// skipped; the history callbacks end the refresh
														// themselves on success or error.
														return;
													}
												}
												// Reached on the append path and when the last pid
												// is unusable, so the pull indicator is always
												// released.
												listView.onRefreshComplete();
											} catch (Exception e) {
												listView.onRefreshComplete();
											}
										}
									});
						}
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadmore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is reduced by one before the lookup, so list positions run one ahead of adapter
		// indexes.
		ESNUIRouter.getInstance().viewPageOnRoute(getActivity(),
				(YYMessage) adapter.getItem(position - 1));
	}

	/**
	 * Reloads from the top while keeping the current depth: up to 15 rows refetches one page, and
	 * more, e.g. 40 rows, refetches all 40, so a reload after loadmore keeps the pages already
	 * shown. onlyStatus true also starts the pending-status lookup.
	 */
	private void updateNotifyMessage(final boolean onlyStatus) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {// 异步执行
					@Override
					public void run() {
						List<YYMessage> messages = null;
						if (adapter.getCount() <= MAX_MESSAGE_PAGE_SIZE) {
							messages = getNotifyMessages(0,
									MAX_MESSAGE_PAGE_SIZE);
						} else {
							messages = getNotifyMessages(0, adapter.getCount());
						}
						if (onlyStatus) {
							initOperateStatus(messages);
						}
						// Only on the very first run: an empty local result triggers a server
						// history load, otherwise the chat version is checked from the last
						// session version of the loaded messages. Both paths clear the flag, so
						// this happens once per fragment.
						if (isFirstLoadMessage && messages.size() <= 0) {
							loadHistoryMessage();
							isFirstLoadMessage = false;
						} else {
							if (isFirstLoadMessage) {
								checkChatVersion(IMHelper.safeGetLastSessionVersion(messages));
								isFirstLoadMessage = false;
							}
						}
						if (getActivity() != null) {
							final List<YYMessage> finalMessages = messages;
							getActivity().runOnUiThread(new Runnable() { // UI线程
										@Override
										public void run() {
											adapter.setList(finalMessages);
										}
									});
						}
					}
				});

	}

	/**
	 * Callbacks may arrive off the UI thread, so each one posts to the main handler. Progress
	 * shows the dialog. Success hides it and reloads with a pending lookup, which cannot loop back
	 * here because isFirstLoadMessage is already false. Errors only hide the dialog.
	 */
	private void checkChatVersion(long lastVersion) {

		MessageHandler.getInstance().checkChatVersion(getChatGroupId(),
				"pubaccountchat", lastVersion,
				new YYIMSimpleCallBack<YYMessageHistroy>() {

					@Override
					public void onProgress(int i, String s) {
						super.onProgress(i, s);
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								FragmentActivity activity = getActivity();
								if (activity != null) {
									((MFragmentActivity) activity).showProgressDialog("");
								}
							}
						});
					}

					@Override
					public void onSuccess(YYMessageHistroy yyMessageHistroy) {
						super.onSuccess(yyMessageHistroy);
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								FragmentActivity activity = getActivity();
								if (activity != null) {
									((MFragmentActivity) activity).dismissProgressDialog();
									updateNotifyMessage(true);
								}
							}
						});
					}

					@Override
					public void onError(int i, String s) {
						super.onError(i, s);
						ESNBaseApplication.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								FragmentActivity activity = getActivity();
								if (activity != null) {
									((MFragmentActivity) activity).dismissProgressDialog();
								}
							}
						});
					}
				});
	}
}
