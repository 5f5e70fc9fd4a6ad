package com.galnovex.sns.im.activity.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.VoiceRecognize;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChooseMemberActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountMenu;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.ui.emoji.view.AppExtendLinearLayout;
import com.galnovex.sns.im.ui.emoji.view.EmojiKeyboard;
import com.galnovex.sns.im.ui.emoji.view.EmojiLinearLayout;
import com.galnovex.sns.im.ui.emoji.view.EventListener;
import com.galnovex.sns.im.ui.widget.menu.ActionMenu;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStringUtils;
import com.galnovex.sns.im.util.message.UrlUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener<ListView>,
		VoiceRecognize.VoiceRecognizeListener, ChatAdapterOpertionListener {
	
	private View chatView;

	private PullToRefreshListView messageListView;

	private EmojiLinearLayout mEmojiView;

	private FrameLayout mRecordView;

	private AppExtendLinearLayout mExtendView;

	private ImageButton mEmojiBtn;

	private ImageButton mExtendBtn;

	private ImageButton mSendBtn;

	private Button mRecordBtn;

	private View inputSwitchBtn, inputSwitchBtn2;

	private View menuConatiner;

	private View messageInputView;
	
	private EditText mChatEditText;

	private RelativeLayout mRecordProcess;

	private ImageView mRecordWave;

	private TextView recordText, recordCancelText;

	private ImageView mRecordCancelImg;

	private ChatReceiver receiver = new ChatReceiver();

	private String chatgroupId = "";

	private ActionMenu actionMenu;

	private YYPubAccountMenu pubAccountMenu;

	private boolean isCancelRecord = false;

	private Map<String, String> atUser = new HashMap<String, String>();

	private Map<String, YYMessage> map = new HashMap<String, YYMessage>();

	private boolean mIsFaceShow = false;

	private WindowManager.LayoutParams windowParams;

	private AppAuthorizeData.AppAuthorizeInfo appAuthorizeInfo;

	/**
	 * 初始化公共账号菜单
	 */
	private void initPubaccountMenu() {
		if (getChatType().equals("pubaccountchat")) {
			CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					try {
						// 从DB中查询公共账号菜单
						pubAccountMenu = YYIMChatManager.getInstance()
								.queryPubAccountMenu(getChatGroupId());
						// The fragment may be detached by the time the query returns. View changes
						// must also go back to the UI thread.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (null != pubAccountMenu
											&& null != pubAccountMenu.getMenu()
											&& pubAccountMenu.getMenu().size() > 0) {
										actionMenu = (ActionMenu) chatView
												.findViewById(R.id.pubaccount_menu);
										// A saved draft wins over the menu, so the input row is
										// shown and the draft stays visible.
										if (TextUtils
												.isEmpty(IMHelper
														.getDraft(getChatGroupId()))) {
											messageInputView
													.setVisibility(View.GONE);
											menuConatiner
													.setVisibility(View.VISIBLE);
										} else {
											messageInputView
													.setVisibility(View.VISIBLE);
											menuConatiner
													.setVisibility(View.GONE);
										}
										// Any non-zero message model lets the user switch between
										// the menu and the input row.
										if (pubAccountMenu.getMessageModel() != 0) {
											inputSwitchBtn2
													.setVisibility(View.VISIBLE);
											inputSwitchBtn
													.setVisibility(View.VISIBLE);
										} else {
											inputSwitchBtn
													.setVisibility(View.GONE);
											inputSwitchBtn2
													.setVisibility(View.GONE);
										}
										actionMenu
												.setYyPubAccountMenu(pubAccountMenu);
										actionMenu
												.addMenuClickListener(new ActionMenu.MenuClick() {

													@Override
													public void onSecondLevelItemClick(
															int index1,
															int index2) {
														// index1 picks the first-level menu and index2 picks
														// the entry in its submenu.
														YYPubAccountMenu.MenuBean menuBean = pubAccountMenu
																.getMenu()
																.get(index1)
																.getMenuItem()
																.get(index2);
														processMenuClick(menuBean);
													}

													@Override
													public void onFirstLevelItemClick(
															int index) {
														YYPubAccountMenu.MenuBean menuBean = pubAccountMenu
																.getMenu()
																.get(index);
														processMenuClick(menuBean);
													}
												});
										messageListView
												.getRefreshableView()
												.setOnTouchListener(
														ChatFragment.this);
									} else if (null != pubAccountMenu
											&& pubAccountMenu.getMessageModel() != 0) {
										messageInputView
												.setVisibility(View.VISIBLE);
										menuConatiner.setVisibility(View.GONE);
										inputSwitchBtn
												.setVisibility(View.GONE);
										messageListView
												.getRefreshableView()
												.setOnTouchListener(
														ChatFragment.this);
									}
								}
							});
						}
					} catch (Exception e) {
					}
				}
			});

			// The background query above has usually not finished yet, so pubAccountMenu is often
			// still null here and the request then goes out with ts -1.
			long ts = pubAccountMenu == null ? -1 : pubAccountMenu.getTs();
			// 获取最新的公共账号菜单数据
			YYIMChatManager.getInstance().getPubAccountMenu(getChatGroupId(),
					ts, new YYIMCallBack<YYPubAccountMenu>() {

						@Override
						public void onProgress(int pos, String responseString) {
						}

						@Override
						public void onSuccess(YYPubAccountMenu response) {
							// The draft is dropped only when the server now reports message model
							// 0 and the local menu was missing or in model 1. In model 0 the input
							// switch buttons are hidden, so a leftover draft could no longer be
							// reached.
							if ((pubAccountMenu == null || pubAccountMenu
									.getMessageModel() == 1)
									&& null != response
									&& response.getMessageModel() == 0) {
								IMHelper.delDraft(getChatGroupId());
							}
						}

						@Override
						public void onError(int errorCode, String errorContent) {
						}
					});
		}
	}

	/**
	 * 触发公共账号菜单事件
	 *
	 * @param menuBean YYPubAccountMenu.MenuBean
	 */
	private void processMenuClick(final YYPubAccountMenu.MenuBean menuBean) {
		// The switch on a String throws on a null type. Any type other than "click" or "app" is
		// handled as a link and is ignored when it has no URL.
		switch (menuBean.getType()) {
		case "click":
			// 非应用菜单事件，通知菜单点击事件
			YYIMChatManager.getInstance().triggerPubAccountMenuEvent(
					getChatGroupId(), menuBean.getType(), menuBean.getKey(),
					menuBean.getName(), null);
			break;
		case "app":
			// 应用菜单事件
			final String appId = menuBean.getKey();
			// 打开应用
			YYIMUIProviderHandler.getInstance().getEsnPageProvider()
					.viewAppPage(getFragmentActivity(), appId, getChatGroupQzid());
			// An app menu click is recorded as both a click and a view.
			DataCollectionManager.getInstance().collectionData(appId,
					"click", "0");
			DataCollectionManager.getInstance().collectionData(appId,
					"view", "0");
			break;
		default:
			// 链接、跳转应用菜单事件
			if (!TextUtils.isEmpty(menuBean.getUrl())) {
				ESNUIRouter.getInstance().getThridAppUrl(getChatGroupQzid(), menuBean.getUrl(), getChatGroupId(), new YYIMCallBack<String>() {

                    @Override
                    public void onProgress(int i, String s) {

                    }

                    @Override
                    public void onSuccess(String finalUrl) {
                        Map<String, String> params = new HashMap<String, String>();
                        // The resolved URL always gets isesnprivate=1 appended before the web view
                        // opens it.
                        params.put("isesnprivate", "1");
                        YYMessagePubContent content = new YYMessagePubContent();
                        content.setContentSourceUrl(UrlUtils.plusExtendUrlParam(finalUrl, params));

                        YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                                .openPubAccountWebView(getFragmentActivity(), content.getTitle(), content
                                        .getContentSourceUrl(), getChatGroupId(), getChatGroupId(), getChatType(), "", content);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
			}
			break;
		}
	}

	/**
	 * 初始化输入框
	 */
	private void initInputView() {
		mChatEditText = (EditText) chatView.findViewById(R.id.chat_edit_text);
		// 事件监听
		mChatEditText.setOnTouchListener(this);
		String drafttext = IMHelper
				.safeGetDraftContent(IMHelper.getDraft(getChatGroupId()));
		if (!TextUtils.isEmpty(drafttext)) {
			mChatEditText.setText(drafttext);
			// This matches afterTextChanged, which shows the send button only while there is text.
			mSendBtn.setVisibility(View.VISIBLE);
			mExtendBtn.setVisibility(View.GONE);
			mChatEditText.requestFocus();
			// Puts the cursor after the restored draft.
			Selection.setSelection(mChatEditText.getText(), drafttext.length());
		}
		// This replaces the initial empty map with the mentions stored in the draft, so mention
		// removal keeps working after reopening.
		atUser = IMHelper.getDraftAtuser(IMHelper.getDraft(getChatGroupId()));
		// 监听键盘事件
		mChatEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果软件盘打开，或者表情面板打开，隐藏表情
				if (keyCode == KeyEvent.KEYCODE_BACK && (windowParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						|| mIsFaceShow)) {
					mEmojiView.setVisibility(View.GONE);
					mIsFaceShow = false;
					mEmojiBtn.setImageResource(R.drawable.selector_icon_emoji);
					return true;
				}
				return false;
			}
		});
		mChatEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This fires only for a single inserted character with nothing replaced, so
				// pasting text that contains '@' never opens the member page.
				if (before <= 0 && start < s.length() && count == 1) {
					String atStr = String.valueOf(s.charAt(start));
					if (atStr.equals("@") && getChatType().equals("groupchat")) { // 输入@时,显示@群成员列表
						// An '@' right after a digit or letter, as in "a@b", is taken as plain
						// text. Only a leading '@', or one after another character, opens the
						// picker.
						if (start > 0) {
							// @前面的字符不是数字或字母时才显示
							String at = String.valueOf(s.charAt(start - 1));
							if (YMStringUtils.notNumberOrLetter(at)) {
								openAtChatGroupMemberPage();
							}
						} else {
							openAtChatGroupMemberPage();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 删除@成员后的空格时，连同@成员一起删除
				if (after <= 0 && start < s.length()) {
					String sContent = String.valueOf(s.charAt(start));
					if (sContent.equals(" ") && getChatType().equals("groupchat")) {
						String allText = String.valueOf(s);
						// A deletion whose first removed character is a space counts as removing a
						// whole mention. The mention runs from the last '@' before the space up to
						// it. For example, in "hi @Tom x", deleting the space at 7 gives atPos 3
						// and atName "@Tom", which must match an atUser key exactly, '@' included.
						int atPos = String.valueOf(s).substring(0, start).lastIndexOf("@");
						if (atPos >= 0) {
							String atName = allText.substring(atPos, start);
							if (atUser.containsKey(atName)) {
								atUser.remove(atName);

								String lastString = "";
								int lastPoint = 0;
								// This is true only when at least one character follows the space.
								// When the space ends the text, everything from the '@' on is cut,
								// so "hi @Tom " becomes "hi ".
								if (atName.length() + atPos < allText.length() - 1) {
									String str = allText.substring(0, atPos);
									lastPoint = str.length();
									lastString = str + allText.substring(atPos + atName.length());
								} else {
									lastString = allText.substring(0, atPos);
									lastPoint = lastString.length();
								}
								mChatEditText.setText(lastString);
								mChatEditText.setSelection(lastPoint);
								// The draft is rewritten here because atUser has changed and the
								// next afterTextChanged saves whatever atUser then holds.
								IMHelper.saveToDraft(getChatGroupId(), lastString, System.currentTimeMillis(), atUser);
							}
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This saves on every change, including an empty text, so clearing the field also
				// replaces the stored draft.
				IMHelper.saveToDraft(getChatGroupId(), String.valueOf(mChatEditText.getText()),
						System.currentTimeMillis(), atUser);
				if (s.length() > 0) {
					mSendBtn.setVisibility(View.VISIBLE);
					mExtendBtn.setVisibility(View.GONE);
				} else {
					mSendBtn.setVisibility(View.GONE);
					mExtendBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		mChatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the input field drops any pending reply.
				if (!hasFocus) {
					// 失去焦点时重置回复
					resetReply();
				}
			}
		});

	}

	/**
	 * 打开人员选择界面，@群人员
	 */
	private void openAtChatGroupMemberPage() {
		// The group lookup runs on a pool thread, and the picker is started from that thread.
		// Request code 5 marks the result as an @ selection.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				YYChatGroup chatGroup = YYIMChatManager.getInstance()
						.getChatGroupById(getChatGroupId());
				Intent intent = new Intent(getFragmentActivity(),
						ChooseMemberActivity.class);
				intent.putExtra("EXTRA_CHAT_GROUP_ID", getChatGroupId());
				intent.putExtra("EXTRA_TOKEN", "at_member");
				intent.putExtra("EXTRA_CAN_AT_ALL", chatGroup.isIsmemberAtAll());
				List<String> list = new ArrayList<>();
				// The current user is hidden from the picker, so nobody can mention themselves.
				list.add(YYIMSessionManager.getInstance().getUserId());
				intent.putExtra("EXTRA_HIDDEN_USER", (Serializable) list);
				startActivityForResult(intent, 5);
			}
		});
	}

	/**
	 * 初始化表情
	 */
	private void initEmojiView() {
		mEmojiBtn = (ImageButton) chatView.findViewById(R.id.chat_emoji_btn);
		mEmojiBtn.setOnClickListener(this);
		mEmojiView = (EmojiLinearLayout) chatView.findViewById(R.id.chat_emoji_view);
		mEmojiView.setVisibility(View.GONE);
		mEmojiView.setEventListener(new EventListener() {
			@Override
			public void onEmojiSelected(String pEmoji) {
				EmojiKeyboard.input(mChatEditText, pEmoji);
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(mChatEditText);
			}
		});
	}

	/**
	 * 初始化录音指示
	 */
	private void initRecordView() {
		mRecordProcess = (RelativeLayout) chatView.findViewById(R.id.chat_record_pop);
		mRecordWave = (ImageView) mRecordProcess.findViewById(R.id.chat_record_pop_mike);
		mRecordCancelImg = (ImageView) mRecordProcess.findViewById(R.id.chat_record_pop_cancel);
		recordText = (TextView) mRecordProcess.findViewById(R.id.point_text);
		recordCancelText = (TextView) mRecordProcess.findViewById(R.id.point_cancel_text);
		mRecordView = (FrameLayout) chatView.findViewById(R.id.chat_record_view);
		mRecordBtn = (Button) chatView.findViewById(R.id.chat_record_btn);
		mRecordProcess.setVisibility(View.GONE);
		mRecordBtn.setOnTouchListener(this);

		mRecordBtn.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					ToastUtil.showShort(getFragmentActivity(), "in");
					// The pointer leaving the record button marks the recording as cancelled, and
					// coming back in undoes that.
					isCancelRecord = false;
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					ToastUtil.showShort(getFragmentActivity(), "out");
					isCancelRecord = true;
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * One receiver is registered once per action. Any exception is swallowed, so a failure
	 * silently skips the registrations after it.
	 */
	private void registerChatReceiver() {
		try {
			// 监听消息状态改变Receiver
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.MESSAGE_UPDATE));
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.MESSAGE_ADD));
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.USER_CHANGE));

			// Member add and delete are only watched in group chats.
			if (getChatType().equals("groupchat")) {
				getFragmentActivity().registerReceiver(receiver,
						new IntentFilter(YYIMDBNotifier.MEMBER_ADD));
				getFragmentActivity().registerReceiver(receiver,
						new IntentFilter(YYIMDBNotifier.MEMBER_DEL));
			}
			getFragmentActivity().registerReceiver(receiver,
					new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
			getFragmentActivity().registerReceiver(
					receiver,
					new IntentFilter(
							YYIMDBNotifier.MESSAGE_SINGLE_PENDING_STATE_CHANGE));
			getFragmentActivity()
					.registerReceiver(
							receiver,
							new IntentFilter(
									YYIMDBNotifier.MESSAGE_BATCH_PENDING_STATE_CHANGE));
			getFragmentActivity()
					.registerReceiver(
							receiver,
							new IntentFilter(
									YYIMDBNotifier.MUC_MESSAGE_STATE_CHANGE));

		} catch (Exception e) {
		}
	}

	/**
	 * 是否是团队群组
	 */
	public boolean isTeamChatGroup() {
		// An id starting with "group" marks a team group. The default empty id gives false.
		boolean istc = this.chatgroupId.startsWith("group");
		return istc;
	}

	/**
	 * 是否是文件传输助手
	 */
	public boolean isFileTransferAssistant() {
		boolean isAssistant = IMHelper
				.isOwn(getChatGroupId());
		return isAssistant;
	}

	private void getAppAuthorizeInfo() {
		UserInfoApiManager.getAppAuthorizeInfo(getActivity(),
				ESNConstants.HONOR_COIN, false,
				new ResultCallback<AppAuthorizeData>() {
					@Override
					public void onResult(int status, AppAuthorizeData support) {
						try {
							if (ResultUtil.checkStatusAndResponse(getContext(), status,
									support, true)) {
								// Both branches grant power, so any result that passes the status
								// check enables the feature for group and private chats alike.
								if (getChatType().equals("groupchat")) {
									support.getData().setHasPower(1);
									saveHonourInfoAndInitView(support);
								} else {
									support.getData().setHasPower(1); //私聊默认开通
									saveHonourInfoAndInitView(support);
								}
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private void saveHonourInfoAndInitView(final AppAuthorizeData support){
		if(null != getActivity()){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						// The tip is cached per qz id. A failed write does not stop the extend
						// view from being set up.
						CacheUtil.newInstance(getContext()).put("honour_tip"+UserInfoManager.getInstance().getQzId(),
								support.getData().getUnit());
					} catch (Exception e){
					}
					// appAuthorizeInfo is set on the UI thread before the extend view is built, so
					// getHonourTip and isShowHonourRedPacket already see the new data.
					appAuthorizeInfo = support.getData();
					initExtendView();
					mExtendView.initAppExtend();
				}
			});
		}
	}

	/**
	 * Never returns null. It returns an empty string until the authorize info has a unit.
	 */
	public String getHonourTip() {
		if(null!=appAuthorizeInfo && !TextUtils.isEmpty(appAuthorizeInfo.getUnit())){
			return appAuthorizeInfo.getUnit();
		} else {
			return "";
		}
	}

	/**
	 * This is false until the authorize info has arrived.
	 */
	public boolean isShowHonourRedPacket(){
		if (null != appAuthorizeInfo){
			return appAuthorizeInfo.getHasPower();
		} else {
			return false;
		}
	}

}
