/*
 * Settings screen for new-message reminders. init copies the stored flags and the quiet-hours
 * window from YYIMSettings into switches and labels, and onClick sends each change through
 * DeliverHandler. Each sender leaves the control in its new state and flips it back on the UI
 * thread only from onError, so the view shows the change at once and undoes it if the call fails.
 * The master switch also shows or hides remindContainer. The two time rows open a
 * TimeDialogAdapter; isStartTime, set when the dialog opens, tells the tv_time_ok branch which
 * bound to replace before both times are sent.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.view.dialog.TimeDialogAdapter;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.deliver.DeliverHandler;

/**
 * 新消息提醒设置
 */
public class UserNewMessageRemindActivity extends MFragmentActivity2 implements View.OnClickListener {

    private Switch            messageRemindSwitch;
    private Switch            detailSwitch;
    private Switch            soundSwitch;
    private Switch            vibrationSwitch;
    private View              remindContainer;
    private Switch            noInterruptionsSwitch;
    private View              noInterruptionsStartTime;
    private TextView          startTimeTxt;
    private View              noInterruptionsEndTime;
    private TextView          endTimeTxt;

    /**
     * Quiet-hours bounds as hour and minute, -1 only until init loads them. Both the switch and
     * the time picker send these fields, so the server receives the window shown in the labels.
     */
    private int               startH = -1, startM = -1, endH = -1, endM = -1;
    /**
     * Replaced each time a picker opens; the tv_time_ok branch reads the hour and minute from the
     * latest one.
     */
    private TimeDialogAdapter timeDialog;
    /**
     * Set by showStartTimePicker or showEndTimePicker before the dialog appears, so the OK press
     * updates the bound whose picker was opened.
     */
    private boolean           isStartTime         = true;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_new_message_remind);
        messageRemindSwitch = (Switch) findViewById(R.id.message_remind_switch);
        detailSwitch = (Switch) findViewById(R.id.message_remind_detail_switch);
        soundSwitch = (Switch) findViewById(R.id.message_remind_sound_switch);
        vibrationSwitch = (Switch) findViewById(R.id.message_remind_vibration_switch);
        remindContainer = findViewById(R.id.new_message_remind_container);
        noInterruptionsSwitch = (Switch) findViewById(R.id.message_no_interruptions_switch);
        noInterruptionsStartTime = findViewById(R.id.message_no_interruptions_start_time);
        startTimeTxt = (TextView) findViewById(R.id.message_no_interruptions_start_time_txt);
        noInterruptionsEndTime = findViewById(R.id.message_no_interruptions_end_time);
        endTimeTxt = (TextView) findViewById(R.id.message_no_interruptions_end_time_txt);

        // Click listeners are used rather than checked-change listeners. setChecked from init or
        // from an error rollback does not fire onClick, so those calls send nothing to
        // DeliverHandler.
        messageRemindSwitch.setOnClickListener(this);
        detailSwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        vibrationSwitch.setOnClickListener(this);
        noInterruptionsSwitch.setOnClickListener(this);
        noInterruptionsStartTime.setOnClickListener(this);
        noInterruptionsEndTime.setOnClickListener(this);

        // 设置当前配置项
        boolean isMessageRemind = YYIMSettings.getInstance().isMessageRemind();
        messageRemindSwitch.setChecked(isMessageRemind);
        detailSwitch.setChecked(YYIMSettings.getInstance().isNewmsgPreview());
        soundSwitch.setChecked(YYIMSettings.getInstance().isNewmsgRingmode());
        vibrationSwitch.setChecked(YYIMSettings.getInstance().isNewmsgVibration());
        noInterruptionsSwitch.setChecked(YYIMSettings.getInstance().isNoInterrption());

        startH = YYIMSettings.getInstance().getNoInterrptionStartTimeH();
        startM = YYIMSettings.getInstance().getNoInterrptionStartTimeM();
        endH = YYIMSettings.getInstance().getNoInterrptionEndTimeH();
        endM = YYIMSettings.getInstance().getNoInterrptionEndTimeM();
        startTimeTxt.setText(formatTime(true));
        endTimeTxt.setText(formatTime(false));

        // The detailed options are visible only while the master reminder is on;
        // updateMessageRemind keeps the same rule.
        if (isMessageRemind) {
            remindContainer.setVisibility(View.VISIBLE);
        }
        else {
            remindContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pads values under 10 with a leading zero: hour 7 and minute 5 give "07:05", while 13 and 30
     * give "13:30".
     */
    private String formatTime(boolean isStart) {
        StringBuilder time = new StringBuilder();
        if (isStart) {
            time.append(startH < 10 ? "0" + startH : startH).append(":").append(startM < 10 ? "0" + startM : startM);
        }
        else {
            time.append(endH < 10 ? "0" + endH : endH).append(":").append(endM < 10 ? "0" + endM : endM);
        }
        return time.toString();
    }

    /**
     * onClick passes the switch state after the toggle, so enabled is the value the user asked
     * for; on error the switch is set to the opposite, its state before the click. The sound and
     * preview senders below follow the same pattern.
     */
    private void updateVibrationRemind(final boolean enabled) {
        DeliverHandler.getInstance().setRemindVibration(enabled, new YYIMCallBack() {

            @Override
            public void onSuccess(Object responseObj) {
                // DO NOTHING
            }

            @Override
            public void onProgress(int progress, String msg) {
                // DO NOTHING
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Views are touched only on the UI thread, so the switch is reset through
                // runOnUiThread rather than directly from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vibrationSwitch.setChecked(!enabled);
                    }
                });
            }
        });
    }

    private void updateSoundRemind(final boolean enabled) {
        DeliverHandler.getInstance().setRemindSound(enabled, new YYIMCallBack() {

            @Override
            public void onSuccess(Object responseObj) {

            }

            @Override
            public void onProgress(int progress, String msg) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        soundSwitch.setChecked(!enabled);
                    }
                });
            }
        });
    }

    private void updatePreviewRemind(final boolean enabled) {
        DeliverHandler.getInstance().setRemindPreview(enabled, new YYIMCallBack() {

            @Override
            public void onSuccess(Object responseObj) {
                // DO NOTHING
            }

            @Override
            public void onProgress(int progress, String msg) {
                // DO NOTHING
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailSwitch.setChecked(!enabled);
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the options before the server answers; onError reverses both the container
     * and the master switch.
     */
    private void updateMessageRemind(final boolean enabled) {
        if (enabled) {
            remindContainer.setVisibility(View.VISIBLE);
        }
        else {
            remindContainer.setVisibility(View.GONE);
        }
        DeliverHandler.getInstance().setMessageRemind(enabled, new YYIMCallBack() {

            @Override
            public void onSuccess(Object responseObj) {
                // DO NOTHING
            }

            @Override
            public void onProgress(int progress, String msg) {
                // DO NOTHING
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!enabled) {
                            remindContainer.setVisibility(View.VISIBLE);
                        }
                        else {
                            remindContainer.setVisibility(View.GONE);
                        }
                        // Equivalent to !enabled, the state of the switch before the click.
                        messageRemindSwitch.setChecked(enabled ? false : true);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.message_remind_switch:
            updateMessageRemind(messageRemindSwitch.isChecked());
            break;
        case R.id.message_remind_detail_switch:
            updatePreviewRemind(detailSwitch.isChecked());
            break;
        case R.id.message_remind_sound_switch:
            updateSoundRemind(soundSwitch.isChecked());
            break;
        case R.id.message_remind_vibration_switch:

            updateVibrationRemind(vibrationSwitch.isChecked());
            break;
        case R.id.message_no_interruptions_switch:
            updateNoInterruption(noInterruptionsSwitch.isChecked());
            break;
        case R.id.message_no_interruptions_start_time:
            showStartTimePicker();
            break;
        case R.id.message_no_interruptions_end_time:
            showEndTimePicker();
            break;
        // Closes the picker without touching the stored times.
        case R.id.tv_time_cancel:
            timeDialog.dismissDialog();
            break;
        case R.id.tv_time_ok:
            timeDialog.dismissDialog();
            // Snapshot of all four values before the dialog's choice overwrites one pair; onError
            // restores them. They are final locals so the inner callback can read them.
            final int oldStartH = startH, oldStartM = startM, oldEndH = endH, oldEndM = endM;
            if (isStartTime) {
                startH = timeDialog.getCurrentHour();
                startM = timeDialog.getCurrentMinute();
                startTimeTxt.setText(formatTime(true));
            }
            else {
                endH = timeDialog.getCurrentHour();
                endM = timeDialog.getCurrentMinute();
                endTimeTxt.setText(formatTime(false));
            }
            // Saves both times with the enabled flag from YYIMSettings, not from the switch. On
            // error the displayed times go back to their values before the change, like the switches.
            DeliverHandler.getInstance().setNoInterruption(YYIMSettings.getInstance().isNoInterrption(), startH, startM,
                    endH, endM, new YYIMCallBack() {

                        @Override
                        public void onSuccess(Object responseObj) {

                        }

                        @Override
                        public void onProgress(int arg0, String arg1) {

                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startH = oldStartH;
                                    startM = oldStartM;
                                    endH = oldEndH;
                                    endM = oldEndM;
                                    startTimeTxt.setText(formatTime(true));
                                    endTimeTxt.setText(formatTime(false));
                                }
                            });
                        }
                    });

            break;
        }
    }

    private void showEndTimePicker() {
        isStartTime = false;
        // Opens preset to the current end time, so pressing OK without changes sends the same
        // window again.
        timeDialog = new TimeDialogAdapter(this, this, 0, 0, 0, 0, endH, endM, TimeDialogAdapter.Mode.HOUR_AND_MINUTE);
        timeDialog.showDialog();

    }

    private void showStartTimePicker() {
        isStartTime = true;
        // Same as the end picker, but preset to startH and startM.
        timeDialog = new TimeDialogAdapter(this, this, 0, 0, 0, 0, startH, startM, TimeDialogAdapter.Mode.HOUR_AND_MINUTE);
        timeDialog.showDialog();

    }

    /**
     * Sends the new flag together with the current window; on error only the switch is flipped
     * back, since the times did not change.
     */
    private void updateNoInterruption(final boolean enabled) {
        DeliverHandler.getInstance().setNoInterruption(enabled, startH, startM, endH, endM, new YYIMCallBack() {
            @Override
            public void onSuccess(Object responseObj) {
                // DO NOTHING
            }

            @Override
            public void onProgress(int progress, String msg) {
                // DO NOTHING
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noInterruptionsSwitch.setChecked(!enabled);
                    }
                });
            }
        });
    }
}
