/*
 * Shows and edits the sign-in settings: on-duty and off-duty reminder times, the auto-sign switch,
 * and links to the rule page, points page, home-screen shortcut and device id. Reminder state is
 * read from SignPrefs on a pool thread and applied to the views on the main thread. If either
 * stored reminder is missing, the repository is asked for the list, and a failure falls back to
 * defaults taken from the saved work shift. Any change to a time or a reminder checkbox goes to
 * the repository through saveRemind. The auto-sign switch goes through SignAsync, and onResult2
 * sets the checkbox from the server's reply.
 */
package com.selrivo.youpu.app.checking3;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.http.SignAsync;
import com.selrivo.youpu.app.checking3.helper.ShortcutHelper;
import com.selrivo.youpu.app.checking3.helper.SignPrefs;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.vo.SignRemindBean;
import com.selrivo.youpu.vo.SignWorkShift;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.dialog.HourMinuteDialogAdapter;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the settings rows and from both time dialogs, reminder checkbox changes,
 * and SignAsync replies for the auto-sign switch.
 */
public class SignSettingFragment extends BaseSignFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SignAsync.SignCallback {

	/**
	 * Kept across view re-creation so that initViews, with its listeners and the settings load,
	 * runs only once per fragment instance.
	 */
	private View rootView;
	/**
	 * Wraps this fragment so that quick repeated taps on a settings row are filtered before
	 * onClick sees them.
	 */
	private AntiFastClickListenerProxy clickProxy;

	private TextView onDutyTimeText, offDutyTimeText;
	private CheckBox onDutyCheckBox, offDutyCheckBox;
	private CheckBox autoSignCheckBox;

