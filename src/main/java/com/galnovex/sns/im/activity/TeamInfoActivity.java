/*
 * Shows and edits the settings of one team chat group, identified by the group id extra and a qz
 * id. init binds the views, then optionally invites members passed in the intent, loads the group
 * from the server and fills in the member-count title. Results from GroupHandler arrive in
 * YYResultCallBack callbacks, and most UI work is posted back with runOnUiThread. The cached
 * `group`, set when loading succeeds, is what the edit page and the result of that page work on.
 * Owner and admin flags from the base class decide which controls appear and whether leaving
 * dismisses the group or only quits it.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.team_size_upgrade.TeamSizeUpdateActivity;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.provider.IEsnPageProvider;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天群组设置界面
 * 
 */
public class TeamInfoActivity extends ChatGroupAttributeBaseActivity
		implements CompoundButton.OnCheckedChangeListener, MAsyncTask.OnTaskListener {
	private static final String TAG = TeamInfoActivity.class.getSimpleName();
	public static final String EXTRA_ID = "group_id";
	public static final String EXTRA_GROUP_PUBLIC = "is_public";
	public static final String EXTRA_GROUP_MEMBER_IDS = "member_ids";

	public static final int RESULT_CODE_CHANGE_NAME = 2;
	public static final int RESULT_CODE_EXIT = 4;
	public static final int REQUEST_GROUP_EDIT_CODE = 0;
	/**
	 * Set from the EXTRA_ID intent extra, or -1 when the extra is missing.
	 */
	protected int mGid;
	private TextView mTvGroupName;
	private View mGroupEditLl;
	private TextView mExitTv;
	private TextView mDismissTv;
	private View mGroupShareLl;
	private View announcementView;
	private TextView announcementContent;
	private View announcementUnsetTip;
	private TextView memberModule;
	/**
	 * Null until getGroupInfo succeeds; the edit click and onActivityResult do nothing with it
	 * while it is still null.
	 */
	private Group group;
	private boolean mIsShowTeamSizeUpgradeSetting;

	public static void startGroupSettingActivity(Context context, int gid, int qzId) {
		Intent intent = new Intent(context, TeamInfoActivity.class);
		intent.putExtra(EXTRA_ID, gid);
		intent.putExtra("qz_id", qzId);
		context.startActivity(intent);
	}

	/**
	 * The context is cast to Activity, so it must be an Activity or a ClassCastException is
	 * thrown; the member ids passed here are invited as soon as init runs.
	 */
	public static void startGroupSettingActivityForResult(Context context, int gid, int qzId, boolean isPublic,
			String mem, int requestCode) {
		Intent intent = new Intent(context, TeamInfoActivity.class);
		intent.putExtra(EXTRA_ID, gid);
		intent.putExtra(EXTRA_GROUP_PUBLIC, isPublic);
		intent.putExtra(EXTRA_GROUP_MEMBER_IDS, mem);
		intent.putExtra("qz_id", qzId);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public void updateTitle() {
		// Looks the group up on the shared thread pool, then sets the title on the UI thread; if
		// no local group is found, the title is left as it is.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override public void run() {
				final YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
				if (chatGroup == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override public void run() {
						resetTopbarTitle(String.format(getString(R.string.im_team_setting), chatGroup.getMemberCount()));
					}
				});
			}

		});

	}

	@Override protected Object getTopbarTitle() {
		return getString(R.string.im_group_setting);
	}

	@Override protected void init(Bundle savedInstanceState) {
		// The fields that initChildInfoList reads are assigned here, before super.init runs.
		setContentView(R.layout.activity_group_setting_new);

		mGid = getIntent().getIntExtra(EXTRA_ID, -1);
		mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
		mGroupEditLl = findViewById(R.id.ll_group_edit);
		mGroupShareLl = findViewById(R.id.ll_group_share);
		mExitTv = (TextView) findViewById(R.id.tv_exit_group);
		mDismissTv = (TextView) findViewById(R.id.tv_dismiss_group);
		announcementView = findViewById(R.id.chatgroup_info_list_chatgroup_announcement);
		announcementContent = (TextView) findViewById(R.id.im_group_announcement_content);
		announcementUnsetTip = findViewById(R.id.announcement_unset_tip);
		memberModule = (TextView) findViewById(R.id.member_module_name);
		memberModule.setText(R.string.im_team_member_module_name);

		super.init(savedInstanceState);

		allMemberTV.setText(R.string.im_all_team_member);
		String members = getIntent().getStringExtra(EXTRA_GROUP_MEMBER_IDS);
		// Ids handed in through the intent are invited right away, so the caller can create and
		// fill a team with a single start call.
		if (!TextUtils.isEmpty(members)) {
			addGroupMember(members);
		}

		getGroupInfo();
		setProgressCancelable(true);
		updateTitle();
	}

	private void getGroupInfo() {
		GroupHandler.getInstance().getGroupInfo(mGid, getExtraQzId(), new YYResultCallBack<Group>() {

			@Override public void onPreExecute() {

			}

			@Override public void onCallback(final Jmodel jmodel) {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						HttpResultUtil.showErrorByTipLevel(TeamInfoActivity.this, jmodel);
					}
				});
			}

			@Override public void onSuccess(final Group group) {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						if (group != null) {
							TeamInfoActivity.this.group = group;
							memberVerifyRow.setVisibility(View.VISIBLE);
							// Admins get an editable switch and everyone else gets read-only text;
							// both show verification as on when pub is 0.
							if (TeamInfoActivity.this.isAdmin) {
								memberVerifyText.setVisibility(View.GONE);
								memberVerifySwitch.setVisibility(View.VISIBLE);
								memberVerifySwitch.setChecked((group.getPub() == 0));
								// The listener is attached after setChecked, so setting the loaded
								// value does not send an update back to the server.
								memberVerifySwitch.setOnCheckedChangeListener(TeamInfoActivity.this);
							} else {
								memberVerifyText.setText(
										(group.getPub()
												== 0) ? getString(R.string.im_member_verify_open) : getString(R.string.im_member_verify_close));
								memberVerifyText.setVisibility(View.VISIBLE);
								memberVerifySwitch.setVisibility(View.GONE);
							}

						}
					}
				});
			}
		});
	}

	private void addGroupMember(String ids) {
		GroupHandler.getInstance().addGroupMember(mGid, getExtraQzId(), ids, new YYResultCallBack() {
			@Override public void onPreExecute() {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						showProgressDialog(getString(R.string.im_progress));
					}
				});
			}

			@Override public void onCallback(final Jmodel jmodel) {
				dismissProgressDialog();
				HttpResultUtil.showErrorByTipLevel(TeamInfoActivity.this, jmodel);
			}

			@Override public void onSuccess(Object result) {
				MLog.d(TAG, String.format("addGroupMember onSuccess, result=%s", result));
				dismissProgressDialog();
				ToastUtil.showToast(TeamInfoActivity.this, getString(R.string.im_invite_success));
			}
		});
	}

	/**
	 * 退出或解散团队，转移管理员页面
	 */
	private void showExitGroupDialog() {
		// The current user is put in the list passed to the member chooser in "owner_change" mode,
		// so the owner hands the group to another member before leaving.
		List<String> list = new ArrayList<>();
		list.add(YYIMSessionManager.getInstance().getUserId());
		ChooseMemberActivity.start(TeamInfoActivity.this, getChatGroupId(), "owner_change", list);
	}

	private void showDismissGroupDialog() {
		// Owners dismiss the whole group and finish with RESULT_OK; other members quit it and
		// finish with RESULT_CODE_EXIT plus a "gid" extra. Both paths send the group-exit
		// broadcast first.
		if (isOwner) {//群主
			new CustomDialog.Builder(context).setDialogLocation(Gravity.CENTER)
					.setMessage(getString(R.string.group_dismiss_tip))
					.setGrivty(Gravity.CENTER)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GroupHandler.getInstance()
									.dismissGroup(mGid, getExtraQzId(), new YYResultCallBack() {
										@Override
										public void onPreExecute() {

										}

										@Override
										public void onCallback(Jmodel jmodel) {
											HttpResultUtil.showErrorByTipLevel(TeamInfoActivity.this, jmodel);
										}

										@Override
										public void onSuccess(Object result) {
											sendGroupExitBroadcast();
											setResult(RESULT_OK);
											finish();
										}
									});
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
		} else {
			new CustomDialog.Builder(context).setDialogLocation(Gravity.CENTER)
					.setMessage(getString(R.string.group_exit_tip))
					.setGrivty(Gravity.CENTER)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GroupHandler.getInstance().quitGroup(mGid, getExtraQzId(), new YYResultCallBack() {
								@Override
								public void onPreExecute() {
									showProgressDialog(getString(R.string.im_process_exit_group));
								}

								@Override
								public void onSuccess(Object result) {
									dismissProgressDialog();
									sendGroupExitBroadcast();
									Intent intent = new Intent();
									intent.putExtra("gid", mGid);
									setResult(RESULT_CODE_EXIT, intent);
									finish();
								}

								@Override
								public void onCallback(final Jmodel jmodel) {
									dismissProgressDialog();
									HttpResultUtil.showErrorByTipLevel(TeamInfoActivity.this, jmodel);
								}
							});
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
		}
	}

	private void openGroupSizeUpgradePage() {
		TeamSizeUpdateActivity
		    .startActivity(this, String.valueOf(mGid), getChatGroupId(), String.valueOf(getExtraQzId()));
	}
	
	private void showAnnouncementCantEditDialog() {
	    new CustomDialog.Builder(context)
				.setDialogLocation(Gravity.CENTER)
				.setMessage(getString(R.string.im_team_announcement_cant_edit))
				.setGrivty(Gravity.CENTER)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create()
				.show();
    }

	private void openAnnouncementPage() {
		// With no local chat group, the click does nothing.
		if (chatGroup != null) {
			String announcement = chatGroup.getAnnouncement();
			long announcementCreateTs = chatGroup.getAnnouncementCreateTs();
			String announcementCreator = chatGroup.getAnnouncementCreator();
			String title = getResources().getString(R.string.im_team_announcement);
			String chatGroupId = JUMPHelper.buildImGroupIdWithQz(mGid, getExtraQzId());
			// An empty announcement sends admins to the editor and shows non-admins a notice; a
			// non-empty one opens the viewer, which receives the admin flag.
			if (TextUtils.isEmpty(chatGroup.getAnnouncement())) {
				if (isAdmin) {
					Intent intent = new Intent(this, ChatGroupAnnouncementEditActivity.class);
					intent.putExtra("EXTRA_CONTENT", announcement);
					intent.putExtra("EXTRA_CREATE_TS", announcementCreateTs);
					intent.putExtra("EXTRA_CREATOR", announcementCreator);
					intent.putExtra("EXTRA_ADMIN", isAdmin);
					intent.putExtra("EXTRA_TITLE", title);
					intent.putExtra("EXTRA_CHATGROUP_ID", chatGroupId);
					startActivity(intent);
				} else {
				    showAnnouncementCantEditDialog();
				}
			} else {
				ChatGroupAnnouncementActivity.start(this,
				    chatGroupId,
				    chatGroup.getAnnouncementCreator(),
				    chatGroup.getAnnouncementCreateTs(),
				    chatGroup.getAnnouncement(),
				    title,
				    isAdmin);
			}
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the edit request is handled. For example, if the edit page returns
		// JSON with a new name, the name, logo and description are copied into the cached group,
		// and the same data is passed up with RESULT_CODE_CHANGE_NAME (2).
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_GROUP_EDIT_CODE:
				if (data != null) {
					Group g = GsonUtils.toObject(data.getStringExtra("data"), Group.class);
					if (group != null && g != null) {
						group.setGroup_logo(g.getGroup_logo());
						group.setGroup_name(g.getGroup_name());
						group.setDescription(g.getDescription());
					}
					// The result is forwarded whenever data is present, even when the JSON did not
					// parse or the group is not loaded yet.
					setResult(RESULT_CODE_CHANGE_NAME, data);
				}
				break;
			}
		}
	}

	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		@Override public void onValidClick(View v) {
			// Every clickable row shares this listener, and the view id picks the action.
			if (v.getId() == R.id.nav_left_bt || v.getId() == R.id.nav_left_tv) {
				onBackPressed();
			} else if (v.getId() == R.id.ll_group_edit) {
				if (group != null) {
					Intent intent = new Intent(TeamInfoActivity.this, GroupInfoActivity.class);
					// level: 2 owner, 3 admin, 1 member
					group.setLevel(isOwner ? 2 : (isAdmin ? 3 : 1));
					intent.putExtra("extra_group_info", GsonUtils.toJson(group));
					intent.putExtra("qz_id", getExtraQzId());
					startActivityForResult(intent, REQUEST_GROUP_EDIT_CODE);
				}
			} else if (v.getId() == R.id.ll_group_share) {
				openQrcodeInfoPage();
			} else if (v.getId() == R.id.tv_exit_group) {
				showExitGroupDialog();
			} else if (v.getId() == R.id.tv_dismiss_group) {
				showDismissGroupDialog();
			} else if (v.getId() == R.id.chatgroup_info_list_chatgroup_announcement) {
				openAnnouncementPage();
			} else if (v.getId() == R.id.team_size_upgrade) {
				openGroupSizeUpgradePage();
			}
		}
	};

	private void openQrcodeInfoPage() {
		Intent intent = new Intent(TeamInfoActivity.this, ChatGroupQRcodeActivity.class);
		intent.putExtra("CHAT_GROUP", chatGroup);
		intent.putExtra("SHOW_MARK", "CHAT_GROUP_INFO");
		startActivity(intent);
	}

	private void sendGroupExitBroadcast() {
		Intent intent = new Intent("intent.action.group.exit");
		sendBroadcast(intent);
	}

	@Override public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
		// Only the member-verify switch triggers a server update. Checking it sends pub 0 and
		// unchecking sends 1, the reverse of the flag; other fields go as false or empty strings.
		if (buttonView.getId() == R.id.chatgroup_member_verify_switch) {
			GroupHandler.getInstance()
					.setGroupInfo(mGid, getExtraQzId(), false, "", isChecked ? 0 : 1, "", "", new YYResultCallBack<Group>() {
						@Override public void onPreExecute() {

						}

						@Override public void onCallback(final Jmodel jmodel) {
							runOnUiThread(new Runnable() {
								@Override public void run() {
									dismissProgressDialog();
									if (!isFinishing()) {
										HttpResultUtil.showErrorByTipLevel(TeamInfoActivity.this, jmodel);
									}
								}
							});
						}

						@Override public void onSuccess(final Group group) {
							runOnUiThread(new Runnable() {
								@Override public void run() {
									IEsnPageProvider provider =
											YYIMUIProviderHandler.getInstance().getEsnPageProvider();

									if (provider != null) {

										// The feed is told the group is public only when the
										// returned pub is 1.
										provider.updateFeedInfo(Integer.valueOf(group.getGid()), group.getGroup_name(),
												group.getPub() == 1 ? true : false);
									}
								}
							});
						}
					});
		}
	}

	@Override protected void processUserSelect(List<ISelectUser> selectList) {
		// A null or empty selection does nothing. Ids are comma-joined with no leading comma; for
		// example, users 7, 9 and 12 give "7,9,12", which is sent as one invite.
		if (selectList != null && selectList.size() > 0) {
			String ids = "";
			for (ISelectUser user : selectList) {
				ids = TextUtils.isEmpty(ids) ? ids + user.getId() : ids + "," + user.getId();
			}
			addGroupMember(ids);
		}
	}

	@Override protected String getChatGroupId() {
		// Combines mGid and the qz id into the IM group id that is used for local lookups and for
		// the pages opened from here.
		String chatGroupId = JUMPHelper.buildImGroupIdWithQz(mGid, getExtraQzId());
		return chatGroupId;
	}

	@Override protected void initChildInfoList() {
		super.initChildInfoList();
		memberVerifyRow.setVisibility(View.VISIBLE);
		if (chatGroup != null) {
			mTvGroupName.setText(chatGroup.getName());
		}
		mGroupEditLl.setOnClickListener(mAntiFastClickListener);
		mGroupShareLl.setOnClickListener(mAntiFastClickListener);
		announcementView.setOnClickListener(mAntiFastClickListener);
		if (chatGroup == null || TextUtils.isEmpty(chatGroup.getAnnouncement())) {
			announcementContent.setVisibility(View.GONE);
			announcementUnsetTip.setVisibility(View.VISIBLE);
		} else {
			announcementContent.setText(chatGroup.getAnnouncement());
			announcementContent.setVisibility(View.VISIBLE);
			announcementUnsetTip.setVisibility(View.GONE);
		}
		mExitTv.setOnClickListener(mAntiFastClickListener);
		// The exit row, which goes to the owner-change chooser, is shown only to the owner;
		// non-owners leave through mDismissTv, whose text becomes "exit group".
		mExitTv.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		if (isOwner) {
			mDismissTv.setText(R.string.dismiss_group);
			// Non-owners never see the size upgrade row; owners see it only when the check below
			// is true.
			if (isShowTeamSizeUpgradeSetting()) {
				setTeamSizeUpdateVisible();
			} else {
				setTeamSizeUpdateGone();
			}
		} else {
			mDismissTv.setText(R.string.exit_group);
			setTeamSizeUpdateGone();
		}
		mDismissTv.setOnClickListener(mAntiFastClickListener);
	}

	private void setTeamSizeUpdateVisible() {
		mLlTeamSizeUpgrade.setVisibility(View.VISIBLE);
		mLlTeamSizeUpgrade.setOnClickListener(mAntiFastClickListener);
	}

	private void setTeamSizeUpdateGone() {
		mLlTeamSizeUpgrade.setVisibility(View.GONE);
	}

	private boolean isShowTeamSizeUpgradeSetting() {
		// True only when the provider reports a maximum member count of exactly 200; any other
		// value hides the upgrade row.
		return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryChatTeamMaxCount(
						JUMPHelper.getFullId(getChatGroupId()))
				== 200;
	}

}
