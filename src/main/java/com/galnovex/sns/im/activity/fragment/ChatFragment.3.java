package com.galnovex.sns.im.activity.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.ChooseFileActivity;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.AlbumPhotoActivity;
import com.galnovex.sns.im.activity.CameraRecordActivity;
import com.galnovex.sns.im.adapter.chat.ChatAdapter;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.ui.emoji.view.AppExtendLinearLayout;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>, VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {
	private boolean isLoadUpToHead = false;

	private PullToRefreshListView messageListView;
	private ChatAdapter adapter;
	private boolean isHonourRain = false;

	private String appType;

	private volatile boolean isLoadingMessage;

	private Map<String, YYMessage> map = new HashMap<>();

	private ChatContract.IPresenter mChatPresenter;
	private AppExtendLinearLayout mExtendView;	//底部视图

	private VoiceRecognize mVoiceRecognize; //语音识别

	private AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo;

	/**
	 * 底部视图点击方式
	 */
	private enum ChatExtendType {
		CHAT_EXTEND_IMG, CHAT_EXTEND_VIDEO, CHAT_EXTEND_FILE, CHAT_EXTEND_CARD, CHAT_EXTEND_GPS, CHAT_EXTEND_TAlk,
		CHAT_EXTEND_AUTO_INPUT,	CHAT_EXTEND_EMAIL, CHAT_EXTEND_SCHEDULE, CHAT_EXTEND_REDPACKET, CHAT_EXTEND_HONOUR_REDPACKET,
		CHAT_EXTEND_HONOUR_RAIN, CHAT_EXTEND_MEETING,CHAT_EXTEND_TASK ,CHAT_EXTEND_ACT, CHAT_EXTEND_WARM,
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// This stops a second pull from starting another load while one is in progress. The flag
		// is written on both the worker and the UI thread, which is why it is volatile.
		if (isLoadingMessage) {
			return;
		}
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The local query runs on a pool thread. The adapter and list view are only
				// touched inside runOnUiThread.
				isLoadingMessage = true;
				final int count = getRealMsgCount();

				final List<YYMessage> messages;
				// 如果appType为空则查询的是IM消息，否则查询ESN的消息
				if (TextUtils.isEmpty(appType)) {
					messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
							getChatType(), count, 15);
				} else {
					messages = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
							getChatType(), appType, count, 15);
				}

				//特殊关注处理
				processSpecialFollow(messages);

				getFragmentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != messages && messages.size() > 0) {
							adapter.loadMessage(messages);

							loadMessageState(messages);

							messageListView.onRefreshComplete();
							// 在刷新结束后，将listview滚动至刷新前的位置
							((ListView) messageListView.getRefreshableView())
									.setSelection(messages.size() + 1);
							// Every branch that ends a refresh must call onRefreshComplete and
							// clear isLoadingMessage. Otherwise the pull indicator stays visible
							// and onRefresh ignores every later pull.
							isLoadingMessage = false;
							return;
						}

						// 从服务拉取请求，
						long version = 0;
						//获取adapter中的历史消息的版本
						if (null != adapter.getChatList() && adapter.getChatList().size() > 0) {
							// This takes the first message in the adapter with a positive session
							// version as the refresh point. Messages without a version are
							// skipped. If none has one, version stays 0.
							for (YYMessage tempMsg : adapter.getChatList()) {
								if (tempMsg.getSessionVersion() > 0) {
									//取adapter中第一条有版本号的消息作为刷新的版本号
									version = tempMsg.getSessionVersion();
									break;
								}
							}
						}

						//如果为ESN的消息，则停止加载更多
						if (!TextUtils.isEmpty(appType)) {
							messageListView.onRefreshComplete();
							isLoadingMessage = false;
						} else {//历史记录未加载完毕,每次加载后告诉服务端客户端最小的消息版本号
							// A version of 1 is treated as the oldest message, so no server
							// request is made. isLoadUpToHead stops further requests once a local
							// reload after a server fetch comes back empty. The server is asked
							// for versions below the current one, e.g. version 120 gives an upper
							// bound of 119.
							if (version != 1 && !isLoadUpToHead) {
								YYIMChatManager.getInstance().getMessageHistoryMessage(getChatGroupId(),
										getChatType(), 0, version - 1, 0, 15, new YYIMCallBack<List<YYMessage>>() {
											@Override
											public void onProgress(final int state, final String desc) {
											}

											@Override
											public void onSuccess(List<YYMessage> t) {
												//加载缓存中的数据
												final List<YYMessage> list = YYIMChatManager.getInstance().getMessage(getChatGroupId(),
														getChatType(), count, 15);

												//没有加载到消息了，说明已经加载到顶部了
												if (list != null && list.size() == 0) {
													isLoadUpToHead = true;
												}

												processSpecialFollow(list);

												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														adapter.loadMessage(list);
														loadMessageState(list);
														messageListView.onRefreshComplete();
														((ListView) messageListView.getRefreshableView())
																.setSelection(list.size() + 1);
														isLoadingMessage = false;
													}
												});
											}

											@Override
											public void onError(int errorCode, final String errorMessage) {
												getFragmentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														messageListView.onRefreshComplete();
														isLoadingMessage = false;
													}
												});
											}
										});
							} else {
								messageListView.onRefreshComplete();
								isLoadingMessage = false;
							}
						}
					}
				});

			}
		});
	}

	private void initExtendView() {
		// getResources and getString need the fragment to be attached. Without an activity,
		// nothing is built and the extend view keeps its previous items.
		if (getActivity() == null) {
			return;
		}
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
		// Public account chats get only image and location. Chats where JUMPHelper.isOwn is true
		// get image, video and file. All other chats get the full set below.
		if (getChatType().equals("pubaccountchat")) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			map.put("chat_extend_icon", R.drawable.chat_application_album);
			map.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(map);

			HashMap<String, Object> map2 = new HashMap<>();
			map2.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_GPS);
			map2.put("chat_extend_icon", R.drawable.chat_application_location);
			map2.put("chat_extend_name", getResources().getString(R.string.chat_extend_location));
			lstImageItem.add(map2);

		} else if (JUMPHelper.isOwn(getChatGroupId())) {
			HashMap<String, Object> imgmap = new HashMap<>();
			imgmap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			imgmap.put("chat_extend_icon", R.drawable.chat_application_album);
			imgmap.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(imgmap);

			HashMap<String, Object> videomap = new HashMap<>();
			videomap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_VIDEO);
			videomap.put("chat_extend_icon", R.drawable.chat_application_camera);
			videomap.put("chat_extend_name", getString(R.string.im_record));
			lstImageItem.add(videomap);

			HashMap<String, Object> fileItemMap = new HashMap<>();
			fileItemMap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_FILE);
			fileItemMap.put("chat_extend_icon", R.drawable.chat_application_file);
			fileItemMap.put("chat_extend_name", getResources().getString(R.string.chat_extend_appendix));
			lstImageItem.add(fileItemMap);
		} else {
			HashMap<String, Object> map = new HashMap<>();
			map.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_IMG);
			map.put("chat_extend_icon", R.drawable.chat_application_album);
			map.put("chat_extend_name", getResources().getString(R.string.chat_extend_image));
			lstImageItem.add(map);

			HashMap<String, Object> videomap = new HashMap<>();
			videomap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_VIDEO);
			videomap.put("chat_extend_icon", R.drawable.chat_application_camera);
			videomap.put("chat_extend_name", getString(R.string.im_record));
			lstImageItem.add(videomap);

			HashMap<String, Object> fileItemMap = new HashMap<>();
			fileItemMap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_FILE);
			fileItemMap.put("chat_extend_icon",R.drawable.chat_application_file);
			fileItemMap.put("chat_extend_name", getResources().getString(R.string.chat_extend_appendix));
			lstImageItem.add(fileItemMap);

			HashMap<String, Object> map1 = new HashMap<>();
			map1.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_CARD);
			map1.put("chat_extend_icon", R.drawable.chat_application_card);
			map1.put("chat_extend_name", getResources().getString(R.string.chat_extend_card));
			lstImageItem.add(map1);

			// The red packet entry is added only for cloud accounts. The same check is repeated on
			// click, so nothing is sent if the account state no longer matches when the item is
			// tapped.
			if (UserInfoManager.getInstance().isOnCloudAccount()) {
				HashMap<String, Object> redpackage = new HashMap<>();
				redpackage.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_REDPACKET);
				redpackage.put("chat_extend_icon", R.drawable.icon_redpackage);
				redpackage.put("chat_extend_name", getString(R.string.chat_extend_redpackage));
				lstImageItem.add(redpackage);
			}

			HashMap<String, Object> honourpackage = new HashMap<>();
			honourpackage.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_HONOUR_REDPACKET);
			honourpackage.put("chat_extend_icon", R.drawable.honor_default);
			honourpackage.put("chat_extend_name", getHonourTip());
			lstImageItem.add(honourpackage);

			HashMap<String, Object> map3 = new HashMap<>();
			map3.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_GPS);
			map3.put("chat_extend_icon", R.drawable.chat_application_location);
			map3.put("chat_extend_name", getResources().getString(R.string.chat_extend_location));
			lstImageItem.add(map3);

			//语音输入
				HashMap<String, Object> map4 = new HashMap<>();
				map4.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_AUTO_INPUT);
				map4.put("chat_extend_icon", R.drawable.chat_application_audio_input);
				map4.put("chat_extend_name", getResources().getString(R.string.chat_extend_audio));
				lstImageItem.add(map4);

				HashMap<String, Object> map5 = new HashMap<>();
				map5.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_WARM);
				map5.put("chat_extend_icon", R.drawable.chat_application_warm);
				map5.put("chat_extend_name", getResources().getString(R.string.chat_extend_warm));
				lstImageItem.add(map5);

				HashMap<String, Object> actmap = new HashMap<>();
				actmap.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_ACT);
				actmap.put("chat_extend_icon", R.drawable.chat_application_act);
				actmap.put("chat_extend_name", getResources().getString(R.string.chat_extend_act));
				lstImageItem.add(actmap);

				//免费版本不启用多方通话.文件传输助手不能多方通话
			if (!isFileTransferAssistant() && !ESNApiHandler.getInstacne().isFreeVersion()) {
				HashMap<String, Object> map2 = new HashMap<>();
				map2.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_TAlk);
				map2.put("chat_extend_icon", R.drawable.chat_application_phone);
				map2.put("chat_extend_name", getResources().getString(R.string.chat_extend_phone));
				lstImageItem.add(map2);
			}


			//如果是群聊,则要添加 “日程安排”入口
			if (getChatType().equals("groupchat")) {
				HashMap<String, Object> map8 = new HashMap<>();
				map8.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_SCHEDULE);
				map8.put("chat_extend_icon", R.drawable.chat_application_schedule);
				map8.put("chat_extend_name", getResources().getString(R.string.chat_extend_schedule));
				lstImageItem.add(map8);
				// 添加  会议室 入口
				if (mChatPresenter.isShowMeetingApp()) {
					HashMap<String, Object> map9 = new HashMap<>();
					map9.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_MEETING);
					map9.put("chat_extend_icon", R.drawable.chat_application_meeting);
					map9.put("chat_extend_name", getResources().getString(R.string.chat_extend_meeting));
					lstImageItem.add(map9);
				}
				// 添加  任务 入口
				if (mChatPresenter.isShowTaskApp()) {
					HashMap<String, Object> map10 = new HashMap<>();
					map10.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_TASK);
					map10.put("chat_extend_icon", R.drawable.chat_application_task);
					map10.put("chat_extend_name", getResources().getString(R.string.app_task));
					lstImageItem.add(map10);
				}
			}

			//团队聊天,可以发共享邮件
			if(isTeamChatGroup()) {
				HashMap<String, Object> map7 = new HashMap<>();
				map7.put("chat_extend_type", ChatExtendType.CHAT_EXTEND_EMAIL);
				map7.put("chat_extend_icon", R.drawable.chat_application_memail);
				map7.put("chat_extend_name", getString(R.string.chat_extend_memail));
				lstImageItem.add(map7);
			}
		}
		mExtendView.setLstImageItem(lstImageItem);
		mExtendView.setOnItemClickedListener(new AppExtendLinearLayout.OnAppExtendClickedListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are looked up by position in the adapter, so the order they were added to
				// lstImageItem is the order they appear on screen.
				Map<String, Object> dataMap = (Map<String, Object>) parent.getAdapter().getItem(position);
				// Every item map must hold a ChatExtendType under "chat_extend_type". A missing
				// value makes this switch throw NullPointerException, and a value of another type
				// throws ClassCastException. The keys must match the ones used when the list was
				// built.
				switch ((ChatExtendType) dataMap.get("chat_extend_type")) {
					case CHAT_EXTEND_IMG:
						// The album opens only if checkPermissions returns true for
						// READ_EXTERNAL_STORAGE.
						if(checkPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
							Intent intent = new Intent(getFragmentActivity(), AlbumPhotoActivity.class);
							startActivityForResult(intent, 1);
						}
						break;
					case CHAT_EXTEND_VIDEO:
						// 拍摄
						startActivityForResult(new Intent(getActivity(), CameraRecordActivity.class), 8);
						getActivity().overridePendingTransition(R.anim.activity_in_bottom, 0);
						break;
					case CHAT_EXTEND_FILE:
						Intent intent = new Intent(getFragmentActivity(), ChooseFileActivity.class);
						startActivityForResult(intent, 3);
						break;
					case CHAT_EXTEND_CARD:
						selectUserAndSendCard();
						break;
					case CHAT_EXTEND_GPS:
						Bundle bundle = new Bundle();
						// What goes in the bundle depends on the ISYINGXIAO flag. The map chooser
						// is started for a result from the dispatch callback.
						if (ESNUrlConstants.ISYINGXIAO) {
							bundle.putString("PersonalLetter", "chat");
						} else {
							bundle.putInt("option_mode", 1);
						}
						DispatchManager.getInstance().dispatchEvent(
								DispatchAction.CHOOSE_MAP, getFragmentActivity(), bundle, new IJumpCallBack() {
									@Override
									public void onJump(Intent intent) {
										startActivityForResult(intent, 37124);
									}
								});
						break;
					case CHAT_EXTEND_TAlk:
						if (isFileTransferAssistant()) {
							if(checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
								AudioPlayerManager.getInstance().stop();
								// The recognizer is created on first use and then reused by both
								// voice entries, with this fragment as its listener. Playback is
								// stopped before recognition starts.
								if (mVoiceRecognize == null) {
									mVoiceRecognize = new VoiceRecognize(getFragmentActivity());
									mVoiceRecognize.setOnRecognizeListener(ChatFragment.this);
								}
								mVoiceRecognize.startRecognize();
							}
						} else {
							startMultiCall();
						}
						break;
					case CHAT_EXTEND_AUTO_INPUT: {
						// Recognition starts only if checkPermissions returns true for
						// RECORD_AUDIO. Otherwise the tap does nothing here.
						if(checkPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
							AudioPlayerManager.getInstance().stop();
							if (mVoiceRecognize == null) {
								mVoiceRecognize = new VoiceRecognize(getFragmentActivity());
								mVoiceRecognize.setOnRecognizeListener(ChatFragment.this);
							}
							mVoiceRecognize.startRecognize();
						}
						break;
					}
					case CHAT_EXTEND_EMAIL:
						sendMemail();
						break;
					case CHAT_EXTEND_REDPACKET:
						if(UserInfoManager.getInstance().isOnCloudAccount())
							sendRedPackage();
						break;
					case CHAT_EXTEND_HONOUR_REDPACKET:
						// The flag is set before the call so that checkAndOpenHonourPage sees the
						// mode of the tapped item.
						isHonourRain = false;
						checkAndOpenHonourPage(view);
						break;
					case CHAT_EXTEND_HONOUR_RAIN:
						isHonourRain = true;
						checkAndOpenHonourPage(view);
						break;
					case CHAT_EXTEND_SCHEDULE:
						DataCollectionManager.getInstance().batchCollectionData("-3",
								"click", "","schedule|chat_more");
						YYIMUIProviderHandler.getInstance().getEsnPageProvider()
								.openCreateSchedulePage(getFragmentActivity(), "", System.currentTimeMillis() / 1000, null, getChatGroupId(), 2);
						break;
					case CHAT_EXTEND_MEETING:
						openMeeting();
						DataCollectionManager.getInstance().batchCollectionData("1002",
								"click", "", "meeting|chat_more");
						break;
					case CHAT_EXTEND_TASK:
						openTask();
						DataCollectionManager.getInstance().batchCollectionData("1046",
								"click", "", "task|chat_more");
						DataCollectionManager.getInstance().batchCollectionData("1046",
								"view", "", "task|chat_more");
						break;
					case CHAT_EXTEND_ACT:
						// If appAuthorizeInfo has not been set, tapping this item does nothing.
						// The same applies to CHAT_EXTEND_WARM.
						if (null != appAuthorizeInfo) {
							mChatPresenter.onOpenHonourUrl(appAuthorizeInfo.getActDetail(), getChatType(), getChatGroupQzid(), getChatGroupId());
						}
						break;
					case CHAT_EXTEND_WARM:
						if (null != appAuthorizeInfo) {
							mChatPresenter.onOpenHonourUrl(appAuthorizeInfo.getWarmDetail(), getChatType(), getChatGroupQzid(), getChatGroupId());
						}
						break;
					default:
						break;
				}
			}
		});
	}


}
