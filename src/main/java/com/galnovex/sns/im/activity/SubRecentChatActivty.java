/*
 * Shows recent chats in one of two modes read from the launching Intent: public accounts of a
 * named group, or the group assistant. The mode sets the tip's visibility, the title, the right
 * topbar button and which unread state is cleared on pause.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.ui.component.topbar.SubRecentRightBtnfunc;

public class SubRecentChatActivty extends SimpleTopbarActivity {
	public static final String MODE = "MODE";
	public static final String GROUP = "GROUP";
	public static final int MODE_PUBACCOUNT = 0;//公共号
	public static final int MODE_GROUP = 1;//助手


	/**
	 * Puts no MODE extra, so getMode falls back to 0 and the screen opens in public-account mode
	 * for this group.
	 */
	public static void start(Context context,String group) {
		Intent intent = new Intent(context, SubRecentChatActivty.class);
		intent.putExtra(GROUP, group);
		context.startActivity(intent);
	}
	
	/**
	 * Puts no GROUP extra, so getGroup returns null here.
	 */
	public static void start(Context context,int mode) {
		Intent intent = new Intent(context, SubRecentChatActivty.class);
		intent.putExtra(MODE, mode);
		context.startActivity(intent);
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pub_account_recent);
		if (getMode() == MODE_GROUP) {
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tip).setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onPause() {
		// Runs on every pause, so leaving the screen marks the shown list as read.
		if (getMode() == MODE_PUBACCOUNT) {
			YYIMChatManager.getInstance().setGroupPubaccountReaded(getGroup());
		}else if (getMode() == MODE_GROUP) {
			YYIMChatManager.getInstance().setGroupAssistantReaded();
		}
		super.onPause();
	}
	
	public String getGroup() {
		return getIntent().getStringExtra(GROUP);
	}

	public int getMode() {
		// A missing extra yields 0, which is MODE_PUBACCOUNT.
		return getIntent().getIntExtra(MODE, 0);
	}

	@Override
	protected Object getTopbarTitle() {
		return getMode() == MODE_GROUP ? getResources().getString(R.string.im_group_assistant) : getGroup();
	}

	@Override
	protected Class<?>[] getTopbarRightFuncArray() {
		// Returning null leaves group-assistant mode without a right-hand button.
		return getMode() == MODE_PUBACCOUNT ? new Class[] { SubRecentRightBtnfunc.class } : null;
	}

}
