/*
 * Shows the group QR screen by placing one fragment chosen by the SHOW_MARK extra: the group's own
 * code for CHAT_GROUP_INFO, a join view for CHAT_GROUP_SCAN_RESULT, or an error view for
 * CHAT_GROUP_ERROR_RESULT. For info and join, the team or regular fragment variant is picked from
 * the group id, which comes from the CHAT_GROUP extra or else from QRCODE_INFO. Fragments read
 * their data through the public getters and getQrcode, which finds the current fragment by tag.
 */
package com.galnovex.sns.im.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChatGroupQRCodeInfoFragment;
import com.galnovex.sns.im.activity.fragment.ChatGroupQRCodeJoinFragment;
import com.galnovex.sns.im.activity.fragment.ChatGroupQRcodeErrorFragment;
import com.galnovex.sns.im.activity.fragment.TeamQRCodeInfoFragment;
import com.galnovex.sns.im.activity.fragment.TeamQRCodeJoinFragment;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.entity.IQRCodeListener;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.zxing.entity.YYQrcode;
import com.galnovex.sns.im.zxing.entity.YYQrcodeInfo;

public class ChatGroupQRcodeActivity extends SimpleTopbarActivity {

	public static final String TAG = ChatGroupQRcodeActivity.class.getSimpleName();

	/**
	 * Values of the SHOW_MARK extra; the three below it each select a fragment in initView, and
	 * any other value shows none.
	 */
	public static final String CHAT_GROUP_INFO = "CHAT_GROUP_INFO";
	public static final String CHAT_GROUP_SCAN_RESULT = "CHAT_GROUP_SCAN_RESULT";
	public static final String CHAT_GROUP_ERROR_RESULT = "CHAT_GROUP_ERROR_RESULT";
	public static final String CHAT_GROUP = "CHAT_GROUP";
	public static final String SHOW_MARK = "SHOW_MARK";
	public static final String QRCODE_INFO = "QRCODE_INFO";
	public static final String ERROR_MSG = "ERROR_MSG";


	@Override protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatgroup_qrcode);
		// Lets the user cancel the progress indicator.
		setProgressCancelable(true);
		initView();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Object getTopbarTitle() {
		// Every type except CHAT_GROUP_INFO, the error type included, gets the join title.
		if(getType().equals(CHAT_GROUP_INFO)) {
			return JUMPHelper.isTeamChatGroup(getChatgroupId()) ?
					getString(R.string.im_team_qrcode_info_title) : getString(R.string.im_chatgroup_qrcode_info_title);
		} else {
			return JUMPHelper.isTeamChatGroup(getChatgroupId()) ?
					getString(R.string.im_team_qrcode_join_title) : getString(R.string.im_chatgroup_qrcode_join_title);
		}
	}

	private void initView() {
		if(getType().equals(CHAT_GROUP_INFO)) {
			showQRCodeInfoFragment();
		} else if(getType().equals(CHAT_GROUP_SCAN_RESULT)) {
			showQRCodeJoinFragment(getQrcodeInfo());
		} else if(getType().equals(CHAT_GROUP_ERROR_RESULT)) {
			showQRcodeErrorFragment();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes right away, so the back-stack entries added in changeFragment are never popped
		// one by one and back never reveals an empty container.
		finish();
	}

	private void showQRCodeJoinFragment(YYQrcodeInfo info) {
		ChatGroupQRCodeJoinFragment qrCodeJoinFragment;
		// The team variant is used when JUMPHelper marks the id as a team group; otherwise the
		// regular join fragment takes the scanned info.
		if(JUMPHelper.isTeamChatGroup(getChatgroupId())) {
			qrCodeJoinFragment = new TeamQRCodeJoinFragment();
		} else {
			qrCodeJoinFragment = new ChatGroupQRCodeJoinFragment();
		}
		qrCodeJoinFragment.setInfo(info);
		changeFragment(qrCodeJoinFragment, IQRCodeListener.TAG);
	}

	private void showQRCodeInfoFragment() {
		ChatGroupQRCodeInfoFragment qrCodeInfoFragment;
		if(JUMPHelper.isTeamChatGroup(getChatgroupId())) {
			qrCodeInfoFragment = new TeamQRCodeInfoFragment();
		} else {
			qrCodeInfoFragment = new ChatGroupQRCodeInfoFragment();
		}
		// The group comes from the CHAT_GROUP extra, so the info screen requires the caller to
		// supply it.
		qrCodeInfoFragment.setChatGroup(getChatgroup());
		changeFragment(qrCodeInfoFragment, IQRCodeListener.TAG);
	}

	private void showQRcodeErrorFragment() {
		// Unlike the other two, no data is handed to the error fragment.
		ChatGroupQRcodeErrorFragment qrcodeErrorFragment = new ChatGroupQRcodeErrorFragment();
		changeFragment(qrcodeErrorFragment, IQRCodeListener.TAG);
	}

	/**
	 * Every fragment is put under IQRCodeListener.TAG, which is the tag getQrcode looks up. It
	 * replaces a fragment restored after recreation, which has lost the group or info set on it.
	 */
	private void changeFragment(BaseFragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment, tag);
		fragmentTransaction.addToBackStack((String) null);
		fragmentTransaction.commit();
	}


	/**
	 * 获取二维码信息
	 */
	public YYQrcode getQrcode() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(IQRCodeListener.TAG);
		// Returns null when no fragment is placed yet or the placed one does not implement
		// IQRCodeListener.
		if(fragment == null || !(fragment instanceof IQRCodeListener)) {
			return null;
		}
		IQRCodeListener iqrCodeListener = (IQRCodeListener) fragment;
		return iqrCodeListener.getYyQrcode();
	}

	public String getChatgroupId() {
		// The id comes from the group extra first, then the scanned info; with neither present the
		// result is "", which the team check then receives.
		String id = getChatgroup() != null ? getChatgroup().getId() : "";
		if(TextUtils.isEmpty(id)) {
			id = getQrcodeInfo() != null ? getQrcodeInfo().getId() : "";
		}
		return id;
	}

	public YYChatGroup getChatgroup() {
		// Null when the screen was opened without a group, as on the scan-result path.
		return (YYChatGroup) getIntent().getSerializableExtra(CHAT_GROUP);
	}

	public YYQrcodeInfo getQrcodeInfo() {
		return (YYQrcodeInfo) getIntent().getSerializableExtra(QRCODE_INFO);
	}

	public int getQrcodeErrorMsg() {
		// Gives -1 when no ERROR_MSG extra was passed.
		return getIntent().getIntExtra(ERROR_MSG, -1);
	}

	public String getType() {
		return getIntent().getStringExtra(SHOW_MARK);
	}
}
