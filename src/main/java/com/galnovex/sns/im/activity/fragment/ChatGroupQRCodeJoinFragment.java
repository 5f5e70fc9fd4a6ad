/*
 * Shows the chat group described by a scanned QR code and lets the user join it. The caller must
 * set info before the view is built, because initView fills the name, member count, group avatar
 * and owner from it only once. With info null the page stays unfilled and the join button gets no
 * listener. A join tap checks the member limit and sends the join request with the group id and QR
 * id. On success it opens the group chat and finishes the host activity; on error it shows the
 * message as a toast.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.IQRCodeListener;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.zxing.entity.YYQrcode;
import com.galnovex.sns.im.zxing.entity.YYQrcodeInfo;

import java.util.List;

/**
 * 二维码扫描结果展示
 */

public class ChatGroupQRCodeJoinFragment extends BaseFragment implements View.OnClickListener, IQRCodeListener {

	protected ImageView icon;
	protected TextView name;
	protected TextView size;
	protected TextView join;
	protected ImageView ownerIcon;
	protected TextView ownerName;
	
	protected AvatarManager mucAvatarManager;
	protected AvatarManager userAvatarManager;
	
	/**
	 * Group details from the scanned code. Every display and join step checks it for null, and
	 * onDestroy clears it.
	 */
	protected YYQrcodeInfo info = null;

	public YYQrcodeInfo getInfo() {
		return info;
	}

	public void setInfo(YYQrcodeInfo info) {
		this.info = info;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_qrcode_join;
	}
	
	@Override
	protected void initView(LayoutInflater inflater, View rootView) {
		icon = (ImageView) rootView.findViewById(R.id.chatgroup_icon);
		name = (TextView) rootView.findViewById(R.id.chatgroup_name);
		size = (TextView) rootView.findViewById(R.id.chatgroup_size);
		ownerIcon = (ImageView) rootView.findViewById(R.id.chatgroup_owner_icon);
		ownerName = (TextView) rootView.findViewById(R.id.chatgroup_owner_name);
		join = (TextView) rootView.findViewById(R.id.chatgroup_join);
		
		initInfo();
	}

	@Override
	public void onDestroy() {
		icon = null;
		name = null;
		size = null;
		join = null;
		info = null;
		super.onDestroy();
	}
	
	protected void initInfo() {
		AvatarBuild destBuild = new AvatarBuild(getFragmentActivity());
		// One builder makes both managers: the group manager is built first, then the builder is
		// switched to the default user icon and the owner icon radius for the second build.
		destBuild.setDefaultMucIcon().setAvatarRadius((int)getResources().getDimension(R.dimen.im_chatgroup_join_icon));
		mucAvatarManager = destBuild.build();
		
		destBuild.setDefaultUserIcon().setAvatarRadius((int)getResources().getDimension(R.dimen.im_chatgroup_qrcode_owner_icon));
		userAvatarManager = destBuild.build();
		
		if (info != null) {
			name.setText(info.getNaturalLanguageName());
			
			join.setOnClickListener(this);
			join.setText(getString(R.string.im_qrcode_join_btn));
			
			// String.valueOf turns the member count into text for the im_total_people format
			// string.
			size.setText(String.format(getString(R.string.im_total_people), String.valueOf(info.getMemberCount())));
			
			mucAvatarManager.loadAvatarOnRoute(info, AvatarType.muc, icon);
			
			// The owner avatar and name are set only when an owner item is found; otherwise those
			// views keep what the layout gives them.
			IUser owner = getOwner();
			if (owner != null) {
				userAvatarManager.loadAvatarOnRoute(owner, AvatarType.user,
						ownerIcon);
				ownerName.setText(String.format(getString(R.string.im_group_owner), owner.getName()));
			}
		}
	}

	@Override
	public YYQrcode getYyQrcode() {
		return null;
	}
	
	protected void openChatPage() {
		// Posting to the UI thread lets this start the activity whatever thread the join callback
		// arrives on. info is checked again because onDestroy may have cleared it in the meantime.
		getFragmentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (info != null) {
					Intent intent = new Intent(getFragmentActivity(),
							ChatActivity.class);
					
					intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "groupchat");
					intent.putExtra("EXTRA_CHAT_GROUP_ID", info.getId());
					
					// CLEAR_TOP removes activities above an existing ChatActivity in the task, and
					// finish() closes the page that hosts this fragment.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					getFragmentActivity().startActivity(intent);
					getFragmentActivity().finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatgroup_join:
			processClickJoinGroup();
			break;
		}
	}
	
	protected void processClickJoinGroup() {
		if (info != null) {
			// A full group is caught before any request is sent. With maxUsers 200 and memberCount
			// 200, 200 <= 200, so the limit dialog shows 200 and the method returns.
			if(info.getMaxUsers() <= info.getMemberCount()) {
				showGroupErrorDialog(String.format(getString(R.string.im_qrcode_join_limit_error), info.getMaxUsers()));
				return;
			}
			
			YYIMChatManager.getInstance().joinChatGroup(info.getId(), info.getQrid(), new YYIMCallBack() {
				
				@Override
				public void onSuccess(Object object) {
					openChatPage();
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
				
				@Override
				public void onError(int errorCode, final String errmsg) {
					// The toast is posted to the UI thread for the same reason as in openChatPage.
					getFragmentActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ToastUtil.showShort(getFragmentActivity(), errmsg);
						}
					});
				}
			});
		}
	}

	protected void showGroupErrorDialog(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				getActivity());
		builder.setDialogLocation(Gravity.CENTER)
				.setMessage(message)
				.setGrivty(Gravity.CENTER)
				.setPositiveButton(getString(R.string.im_i_known),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		builder.create().show();
	}

	/**
	 * Returns the first non-null item flagged as owner, and that item itself serves as the IUser.
	 * Returns null when info is null or no item is the owner.
	 */
	public IUser getOwner() {
		if (info != null) {
			List<YYQrcodeInfo.ItemsEntity> items = info.getItems();
			for(YYQrcodeInfo.ItemsEntity item:items) {
				if (item != null && item.isOwner()) {
					return item;
				}
			}
		}
		return null;
	}
}
