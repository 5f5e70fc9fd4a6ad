/*
 * Shows the mail home screen. init tints the six folder icons, routes nav bar and folder row
 * clicks through one AntiFastClickListener, and loads the folder counts. refreshFolderNums fetches
 * the counts for qz_id and shows a badge for each non-zero count. It runs on pull-down, after any
 * child screen started with request code 0 returns, and when a message_add push arrives. The push
 * receiver is registered in onResume and unregistered in onPause, so it only listens while the
 * screen is in the foreground.
 */
package com.galnovex.chaoke.micromail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrivo.youpu.micromail.biz.api.MemailApi;
import com.selrivo.youpu.micromail.biz.api.ResultCallback2;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.FolderNum;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.micromail.MicromailResources;

import org.json.JSONException;
import org.json.JSONObject;

public class MemailActivity extends MFragmentActivity2 {

	private PullToRefreshScrollView refreshScrollView;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(MicromailResources.MemailLayouts.app_memail);
        // Drops the window background drawable, so it is not drawn beneath the layout.
        getWindow().setBackgroundDrawable(null);
		NavBar navBar = (NavBar) findViewById(MicromailResources.MemailViewIds.nav_bar);
        // The nav bar gets the shared listener, which acts on the nav_left_bt and nav_right_bt
        // ids.
        navBar.setOnClickListener(antiClickListener);
		View inbox = findViewById(MicromailResources.MemailViewIds.rl_memail_inbox);
        inbox.setOnClickListener(antiClickListener);
		ImageView imageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_inbox_icon_iv);
		// Every folder icon is tinted with the same app_memail_bg colour; the five rows below
		// follow the same pattern of setting the listener and then tinting.
		imageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		View listInOutBox = findViewById(MicromailResources.MemailViewIds.rl_memail_inbox_noread);
        listInOutBox.setOnClickListener(antiClickListener);
		ImageView listInOutBoxImageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_inbox_noread_icon_iv);
		listInOutBoxImageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		View outBox = findViewById(MicromailResources.MemailViewIds.rl_memail_outbox);
        outBox.setOnClickListener(antiClickListener);
		ImageView outboxImageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_outbox_icon_iv);
		outboxImageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		View draftBox = findViewById(MicromailResources.MemailViewIds.rl_memail_draftbox);
        draftBox.setOnClickListener(antiClickListener);
		ImageView draftBoxImageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_draftbox_icon_iv);
		draftBoxImageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		View deleteBox = findViewById(MicromailResources.MemailViewIds.rl_memail_deletedbox);
        deleteBox.setOnClickListener(antiClickListener);
		ImageView deleteBoxImageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_deletebox_icon_iv);
		deleteBoxImageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		View dir = findViewById(MicromailResources.MemailViewIds.rl_memail_dir);
        dir.setOnClickListener(antiClickListener);
		ImageView dirImageView = (ImageView) findViewById(MicromailResources.MemailViewIds.memail_dir_icon_iv);
		dirImageView.setColorFilter(ContextCompat.getColor(this,MicromailResources.MemailColors.app_memail_bg));

		refreshScrollView = (PullToRefreshScrollView) findViewById(MicromailResources.MemailViewIds.pull_refresh_scrollview);
		// Only pulling down refreshes; pulling up is ignored.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshFolderNums();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});

		// The counts load once when the screen is built, then again on each refresh trigger.
		refreshFolderNums();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 监听推送通知
		IntentFilter filter = new IntentFilter("android.intent.action.PUSH_ANNOUNCE");
		// Priority 1000 makes this receiver run early for an ordered broadcast, which lets it
		// abort delivery to lower-priority receivers. The push permission means only senders
		// holding it can reach this receiver.
		filter.setPriority(1000);
		registerReceiver(syncReceiver, filter, PermissionManager.getInstance().getPermissionPush(), null);
	}

	private void refreshFolderNums()
	{
		// 获取微邮新邮数量
        MemailApi.getFolderNum(qz_id, new ResultCallback2<FolderNum>()
		{
			@Override
            public void onSuccess(final FolderNum data)
			{
                // Each badge shows its count only when the count is non-zero and is hidden
                // otherwise. For example, receiveNum 3 shows "3" and receiveNum 0 hides the view.
                // A negative count would also be shown.
                if(data.getReceiveNum()!=0) {
                    setText(MicromailResources.MemailViewIds.tv_memail_receiveNum, data.getReceiveNum()+"");
                    findViewById(MicromailResources.MemailViewIds.tv_memail_receiveNum).setVisibility(View.VISIBLE);
                } else {
                    findViewById(MicromailResources.MemailViewIds.tv_memail_receiveNum).setVisibility(View.GONE);
                }
                if(data.getNoreadNum()!=0) {
                    setText(MicromailResources.MemailViewIds.tv_memail_noreadNum, data.getNoreadNum()+"");
                    findViewById(MicromailResources.MemailViewIds.tv_memail_noreadNum).setVisibility(View.VISIBLE);
                } else {
                    findViewById(MicromailResources.MemailViewIds.tv_memail_noreadNum).setVisibility(View.GONE);
                }
                if(data.getDraftNum()!=0) {
                    setText(MicromailResources.MemailViewIds.tv_memail_draftNum, data.getDraftNum()+"");
                    findViewById(MicromailResources.MemailViewIds.tv_memail_draftNum).setVisibility(View.VISIBLE);
                } else {
                    findViewById(MicromailResources.MemailViewIds.tv_memail_draftNum).setVisibility(View.GONE);
                }
                if(data.getSendNum()!=0) {
                    setText(MicromailResources.MemailViewIds.tv_memail_sendNum, data.getSendNum()+"");
                    findViewById(MicromailResources.MemailViewIds.tv_memail_sendNum).setVisibility(View.VISIBLE);
                } else {
                    findViewById(MicromailResources.MemailViewIds.tv_memail_sendNum).setVisibility(View.GONE);
                }
                if(data.getDeleteNum()!=0) {
                    setText(MicromailResources.MemailViewIds.tv_memail_deleteNum, data.getDeleteNum()+"");
                    findViewById(MicromailResources.MemailViewIds.tv_memail_deleteNum).setVisibility(View.VISIBLE);
                } else {
                    findViewById(MicromailResources.MemailViewIds.tv_memail_deleteNum).setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponse(Jmodel jmodel)
			{
				// Ends the pull-to-refresh indicator if the view exists, and lets HttpResultUtil
				// decide by tip level whether to show an error for jmodel.
				if (refreshScrollView != null)
					refreshScrollView.onRefreshComplete();
                HttpResultUtil.showErrorByTipLevel(context, jmodel);

			}
		});
	}

	/**
	 * Field initializers run when the activity is constructed, so this listener already exists
	 * when init assigns it to views.
	 */
	private AntiFastClickListener antiClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v)
		{
			if (v.getId() == MicromailResources.MemailViewIds.nav_left_bt)
			{
				MemailActivity.this.onBackPressed();
            }
			else if (v.getId() == MicromailResources.MemailViewIds.nav_right_bt)
			{
                // The compose screen is started without a request code, so returning from it does
                // not refresh the counts.
                Intent intent = new Intent(context, AddMemailActivity.class);
				startActivity(intent);

			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_inbox)
			{
				// MB_TYPE is 0 for the inbox row, 1 for unread, 2 for outbox, 3 for drafts and 4
				// for deleted. Every box and folder screen uses request code 0, which
				// onActivityResult treats as the signal to refresh the counts.
				Intent intent = new Intent(MemailActivity.this, MemailBoxActivity.class);
				intent.putExtra("MB_TYPE", 0);
				MemailActivity.this.startActivityForResult(intent, 0);
			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_inbox_noread)
			{
				Intent intent = new Intent(MemailActivity.this, MemailBoxActivity.class);
				intent.putExtra("MB_TYPE", 1);
				MemailActivity.this.startActivityForResult(intent, 0);
			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_outbox)
			{
				Intent intent = new Intent(MemailActivity.this, MemailBoxActivity.class);
				intent.putExtra("MB_TYPE", 2);
				MemailActivity.this.startActivityForResult(intent, 0);
			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_draftbox)
			{
				Intent intent = new Intent(MemailActivity.this, MemailBoxActivity.class);
				intent.putExtra("MB_TYPE", 3);
				MemailActivity.this.startActivityForResult(intent, 0);
			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_deletedbox)
			{
				Intent intent = new Intent(MemailActivity.this, MemailBoxActivity.class);
				intent.putExtra("MB_TYPE", 4);
				MemailActivity.this.startActivityForResult(intent, 0);
			}
			else if (v.getId() == MicromailResources.MemailViewIds.rl_memail_dir)
			{
				Intent intent = new Intent(MemailActivity.this, MemailDirListActivity.class);
				MemailActivity.this.startActivityForResult(intent, 0);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Any return with request code 0 refreshes the counts, whatever the result code.
		if (requestCode == 0)
		{
			refreshFolderNums();
		}
		// RESULT_OK from a child is passed on as this activity's own result to its caller.
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregistering here balances the registration in onResume. Unregistering a receiver that
		// is not registered throws IllegalArgumentException, so the two calls must stay paired.
		unregisterReceiver(syncReceiver);
	}

	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("android.intent.action.PUSH_ANNOUNCE"))
			{
				try {
					// The payload is a JSON string in the data extra, whose nested data object
					// carries type_detail.
					JSONObject jb = new JSONObject(intent.getStringExtra("data"));
					JSONObject json = jb.optJSONObject("data");
					String type = json.optString("type_detail");
					if (type.equals("message_add"))
					{
						refreshFolderNums();
						// Only message_add refreshes the counts and aborts the broadcast, so
						// lower-priority receivers do not get it; other types pass on. Malformed
						// JSON is logged and ignored.
						abortBroadcast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
