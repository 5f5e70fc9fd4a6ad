/*
 * Settings screen for the sign feature: it shows and edits the on-duty and off-duty reminder
 * times, an automatic-sign switch, the current Wi-Fi, a launcher shortcut entry and the device id.
 * Reminder state is read from SignPreferences on a pool thread and applied on the main thread.
 * When either reminder type is missing, it is fetched from SignRemindApi, falling back to
 * work-shift defaults if that request fails. Time picks go through two reusable
 * HourMinuteDialogAdapter instances whose OK and Cancel buttons call back into onClick. Each
 * confirmed time or checkbox toggle is sent through saveRemind, while the auto-sign switch posts
 * through SignAsync and its reply arrives in onSignResult.
 */
package com.selrivo.youpu.app.diworkchecking;

import android.content.Context;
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
import com.selrivo.youpu.app.checking3.helper.ShortcutHelper;
import com.selrivo.youpu.app.diworkchecking.http.SignAsync;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignSettingFragment extends SignBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SignAsync.SignResultListener {
    private View rootView;
    /**
     * Wraps this fragment's onClick for the row views and is created once in initViews; the time
     * dialogs get the plain fragment as their listener.
     */
    private AntiFastClickListenerProxy clickProxy;
    private CheckBox onDutyCheck;
    private CheckBox offDutyCheck;
    private CheckBox autoSignCheck;
    private TextView onDutyText;
    private TextView offDutyText;
    /**
     * Created lazily by showTimeDialog and then reused, so each reopening only resets the hour and
     * minute.
     */
    private HourMinuteDialogAdapter onDutyDialog;
    private HourMinuteDialogAdapter offDutyDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept across view recreation, so initViews and the reminder load run
        // only for the first inflation.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_app_diwork_sign_setting, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        clickProxy = new AntiFastClickListenerProxy(this);
        onDutyText = (TextView)rootView.findViewById(R.id.tv_on_duty_sub_text);
        offDutyText = (TextView)rootView.findViewById(R.id.tv_off_duty_sub_text);
        onDutyCheck = (CheckBox)rootView.findViewById(R.id.cb_on_duty);
        offDutyCheck = (CheckBox)rootView.findViewById(R.id.cb_off_duty);
        rootView.findViewById(R.id.rl_remind_time_on_duty).setOnClickListener(clickProxy);
        rootView.findViewById(R.id.rl_remind_time_off_duty).setOnClickListener(clickProxy);
        autoSignCheck = (CheckBox)rootView.findViewById(R.id.cb_auto_sign);
        // Sends the new state after the tap: a checked box is sent as switchBtn "0" and an
        // unchecked one as "1". onSignResult applies the same mapping when the reply comes back.
        autoSignCheck.setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                if (host != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("switchBtn", autoSignCheck.isChecked() ? "0" : "1");
                    HashMap<String, String> headers = new HashMap<>();
                    SignAsync.createAndExecute("POST", SignAsync.RequestInterface.QUIC_SIGN_SPACE, SignAsync.RequestMethod.QUIC_SIGN_SPACE_SET, headers, map, SignSettingFragment.this);
                }
            }
        });
        rootView.findViewById(R.id.rl_rule).setOnClickListener(clickProxy);
        rootView.findViewById(R.id.rl_short).setOnClickListener(clickProxy);
        rootView.findViewById(R.id.rl_jifen).setOnClickListener(clickProxy);
        rootView.findViewById(R.id.rl_device_id).setOnClickListener(clickProxy);
        // Runs before any checkbox listener is attached; applyRemindBean and applyShiftDefaults
        // attach the listeners only after filling the views.
        loadRemindSettings();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is available only from here on, so the title and the Wi-Fi row are first
        // set now rather than in onCreateView.
        updateTitle();
        loadWifiInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    private void updateTitle() {
        if (host != null) {
            host.getNavBar().setTitle(R.string.app_sign_setting);
        }
    }

    private void loadWifiInfo() {
        String mac = DeviceInfoUtils.getWifiMacAddress(getContext());
        // The Wi-Fi row counts as present only when the address is neither empty nor equal to the
        // literal checked here; trim lets padded values match that literal.
        boolean hasWifi = !(StringUtil.isEmptyOrNull(mac) || "00:00:00:00:00:00".equals(mac.trim()));
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rl_wifi);
        if (hasWifi) {
            rl.setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.tv_wifi_name)).setText(DeviceInfoUtils.getWifiName(getContext()));
            ((TextView)rootView.findViewById(R.id.tv_wifi_mac)).setText(mac);
        } else {
            rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_cancel:
                if (getActiveDialog() != null) {
                    getActiveDialog().dismissDialog();
                }
                break;
            case R.id.tv_time_ok:
                if (getActiveDialog() != null) {
                    // The tag set in showTimeDialog decides which row the picked time belongs to;
                    // any other tag is treated as off-duty.
                    if (getActiveDialog().getTag() == R.id.tv_on_duty_sub_text) {
                        String time = formatTime(onDutyDialog);
                        onDutyText.setText(time);
                        // Confirming a time always saves the reminder as switched on (1); type 0
                        // is on-duty and 1 is off-duty.
                        saveRemind(0, 1, time);
                    }
                    else {
                        String time = formatTime(offDutyDialog);
                        offDutyText.setText(time);
                        saveRemind(1, 1, time);
                    }
                    getActiveDialog().dismissDialog();
                }
                break;
            case R.id.rl_remind_time_on_duty:
                // The text is enabled only while its checkbox is checked, so a row whose reminder
                // is off does not open the picker.
                if (onDutyText.isEnabled()) {
                    showTimeDialog(R.id.tv_on_duty_sub_text, parseHour(getOnDutyTime()), parseMinute(getOnDutyTime()));
                }
                break;
            case R.id.rl_remind_time_off_duty:
                if (offDutyText.isEnabled()) {
                    showTimeDialog(R.id.tv_off_duty_sub_text, parseHour(getOffDutyTime()), parseMinute(getOffDutyTime()));
                }
                break;
            case R.id.rl_rule:
                if (host != null) {
                    host.dispatchAction(null, 5);
                }
                break;
            case R.id.rl_short:
                Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_sign));
                addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                        BitmapFactory.decodeResource(getResources(), R.drawable.app_sign));
                addShortCutIntent.putExtra("duplicate", false);
                Intent addShortCutIntentIntent = new Intent();
                addShortCutIntentIntent.setAction("android.intent.action.diwork.shorcut");
                addShortCutIntentIntent.addCategory("android.intent.category.DEFAULT");
                addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortCutIntentIntent);

                // The broadcast asks the launcher to create the shortcut. The check 300 ms later
                // only reports a failure and never retries.
                getActivity().sendBroadcast(addShortCutIntent);
                ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity() can be null by the time this runs, which addShortcut
                        // handles by returning early.
                        addShortcut(getActivity());
                    }
                }, 300);
                break;
            case R.id.rl_jifen:
                if (host != null) {
                    host.dispatchAction(null, 6);
                }
                break;
            case R.id.rl_device_id:
                final CustomDialog dialg = new CustomDialog.Builder(getActivity())
                        .setTitle(getString(R.string.app_sign_device_id)).setMessage(String.format(getString(R.string.app_sign_device_id_alert), Util.getDeviceId(getActivity()))).setGrivty(Gravity.CENTER)
                        .setPositiveButton(getString(R.string.app_sign_device_id_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                dialg.show();
                break;
        }
    }

    private void addShortcut(final Context context) {
        if (context == null) {
            return;
        }

        // The shortcut lookup runs on a pool thread, and the failure toast is posted back to the
        // main handler.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!ShortcutHelper.hasShortcut(context, context.getString(R.string.app_sign))) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(context, context.getString(R.string.add_shortcut_fail));
                        }
                    });
                }
            }
        });
    }

    @NonNull
    private String getOnDutyTime() {
        return onDutyText.getText().toString();
    }

    @NonNull
    private String getOffDutyTime() {
        return offDutyText.getText().toString();
    }

    private HourMinuteDialogAdapter getActiveDialog() {
        // The on-duty dialog wins if both report showing; null means neither is open, and the OK
        // and Cancel branches then do nothing.
        if (onDutyDialog != null && onDutyDialog.isShow()) {
            return onDutyDialog;
        }
        if (offDutyDialog != null && offDutyDialog.isShow()) {
            return offDutyDialog;
        }
        return null;
    }

    /**
     * Reads the part before the first colon, for example "08:30" gives 8. Text that is empty or
     * has no colon gives -1.
     */
    private int parseHour(String text) {
        int hour = -1;
        if (!TextUtils.isEmpty(text)) {
            int sep = text.indexOf(":");
            if (sep >= 0) {
                hour = Integer.valueOf(text.substring(0, sep));
            }
        }
        return hour;
    }

    /**
     * Reads everything after the first colon, for example "08:30" gives 30, and -1 when there is
     * no colon.
     */
    private int parseMinute(String text) {
        int min = -1;
        if (!TextUtils.isEmpty(text)) {
            int sep = text.indexOf(":");
            if (sep >= 0) {
                min = Integer.valueOf(text.substring(sep+1, text.length()));
            }
        }
        return min;
    }

    private void showTimeDialog(int id, int initHour, int initMinute) {
        HourMinuteDialogAdapter dialog = null;
        if (id == R.id.tv_on_duty_sub_text) {
            if (onDutyDialog == null) {
                onDutyDialog = new HourMinuteDialogAdapter(getContext(), this, initHour, initMinute);
            } else {
                onDutyDialog.setHour(initHour);
                onDutyDialog.setMinute(initMinute);
            }
            dialog = onDutyDialog;
        } else if (id == R.id.tv_off_duty_sub_text) {
            if (offDutyDialog == null) {
                offDutyDialog = new HourMinuteDialogAdapter(getContext(), this, initHour, initMinute);
            } else {
                offDutyDialog.setHour(initHour);
                offDutyDialog.setMinute(initMinute);
            }
            dialog = offDutyDialog;
        }
        // Stores which row opened the dialog so that onClick can route the OK press.
        dialog.setTag(id);
        dialog.showDialog();
    }

    private String formatTime(HourMinuteDialogAdapter dialog) {
        int hour = dialog.getCurrentHour();
        int min = dialog.getCurrentMinute();
        // Only the hour and minute are overwritten on today's calendar, and the "HH:mm" pattern
        // zero-pads them, so hour 8 and minute 5 give "08:05".
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        long initTime = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(initTime));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_on_duty:
                // Both branches send the same value, because the isChecked parameter and the
                // checkbox state agree. The reminder keeps whatever time the text currently shows.
                onDutyText.setEnabled(onDutyCheck.isChecked());
                saveRemind(0, isChecked ? 1 : 0,
                        getOnDutyTime());
                break;
            case R.id.cb_off_duty:
                offDutyText.setEnabled(offDutyCheck.isChecked());
                saveRemind(1, offDutyCheck.isChecked() ? 1 : 0,
                        getOffDutyTime());
                break;
        }
    }

    private void saveRemind(int type, int on, String time) {
        SignRemindApi.getInstance().setRemindConfig(type, on, time, new ResultCallback() {
            @Override
            public void onResult(int what, Object object) {
                onRemindResult(what, (SignRemindBean) object);
            }

            public void onRemindResult(int what, SignRemindBean object) {
                if (ResultUtil.checkStatus(getContext(), what)) {
                    if (object != null) {
                        // The saved bean is passed to scheduleRemind together with the stored work
                        // date, but only after ResultUtil accepts the status.
                        String workDate = SignPreferences.getWorkDate();
                        scheduleRemind(object, workDate);
                    }
                }
            }
        });
    }

    private void loadRemindSettings() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Preferences are read off the main thread, and the views are touched only inside
                // the posted runnable.
                final SignRemindBean remindOn = SignPreferences.loadRemindConfig(0);
                final SignRemindBean remindOff = SignPreferences.loadRemindConfig(1);
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        applyRemindBean(remindOn);
                        applyRemindBean(remindOff);
                        // A request is made only if at least one stored type is missing. Stored
                        // types are applied first and then overwritten by any matching server
                        // bean.
                        if (remindOn == null || remindOff == null) {
                            SignRemindApi.getInstance().fetchRemindConfigs(new ResultCallback() {
                                @Override
                                public void onResult(int what, Object object) {
                                    onRemindListResult(what, (List<SignRemindBean>) object);
                                }

                                public void onRemindListResult(int what, List<SignRemindBean> object) {
                                    if (ResultUtil.checkStatus(getContext(), what) && object != null) {
                                        for (SignRemindBean bean : object) {
                                            applyRemindBean(bean);
                                        }
                                    } else {
                                        // A failed status or a null list both fall back to the
                                        // shift defaults, which may overwrite a stored type that
                                        // had already been applied.
                                        applyShiftDefaults();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void applyShiftDefaults() {
        SignWorkShift workTime = SignPreferences.getWorkShift();
        if (workTime != null) {
            // 默认为上班提前 10 分钟
            long tempTime = workTime.getStartWorkAttendanceMs();
            // The default on-duty reminder is ten minutes before the start attendance time, for
            // example a 09:00 start gives 08:50.
            tempTime -= 10 * 60 * 1000;
            String startWork = new SimpleDateFormat("HH:mm", Locale.CHINA).format(tempTime);
            onDutyCheck.setChecked(true);
            onDutyText.setEnabled(true);
            onDutyText.setText(startWork);
            offDutyCheck.setChecked(false);
            offDutyText.setEnabled(false);
            offDutyText.setText(workTime.getEndWorkAttendance());
        }
        // Listeners are attached even without a work shift, so later toggles are still saved.
        onDutyCheck.setOnCheckedChangeListener(this);
        offDutyCheck.setOnCheckedChangeListener(this);
    }

    private void applyRemindBean(SignRemindBean bean) {
        if (bean != null) {
            int type = bean.getType();
            String time = bean.getTime();
            int state = bean.getNoticeswitch();
            CheckBox checkBox = type == 0 ? onDutyCheck : offDutyCheck;
            TextView textView = type == 0 ? onDutyText : offDutyText;
            // A notice switch value of 1 means on, and any other value is shown as off. Any type
            // other than 0 is applied to the off-duty row.
            checkBox.setChecked(state == 1);
            textView.setEnabled(state == 1);
            textView.setText(time);
            // Attached after setChecked so that filling the row does not trigger onCheckedChanged
            // and send a save back.
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onSignResult(SignAsync.RequestMethod method, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply without "code" defaults to 1 and so takes the error branch, which shows the
            // server's "msg" as a toast.
            if (jsonObject.optInt("code", 1) == 0) {
                switch (method) {
                    case QUIC_SIGN_SPACE_GET:
                        // switchBtn 0 means checked, matching the value sent by the auto-sign
                        // click handler.
                        if (jsonObject.getJSONObject("data").getInt("switchBtn") == 0) {
                            autoSignCheck.setChecked(true);
                        } else {
                            autoSignCheck.setChecked(false);
                        }
                        break;
                    case QUIC_SIGN_SPACE_SET:
                        if (jsonObject.getJSONObject("data").getInt("switchBtn") == 0) {
                            autoSignCheck.setChecked(true);
                        } else {
                            autoSignCheck.setChecked(false);
                        }
                        break;
                }
            } else {
                ToastUtil.showShortToast(getActivity(), jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            // A malformed reply, or one missing "data", "switchBtn" or "msg", ends here and leaves
            // the checkbox unchanged.
            e.printStackTrace();
        }
    }
}
