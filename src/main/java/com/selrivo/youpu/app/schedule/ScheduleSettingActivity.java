/*
 * Shows a settings screen with one checkbox for a member's share status and a row that opens the
 * background-change screen. On start it fetches the current status from the server and sets the
 * box. Checking the box sends status 1 at once, while unchecking it first asks for confirmation in
 * a dialog and sends 0 only on OK. The save callbacks then set the box to match the outcome, and
 * every UI change from a network callback is posted through the application's main handler. A
 * result code of 1 from the background screen closes this screen too.
 */
package com.selrivo.youpu.app.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSettingActivity extends MFragmentActivity2 implements
		CompoundButton.OnCheckedChangeListener {

	private CheckBox shareCheckBox;

	/**
	 * By the time a click reaches here, the CheckBox has already toggled itself, so isChecked()
	 * gives the state the user just chose.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.rl_change_bg:
				openChangeBackground();
				break;
			case R.id.checkbox:
				toggleShare(shareCheckBox.isChecked() ? 1 : 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_setting);

		findViewById(R.id.rl_change_bg).setOnClickListener(clickListener);

		shareCheckBox = (CheckBox) findViewById(R.id.checkbox);
		shareCheckBox.setOnClickListener(clickListener);

		// The box shows its layout default until this asynchronous request returns and sets the
		// stored state.
		loadShareState();
	}

	/**
	 * 获取状态
	 */
	private void loadShareState() {

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("member_id",
				String.valueOf(UserInfoManager.getInstance().getMuserId()));
		HttpParam httpParam = new HttpParam(UrlConsts.URL_GETDISTURBSTATES,
				dataMap, null);
		HttpManager.doGetAsync(httpParam, new IHttpCallback() {

			@Override
			public void onSuccess(String result, Object obj) {
				try {
					JSONObject object = new JSONObject(result);

					if (object == null) {
						return;
					}
					// optInt yields 0 when the key is missing, so a reply without error_code
					// counts as success.
					int errorCode = object.optInt("error_code");

					if (errorCode != 0)
						return;

					JSONObject dataObject = object.optJSONObject("data");
					if (dataObject == null)
						return;

					// Only a status of exactly 1 checks the box; a missing or other value gives 0
					// and leaves it unchecked.
					final int status = dataObject.optInt("status");

					YouPuApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// setChecked does not fire the click listener, so showing the loaded
							// state does not start a save.
							shareCheckBox.setChecked(status == 1);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(HttpException e, Object obj) {

			}
		});
	}

	/**
	 * 保存状态
	 */
	private void saveShareState(final int state) {

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("status", String.valueOf(state));
		dataMap.put("member_id",
				String.valueOf(UserInfoManager.getInstance().getMuserId()));

		HttpParam httpParam = new HttpParam(UrlConsts.URL_DISTURBSTATES,
				dataMap, null);

		HttpManager.doGetAsync(httpParam, new IHttpCallback() {
			@Override
			public void onSuccess(String result, Object obj) {
				try {
					// Declared final so the posted Runnable can read error_code on the main
					// thread.
					final JSONObject object = new JSONObject(result);
					if (object == null)
						return;
					YouPuApplication.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							int errorCode = object.optInt("error_code");
							// The box is set to the sent state only when error_code is 0. On any
							// failure it goes back to the state before the click.
							if (errorCode == 0) {
								if (state == 0) {
									shareCheckBox.setChecked(false);
								} else {
									shareCheckBox.setChecked(true);
								}
							} else {
								// Example: the user unchecked, 0 was sent and failed, so state ==
								// 0 gives true and the box is checked again.
								shareCheckBox.setChecked(state == 0);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(HttpException e, Object obj) {
				YouPuApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						// A network error restores the box the same way as a nonzero error_code.
						shareCheckBox.setChecked(state == 0);
					}
				});
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(getClass().getSimpleName(), "onStart");
	}

	private void toggleShare(int p_state) {
		// Unchecking (0) needs confirmation, while checking (1) is saved without a prompt.
		if (p_state == 0) {
			CustomDialog.Builder dialog = new CustomDialog.Builder(this)
					.setMessage(getString(R.string.schedule_share_hint))
					.setGrivty(Gravity.CENTER)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The click has already unchecked the box, so cancelling puts
									// it back to checked.
									shareCheckBox.setChecked(true);
								}
							});
			dialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The box stays unchecked while the request runs, and saveShareState
							// corrects it if the save fails.
							saveShareState(0);
						}
					});

			CustomDialog alertDialog = dialog.create();
			// Touching outside closes the dialog without running either button, so nothing is
			// saved and the cancel listener puts the box back.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					shareCheckBox.setChecked(true);
				}
			});
			alertDialog.show();
		} else {
			saveShareState(1);
		}
	}

	private void openChangeBackground() {
		Intent intent = new Intent(this, ChangeBgActivity.class);
		// Only the result code is checked on return, so request code 0 serves just to get a result
		// back.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from ChangeBgActivity finishes this screen as well, and any other
		// code leaves it open.
		switch (resultCode) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Uses the same 1/0 mapping as the checkbox click path, so both reach toggleShare with
		// equal values.
		toggleShare(isChecked ? 1 : 0);
	}
}
