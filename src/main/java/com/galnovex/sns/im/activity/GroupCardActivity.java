/*
 * Shows one group's card and lets the user join it or open its chat. init reads the group id and
 * the fid, wires every clickable view to one anti-fast-click listener, builds the two avatar
 * managers and then calls getGroupInfo. The fetch callback fills the header, the creator, a row of
 * member avatars sized to the container width, and the join button's state. The join button either
 * opens the group chat or calls applyJoinGroup, whose success path fetches the group again so the
 * card shows the new state. A failed fetch shows a tip and may close the screen.
 */
package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.User;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.List;

/**
 * 
 * @ClassName: GroupCardActivity
 * @Description: 群名片界面
 * 
 */
public class GroupCardActivity extends MFragmentActivity2 {

	private static final String TAG = GroupCardActivity.class.getSimpleName();

	private LinearLayout groupMemberContainer;
	private Button stateBtn;

	private Group mGroup;
	private User creator;

	private int avatar_width = 30;// 单位dip
	private int avatar_marginRight = 18;// 单位dip

	private int fid;
	private int gid;

	private ImageView groupLogoIv;
	private TextView groupNameTv;
	private TextView groupDescTv;
	private TextView groupAdminNameTv;
	private TextView groupMemberCountTv;
	private TextView groupCreateTimeTv;

