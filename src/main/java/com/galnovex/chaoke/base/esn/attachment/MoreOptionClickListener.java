/*
 * Serves the clicks of the "more options" panel. Each option starts a picker with its own request
 * code, so the host's onActivityResult can tell the results apart: the gallery in video mode, the
 * file manager, the diary web page, or the map chooser. When the listener is built from a
 * Fragment, the video and file pickers report back to that fragment. The diary and location
 * options always report to the activity. Several callbacks are left empty.
 */
package com.galnovex.chaoke.base.esn.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.MoreOptionContainerView;

public class MoreOptionClickListener implements MoreOptionContainerView.OnMoreOptionClickListener {

	/**
	 * The request codes run in order from 0x9100 to 0x9108. Each must stay distinct from the
	 * others and from any other codes the host handles.
	 */
	public static final int OPTION_CHOOSE_PICTURE_REQUEST_CODE = 0x9100;
	public static final int OPTION_CAPTURE_REQUEST_CODE = 0x9101;
	public static final int OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE = 0x9102;
	public static final int OPTION_CHOOSE_VIDEO_REQUEST_CODE = 0x9103;
	public static final int OPTION_ADD_LOCATION_REQUEST_CODE = 0x9104;
    public static final int OPTION_ADD_VOICE_REQUEST_CODE = 0x9105;
    public static final int OPTION_SEND_PACKET_REQUEST_CODE = 0x9106;
    public static final int OPTION_DAILY_RECORD_REQUEST_CODE = 0x9107;
    public static final int OPTION_DUDU_REQUEST_CODE = 0x9108;

	/**
	 * delegateFragment is null unless the Fragment constructor was used. When it is set, results
	 * are routed to the fragment instead of the activity.
	 */
	protected Activity delegateActivity;
	protected Fragment delegateFragment;
	private int optionMode;

	public MoreOptionClickListener(Activity delegateActivity, int optionMode) {
		this.delegateActivity = delegateActivity;
		this.optionMode = optionMode;
	}
	public MoreOptionClickListener(Activity delegateActivity, int optionMode,int type,int selectednum) {
		this.delegateActivity = delegateActivity;
		this.optionMode = optionMode;
	}

	/**
	 * getActivity() is read once, here, so the fragment should already be attached when this is
	 * built.
	 */
	public MoreOptionClickListener(Fragment delegateFragment, int optionMode) {
		this.delegateFragment = delegateFragment;
		this.delegateActivity = delegateFragment.getActivity();
		this.optionMode = optionMode;
	}

	@Override
	public void onAddVideo() {
		// Opens the gallery in multi-pick mode with req_media_type 1. The result comes back under
		// OPTION_CHOOSE_VIDEO_REQUEST_CODE.
		Intent intent = new Intent(delegateActivity,
				CustomGalleryActivity.class);
		intent.setAction("action_multiple_pick");
		intent.putExtra("req_media_type", 1);
		if (delegateFragment != null) {
			delegateFragment.startActivityForResult(intent,
					OPTION_CHOOSE_VIDEO_REQUEST_CODE);
		} else {
			delegateActivity.startActivityForResult(intent,
					OPTION_CHOOSE_VIDEO_REQUEST_CODE);
		}
	}

	@Override
	public void onMemail() { // 邮箱选取

	}

	@Override
	public void onDudu() { // 嘟嘟

	}

	@Override
	public void onAddFile() { // 选取中文件管理文件
		// MyFileManagerActivity returns the chosen path as the "filePath" extra under
		// OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE.
		Intent intent = new Intent(delegateActivity, MyFileManagerActivity.class);
		if (delegateFragment != null) {
			delegateFragment.startActivityForResult(intent,
					OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE);
		} else {
			delegateActivity.startActivityForResult(intent,
					OPTION_CHOOSE_ATTACHMENT_REQUEST_CODE);
		}
	}

	@Override
	public void onAddLog() { //添加日志附件
		// The current access token is added to the diary page URL as a query parameter. The page
		// is started from the activity even when a fragment is present.
		RedirectHelper.startWebBrowserForResult(delegateActivity,
                ESNConstants.DIARY_MODEL_URL + "?token=" + UserInfoManager.getInstance().getAccessToken(), true, OPTION_DAILY_RECORD_REQUEST_CODE,true);
	}

	@Override
	public void onSpeechInput() {

	}

	/**
	 * delegateActivity must be an MFragmentActivity, or the cast throws. The callback calls
	 * onSpeechInput when the first returned permission is RECORD_AUDIO.
	 */
	@Override
	public void onSpeechInputPermissionCheck() {
		((MFragmentActivity) delegateActivity).requestPermission(2, Manifest.permission.RECORD_AUDIO, new PermissionCallBack() {
			@Override
			public void permissionResult(String[] permissions, String[] grants) {
				if(permissions != null && permissions.length > 0 && (Manifest.permission.RECORD_AUDIO.equals(permissions[0]))){
					onSpeechInput();
				}
			}
		});
	}

	@Override
	public void onAddLocation() { //添加位置附件
		 Bundle bundle = new  Bundle();
		 // When ISYINGXIAO is set, the bundle carries "PersonalLetter"="chat" in place of
		 // option_mode.
		 if(ESNUrlConstants.ISYINGXIAO) {
          bundle.putString("PersonalLetter", "chat");
          }else {
          bundle.putInt("option_mode", optionMode);
          }
		// DispatchManager builds the map intent and hands it to onJump. It is then started with
		// the location request code.
		DispatchManager.getInstance().dispatchEvent(DispatchAction.CHOOSE_MAP, delegateActivity, bundle, new IJumpCallBack() {
			
			@Override
			public void onJump(Intent intent) {
				delegateActivity.startActivityForResult(intent, OPTION_ADD_LOCATION_REQUEST_CODE);
			}
		});
	}	
}
