/*
 * Shows the settings screen of one chat group, whose id comes from the EXTRA_CHAT_GROUP_ID intent
 * extra, and shows or hides rows by the viewer's role, the dealer-space flag and whether the group
 * is a scene group. init binds the views and then hands over to the parent's init;
 * initChildInfoList loads the display name, sets visibility and click handlers, and for scene
 * groups fetches scene details over the network. onClick routes taps to dialogs or other screens:
 * rename, whose result returns through onActivityResult, plus announcement, QR code, owner
 * transfer, leave and dismiss. Leave and dismiss run asynchronously behind a progress dialog and,
 * on success, broadcast "intent.action.group.exit" and close the screen.
 */
package com.galnovex.sns.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.SceneResult;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.manager.ChatIMApiManager;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * title: ChatGroupInfoActivity<br>
 * description: 群组设置页面<br>
 */
public class ChatGroupInfoActivity extends ChatGroupAttributeBaseActivity implements View.OnClickListener {
	/**
	 * Intent key under which callers pass the group id; getChatGroupId reads it and editTextDialog
	 * forwards it to the rename screen.
	 */
	public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";
	/**
	 * Request code for the rename screen; onActivityResult compares against it to pick up the new
	 * name.
	 */
	public static int RENAME_CHATGROUP = 0;
	//群组名称
	private View mChatGroupNameView;
	/**
	 * Shows the group name in the name row; it is also refreshed after a successful rename.
	 */
	private TextView mChatGroupName;
	//退出群组
	private View mExitButton;
	//解散群组
	private View mDismissButton;
	//公告通知
	private View announcementView;
	private TextView announcementContent;
	/**
	 * Shown in place of announcementContent when the group has no announcement text.
	 */
	private View announcementUnsetTip;
	//二维码分享
	private View mQrcodeView;
	/**
	 * Always hidden together with mQrcodeView so that no orphan separator remains.
	 */
	private View mQrcodeDivider;
	// 移交群主
	private View mChatGroupTransfer;
	// 沟通详情，场景群内使用
	private View mChatGroupInfoDetai;
	// 详情名称，场景群内使用
	private TextView mChatGroupInfoName;
	// 群名称
	private TextView mChatGroupInfoGroupName;