	private AvatarManager mUserAvatarManager;
	private AvatarManager mGroupAvatarManager;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_card);
		// The gid extra arrives as a string and must parse as an int, otherwise Integer.valueOf
		// throws NumberFormatException. The fid extra falls back to -1 when absent.
		gid = Integer.valueOf(getIntent().getStringExtra("gid"));
		fid = getIntent().getIntExtra("fid", -1);
		groupMemberContainer = (LinearLayout) findViewById(R.id.ll_group_member_container);
        findViewById(R.id.ll_group_member).setVisibility(View.GONE);
		findViewById(R.id.ll_group_member).setOnClickListener(mAntiFastClickListener);
		findViewById(R.id.creator_container).setOnClickListener(mAntiFastClickListener);
		
		stateBtn = (Button) findViewById(R.id.btn_apply_join);
		stateBtn.setOnClickListener(mAntiFastClickListener);
		
		groupNameTv = (TextView) findViewById(R.id.tv_group_name);
		groupDescTv = (TextView) findViewById(R.id.tv_group_desc);
		groupLogoIv = (ImageView) findViewById(R.id.iv_group_avatar);
		
		groupAdminNameTv = (TextView) findViewById(R.id.tv_group_card_admin_name);
		groupMemberCountTv = (TextView) findViewById(R.id.tv_group_card_member_count);
		groupCreateTimeTv = (TextView) findViewById(R.id.tv_group_card_time);
		
		// User avatars use a default user icon and the small avatar radius. The group logo manager
		// centers the team icon and uses the group logo radius. Both radii are read in pixels from
		// dimens.
		mUserAvatarManager = new AvatarBuild(context).setDefaultUserIcon().setAvatarRadius((int)context.getResources().getDimension(R.dimen.avatar_small_width)).build();
		mGroupAvatarManager = new AvatarBuild(context).setCenterInBitmap(R.drawable.contacts_ic_my_team).setAvatarRadius((int)context.getResources().getDimension(R.dimen.group_logo_width)).build();
		getGroupInfo();

	}
	
	@Override
    public void onBackPressed() {
	    // Every back press, including the nav-button path in the click listener, hands RESULT_OK
	    // to the caller before closing.
	    setResult(RESULT_OK);
        super.onBackPressed();
    }

	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			int id = v.getId();
			if (id == R.id.nav_left_bt || id == R.id.nav_left_tv) {
				onBackPressed();
			} else if (id == R.id.btn_apply_join && mGroup != null) {
				// The states follow the switch in getGroupInfo: 0 lets the user apply, 1 is
				// waiting for verification with the button disabled, and 2 is already a member.
				if (mGroup.getState() == 2) { // 如果已经是群成员了，跳转到聊天页面
					ChatActivity.start(context, JUMPHelper.buildImGroupIdWithQz(gid, getExtraQzId()), 
                    		"groupchat");
				} else { // 申请
					applyJoinGroup();
				}
			} else if (id == R.id.ll_group_member) {
				Intent intent = new Intent(GroupCardActivity.this, GroupAllMemberActivity.class);
				intent.putExtra("group_id", gid);
				startActivity(intent);
			} else if (id == R.id.creator_container) {
			    if (creator != null) {
			        RedirectHelper.startUserInfo(GroupCardActivity.this, creator.getMemberId());
			    }
			}
		}
	};

	private void applyJoinGroup() {
		GroupHandler.getInstance().applyJoinGroup(gid, fid, getExtraQzId(), new YYResultCallBack<Integer>() {
			@Override
			public void onCallback(Jmodel result) {
				HttpResultUtil.showErrorByTipLevel(GroupCardActivity.this, result);
			}

			@Override
			public void onSuccess(Integer result) {
				// Only a result of 2 shows the joined toast. Any success still refetches the group
				// info so the button text and enabled state match the server.
				if(result == 2){
					ToastUtil.showToast(GroupCardActivity.this, R.string.group_card_join_success);
				}
				getGroupInfo();
			}

			@Override
			public void onPreExecute() {
			}

		});
	}

	private void getGroupInfo() {
		GroupHandler.getInstance().getGroupInfo(gid, getExtraQzId(), new YYResultCallBack<Group>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onCallback(final Jmodel result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						HttpResultUtil.showErrorByTipLevel(GroupCardActivity.this, result);
						// A non-"0" error code closes the activity 500 ms after the tip, but only
						// while isVisible() is true. A code of "0" leaves the screen open.
						if (!"0".equals(result.getError_code()) && isVisible()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 500);
						}
					}
				});

			}

			@Override
			public void onSuccess(final Group group) {

				// A null group is ignored, so the views keep whatever they showed before.
				if (group != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							groupNameTv.setText(group.getGroup_name());
							groupDescTv.setText(group.getDescription());
							mGroupAvatarManager.loadTeamAvatar(group.getGid(), group.getGroup_name(), group.getGroup_logo(), groupLogoIv);
							groupMemberCountTv.setText(group.getMember_count());
							
							// The create_time string goes through safeParseLong and then
							// formatTime2 for display.
							groupCreateTimeTv.setText(Util.formatTime2(JUMPHelper.safeParseLong(group.getCreate_time())));

							// mGroup and creator are set here on the UI thread. They gate the join
							// button and the creator tap.
							mGroup = group;
							creator = group.getCreator();
							if (creator != null) {
								groupAdminNameTv.setText(creator.getName());
							}
							
							List<User> list = group.getMembers();
							// One more right margin is added to the width because the last avatar
							// needs no trailing gap. For example, a 300 px width at density 2
							// gives a 36 px margin and a 96 px slot, so (300 + 36) / 96 = 3
							// avatars.
							int count = (groupMemberContainer.getWidth() + Util.dip2px(GroupCardActivity.this, avatar_marginRight)) / Util.dip2px(GroupCardActivity.this, avatar_width + avatar_marginRight);
							// Old avatars are cleared first because this callback runs again after
							// every join attempt.
							groupMemberContainer.removeAllViews();
							for (User user : list) {
								ImageView iv = new ImageView(GroupCardActivity.this);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(GroupCardActivity.this, avatar_width), Util.dip2px(GroupCardActivity.this, avatar_width));
								params.setMargins(0, 0, Util.dip2px(GroupCardActivity.this, avatar_marginRight), 0);
								iv.setLayoutParams(params);
								mUserAvatarManager.loadAvatar(user.getName(), user.getAvatar(), iv);
								groupMemberContainer.addView(iv);
								// The loop stops once count reaches zero, or earlier when the
								// member list runs out.
								count--;
								if (count == 0) {
									break;
								}
							}
							// A state outside 0 to 2 leaves the button's text and enabled flag as
							// they were.
							switch (group.getState()) {
							case 0: {
								stateBtn.setEnabled(true);
								stateBtn.setText(R.string.group_card_apply_join);
								break;
							}
							case 1: {
								stateBtn.setEnabled(false);
								stateBtn.setText(R.string.group_card_wait_verify);
								break;
							}
							case 2: {
								stateBtn.setEnabled(true);
								stateBtn.setText(R.string.group_card_joined);
								break;
							}
							}
						}
					});
				}
			}
		});
	}

}