	/**
	 * Created lazily by showTimeDialog and then reused; each keeps the tag of the row it edits,
	 * which the OK branch of onClick reads.
	 */
	private HourMinuteDialogAdapter onDutyDialog, offDutyDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_app_sign_setting, container, false);
		initViews();
		return rootView;
	}

	@SuppressWarnings("ConstantConditions") private void initViews() {
		clickProxy = new AntiFastClickListenerProxy(this);

		onDutyTimeText = (TextView) rootView.findViewById(R.id.tv_on_duty_sub_text);
		offDutyTimeText = (TextView) rootView.findViewById(R.id.tv_off_duty_sub_text);

		onDutyCheckBox = (CheckBox) rootView.findViewById(R.id.cb_on_duty);
		offDutyCheckBox = (CheckBox) rootView.findViewById(R.id.cb_off_duty);

		rootView.findViewById(R.id.rl_remind_time_on_duty).setOnClickListener(clickProxy);
		rootView.findViewById(R.id.rl_remind_time_off_duty).setOnClickListener(clickProxy);

		autoSignCheckBox = (CheckBox) rootView.findViewById(R.id.cb_auto_sign);
		// The click has already toggled the box when this runs, so isChecked is the state the user
		// wants; the checkbox is later reset from the server's answer in onResult2.
		autoSignCheckBox.setOnClickListener(new AntiFastClickListener() {
			@Override protected void onValidClick(View view) {
				if (SignSettingFragment.this.view == null || SignSettingFragment.this.view.getToken() == null) {
					return;
				}
				Map<String, String> params = new HashMap<>();
				// The server encodes "on" as "0" and "off" as "1", the same mapping that onResult2
				// reads back.
				params.put("switchBtn", autoSignCheckBox.isChecked() ? "0" : "1");
				Map<String, String> urlReplace = new HashMap<>();
				urlReplace.put("token", SignSettingFragment.this.view.getToken());
				SignAsync.send(
						"POST",
						SignAsync.RequestInterface.QUIC_SIGN_SPACE,
						SignAsync.RequestMethod.QUIC_SIGN_SPACE_SET,
						urlReplace,
						params,
						SignSettingFragment.this
				);
			}
		});

		rootView.findViewById(R.id.rl_rule).setOnClickListener(clickProxy);
		rootView.findViewById(R.id.rl_short).setOnClickListener(clickProxy);
		rootView.findViewById(R.id.rl_jifen).setOnClickListener(clickProxy);
		rootView.findViewById(R.id.rl_device_id).setOnClickListener(clickProxy);

		// Starts the asynchronous load; listeners on the reminder checkboxes are attached only
		// once the loaded values have been applied.
		loadRemindSettings();
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitle();
		updateWifiInfo();
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updateTitle();
		}
	}

	private void updateTitle() {
		if (view != null) {
			view.setStep(R.string.app_sign_setting);
		}
	}

	@SuppressWarnings("ConstantConditions") private void updateWifiInfo() {
		String wifiAddr = DeviceInfoUtils.getWifiMacAddress(getContext());
		// An empty address, or one equal to the all-zero string after trimming, hides the Wi-Fi
		// row.
		boolean hasWifi = !(StringUtil.isEmptyOrNull(wifiAddr) || "00:00:00:00:00:00".equals(wifiAddr.trim()));
		RelativeLayout wifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wifi);
		if (hasWifi) {
			wifiLayout.setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.tv_wifi_name)).setText(DeviceInfoUtils.getWifiName(getContext()));
			((TextView) rootView.findViewById(R.id.tv_wifi_mac)).setText(wifiAddr);
		} else {
			wifiLayout.setVisibility(View.GONE);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// The time ids belong to the dialog layouts; the dialogs call back here because
			// showTimeDialog passes this fragment as their listener.
			case R.id.tv_time_cancel: {
				if (getShowingDialog() != null) {
					getShowingDialog().dismissDialog();
				}
				break;
			}

			case R.id.tv_time_ok: {
				if (getShowingDialog() != null) {
					// Any tag other than the on-duty one is handled as off-duty.
					if (getShowingDialog().getTag() == R.id.tv_on_duty_sub_text) {
						String timeString = formatTime(onDutyDialog);
						onDutyTimeText.setText(timeString);
						// Confirming a time also turns that reminder on (switch 1); type 0 is
						// on-duty and 1 is off-duty.
						saveRemind(0, 1, timeString);
					} else {
						String timeString = formatTime(offDutyDialog);
						offDutyTimeText.setText(timeString);
						saveRemind(1, 1, timeString);
					}
					getShowingDialog().dismissDialog();
				}
				break;
			}

			case R.id.rl_remind_time_on_duty: {
				// The time text is enabled only while its reminder checkbox is checked, so a
				// disabled reminder's row opens no dialog.
				if (onDutyTimeText.isEnabled()) {
					// The dialog starts at the time currently shown, for example "08:50" gives
					// hour 8 and minute 50; text without a colon gives -1 for both.
					showTimeDialog(R.id.tv_on_duty_sub_text,
							parseHour(getOnDutyTime()),
							parseMinute(getOnDutyTime())
					);
				}
				break;
			}

			case R.id.rl_remind_time_off_duty: {
				if (offDutyTimeText.isEnabled()) {
					showTimeDialog(R.id.tv_off_duty_sub_text, parseHour(getOffDutyTime()), parseMinute(getOffDutyTime()));
				}
				break;
			}

			case R.id.rl_rule: {
				if (view == null) {
					return;
				}
				// The page route takes the URL-decoded token as a query parameter after the base
				// URL of SignAsync.
				String qucikRegulationUrl = SignAsync.getBaseUrl() + "distup/index.html#AttendanceRule?";
				StringBuffer url = new StringBuffer(qucikRegulationUrl)
						.append("token=").append(URLDecoder.decode(view.getToken()));
				Intent sign_regulation_intent = new Intent(getActivity(), WebBrowserActivity.class);
				sign_regulation_intent.putExtra("nav_title", getString(R.string.app_sign_setting_rule));
				sign_regulation_intent.putExtra("url", url.toString());
				startActivity(sign_regulation_intent);
				break;
			}

			case R.id.rl_short: {
				// Asks the launcher through a broadcast to add a home-screen icon; the shortcut's
				// own intent starts the "android.intent.action.home" action.
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// 快捷方式名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_sign));
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
						BitmapFactory.decodeResource(getResources(), R.drawable.app_sign)
				);
				// Asks the launcher not to add a second copy when one with this name already
				// exists.
				shortcutIntent.putExtra("duplicate", false);
				Intent sender = new Intent();
				// 绑定处理该Shortcut的activity
				sender.setAction("android.intent.action.home");
				sender.addCategory("android.intent.category.DEFAULT");
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sender);
				getActivity().sendBroadcast(shortcutIntent);
				// The broadcast gives no result, so after 300 ms ShortcutHelper checks for a
				// shortcut with the app-sign name and a toast reports failure.
				ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
					@Override public void run() {
						if (!ShortcutHelper.isShortcutInstalled(getContext(), getString(R.string.app_sign))) {
							ToastUtil.showToast(getActivity(), getString(R.string.add_shortcut_fail));
						}
					}
				}, 300);
				break;
			}
			case R.id.rl_jifen: {
				if (view == null) {
					return;
				}
				String qucikRegulationUrl = SignAsync.getBaseUrl() + "distup/index.html#AttendanceScore?";
				StringBuffer url = new StringBuffer(qucikRegulationUrl)
						.append("token=").append(URLDecoder.decode(view.getToken()));
				Intent sign_regulation_intent = new Intent(getActivity(), WebBrowserActivity.class);
				sign_regulation_intent.putExtra("nav_title", "积分管理");
				sign_regulation_intent.putExtra("url", url.toString());
				startActivity(sign_regulation_intent);
			}
			break;
			case R.id.rl_device_id: {
				// Shows the id from Util.getDeviceId inside the alert text, with a single button
				// that only closes the dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.app_sign_device_id))
						.setMessage(String.format(getString(R.string.app_sign_device_id_alert), Util.getDeviceId(getActivity())))
						.setGrivty(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				builder.setPositiveButton(getString(R.string.app_sign_device_id_confirm),
						new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				);
				CustomDialog customDialog = builder.create();
				customDialog.show();
			}
			break;
		}
	}

	@NonNull private String getOnDutyTime() {
		return onDutyTimeText.getText().toString();
	}

	@NonNull private String getOffDutyTime() {
		return offDutyTimeText.getText().toString();
	}

	/**
	 * The on-duty dialog is checked first; null means neither dialog is showing.
	 */
	private HourMinuteDialogAdapter getShowingDialog() {
		if (onDutyDialog != null && onDutyDialog.isShow()) {
			return onDutyDialog;
		} else if (offDutyDialog != null && offDutyDialog.isShow()) {
			return offDutyDialog;
		}
		return null;
	}

	/**
	 * Returns the digits before the first colon, for example "07:30" gives 7; empty or colon-less
	 * text gives -1, and a non-numeric part throws NumberFormatException.
	 */
	private int parseHour(String timeString) {
		if (!TextUtils.isEmpty(timeString)) {
			int splitIndex = timeString.indexOf(":");
			if (splitIndex >= 0) {
				return Integer.valueOf(timeString.substring(0, splitIndex));
			}
		}
		return -1;
	}

	/**
	 * Returns everything after the first colon, for example "07:30" gives 30, with the same -1 and
	 * exception rules as parseHour.
	 */
	private int parseMinute(String timeString) {
		if (!TextUtils.isEmpty(timeString)) {
			int splitIndex = timeString.indexOf(":");
			if (splitIndex >= 0) {
				return Integer.valueOf(timeString.substring(splitIndex + 1, timeString.length()));
			}
		}
		return -1;
	}

	/**
	 * Callers pass one of the two time-text ids; an existing dialog is reused with its hour and
	 * minute reset, so it always opens at the time currently shown.
	 */
	private void showTimeDialog(int tag, int hourOfDay, int minute) {
		HourMinuteDialogAdapter dialogAdapter = null;
		if (tag == R.id.tv_on_duty_sub_text) {
			if (onDutyDialog == null) {
				onDutyDialog = new HourMinuteDialogAdapter(getContext(), this, hourOfDay, minute);
			} else {
				onDutyDialog.setHour(hourOfDay);
				onDutyDialog.setMinute(minute);
			}
			dialogAdapter = onDutyDialog;
		} else if (tag == R.id.tv_off_duty_sub_text) {
			if (offDutyDialog == null) {
				offDutyDialog = new HourMinuteDialogAdapter(getContext(), this, hourOfDay, minute);
			} else {
				offDutyDialog.setHour(hourOfDay);
				offDutyDialog.setMinute(minute);
			}
			dialogAdapter = offDutyDialog;
		}
		dialogAdapter.setTag(tag);
		dialogAdapter.showDialog();
	}

	/**
	 * Sets the picked hour and minute on today's calendar and formats the result as zero-padded
	 * 24-hour time, for example 7 and 5 give "07:05". The calendar and the formatter both use the
	 * default time zone, so the fields come back unchanged.
	 */
	private String formatTime(HourMinuteDialogAdapter dialogAdapter) {
		int hour = dialogAdapter.getCurrentHour();
		int minute = dialogAdapter.getCurrentMinute();

		Calendar instance = Calendar.getInstance(Locale.CHINA);
		instance.set(Calendar.HOUR_OF_DAY, hour);
		instance.set(Calendar.MINUTE, minute);

		long timeInMillis = instance.getTimeInMillis();
		return new SimpleDateFormat("HH:mm").format(new Date(timeInMillis));
	}

	/**
	 * Called only for user toggles, because applyRemind and loadDefaultShift attach this listener
	 * after setting the checked state. The time text follows the checkbox, and the current time is
	 * saved with the new switch value.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cb_on_duty: {
				onDutyTimeText.setEnabled(onDutyCheckBox.isChecked());
				saveRemind(0, isChecked ? 1 : 0, getOnDutyTime());
				break;
			}

			case R.id.cb_off_duty: {
				offDutyTimeText.setEnabled(offDutyCheckBox.isChecked());
				saveRemind(1, offDutyCheckBox.isChecked() ? 1 : 0, getOffDutyTime());
				break;
			}
		}
	}

	// type: 0 on duty, 1 off duty; noticeswitch: 1 on, 0 off
	private void saveRemind(final int type, int noticeswitch, final String time) {
		// Sends the change under the host's token. On a successful status with a non-null bean,
		// the returned bean is passed with SignPrefs' stored work date to the two-argument
		// saveRemind.
		SignRemindRepository.getInstance()
		                    .setSignRemindTime(view.getToken(), type, noticeswitch, time, new ResultCallback() {
			                    @Override public void onResult(int resultId, Object object) {
				                    onRemindResult(resultId, (SignRemindBean) object);
			                    }

			                    public void onRemindResult(int resultId, SignRemindBean bean) {
				                    if (ResultUtil.checkStatus(getContext(), resultId) && bean != null) {
					                    String workDate = SignPrefs.getWorkDate();
					                    //noinspection ConstantConditions
					                    saveRemind(bean, workDate);
				                    }
			                    }
		                    }
		                    );
	}

	private void loadRemindSettings() {
		// The prefs reads run on the pool thread, and the view updates are posted to the main
		// handler, since views may only be touched on the main thread.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override public void run() {
				final SignRemindBean onDutyBean = SignPrefs.getRemindBean(0);
				final SignRemindBean offDutyBean = SignPrefs.getRemindBean(1);
				ESNBaseApplication.getMainHandler().post(new Runnable() {
					@Override public void run() {
						// A missing bean is skipped by applyRemind, so whichever reminder was
						// stored is shown before any network call.
						applyRemind(onDutyBean);
						applyRemind(offDutyBean);

						// Only when both reminders are stored is the server skipped; with one or
						// none, the full list is fetched and applied over them.
						if (onDutyBean != null && offDutyBean != null) {
							return;
						}

						SignRemindRepository.getInstance()
						                    .getSignRemindTime(view.getToken(), new ResultCallback() {
							                    @Override public void onResult(int resultId, Object o) {
								                    //noinspection unchecked
								                    onRemindList(resultId, (List<SignRemindBean>) o);
							                    }

							                    public void onRemindList(int resultId, List<SignRemindBean> o) {
								                    if (ResultUtil.checkStatus(getContext(), resultId) && o != null) {
									                    for (SignRemindBean bean : o) {
										                    applyRemind(bean);
									                    }
								                    } else {
									                    // A failed status or a null list falls back to the
									                    // saved work shift; if no shift is saved, the views
									                    // stay as they were and no listeners are attached.
									                    loadDefaultShift();
								                    }
							                    }
						                    }
						                    );
					}
				});
			}
		});
	}

	private void loadDefaultShift() {
		SignWorkShift shift = SignPrefs.getWorkShift();
		if (shift != null) {
			// The default on-duty reminder is 10 minutes before the shift's attendance start, for
			// example a 09:00 start gives "08:50".
			long startAtWorkMillis = shift.getStartWorkAttendanceMs() - TimeUnit.MINUTES.toMillis(10);
			String startAtWorkTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(startAtWorkMillis);
			onDutyCheckBox.setChecked(true);
			onDutyTimeText.setEnabled(true);
			onDutyTimeText.setText(startAtWorkTime);

			// The off-duty reminder starts switched off, and its time shows the shift's
			// end-of-work attendance text.
			offDutyCheckBox.setChecked(false);
			offDutyTimeText.setEnabled(false);
			offDutyTimeText.setText(shift.getEndWorkAttendance());
			// Attached after setChecked, as in applyRemind, so later toggles are saved.
			onDutyCheckBox.setOnCheckedChangeListener(this);
			offDutyCheckBox.setOnCheckedChangeListener(this);
		}
	}

	private void applyRemind(SignRemindBean bean) {
		if (bean != null) {
			int type = bean.getType();
			String remindTime = bean.getTime();
			int noticeSwitch = bean.getNoticeswitch();

			// Type 0 selects the on-duty views and any other type the off-duty ones.
			CheckBox checkBox = (type == 0) ? onDutyCheckBox : offDutyCheckBox;
			TextView timeText = (type == 0) ? onDutyTimeText : offDutyTimeText;
			// Switch value 1 means on; any other value unchecks the box and disables the time
			// text.
			checkBox.setChecked(noticeSwitch == 1);
			timeText.setEnabled(noticeSwitch == 1);
			timeText.setText(remindTime);
			checkBox.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Handles the auto-sign replies. A missing "code" counts as an error, a code of 0 syncs the
	 * checkbox from data.switchBtn (0 means checked) for both the get and set requests, and any
	 * other code shows the server's "msg". A JSON parse failure, including a missing "data" or
	 * "msg", is only logged.
	 */
	@Override public void onResult2(SignAsync.RequestMethod method, String resultString) {
		try {
			JSONObject result = new JSONObject(resultString);
			int ret = result.optInt("code", 1);// default as error
			if (ret == 0) {
				switch (method) {
					case QUIC_SIGN_SPACE_GET:
						int switchBtn = result.getJSONObject("data").getInt("switchBtn");
						if (switchBtn == 0) {
							autoSignCheckBox.setChecked(true);
						} else {
							autoSignCheckBox.setChecked(false);
						}
						break;
					case QUIC_SIGN_SPACE_SET:
						switchBtn = result.getJSONObject("data").getInt("switchBtn");
						if (switchBtn == 0) {
							autoSignCheckBox.setChecked(true);
						} else {
							autoSignCheckBox.setChecked(false);
						}
						break;
				}
			} else {
				String errMsg = result.getString("msg");
				ToastUtil.showShortToast(getActivity(), errMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