	@Override
	protected void init(Bundle bundle) {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_chatgroupinfo);
		mChatGroupNameView = findViewById(R.id.chatgroup_info_list_chatgroup_name);
		mChatGroupName = (TextView) findViewById(R.id.chatgroup_info_list_chatgroup_name_text);
		mExitButton = findViewById(R.id.chatgroup_info_exit_button);
		mDismissButton = findViewById(R.id.chatgroup_info_dismiss_button);
		mChatGroupTransfer = findViewById(R.id.chatgroup_info_power_transfer);
		mChatGroupInfoDetai = findViewById(R.id.chatgroup_info_detail);
		mChatGroupInfoName = (TextView) findViewById(R.id.panel_name);
		mChatGroupInfoGroupName = (TextView) findViewById(R.id.panel_group_name);
		announcementView = findViewById(R.id.chatgroup_info_list_chatgroup_announcement);
		announcementContent = (TextView) findViewById(R.id.im_group_announcement_content);
		announcementUnsetTip = findViewById(R.id.announcement_unset_tip);
		mQrcodeView = findViewById(R.id.chatgroup_info_name_qrCode);
		mQrcodeDivider = findViewById(R.id.chatgroup_info_name_qrCode_divider);
		// The QR row listener is set here, unlike the role-dependent listeners, because every
		// viewer may open it unless dealer or scene setup later hides the row.
		mQrcodeView.setOnClickListener(this);
		// Views are bound before super.init so they are ready for any overridden hook it runs,
		// such as initChildInfoList, which uses mChatGroupNameView and the other fields without
		// null checks.
		super.init(bundle);
		// Starts the background member-count lookup that replaces the fixed title from
		// getTopbarTitle.
		updateTitle();
	}

	@Override
	protected void initChildInfoList() {
		super.initChildInfoList();
		// The name is resolved asynchronously; on error nothing is set and the name fields keep
		// their previous text.
		YYChatGroup.dynamicLoadName(chatGroup.getName(), chatGroup.getId(), new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				setChatGroupName(s);
			}

			@Override
			public void onProgress(int s, String progress) {
			}

			@Override
			public void onError(int code, String description) {
			}
		});

		// Only admins can open the rename screen, and the owner-only transfer and dismiss controls
		// appear only when the viewer is both admin and owner; for instance, an owner without
		// admin rights sees neither.
		if (isAdmin) {
			mChatGroupNameView.setOnClickListener(this);
			findViewById(R.id.chatgroup_info_list_chatgroup_name_arrow).setVisibility(View.VISIBLE);
			if (isOwner) {
				mChatGroupTransfer.setOnClickListener(this);
				mChatGroupTransfer.setVisibility(View.VISIBLE);
				mDismissButton.setOnClickListener(this);
				mDismissButton.setVisibility(View.VISIBLE);
			} else {
				mChatGroupTransfer.setVisibility(View.GONE);
				mDismissButton.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.chatgroup_info_list_chatgroup_name_arrow).setVisibility(View.GONE);
			mChatGroupTransfer.setVisibility(View.GONE);
			mDismissButton.setVisibility(View.GONE);
		}
		// Any member can leave and open the announcement, so these listeners are set for every
		// role.
		mExitButton.setOnClickListener(this);
		announcementView.setOnClickListener(this);
		// A null or empty announcement shows the "unset" tip instead of empty content text.
		if (chatGroup != null && !TextUtils.isEmpty(chatGroup.getAnnouncement())) {
			announcementContent.setText(chatGroup.getAnnouncement());
			announcementContent.setVisibility(View.VISIBLE);
			announcementUnsetTip.setVisibility(View.GONE);
		} else {
			announcementContent.setVisibility(View.GONE);
			announcementUnsetTip.setVisibility(View.VISIBLE);
		}
		//沟通详情,默认隐藏。场景群时显示
		mChatGroupInfoDetai.setVisibility(View.GONE);
		// Dealer and scene setup run after the role setup above so their hiding wins; for example,
		// a dealer-space owner loses the transfer row that the owner branch just showed.
		if (UserInfoManager.getInstance().isDealerSpace()) {
			initDealerGroup();//如果是经销商就隐藏二维码
		}
		if (isSenceGroup()) {//如果是场景群
			initSenceGroup();
		}
		// Called again because the group data may have changed since init.
		updateTitle();
	}
	/**
	 * 经销商空间隐藏二维码,群主转让按钮隐藏
	 */
	private void initDealerGroup(){
		mChatGroupTransfer.setVisibility(View.GONE);//群主转让
		mQrcodeView.setVisibility(View.GONE);
		mQrcodeDivider.setVisibility(View.GONE);
	}

	/**
	 * 场景群配置
	 */
	private void initSenceGroup(){
		mQrcodeView.setVisibility(View.GONE);
		mQrcodeDivider.setVisibility(View.GONE);
		mChatGroupNameView.setVisibility(View.GONE);
		mChatGroupTransfer.setVisibility(View.GONE);//群主转让隐藏
		// In a scene group admins and owners cannot leave, while plain members keep the exit
		// button.
		if (isAdmin || isOwner) {//管理员或群主隐藏退出群组
			mExitButton.setVisibility(View.GONE);
		}
		mDismissButton.setVisibility(View.GONE);
		mChatGroupInfoDetai.setVisibility(View.VISIBLE);
		// The detail row becomes visible at once, but it gets its name and click target only after
		// this request succeeds.
		ChatIMApiManager.getInstance().getNewSenceInfo(UserInfoManager.getInstance().getAccessToken(),
				new ExecCallback<String>() {
					@Override
					public void onPreExecute() {
					}
					@Override
					public void onResult(int taskId, String response) {
						if (response != null) {
							try {
								JSONObject json = new JSONObject(response);
								// flag 0 marks success; isSenceGroup is checked again when the
								// asynchronous response arrives.
								if (json.getInt("flag") == 0 && isSenceGroup() ) {//根据群ID获取场景群信息
									// The apply id is the third "_"-separated part of the group
									// id, so "a_b_123" gives "123", which then keys this group's
									// entry in the result object.
									String applyId = getChatGroupId().split("_")[2];
									JSONObject result = json.getJSONObject("result");
									// A missing key makes getString throw JSONException, which the
									// catch below only logs, so the detail row stays visible with
									// no name or click action.
									SceneResult sceneResult = GsonUtils.toObject(result.getString(applyId), SceneResult.class);
									if (sceneResult != null) {
										if (sceneResult.getSceneInfo() != null) {
											//更新场景名称
											mChatGroupInfoName.setText(sceneResult.getSceneInfo().getDetailName());
											// AntiFastClickListener passes only valid clicks to
											// onValidClick, guarding against rapid repeated taps
											// that would open the web page several times.
											mChatGroupInfoDetai.setOnClickListener(new AntiFastClickListener() {
												@Override
												protected void onValidClick(View v) {//点击跳转页面
													String url = sceneResult.getSceneInfo().getDetailInfo();
													Map<String, String> params = new HashMap<String, String>();
													params.put("applyId", JUMPHelper.getSgroupApplyId(getChatGroupId()));
													params.put("accessToken", UserInfoManager.getInstance().getAccessToken());
													params.put("qzId", getChatGroupQzid());
													// The query adds the apply id, the current access
													// token and the qzId to the scene's detail URL
													// before opening it in the embedded web page.
													YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(ChatGroupInfoActivity.this, UrlUtils.plusExtendUrlParam(url, params), -1, -1);
												}
											});
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Writes the same name into both the scene panel and the regular name row, skipping either one
	 * when it is not bound.
	 */
	private void setChatGroupName(String name) {
		if (mChatGroupInfoGroupName != null) {
			mChatGroupInfoGroupName.setText(name);
		}
		if (mChatGroupName != null) {
			mChatGroupName.setText(name);
		}
	}

	@Override
	protected String getChatGroupId() {
		// Returns null when the extra was not supplied.
		return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
	}

	private String getChatGroupQzid() {
		return String.valueOf(JUMPHelper.getQzid(getChatGroupId()));
	}

	private void editTextDialog() {
		// 打开群名称修改页面
		Intent intent = new Intent(this, ChatGroupRenameActivity.class);
		// The rename screen receives the current name under "EXTRA_CHATGROUP_NAME" and must return
		// the new one under the same key, which onActivityResult reads.
		intent.putExtra("EXTRA_CHATGROUP_NAME", chatGroup.getName());
		intent.putExtra(ChatGroupInfoActivity.EXTRA_CHAT_GROUP_ID, getChatGroupId());
		startActivityForResult(intent, RENAME_CHATGROUP);
	}

	private void showDismissChatGroupDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(R.string.dismiss_chatgroup_title));
		builder.setMessage(getString(R.string.dismiss_chatgroup_msg));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog stays up until one of the callbacks below dismisses it on
				// the UI thread.
				showProgressDialog("");
				YYIMChatManager.getInstance().dismissChatGroup(getChatGroupId(), new YYIMCallBack() {
					@Override
					public void onSuccess(Object t) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Other screens listening for this action learn that the group is
								// gone before this screen closes.
								sendBroadcast(new Intent("intent.action.group.exit"));

								dismissProgressDialog();
								finish();
							}
						});
					}

					public void onProgress(int progress, String status) {
					}

					public void onError(final int code, final String errmsg) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgressDialog();
								ToastUtil.showShort(ChatGroupInfoActivity.this, errmsg);
							}
						});
					}
				});
				// The confirmation dialog closes right after the request is sent, without waiting
				// for its result.
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		builder.create().show();
	}

	/**
	 * 退出群聊删除对话框
	 */
	private void showDeleteChatGroupDialog() {
		// Left-aligned message inside a centred dialog; a null negative listener makes cancel only
		// close it.
		new CustomDialog.Builder(this).setDialogLocation(Gravity.CENTER).setTitle(
				R.string.chatgroup_info_delete_chatgroup_dialog_title).setMessage(
				R.string.chatgroup_info_delete_chatgroup_dialog_message).setGrivty(Gravity.LEFT).setPositiveButton(
				R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("");
						// Same flow as dismiss: progress dialog, then on success the exit
						// broadcast and finish, or on error a toast with the server message.
						YYIMChatManager.getInstance().leaveChatGroup(getChatGroupId(), new YYIMCallBack() {
							@Override
							public void onSuccess(Object t) {
								runOnUiThread(new Runnable() {
									public void run() {
										sendBroadcast(new Intent("intent.action.group.exit"));
										dismissProgressDialog();
										finish();
									}
								});
							}

							public void onProgress(int progress, String status) {
							}

							public void onError(final int code, final String errmsg) {
								runOnUiThread(new Runnable() {
									public void run() {
										dismissProgressDialog();
										ToastUtil.showShort(ChatGroupInfoActivity.this, errmsg);
									}
								});
							}
						});
					}
				}).setNegativeButton(R.string.cancel, null).create().show();

	}

	@Override
	public void onClick(View v) {
		// The parent handles its own views first; the checks below fall through for ids they do
		// not know.
		super.onClick(v);
		if (v.getId() == R.id.chatgroup_info_list_chatgroup_name) {
			// Checked again even though the listener is only attached for admins.
			if (isAdmin) {
				editTextDialog();
			}
		} else if (v.getId() == R.id.chatgroup_info_exit_button) {
			showDeleteChatGroupDialog();
		} else if (v.getId() == R.id.chatgroup_info_name_qrCode) {
			showChatGroupQRcode();
		} else if (v.getId() == R.id.chatgroup_info_power_transfer) {
			changeGroupOwner();
		} else if (v.getId() == R.id.chatgroup_info_dismiss_button) {
			showDismissChatGroupDialog();
		} else if (v.getId() == R.id.chatgroup_info_list_chatgroup_announcement) {
			openAnnouncementPage();
		}
	}

	// 群公告打开
	private void openAnnouncementPage() {
		if (chatGroup == null) {
			return;
		}

		/**
		 * 公告信息
		 */
		String content = chatGroup.getAnnouncement();
		long createTs = chatGroup.getAnnouncementCreateTs();
		String creator = chatGroup.getAnnouncementCreator();
		String title = getResources().getString(R.string.im_group_announcement);
		String groupId = getChatGroupId();

		// An empty announcement leads admins to the editor and others to a notice; a non-empty one
		// always opens the viewer, which receives isAdmin.
		if (TextUtils.isEmpty(chatGroup.getAnnouncement())) {
			if (isAdmin) {
				/**
				 * 公告为空并且是管理员：到编辑公告界面
				 */
				Intent intent = new Intent(this, ChatGroupAnnouncementEditActivity.class);

				// On this path content is empty or null, so the editor starts blank while still
				// receiving creator and timestamp.
				intent.putExtra("EXTRA_CONTENT", content);
				intent.putExtra("EXTRA_CREATE_TS", createTs);
				intent.putExtra("EXTRA_CREATOR", creator);
				intent.putExtra("EXTRA_ADMIN", isAdmin);
				intent.putExtra("EXTRA_TITLE", title);
				intent.putExtra("EXTRA_CHATGROUP_ID", groupId);
				startActivity(intent);

			} else {
				/**
				 * 公告为空并且不是管理员：不可编辑公告
				 */
				showAnnouncementCantEditDialog();
			}
		} else {
			/**
			 * 公告非空：到公告查看界面
			 */
			ChatGroupAnnouncementActivity.start(this, getChatGroupId(), chatGroup.getAnnouncementCreator(), chatGroup
					.getAnnouncementCreateTs(),
					chatGroup.getAnnouncement(), title, isAdmin);
		}

	}

	/**
	 * 公告为空并且不是管理员：不可编辑公告对话框
	 */
	private void showAnnouncementCantEditDialog() {
		// Not cancelable, so the user must press the acknowledge button to close it.
		new CustomDialog.Builder(context).setDialogLocation(Gravity.CENTER).setMessage(
				getString(R.string.im_group_announcement_cant_edit)).setCancelable(false).setGrivty(Gravity.CENTER)
				.setPositiveButton(getString(R.string.im_i_known), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).create().show();
	}

	private void changeGroupOwner() {
		List<String> arrayList = new ArrayList<String>();
		// Passes the current user's id as a one-element list along with the "owner_change" mode to
		// the member picker.
		arrayList.add(YYIMSessionManager.getInstance().getUserId());
		ChooseMemberActivity.start(this, getChatGroupId(), "owner_change", arrayList);
	}

	private void showChatGroupQRcode() {
		Intent qrcode = new Intent(this, ChatGroupQRcodeActivity.class);
		// SHOW_MARK set to CHAT_GROUP_INFO makes ChatGroupQRcodeActivity show the group's own QR
		// code instead of a scan result.
		qrcode.putExtra(ChatGroupQRcodeActivity.CHAT_GROUP, chatGroup);
		qrcode.putExtra(ChatGroupQRcodeActivity.SHOW_MARK, ChatGroupQRcodeActivity.CHAT_GROUP_INFO);
		startActivity(qrcode);
	}

	public void updateTitle() {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			public void run() {
				// The group is loaded on a pool thread; this local shadows the chatGroup field and
				// never updates it.
				final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
				runOnUiThread(new Runnable() {
					public void run() {
						// When the group is not found, the fixed title from getTopbarTitle stays.
						if (chatGroup != null) {
							resetTopbarTitle(String.format(getString(R.string.im_group_setting2), chatGroup
									.getMemberCount()));
						}
					}
				});
			}
		});
	}

	@Override
	protected Object getTopbarTitle() {
		return getResources().getString(R.string.chatgroup_setting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the rename screen changes anything, so a cancelled rename keeps
		// the old name.
		if (resultCode == RESULT_OK) {
			if (requestCode == RENAME_CHATGROUP) {//群名称修改成功
				// The new name is stored on chatGroup first, so later screens opened from here,
				// such as rename or QR, see it.
				chatGroup.setChatGroupName(data.getStringExtra("EXTRA_CHATGROUP_NAME"));//赋值
				YYChatGroup.dynamicLoadName(data.getStringExtra("EXTRA_CHATGROUP_NAME"), getChatGroupId(), new YYIMCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						// Unlike setChatGroupName, only the regular name row is refreshed here.
						mChatGroupName.setText(s);
					}

					@Override
					public void onProgress(int s, String progress) {
					}

					@Override
					public void onError(int code, String description) {
					}
				});
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only delegates to the parent, so every switch toggle is handled there.
		super.onCheckedChanged(buttonView, isChecked);
	}
}
