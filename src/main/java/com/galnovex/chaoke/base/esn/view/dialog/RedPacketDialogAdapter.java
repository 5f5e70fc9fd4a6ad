/*
 * Shows a centred dialog for one red packet, with the sender's avatar, the message, and either an
 * open button or a status text. getContentView inflates the layout and keeps references to its
 * views. setRedpacket stores the info and fills those views, so it must follow getContentView. The
 * open button reports to the caller's listener with the packet id as its tag. The lookup link
 * dismisses the dialog and dispatches RED_PACKET_DETAIL with that id.
 */
package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.task.avatar.LoadImageUtils;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;

public class RedPacketDialogAdapter extends DialogAdapter {

	private OnClickListener mOnClickListener;
	private ImageView avatar;
	private TextView descriptionTv;
	private TextView contentTv;
	private Button deconstructBt;
	private TextView lookupTv;
	private TextView stateTv;
	private RedPacketInfo redpacket;

	public RedPacketDialogAdapter(Context context, OnClickListener onClick) {
		super(context);
		this.mOnClickListener = onClick;
	}

	@Override
	public int getDialogTheme() {
		return R.style.action_sheet;
	}

	@Override
	public View getContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.redpacket_dialog, null);
		avatar = (ImageView) view.findViewById(R.id.avatar);
		descriptionTv = (TextView) view.findViewById(R.id.description);
		contentTv = (TextView) view.findViewById(R.id.content);
		deconstructBt = (Button) view.findViewById(R.id.deconstruct);
		// The caller's listener can read the packet id from the button's tag, which is set in
		// updateViews.
		deconstructBt.setOnClickListener(mOnClickListener);
		stateTv = (TextView) view.findViewById(R.id.state_tv);
		lookupTv = (TextView) view.findViewById(R.id.lookup);
		lookupTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before navigating away.
				dismissDialog();
				Bundle extra = new Bundle();
				// The tag is the packet id set by updateViews, so setRedpacket must have run
				// before this click.
				int rid = (Integer)v.getTag();
				extra.putInt("redpacket_id", rid);
				extra.putBoolean("from_chat", true);
				extra.putInt("mode", 3);
				// The dispatcher builds the intent for the detail screen, and the callback starts
				// it with this dialog's context.
				DispatchManager.getInstance().dispatchEvent(
								DispatchAction.RED_PACKET_DETAIL,
								getContext(),
								extra, new IJumpCallBack() {
									@Override
									public void onJump(Intent intent) {
										getContext().startActivity(intent);
									}
								});
				
			}
		});
		return view;
	}

	public void setRedpacket(RedPacketInfo redpacketInfo) {
		this.redpacket = redpacketInfo;
		updateViews();
	}

	/**
	 * Does nothing when redpacket is null. Each call only touches the views named for the current
	 * state, and earlier visibility changes are not reset. For example, state 1 shows the open
	 * button tagged with the id, states 3 and 4 hide it and replace the content text, and any
	 * other state leaves the button as it was.
	 */
	private void updateViews() {
		if (redpacket != null) {
			LoadImageUtils.getInstance().loadAvatar(redpacket.getName(),redpacket.getAvatar(), avatar, R.dimen.app_redpacket_avatar_width_border);
			// Stores the member id on the avatar view for whoever reads its tag.
			avatar.setTag(redpacket.getMemberId());
			// Only style 2 sets the description; other styles keep the layout's text.
			if (redpacket.getStyle() == 2) {
				descriptionTv.setText("给你发了一个红包");
			}
			contentTv.setText(redpacket.getMessage());
			contentTv.setVisibility(View.VISIBLE);
			lookupTv.setTag(redpacket.getId());
			// The state text is hidden in every case.
			stateTv.setVisibility(View.GONE);
			if (redpacket.getMystate() == 1) {
				deconstructBt.setVisibility(View.VISIBLE);
				deconstructBt.setTag(redpacket.getId());
			} else if (redpacket.getMystate() == 3) {
				deconstructBt.setVisibility(View.GONE);
				descriptionTv.setVisibility(View.INVISIBLE);
				contentTv.setText("手慢了，红包被抢光了");
			} else if (redpacket.getMystate() == 4) {
				deconstructBt.setVisibility(View.GONE);
				descriptionTv.setVisibility(View.INVISIBLE);
				contentTv.setText("该红包已过期");
			}
		}
	}

	@Override
	public int getWindowAnimations() {
		return R.style.action_sheet_animation;
	}

	@Override
	public int getWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}

}
