/*
 * Settings screen for schedules, with two toggles that mirror server-side flags. init wires the
 * rows and calls loadSettings, whose reply sets disturbState and showSchedule and the selected
 * state of the share and contacts buttons. Tapping either button sends the opposite value, and the
 * local flag flips only after a success reply, so each button shows the last confirmed state. All
 * three requests report back to this activity's onPostExecute; the other rows open separate
 * activities.
 */
package com.selrivo.youpu.app.schedule2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewScheduleSettingActivity extends MFragmentActivity2 {

	/**
	 * 1 means on. It drives the share button's selected state and the value toggleShare sends.
	 */
	private int disturbState;
	/**
	 * Uses the same convention for the contacts button and toggleShowSchedule.
	 */
	private int showSchedule;
	private ImageView shareButton;
	private ImageView contactsButton;

	/**
	 * Built once when the activity object is created, from the user id held at that moment.
	 */
	public String scheduleKey = "show_schedule_" + UserInfoManager.getInstance().getMuserId();

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_setting2);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		contactsButton = (ImageView) findViewById(R.id.iv_contacts);
		findViewById(R.id.setting_synchronize_schedule).setOnClickListener(clickListener);
		findViewById(R.id.setting_authorize).setOnClickListener(clickListener);
		findViewById(R.id.setting_remind).setOnClickListener(clickListener);
		findViewById(R.id.setting_music).setOnClickListener(clickListener);
		findViewById(R.id.setting_bg).setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		contactsButton.setOnClickListener(clickListener);
		loadSettings();
	}

	private void loadSettings() {
		// Sends no parameters; the reply is handled in the INVOKE_GET_SCHEDULE_SETTING branch of
		// onPostExecute.
		MAsyncTask.invokeApi(InvokeRequestCategory.NEW_SCHEDULE, RequestInterface.INVOKE_GET_SCHEDULE_SETTING, null, this);
	}

	AntiFastClickListener clickListener = new AntiFastClickListener() {
		@Override
		protected void onValidClick(View v) {
			switch (v.getId()) {

			case R.id.iv_contacts:
				toggleShowSchedule();
				break;
			case R.id.setting_bg:
				Intent bgIntent = new Intent(NewScheduleSettingActivity.this, ScheduleBgActivity.class);
				startActivity(bgIntent);
				break;
			case R.id.setting_remind:
				Intent remindIntent = new Intent(NewScheduleSettingActivity.this, ScheduleRemindActivity.class);
				remindIntent.putExtra("is_show_all", true);
				startActivity(remindIntent);
				break;
			case R.id.iv_share:
				toggleShare();
				break;
			case R.id.setting_synchronize_schedule:
				Intent intent = new Intent(NewScheduleSettingActivity.this, ScheduleSyncActivity.class);
				// Started for a result with request code 0; onActivityResult here only delegates
				// to the base class.
				startActivityForResult(intent, 0);
				break;

			default:
				break;
			}
		}
	};

	private void toggleShare() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the inverse of the current flag: with disturbState 1 the request carries "0",
		// otherwise "1". Local state stays unchanged until the reply arrives.
		map.put("status", disturbState == 1 ? "0" : "1");
		MAsyncTask.invokeApi(InvokeRequestCategory.SCHEDULE, RequestInterface.INVOKE_SCHEDULE_SHARE_MESSAGE, map, this);
	}

	private void toggleShowSchedule() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("status", showSchedule == 1 ? "0" : "1");
		MAsyncTask.invokeApi(InvokeRequestCategory.NEW_SCHEDULE, RequestInterface.INVOKE_SET_SHOW_SCHEDULE, map, this);
	}

	@Override
	public void onPostExecute(TaskMessage message, RequestInterface anInterface, String result) {
		Jmodel jmodel;
		switch (anInterface) {
		case INVOKE_GET_SCHEDULE_SETTING:
			// The error code is read through Jmodel, while the setting fields are read by parsing
			// the raw reply again with JSONObject.
			jmodel = GsonUtils.getJmodel(result, null);
			if (jmodel != null) {
				if ("0".equals(jmodel.getError_code())) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if (dataObject != null) {
							// optInt yields 0 for a missing or non-numeric field, so an absent
							// value shows as off.
							disturbState = dataObject.optInt("disturbstates");
							showSchedule = dataObject.optInt("show_schedule");
							shareButton.setSelected(disturbState == 1);
							contactsButton.setSelected(showSchedule == 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					batchError(jmodel);
				}
			}
			break;
		case INVOKE_SCHEDULE_SHARE_MESSAGE:
			jmodel = GsonUtils.getJmodel(result, null);
			if (jmodel != null) {
				if ("0".equals(jmodel.getError_code())) {
					// On success the flag is flipped from its current value rather than read from
					// the reply, and the button follows it.
					disturbState = disturbState == 1 ? 0 : 1;
					shareButton.setSelected(disturbState == 1);
				} else {
					batchError(jmodel);
				}
			}
			break;
		case INVOKE_SET_SHOW_SCHEDULE:
			jmodel = GsonUtils.getJmodel(result, null);
			if (jmodel != null) {
				if ("0".equals(jmodel.getError_code())) {
					showSchedule = showSchedule == 1 ? 0 : 1;
					contactsButton.setSelected(showSchedule == 1);
				} else {
					batchError(jmodel);
				}
			}
			break;
		}
		// The base handler runs after every branch, including interfaces not handled here.
		super.onPostExecute(message, anInterface, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}
