package com.galnovex.sns.im.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galderel.http.download.DownloadItem;
import com.uraroji.garage.android.lame.LameEncoder;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.FileModel;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.data.YYMediaItem;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.LibraryCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.LibraryRequestTool;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.TalkMember;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.message.YYMessageHistroy;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.AudioPlayerManager;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;

/**
 * 聊天
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>,VoiceRecognize.VoiceRecognizeListener,ChatAdapterOpertionListener {

	private final static int REQUEST_CODE_FOR_RECORD_VIDEO = 1;
	private final static int REQUEST_CODE_FOR_ALBUM = 2;
	private final static int REQUEST_CODE_FOR_LOCAL_FILE = 3;
	private final static int REQUEST_CODE_FOR_FORWARD = 4;
	private final static int REQUEST_CODE_FOR_GROUP = 5;
	private final static int REQUEST_CODE_FOR_TALK_CALL = 6;
	private final static int REQUEST_CODE_FOR_RED_PACKAGE = 7;
	private final static int REQUEST_CODE_FOR_CAMERA = 8;





	private InputMethodManager inputMethodManager;
	private EditText mChatEditText;


	private ChatContract.IPresenter mChatPresenter;
	/***
	 * 录音相关
	 * **/
	private RelativeLayout mRecordProcess;
	private Button mRecordBtn;
	private TextView recordText;
	private ImageView mRecordCancelImg;
	private TextView recordCancelText;
	private ImageView mRecordWave;

	/*voice*/
	LameEncoder thread; //编码线程
	private String audioFilePath;
	/*end voice*/

	private boolean isCancelRecord = false; //录音是否被取消
	private boolean isRecordStart = false;
	private float recordStartY = 0f; //手指按下时的Y坐标


	private boolean mIsRefreshing;
	private long mLastRefreshBeginTime;



	private List<String> mediaList;




	private boolean mIsSoftInputShow = false;
	private Timer timer;

	private Map<String, String> atUser = new HashMap<String, String>();
	private Map<String, YYMessage> map = new HashMap<>();
	private final DelayRefreshRunnable mDelayRefreshRunnable = new DelayRefreshRunnable();

	/**
	 * 聊天区域的点击事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.chat_list) {
			hideFace();
			hideAppExtend();
			//隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(mChatEditText
							.getWindowToken(),
					0);
			resetReply();
			// Returns false so the list still receives the touch and can scroll after the panels
			// and keyboard are hidden.
			return false;
		} else if (v.getId() == R.id.chat_edit_text) {
			inputMethodManager.showSoftInput(mChatEditText, 0);
			hideExtendField();
			return false;
		} else if (v.getId() == R.id.chat_record_btn) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: //手指按下
				// Ignores a second press while recording, so only one encoder and one timer exist
				// at a time.
				if (!isRecordStart) {
					recordText.setText(getResources().getString(
							R.string.record_move_up));
					mRecordBtn.setText(R.string.record_move_down_edit_text);
					recordStartY = event.getY();
					isRecordStart = true;
					startVoice();
					timer = new Timer();
					// Caps a recording at 60 seconds. The task hops to the UI thread because
					// stopVoice updates views; it sends the audio unless the finger has moved into
					// the cancel zone.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							getFragmentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									stopVoice();
									isRecordStart = false;
									isCancelRecord = false;
								}
							});

						}
					}, 60 * 1000);
				}
				break;

			case MotionEvent.ACTION_MOVE: //移动
				if (isRecordStart) {
					// This is positive when the finger moves up. Moving up more than the button's
					// own height arms cancellation; moving back below that disarms it.
					float y = recordStartY - event.getY();
					if (y > v.getMeasuredHeight()) { //上下移动超出按钮范围
						recordText.setText(getResources().getString(
								R.string.record_move_down));
						mRecordCancelImg.setVisibility(View.VISIBLE);
						recordCancelText.setVisibility(View.VISIBLE);
						mRecordWave.setVisibility(View.GONE);
						recordText.setVisibility(View.GONE);
						isCancelRecord = true;
					} else {
						recordText.setText(getResources().getString(
								R.string.record_move_up));
						mRecordCancelImg.setVisibility(View.GONE);
						recordCancelText.setVisibility(View.GONE);
						mRecordWave.setVisibility(View.VISIBLE);
						recordText.setVisibility(View.VISIBLE);
						isCancelRecord = false;
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so an interrupted gesture still ends the
			// recording. The 60-second timer is cancelled so it cannot stop a later recording.
			case MotionEvent.ACTION_UP: // 手指抬起，这里是直接发送
				mRecordBtn.setText(R.string.aio_press_speak_label);
				if (isRecordStart) {
					mRecordCancelImg.setVisibility(View.GONE);
					recordCancelText.setVisibility(View.GONE);
					mRecordWave.setVisibility(View.VISIBLE);
					recordText.setVisibility(View.VISIBLE);
					// stopVoice reads isCancelRecord to decide whether to send. The flag must only
					// be reset after this call, or a cancelled recording would be sent.
					stopVoice();
					isRecordStart = false;
					isCancelRecord = false;
					timer.cancel();
				}
				break;

			default:
				break;
			}
			return false;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case REQUEST_CODE_FOR_FORWARD:
			// -1 equals Activity.RESULT_OK.
			if (resultCode == -1) {
				ToastUtil.showShort(getFragmentActivity(), getString(R.string.im_forword_success));
			}
			break;
			// 录制视频
		case REQUEST_CODE_FOR_RECORD_VIDEO:
			if (data != null) {
				hideExtendField();
				// When banned, this returns from the whole method after showing the muted notice,
				// so the chosen content is discarded.
				if (checkBanned()) {
					return;
				}
				// Result code 1 means a recorded video. Any other code is read as a list of album
				// photos.
				if (1 == resultCode) {
					String videoPath = data.getStringExtra("EXTRA_VIDEO_PATH");
					long duraion = data.getLongExtra("EXTRA_VIDEO_DURITION", -1);
					if (!TextUtils.isEmpty(videoPath)) {
						// 发送视频消息
						YYIMChatManager.getInstance().sendMicVideoMessage(getChatGroupId(), videoPath, getChatType(), true, duraion, null);
					}
				} else {
					// 发送图片消息
					List<YYMediaItem> items = (ArrayList<YYMediaItem>) data.getSerializableExtra("ALBUM_PHOTOS");
					boolean isOriginal = data.getBooleanExtra("IS_ORIGANL", false);
					List<String> paths = new ArrayList<>();
					for (YYMediaItem item : items) {
						paths.add(item.getMediaPath());
					}
					YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), paths.toArray(new String[paths.size()]), getChatType(), isOriginal, null);

				}
			}
			break;
			// 工作文档
		case REQUEST_CODE_FOR_ALBUM:
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				YYFile file = (YYFile) data.getSerializableExtra("LOCAL_WORK_DOC");
				File oldFile = new File(file.getFilePath());
				YYIMChatManager.getInstance().forwardCloudFile(getChatGroupId(),getChatType(),file.getFileUrl(),oldFile);
			}
			break;
			// 本地文件
		case REQUEST_CODE_FOR_LOCAL_FILE:
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				List<FileItem> fileItems = (List<FileItem>) data
						.getSerializableExtra("LOCAL_FILE_LIST");

				if (fileItems != null && fileItems.size() > 0) {
					for (FileItem fileItem : fileItems) {
						YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(),fileItem.getFilePath(),getChatType());
					}
				}
				/**云文件*/
				ArrayList<DownloadItem> models = (ArrayList<DownloadItem>) data.getSerializableExtra("select_model");
				if (models != null && models.size() > 0) {
					// Builds a comma-led list of numeric fids, then removes the leading comma. For
					// example, fids 12, "x" and 34 give ",12,34" and then "12,34". Non-numeric
					// fids are left out of the lookup.
					String fids = "";
					for(DownloadItem fileBean : models){
						fids =StringUtil.isNumber(fileBean.getFid()) ? fids+ ","+fileBean.getFid():fids;
					}
					if(StringUtil.isNotEmptyOrNull(fids)) {
						fids = fids.substring(1);
						final List<DownloadItem> files = models;
						LibraryRequestTool.getUrlByFids(fids, new LibraryCallBack<Map<String, FileModel>> (){
							@Override
							public void onSuccess( Map<String, FileModel> fileModelMap) {
								for (DownloadItem item : files) {
									// Items the lookup resolves are sent with the returned name,
									// new fid and path. All others are sent with their own
									// download URL and an empty fid.
									if(fileModelMap != null && fileModelMap.get(item.getFid()) != null) {
										FileModel model = fileModelMap.get(item.getFid());
										//发送云文件index
										YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), model.getFilename(), model.getFileext() + "", model.getFileSize(), model.getNewfid(), model.getFilepath());
									}else{
										YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), item.getName(), item.getExt() + "", item.getSize(), "", item.getDownUrl());
									}
								}
							}

							// On a lookup error none of the cloud files are sent.
							@Override
							public void onError(HttpException e) {

							}
						});
					}else {
						// With no numeric fid, every item is sent by its download URL without a
						// lookup.
						for (DownloadItem item : models) {
							YYIMChatManager.getInstance().sendFileMessage(getChatGroupId(), getChatType(), item.getName(), item.getExt() + "", item.getSize(), "", item.getDownUrl());
						}
					}

				}
			}
			break;
		case REQUEST_CODE_FOR_GROUP:
			if (resultCode == Activity.RESULT_OK) {
				if (checkBanned()) {
					return;
				}
				IUser user = (IUser) data.getSerializableExtra("result_user_at_entity");
				StringBuilder builder = new StringBuilder(mChatEditText.getText());
				String uName = user.getName() + " ";
				int selStart = mChatEditText.getSelectionStart();
				builder.insert(selStart, uName);
				// The map key carries the "@" prefix while the inserted text is the name plus a
				// space. A repeated name overwrites the earlier id.
				atUser.put("@" + user.getName(), user.getId());
				mChatEditText.setText(builder);
				mChatEditText.setSelection(selStart + uName.length());
			}
			break;
		case REQUEST_CODE_FOR_TALK_CALL: // 语音电话
			if (data != null) {
				if (checkBanned()) {
					return;
				}
				List<String> resultsList = data
						.getStringArrayListExtra("data2");
				if (null != resultsList && resultsList.size() > 0) {
					try {
						String mobilePhone = null;
						UserData userdata = null;
						ArrayList<TalkMember> talkMembers = new ArrayList<TalkMember>();
						for (String resultst : resultsList) {

							TalkMember talkMember = new TalkMember();
							userdata = UserData.newInstance(resultst);
							mobilePhone = userdata.getMobilePhone();
							// Only members with a mobile or landline number are added. The first
							// avatar is used, and any member type other than 0 becomes 1.
							if (Util.isMobileNum(mobilePhone)
									|| Util.isTelNum(mobilePhone)) {
								talkMember.setId(userdata.getId());
								talkMember.setName(userdata.getName());
								talkMember.setAvatar(userdata
										.getAvatars()[0]);
								talkMember
										.setPhone(userdata
												.getMobilePhone());
								if (userdata.getMemberType() == 0) {
									talkMember.setMemberType(0);
								} else {
									talkMember.setMemberType(1);
								}
								talkMembers.add(talkMember);
							}
						}
						if (talkMembers.size() != 0) {
							RedirectHelper
									.startTalkCall(getActivity(), 1,
											talkMembers);
						}
					} catch (JSONException e) {
					}
					// When data2 has entries the members extra is never read. It is the fallback
					// only when data2 is missing or empty.
					break;
				}
				ArrayList members = data
						.getParcelableArrayListExtra("members");
				if (members != null && members.size() > 0) {
					RedirectHelper.startTalkCall(getActivity(), 1, members);
				}
			}
			break;
		case REQUEST_CODE_FOR_RED_PACKAGE:
			if (data != null) {
				if (checkBanned()) {
					return;
				}
				int id = data.getIntExtra("id", 0);
				String remark = data.getStringExtra("message");
				// An id of 0, the default when the extra is missing, sends nothing.
				if (id != 0) {
					YYRedPacketEntity redPacketEntity = new YYRedPacketEntity();
					redPacketEntity.setType(0);
					redPacketEntity.setFid(getChatGroupId());
					// "1" is a team group, "2" any other group chat, and "0" a non-group chat.
					redPacketEntity.setFtype(getChatType().equals("groupchat") ? (isTeamChatGroup() ? "1" : "2") : "0");
					redPacketEntity.setFrom_type(YYRedPacketEntity.FROM_TYPE_YJS);
					redPacketEntity.setId(String.valueOf(id));
					redPacketEntity.setQz_id(String.valueOf(UserInfoManager.getInstance().getQzId()));
					redPacketEntity.setMessage(remark);
					redPacketEntity.setMember_id(String.valueOf(UserInfoManager.getInstance().getMuserId()));
					YYIMChatManager.getInstance().sendRedPacketMessage(getChatGroupId(), getChatType(), redPacketEntity);
				}
			}
			break;
		case REQUEST_CODE_FOR_CAMERA:
			if (data != null && Activity.RESULT_OK == resultCode) {
				if (checkBanned()) {
					return;
				}
				int type = data.getIntExtra("media_type", -1);
				String path = data.getStringExtra("media_path");
				// 1 表示视频
				if (type == 1) {
					String videoPath = data.getStringExtra("media_path");
					long duraion = data.getLongExtra("video_duration", 0);
					YYIMChatManager.getInstance().sendMicVideoMessage(getChatGroupId(), videoPath, getChatType(), true, duraion, null);
				} else {
					if (mediaList == null) {
						mediaList = new ArrayList<>();
					}
					mediaList.add(path);
					YYIMChatManager.getInstance().sendImageMessage(getChatGroupId(), new String[]{path}, getChatType(), false, null);
				}
			}
			break;
		case 37124:{
			if (data != null) {
				hideExtendField();
				if (checkBanned()) {
					return;
				}
				String filePath = data.getStringExtra("addrstr");
				final double latitude = data.getDoubleExtra("latitude", -1);
				final double longitude = data.getDoubleExtra("longitude", -1);
				// A missing zoom defaults to 11, and the float is truncated to an int. Missing
				// coordinates become -1, and the thumbnail path is sent empty.
				final int zoom = (int) (data.getFloatExtra("zoom", 11));
				String subAddress = data.getStringExtra("subAddress");
				String thumbFilePath ="";
				YYIMChatManager.getInstance().sendLocationMessage(getChatGroupId(),thumbFilePath,filePath,subAddress,latitude,longitude,zoom,getChatType());
			}
		}break;
		default:
			break;
		}
	}

	private void showTextConfirmDialog(IUser chatVBean, CharSequence message,
			Activity context, CustomDialog.OnCustomDialogClickListener itemsOnClick) {
		CustomDialog.ShareDialogBuild mShareDialogBuild = new CustomDialog.ShareDialogBuild(
				context);
		mShareDialogBuild.setContent(message).setPositiveButtonClickListener(
				itemsOnClick).setUser(chatVBean);
		mShareDialogBuild.createTextShare().show();
	}

	/**
	 * 后台插入 "@xxx" 字样，保存相关id
	 * 
	 * @param user
	 */
	private void addAtTextToEdit(IUser user, String symbol) {
		StringBuilder builder = new StringBuilder(mChatEditText.getText());
		String uName = symbol + user.getName() + " ";
		int selStart = mChatEditText.getSelectionStart();
		builder.insert(selStart, uName);
		mChatEditText.setText(builder);
		// Puts the cursor right after the inserted text.
		mChatEditText.setSelection(selStart + uName.length());
		// An id is recorded only for the "@" symbol. Other symbols insert text alone.
		if (!TextUtils.isEmpty(symbol) && symbol.equals("@")) {
			atUser.put("@" + user.getName(), user.getId());
		}
	}

	/**
	 * 保存@的用户对应的id
	 * 
	 * @param name
	 * @param id
	 */
	private void addAt(String name, String id) {
		atUser.put("@" + name, id);
	}

	/**
	 * 拼接撤回消息
	 */
	private void addRevokeTextToEdit(String reMsg) {
		StringBuilder builder = new StringBuilder(mChatEditText.getText());
		int selStart = mChatEditText.getSelectionStart();
		builder.insert(selStart, reMsg);
		mChatEditText.setText(builder);
		mChatEditText.setSelection(selStart + reMsg.length());
		// Opens the keyboard only when it is not already shown.
		if (!mIsSoftInputShow) {
			Util.showInputMethod(getActivity());
		}
		hideExtendField();
	}

	/**
	 * 开始录音
	 */
	private void startVoice() {
		String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
		if (checkPermissions(permissions)) {
			// If the permission check fails, no encoder starts and thread stays null. stopVoice
			// then does nothing.
			if (thread == null) {
				// Playback is stopped before recording begins. Each recording goes to a new random
				// .mp3 file under this chat's cache path.
				AudioPlayerManager.getInstance().stop();
                String cachePath = YMStorageUtil.getCachePath(64,getChatGroupId());
                audioFilePath =  cachePath + File.separator +	UUID.randomUUID().toString() + ".mp3";
				thread = new LameEncoder(audioFilePath,8000);
				thread.start();
				mRecordProcess.setVisibility(View.VISIBLE);
				((AnimationDrawable) mRecordWave.getDrawable()).start();
			}
		}
	}

	/**
	 * 停止录音，发送消息
	 */
	private void stopVoice() {
		mRecordBtn.setText(R.string.aio_press_speak_label);
		if (thread != null) {
			thread.stopRecording();
			// Clearing the encoder lets the next press create a new one.
			thread = null;
			mRecordProcess.setVisibility(View.GONE);
			((AnimationDrawable) mRecordWave.getDrawable()).stop();
			if (!isCancelRecord) { //没有取消
				sendAudioMessage(); //发送语音
			}
		}
	}

	/**
	 * 是否被禁言
	 * @return
	 */
	public boolean checkBanned() {
		// Besides returning true, this shows the muted toast, so callers need not show their own.
		if (mChatPresenter.isBanned()) {
			ToastUtil.showShort(getContext(), R.string.im_muting_not_send);
			return true;
		}
		return false;
	}

	/***
	 * 发送媒体信息
	 * **/
	private void sendAudioMessage() {
		if (checkBanned()) {
			return;
		}
		YYIMChatManager.getInstance().sendAudioMessage(getChatGroupId(),audioFilePath,getChatType(),new YYIMCallBack() {
			@Override
			public void onSuccess(Object o) {

			}

			@Override
			public void onProgress(int i, String s) {

			}

			@Override
			public void onError(int code, String s) {
				// Only error 1002 is shown to the user, as the too-short message; other failures
				// are dropped silently.
				if(code == 1002){
					processResultOnUiThread(0, getResources().getString(R.string.chat_audio_too_short));
				}
			}
		});
	}

	@Override
	public void onResendMessage(int messageId) {
		if (checkBanned()) {
			return;
		}
		YYIMChatManager.getInstance().resendMessage(messageId);
	}

	public void updateChat(int count, boolean isLoadState) {
		updateChat(count, isLoadState, false);
	}

	public void updateChat(int count, boolean isLoadState, boolean isInit) {
		synchronized (mDelayRefreshRunnable) {
			// Calls within 500 ms of the last refresh start are deferred for the rest of that
			// window. For example, a start at t=1000 and a call at t=1200 give delayTime 300, so
			// the refresh is posted 300 ms later.
			long delayTime = mLastRefreshBeginTime + 500 - System.currentTimeMillis();
			long forceRefreshTime = mLastRefreshBeginTime + 5000 - System.currentTimeMillis();
			if (delayTime > 0) {
				setRefresh(count, isLoadState, isInit, delayTime);
				return;
			} else if (mIsRefreshing && forceRefreshTime > 0) {
				setRefresh(count, isLoadState, isInit, 500);
				return;
			}
			// Only this path starts a refresh directly. The start time and running flag are set
			// inside the lock, so concurrent callers see them before deciding to defer.
			mLastRefreshBeginTime = System.currentTimeMillis();
			mIsRefreshing = true;
		}
		RefreshRunnable runnable = new RefreshRunnable();
		runnable.count = count;
		runnable.isLoadState = isLoadState;
		runnable.isInit = isInit;
		CommonThreadPoolExecutor.getInstance().execute(runnable);
	}

	/**
	 * All deferred requests share one runnable. Removing it first keeps at most one pending
	 * refresh, and the latest count and flags overwrite earlier ones. Callers hold the lock on
	 * mDelayRefreshRunnable while calling this.
	 */
	private void setRefresh(int count, boolean isLoadState, boolean isInit, long delayTime) {
		ESNBaseApplication.getMainHandler().removeCallbacks(mDelayRefreshRunnable);
		mDelayRefreshRunnable.count = count;
		mDelayRefreshRunnable.isLoadState = isLoadState;
		mDelayRefreshRunnable.isInit = isInit;
		ESNBaseApplication.getMainHandler().postDelayed(mDelayRefreshRunnable, delayTime);
	}

	private void checkChatVersion(long version) {
		MessageHandler.getInstance().checkChatVersion(getChatGroupId(), getChatType(), version, new YYIMSimpleCallBack<YYMessageHistroy>() {
			@Override
			public void onProgress(int total, String message) {
				super.onProgress(total, message);
				// Checked again inside the posted runnable because the fragment can detach between
				// posting and running.
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == getActivity()) {
							return;
						}
						((MFragmentActivity) getActivity()).showProgressDialog("");
					}
				});

			}

			@Override
			public void onSuccess(YYMessageHistroy histroy) {
				super.onSuccess(histroy);
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != getActivity()) {
							((MFragmentActivity) getActivity()).dismissProgressDialog();
						}
						// After a successful version check the message count is recomputed and the
						// list refreshed through the throttled path.
						int realMsgCount = getRealMsgCount();
						updateChat(realMsgCount, false);
					}
				});

			}

			@Override
			public void onError(int code, String reason) {
				super.onError(code, reason);
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null == getActivity()) {
							return;
						}
						((MFragmentActivity) getActivity()).dismissProgressDialog();
					}
				});
			}
		});
	}
}
