/*
 * Lets the user enter a four-digit SMS code sent to their login mobile number and checks it with
 * the server. Digits come from a NumberPanel into four single-character fields, which fill left to
 * right and clear right to left. Sending a code starts a 60-second countdown on a Handler, and
 * re-sending is blocked until it ends. The remaining seconds and a wall-clock timestamp are saved
 * to shared preferences on back, destroy and state save, so reopening the screen resumes the
 * countdown instead of sending another code. A successful check finishes with RESULT_OK.
 */
package com.selrivo.youpu.user;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.NumberPanel;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyProtectionMsgActivity extends MFragmentActivity implements MAsyncTask.OnTaskListener, NumberPanel.NumberClickListener {

    /**
     * Turned off while a verify request is in flight and after success, so the digits cannot be
     * deleted then; it is turned back on when the server rejects the code or the reply cannot be
     * parsed.
     */
    private boolean deleteEnabled = true;

    private TextView pwdField1, pwdField2, pwdField3, pwdField4;
    private NumberPanel numberPanel;
    private TextView regetMsgView;
    /**
     * Seconds left in the countdown; set back to 60 when the countdown runs out.
     */
    private int waitSeconds;
    private static final int WAIT_STATE_DONE = 0;
    private static final int WAIT_STATE_REGET = 1;
    private static final int WAIT_STATE_START = 2;
    /**
     * DONE lets the re-get link request a new code; REGET means a countdown is running. START is
     * only the initial value, and while it holds, before the first send reply arrives, tapping
     * re-get does nothing.
     */
    private int waitState = WAIT_STATE_START;
    private Handler handler = new Handler();
    /**
     * While above 1, each run schedules itself one second later and decrements; at 1 it stops,
     * resets the saved wait to 60 and shows the re-get text. Example: startCountdown(3) posts it
     * at once, so the label shows 3, then 2 almost at once, then 1 a second later, and the re-get
     * text another second after that.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitSeconds > 1) {
                waitState = WAIT_STATE_REGET;
                handler.postDelayed(this, 1000);
                waitSeconds--;
                regetMsgView.setTextColor(getResources().getColor(R.color.gray_dark));
                regetMsgView.setText(String.format(getString(R.string.reget_msg), waitSeconds));
            } else {
                waitSeconds = 60;
                handler.removeCallbacks(countdownRunnable);
                SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proStartWaitTime", "60");
                regetMsgView.setTextColor(getResources().getColor(R.color.blue_light));
                regetMsgView.setText(R.string.reget_msg_1);
                waitState = WAIT_STATE_DONE;
            }
        }
    };

    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_protection_msg);

        String phoneNum = String.format(getString(R.string.verify_code_has_send), UserInfoManager.getInstance().getLoginInfo().getMobile());
        TextView phoneNumView = (TextView) findViewById(R.id.tv_phone_num);
        phoneNumView.setText(phoneNum);
        numberPanel = (NumberPanel) findViewById(R.id.panel);
        regetMsgView = (TextView) findViewById(R.id.tv_reget_msg);
        findViewById(R.id.btn_next).setOnClickListener(clickListener);
        regetMsgView.setOnClickListener(clickListener);
        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        numberPanel.setNumberClickListener(this);
        pwdField1 = (TextView) findViewById(R.id.et_pwd1);
        pwdField2 = (TextView) findViewById(R.id.et_pwd2);
        pwdField3 = (TextView) findViewById(R.id.et_pwd3);
        pwdField4 = (TextView) findViewById(R.id.et_pwd4);

        // The token from the launching intent is sent with both the code request and the verify
        // request.
        accessToken = getIntent().getStringExtra("access_token");
        // The defaults are 60 seconds and a timestamp of -1, which makes the elapsed time far
        // larger than the wait, so a new code is requested. Example: 45 seconds saved 20 seconds
        // ago gives seconds = 20 < 45, so the countdown resumes at 25 without a new SMS.
        waitSeconds = Integer.parseInt(SharedPreferencesUtil.getString(this, "proStartWaitTime", "60"));
        long proSystemClock = Long.parseLong(SharedPreferencesUtil.getString(this, "proSystemClock", "-1"));
        long currentTimeMillis = System.currentTimeMillis();
        int seconds = (int) ((currentTimeMillis - proSystemClock) / 1000);
        if (seconds < waitSeconds) {
            // resume the countdown left over from a previous visit
            waitState = WAIT_STATE_REGET;
            startCountdown(waitSeconds - seconds);
        } else {
            requestVerifyCode();
        }
    }

    /**
     * Asks the server to send a 4-digit code; onPreExecute shows a progress dialog, and
     * onPostExecute starts the 60-second countdown on success.
     */
    private void requestVerifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("code_num", String.valueOf(4));
        params.put("from_type", "1");
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.USER,
                ESNConstants.RequestInterface.INVOKE_USER_REQ_PROTECTION_MSG, accessToken, params, VerifyProtectionMsgActivity.this);
    }

    /**
     * A value of zero or less skips the countdown and makes the re-get link usable at once.
     */
    private void startCountdown(int seconds) {
        waitSeconds = seconds;
        if (seconds > 0) {
            regetMsgView.setTextColor(getResources().getColor(R.color.gray_dark));
            regetMsgView.setText(String.format(getString(R.string.reget_msg), waitSeconds));
            handler.post(countdownRunnable);
        } else {
            SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proStartWaitTime", "60");
            waitState = WAIT_STATE_DONE;
            regetMsgView.setTextColor(getResources().getColor(R.color.blue_light));
            regetMsgView.setText(R.string.reget_msg_1);
        }
    }

    /**
     * Saves the remaining seconds and the current time only while counting; otherwise it stores 60
     * and -1 so the next visit sends a fresh code. It runs on back, on onSaveInstanceState and on
     * onDestroy, so it may run more than once per exit, and the last call's values stay.
     */
    private void saveCountdownState() {
        if (waitState == WAIT_STATE_REGET) {
            SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proStartWaitTime", waitSeconds + "");
            SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proSystemClock", System.currentTimeMillis() + "");
        } else {
            SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proStartWaitTime", "60");
            SharedPreferencesUtil.saveString(VerifyProtectionMsgActivity.this, "proSystemClock", "-1");
        }
    }

    @Override
    public void onBackPressed() {
        saveCountdownState();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before saving so that no queued tick runs after the activity is
        // gone.
        handler.removeCallbacks(countdownRunnable);
        saveCountdownState();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveCountdownState();
        super.onSaveInstanceState(outState);
    }

    private AntiFastClickListener clickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(final View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.btn_next:
                    // The code is the four field texts joined in order; an empty field adds
                    // nothing, so the length check below catches incomplete input.
                    final String code = "" + pwdField1.getText() + pwdField2.getText() + pwdField3.getText() + pwdField4.getText();
                    // The verify request is sent from the permission callback whether permission
                    // was granted or denied, and only when the joined code has exactly 4
                    // characters. The device id, the model and a name derived from
                    // Build.MANUFACTURER go with it.
                    PermissionManager.getInstance().requestPhoneStatePerm(VerifyProtectionMsgActivity.this, 1001, new PermissionManager.PermissionCallback() {
                        @Override
                        public void permissionResult(int requestCode, @NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions) {
                            if (!TextUtils.isEmpty(code) && code.length() == 4) {
                                ESNConstants.RequestInterface requestInterface = ESNConstants.RequestInterface.INVOKE_USER_VERIFY_PROTECTION_MSG;
                                // The URL is URL_INVOKE, the category value, a slash and the
                                // interface value; this call posts form pairs directly instead of
                                // going through invokeApi.
                                String url = ESNConstants.URL_INVOKE + ESNConstants.InvokeRequestCategory.USER.getValue().toString() + "/"
                                        + requestInterface.getValue().toString();
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("device_id", Util.getDeviceId(VerifyProtectionMsgActivity.this)));
                                params.add(new BasicNameValuePair("device_model", android.os.Build.MODEL));
                                params.add(new BasicNameValuePair("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER)));
                                params.add(new BasicNameValuePair("code", code));
                                params.add(new BasicNameValuePair("access_token", accessToken));
                                params.add(new BasicNameValuePair("from_type", "1"));
                                MAsyncTask.doPost(requestInterface, url, VerifyProtectionMsgActivity.this, params);
                            }
                        }
                    });
                    break;
                case R.id.tv_reget_msg:
                    // Ignored while a countdown runs or before the first send has completed.
                    if (waitState == WAIT_STATE_DONE) {
                        requestVerifyCode();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onNumberClicked(String number) {
        TextView target = null;
        if (TextUtils.isEmpty(pwdField1.getText())) {
            target = pwdField1;
        } else if (TextUtils.isEmpty(pwdField2.getText())) {
            target = pwdField2;
        } else if (TextUtils.isEmpty(pwdField3.getText())) {
            target = pwdField3;
        } else if (TextUtils.isEmpty(pwdField4.getText())) {
            target = pwdField4;
        }
        if (target != null) {
            target.setText(number);
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }

    @Override
    public void onDeleteClicked() {
        if (deleteEnabled) {
            deleteLastDigit();
        }

    }

    /**
     * Mirrors onNumberClicked: clears the rightmost non-empty field and does nothing when all four
     * are empty.
     */
    private void deleteLastDigit() {
        TextView target = null;

        if (!TextUtils.isEmpty(pwdField4.getText())) {
            target = pwdField4;
        } else if (!TextUtils.isEmpty(pwdField3.getText())) {
            target = pwdField3;
        } else if (!TextUtils.isEmpty(pwdField2.getText())) {
            target = pwdField2;
        } else if (!TextUtils.isEmpty(pwdField1.getText())) {
            target = pwdField1;
        }

        if (target != null) {
            target.setText("");
            numberPanel.invalidate();
            numberPanel.requestLayout();
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface which) {
        // For verify, deletion is locked as soon as the request starts; the code request shows a
        // sending dialog that onPostExecute dismisses.
        switch (which) {
            case INVOKE_USER_VERIFY_PROTECTION_MSG:
                deleteEnabled = false;
                break;
            case INVOKE_USER_REQ_PROTECTION_MSG:
                showProgressDialog(getString(R.string.sending_msg));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface which, String result) {
        // Both replies are parsed as Jmodel, and error_code "0" means success; any exception,
        // including a parse failure, lands in the catch, which shows a toast.
        try {
            switch (which) {
                case INVOKE_USER_VERIFY_PROTECTION_MSG:
                    Jmodel mErrorResponse1 = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(mErrorResponse1.getError_code())) {
                        deleteEnabled = false;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        deleteEnabled = true;
                        showVerifyErrorDialog();
                    }
                    break;
                case INVOKE_USER_REQ_PROTECTION_MSG:
                    dismissProgressDialog();
                    Jmodel mErrorResponse2 = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(mErrorResponse2.getError_code())) {
                        // Success starts a fresh 60-second countdown; failure makes the re-get
                        // link usable again at once and shows the server's error.
                        waitState = WAIT_STATE_REGET;
                        startCountdown(60);
                    } else {
                        regetMsgView.setTextColor(getResources().getColor(R.color.blue_light));
                        regetMsgView.setText(R.string.reget_msg_1);
                        waitState = WAIT_STATE_DONE;
                        HttpResultUtil.showErrorByTipLevel(this, mErrorResponse2);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Only the verify request needs deletion turned back on after a failure here.
            if (which == ESNConstants.RequestInterface.INVOKE_USER_VERIFY_PROTECTION_MSG) {
                deleteEnabled = true;
            }
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    /**
     * Confirming the error clears all four fields so the user can type the code again from the
     * first box.
     */
    private void showVerifyErrorDialog() {
        new CustomDialog.Builder(this).
                setDialogLocation(Gravity.CENTER).
                setMessage(getString(R.string.verify_code_error)).
                setGrivty(Gravity.CENTER).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pwdField1.setText("");
                        pwdField2.setText("");
                        pwdField3.setText("");
                        pwdField4.setText("");
                    }
                }).create().show();
    }
}
