/*
 * Lets the user send a friend request to the person described by a FriendData passed in the start
 * intent. init reads that data and fills in the name, the avatar and a default intro built from
 * hello_iam and the user's own name. It also wires one click listener to the nav bar, the edit
 * icon and the send button. The edit icon opens a dialog whose confirm button replaces the intro
 * with any non-empty input. Send calls YYIMRosterManager.addRoster with the member id and the
 * current intro; it toasts and finishes on success, or toasts on error.
 */
package com.selrivo.youpu.contacts.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.entity.avatar.IUser;

/**
 * 好友请求验证 ClassName: FriendVerifyActivity
 */
public class FriendVerifyActivity extends MFragmentActivity2 {

	/**
	 * Intent extra key under which start stores the whole Bundle.
	 */
	public static final String BUNDLE_FRIENDDATA = "bundle_frienddata";

	/**
	 * Key inside that Bundle for the FriendData. Callers of start must put it there, or init
	 * finishes at once.
	 */
	public static final String EXTRA_FRIENDDATA = "extra_frienddata";

	private FriendData friendData;

	private ImageView mIvEdit, mIvAvstar;

	private TextView mTvName, mTvProduce;

	private Dialog mAddFriendDialog;

	private EditText mFrinedProduceET;

	private Button mBtnSend;

	private AvatarManager mAvatarManager;

	public static void start(Context context, Bundle bundle) {
		Intent it = new Intent(context, FriendVerifyActivity.class);
		it.putExtra(BUNDLE_FRIENDDATA, bundle);
		context.startActivity(it);
	}

	private NavBar navBar;

	private AntiFastClickListener mAntiFastClickListener;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts_friend_verify);
		if (getIntent() != null) {
			Bundle bundle = getIntent().getBundleExtra(BUNDLE_FRIENDDATA);
			if (bundle != null) {
				friendData = (FriendData) bundle.get(EXTRA_FRIENDDATA);
			}
		}
		// Without FriendData nothing can be shown or sent, so the activity closes before any view
		// is touched.
		if (friendData == null) {
			finish();
			return;
		}
		initClickListener();
		navBar = (NavBar) findViewById(R.id.nav_bar);
		mIvEdit = (ImageView) findViewById(R.id.iv_edit);
		mIvAvstar = (ImageView) findViewById(R.id.friend_icon);
		mTvName = (TextView) findViewById(R.id.friend_name);
		mTvName.setText(friendData.getUserName());
		mTvProduce = (TextView) findViewById(R.id.tv_produce);
		mTvProduce.setText(getString(R.string.hello_iam)
				+ UserInfoManager.getInstance().getLoginInfo().getName());
		mBtnSend = (Button) findViewById(R.id.btn_send_friend);
		mBtnSend.setOnClickListener(mAntiFastClickListener);
		navBar.setOnClickListener(mAntiFastClickListener);
		mIvEdit.setOnClickListener(mAntiFastClickListener);
		initAvatarManager();
		mAvatarManager.loadAvatarOnRoute(new IUser() {

			@Override
			public String getName() {
				return friendData.getUserName();
			}

			@Override
			public String getId() {
				return String.valueOf(friendData.getMemberID());
			}

			@Override
			public String getIcon() {
				return friendData.getAvatar();
			}
		}, AvatarType.user, mIvAvstar);
	}

	private void initAvatarManager() {
		AvatarBuild build = new AvatarBuild(this);
		// Uses the default user icon, with a radius taken from the menu_avatar_width dimension and
		// truncated to int.
		build.setDefaultUserIcon().setAvatarRadius(
				(int) getResources().getDimension(R.dimen.menu_avatar_width));
		mAvatarManager = build.build();
	}

	private void initClickListener() {
		mAntiFastClickListener = new AntiFastClickListener() {

			@Override
			protected void onValidClick(View v) {
				switch (v.getId()) {
				case R.id.iv_edit:
					showAddTagDialog();
					break;
				case R.id.btn_send_friend:
					// The request carries whatever mTvProduce shows at tap time: the default
					// intro, unless confirm replaced it.
					YYIMRosterManager.getInstance().addRoster(
							String.valueOf(friendData.getMemberID()),mTvProduce.getText().toString(),
							new YYIMCallBack() {

								@Override
								public void onSuccess(Object arg0) {
									// Both IM callbacks post through runOnUiThread, so the toast
									// and finish run on the UI thread whatever thread reports the
									// result.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil
													.showShortToast(
															context,
															getString(R.string.sended_add_Friend));
											finish();
										}
									});
								}

								@Override
								public void onProgress(int arg0, String arg1) {
								}

								@Override
								public void onError(int arg0, String arg1) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil.showShortToast(context,
													R.string.tip_level_fail);
										}
									});
								}
							});
					break;
				// cancel_btn and confirm_btn belong to the dialog layout. showAddTagDialog sets
				// mAddFriendDialog and mFrinedProduceET before those buttons get this listener, so
				// both fields are set when these cases run.
				case R.id.cancel_btn:
					mAddFriendDialog.dismiss();
					break;
				case R.id.confirm_btn:
					mAddFriendDialog.dismiss();
					if (!TextUtils.isEmpty(mFrinedProduceET.getText()
							.toString())) {
						mTvProduce.setText(mFrinedProduceET.getText()
								.toString());
					}
					break;
				case R.id.nav_left_bt:
					finish();
					break;
				}
			}
		};

	}

	private void showAddTagDialog() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater
				.inflate(R.layout.dialog_friend_verify, null);
		// A new dialog is built on every tap of the edit icon and replaces the previous one in
		// this field.
		mAddFriendDialog = new Dialog(this, R.style.alert_dialog);
		mFrinedProduceET = (EditText) layout.findViewById(R.id.et_friend_produce);
		// Input is capped at 20 characters.
		mFrinedProduceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		mFrinedProduceET.setHint(R.string.max_ems_20);
		layout.findViewById(R.id.cancel_btn).setOnClickListener(
				mAntiFastClickListener);
		layout.findViewById(R.id.confirm_btn).setOnClickListener(
				mAntiFastClickListener);
		mAddFriendDialog.setContentView(layout);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mAddFriendDialog.getWindow()
				.getAttributes();
		// Width is the display width minus dip2px(100): if that returns 300 on a 1080-pixel
		// display, the dialog is 780 pixels wide.
		p.width = d.getWidth() - Util.dip2px(this, 100.0F);
		mAddFriendDialog.getWindow().setAttributes(p);
		mAddFriendDialog.getWindow().setGravity(Gravity.CENTER);
		// Outside touches leave the dialog open; its cancel and confirm buttons dismiss it.
		mAddFriendDialog.setCanceledOnTouchOutside(false);
		mAddFriendDialog.show();
	}

}
