/*
 * Hosts a PictureWallFragment that shows a chat's pictures, copying the chat group id and type
 * from the launching intent into the fragment's arguments, and keeps a selection flag that
 * onSelect pushes to the fragment and the top bar.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.PictureWallFragment;
import com.galnovex.sns.im.ui.component.topbar.PictureRightFunc;

/**
 * 查看聊天的图片
 * 
 */
public class PictureWallActivity extends SimpleTopbarActivity {

	private PictureWallFragment pictureWallFragment;

	/**
	 * Read through isSelect() and changed only by onSelect.
	 */
	boolean isSelect = false;

	public static void start(Context context, String chatGroupId,
			String chatType) {
		Intent intent = new Intent(context, PictureWallActivity.class);
		intent.putExtra("EXTRA_CHAT_GROUP_ID", chatGroupId);
		intent.putExtra("EXTRA_CHAT_GROUP_TYPE", chatType);
		context.startActivity(intent);
	}

	@Override
	protected Object getTopbarTitle() {
		return getString(R.string.chat_picture_wall_image);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picture_wall);
		// Puts one fragment into R.id.container, tagged with the class's simple name. onSelect
		// relies on pictureWallFragment being assigned here first.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		pictureWallFragment = new PictureWallFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_CHAT_GROUP_ID", getChatGroupId());
		args.putString("EXTRA_CHAT_GROUP_TYPE",getChatGroupType());
		pictureWallFragment.setArguments(args);
		transaction.replace(R.id.container, pictureWallFragment,
				PictureWallFragment.class.getSimpleName());
		transaction.commit();
	}

	/**
	 * Updates the flag before refreshFuncView, so the top bar can read the new state through
	 * isSelect when it rebuilds.
	 */
	public void onSelect(boolean isSelect) {
		this.isSelect = isSelect;
		pictureWallFragment.setSelectMode(isSelect);
		refreshFuncView();
	}

	public boolean isSelect() {
		return isSelect;
	}

	@Override
	protected Class<?>[] getTopbarRightFuncArray() {
		return new Class[] { PictureRightFunc.class };
	}

	public String getChatGroupId() {
		return getIntent().getStringExtra(
				"EXTRA_CHAT_GROUP_ID");
	}

	public String getChatGroupType() {
		return getIntent().getStringExtra(
				"EXTRA_CHAT_GROUP_TYPE");
	}
}
