/*
 * Shows a team's QR code, avatar, name and member count, filling views and fields inherited from
 * the chat-group QR screen. createQrcode requests the code for the host activity's chat-group id
 * at the im_qrcode_size dimension and moves both success and error handling onto the UI thread;
 * initInfo sets up the avatar and the labels.
 */
package com.galnovex.sns.im.activity.fragment;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatGroupQRcodeActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.zxing.QRCoderManager;
import com.galnovex.sns.im.zxing.entity.YYQrcode;

/**
 * 团队二维码
 */
public class TeamQRCodeInfoFragment extends ChatGroupQRCodeInfoFragment {

	@Override
	protected void createQrcode() {
		QRCoderManager.getInstance().createTeamQRCode(
				((ChatGroupQRcodeActivity) getFragmentActivity())
						.getChatgroupId(),
				(int) getResources().getDimension(R.dimen.im_qrcode_size), null,
				new YYIMCallBack<YYQrcode>() {
					@Override
					public void onSuccess(final YYQrcode qrcode) {

						// The result is stored and drawn on the UI thread; the bitmap is set only
						// when the icon view exists.
						getFragmentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								qrcodeResult = qrcode;
								if (qrcodeIcon != null)
									qrcodeIcon.setImageBitmap(qrcodeResult
											.getQrcode());

							}
						});
					}

					@Override
					public void onError(int code, final String message) {
						getFragmentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort(getFragmentActivity(), message);
							}
						});
					}

					@Override
					public void onProgress(int progress, String message) {

					}
				});
	}

	@Override
	protected void initInfo() {
		// 头像
		if (avatarManager == null) {
			// Built only on the first call and reused afterwards, with the team icon drawn in its
			// centre.
			AvatarBuild build = new AvatarBuild(getFragmentActivity());
			build.setDefaultMucIcon().setAvatarRadius(
					(int) getResources().getDimension(
							R.dimen.qrcode_chatgroup_icon_size));
			avatarManager = build.build();
			avatarManager.setCenterInBitmapResId(R.drawable.contacts_ic_my_team);
		}
		// Without a group the avatar and name stay untouched and the member label shows only the
		// people suffix.
		if (yyChatGroup != null) {
			avatarManager.loadAvatarOnRoute(yyChatGroup, AvatarType.team, icon);
			YYChatGroup.dynamicLoadName(yyChatGroup.getName(),
					yyChatGroup.getId(), new YYIMCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							// The loaded name is applied only when the name view exists.
							if (name != null)
								name.setText(result);
						}

						@Override
						public void onProgress(int progress, String message) {
						}

						@Override
						public void onError(int code, String message) {
						}
					});
		}

		// 群聊人数圆圈
		numView.setText((yyChatGroup != null ? yyChatGroup.getMemberCount() : "")
				+ getString(R.string.im_people));

		qrcodeTime.setText(getString(R.string.im_team_qrcode));

	}

}
