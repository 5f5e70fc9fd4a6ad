/*
 * Shows a bottom action sheet with three choices: take a photo, pick a picture, or cancel. The
 * constructor inflates the view and sets up the Dialog window, and every click goes to
 * onValidClick in an AntiFastClickListener. Both photo choices dismiss the sheet with an
 * animation, create an empty .jpg temp file in the app's external pictures directory and store its
 * path. The caller can read that path with getTakePhotoPath when handling REQUEST_CODE_TAKE_PHOTO
 * or REQUEST_CODE_PICK_PHOTO results. The activity is held only weakly.
 */
package com.galnovex.chaoke.base.esn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PickAvatarDialog {
	
	/**
	 * Request codes 1001 (camera) and 1002 (gallery) that the activity's result handling matches
	 * on.
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 1001;
	public static final int REQUEST_CODE_PICK_PHOTO = REQUEST_CODE_TAKE_PHOTO + 1;

	private Dialog dialog;
	private View dialogContainer;
	/**
	 * A weak reference does not keep the activity reachable; getActivity returns null once it has
	 * been collected.
	 */
	private WeakReference<Activity> activityWeakReference;
	/**
	 * Path of the most recent temp file; null until a photo option succeeds, and overwritten on
	 * each choice.
	 */
	private String mCurrentPhotoPath;
	
	public PickAvatarDialog(MFragmentActivity activity) {
		this.activityWeakReference = new WeakReference<Activity>(activity);

		dialogContainer = LayoutInflater.from(activity).inflate(R.layout.dialog_user_avatar, null);
		dialogContainer.findViewById(R.id.tv_take_photo).setOnClickListener(antiFastClickListener);
		dialogContainer.findViewById(R.id.tv_select_picture).setOnClickListener(antiFastClickListener);
		dialogContainer.findViewById(R.id.tv_avatar_cancel).setOnClickListener(antiFastClickListener);

		dialog = new Dialog(activity, R.style.action_sheet);
		dialog.setContentView(dialogContainer);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = R.style.action_sheet_animation;
		// Full width and wrapped height, together with bottom gravity, make a sheet along the
		// screen's bottom edge.
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
	}

	private MFragmentActivity getActivity() {
		// The cast holds because the constructor only accepts MFragmentActivity.
		return (MFragmentActivity) activityWeakReference.get();
	}
	
	public String getTakePhotoPath() {
		return mCurrentPhotoPath;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// Plays action_sheet_out on the content and waits 300 ms, roughly the exit animation's
		// length, before really dismissing.
		if (dialog == null || dialog.isShowing()) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.action_sheet_out);
			dialogContainer.startAnimation(animation);
			dialogContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 300);
		}
	}

	private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
		@Override
		protected void onValidClick(View view) {
			int id = view.getId();
			// The button is identified by view id; the sheet is dismissed before any further work.
			if (id == R.id.tv_take_photo) {
				dismiss();
				File photoFile = null;
				// createTempFile uses the generated name as a prefix and adds its own unique
				// suffix; if it throws IOException, the file stays null and nothing is launched.
				try {
					photoFile = File.createTempFile(Util.createFileName(16), ".jpg",
							getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(photoFile != null){
					mCurrentPhotoPath = photoFile.getAbsolutePath();
					// Hands the new file and the camera request code to
					// ToolsPagerView.checkPersimission.
					ToolsPagerView.checkPersimission(getActivity(), photoFile,REQUEST_CODE_TAKE_PHOTO);
				}
			} else if (id == R.id.tv_select_picture) {
				dismiss();
				File mFile = null;
				try {
					mFile = File.createTempFile(Util.createFileName(16), ".jpg",
					getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(mFile != null){
					// The path is recorded, but the picker intent below does not carry it.
					mCurrentPhotoPath = mFile.getAbsolutePath();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			        intent.setType("image/*");
			        Intent it = Intent.createChooser(intent, null);
			        getActivity().startActivityForResult(it, REQUEST_CODE_PICK_PHOTO);
				}
			} else if (id == R.id.tv_avatar_cancel) {
				dismiss();
			}
		}
	};
}
