/*
 * Shows the user's groups through a ContactsGQunzuFragment and acts on taps on them. In normal
 * mode a tap opens the group chat; in all-group mode, set by the extra_all_group extra, it opens
 * the group card. The right nav button offers joining, which opens this same activity in all-group
 * mode with request code 2, or creating, which opens GroupCreateActivity with request code 0. When
 * either returns without cancelling, the list is reloaded.
 */
package com.selrivo.youpu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.contacts.ContactsGQunzuFragment;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.GroupCardActivity;
import com.galnovex.sns.im.activity.GroupCreateActivity;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;

/**
 * 群组列表
 */
public class GroupActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, ActionSheet.ActionSheetListener {
	/**
	 * True when the activity was opened to join a group; the right nav button is hidden and taps
	 * open group cards instead of chats.
	 */
	private boolean allGroupMode;
	private ContactsGQunzuFragment contactsFragment;
	private AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			case R.id.nav_right_bt:
				ArrayList<String> buttonNames = new ArrayList<String>();
				buttonNames.add(getString(R.string.group_join));
				buttonNames.add(getString(R.string.group_create_title));
				// The cancel title is a fixed string, unlike the other titles, which come from
				// resources.
				ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle(
						"取消").setOtherButtonTitles(buttonNames.toArray(new String[0]))
						.setCancelableOnTouchOutside(true)
						// 点击外围时，收起菜单
						.setListener(GroupActivity.this).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.main_group);
		allGroupMode = getIntent().getBooleanExtra("extra_all_group", false);
		String title = getIntent().getStringExtra("extra_nav_title");
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);

		if (allGroupMode) {
			// Hiding the right button stops the join screen from offering a further join or create
			// menu.
			navBar.hideRightBt();
		}
		if (navBar != null && !TextUtils.isEmpty(title)) {
			navBar.setTitle(title);
		}
		navBar.setOnClickListener(clickListener);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		contactsFragment = new ContactsGQunzuFragment();
		contactsFragment.setLoadTeamAvatar(true);
		//初始化讨论组和群组列表
		contactsFragment.setUIType(2);
		transaction.replace(R.id.fragment_container, contactsFragment);
		transaction.commit();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each item from the list adapter is cast to QunzuData to read the group id and the qz id.
		QunzuData qunzu = (QunzuData) parent.getAdapter().getItem(position);
		if (allGroupMode) {
			Intent intent = new Intent(this, GroupCardActivity.class);
			intent.putExtra("gid", String.valueOf(qunzu.getId()));
			intent.putExtra("qz_id", qunzu.getQzID());
			// Request code 1 is not in onActivityResult's switch, so returning from a group card
			// does not reload the list.
			startActivityForResult(intent, 1);
		} else {
			ChatActivity.start(this, JUMPHelper.buildImGroupIdWithQz(qunzu.getId(), qunzu.getQzID()), "groupchat");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or a fragment that was never set up, means there is nothing to
		// reload.
		if (resultCode == Activity.RESULT_CANCELED || contactsFragment == null) {
			return;
		}
		switch (requestCode) {
		case 0:
		case 2:
			// Codes 0 and 2 come from the create and join screens started in onOtherButtonClick.
			contactsFragment.requestQunzus(0, "", false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_OK, so a caller that opened this screen with request code 2
		// reloads its own list.
		setResult(Activity.RESULT_OK);
		Util.hideInputMethod(this);
		super.onBackPressed();

	}

	@Override// ActionSheetListener
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 is the join title and index 1 the create title, in the order they were added to
		// buttonNames.
		if (index == 0) {
			Intent intent = new Intent(context, GroupActivity.class);
			intent.putExtra("extra_all_group", true);
			intent.putExtra("extra_nav_title", getString(R.string.group_join));
			startActivityForResult(intent, 2);
		} else if (1 == index) {
			Intent intent = new Intent(this, GroupCreateActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

}
