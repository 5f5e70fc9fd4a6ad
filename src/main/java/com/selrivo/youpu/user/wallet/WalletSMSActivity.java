/*
 * Drives the SMS step of the wallet forgot-password flow: it shows the bound phone number masked,
 * requests a code, runs a resend countdown, and sends the entered code for verification before
 * opening WalletPwdActivity. Both network calls go through MAsyncTask and come back in
 * onPostExecute, which switches on the request interface. When the screen is left, the countdown's
 * remaining seconds and a wall-clock timestamp are written to SharedPreferences. onResume reads
 * them back, so the wait carries on after the user returns. The countdownSaved flag makes that
 * save run once per resume, whichever of pause, save-state, back or destroy comes first.
 */
package com.selrivo.youpu.user.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.selrivo.youpu.R;
import com.selrivo.youpu.countdown.CountdownTimer;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包的忘记密码逻辑
 */
public class WalletSMSActivity extends MFragmentActivity2 implements CountdownTimer.CountdownListener {

    private static final String TAG = WalletSMSActivity.class.getSimpleName();

    private Button phoneCodeButton;   // 获取验证码按钮
    private EditText sureCodeEditText; // 验证码输入框
    private Button nextStepButton; // 下一步
    private String sureCode; // 用户输入的验证码

    private boolean nextEnabled; // 判断下一步按钮是否可点击：输入框内容是否符合规则
    private long lastClickTime; // 获取验证码按钮最后一次点击时间

    private CountdownTimer countdown; // 倒计时
    /**
     * Set by saveCountdown and cleared in onResume. A second save would find the timer already
     * cancelled and would overwrite the stored remaining time with -1.
     */
    private boolean countdownSaved; // 是否已经保存倒计时时间

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_sms);
        initViews();
        countdown = CountdownTimer.getInstance();
        countdown.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        countdownSaved = false;
        // onPause clears the listener, so it is registered again before the countdown is restored.
        countdown.setListener(this);
        restoreCountdown();
    }

    private void restoreCountdown() {
        // Both values default to "-1", meaning nothing was saved. The wait is stored in seconds
        // and the clock in milliseconds.
        int time = Integer.parseInt(SharedPreferencesUtil.getString(this, "red_package_start_wait_time", "-1"));
        long clockTime = Long.parseLong(SharedPreferencesUtil.getString(this, "red_package_system_clock", "-1"));

        // Whole seconds elapsed since the save. For example, 45 seconds stored 20 seconds ago
        // gives period 20 and the timer restarts at 25. If 50 seconds have passed, it stays
        // stopped.
        int period = (int) ((System.currentTimeMillis() - clockTime) / 1000);
        if (time != -1 && clockTime != -1 && period < time) {
            countdown.start(time - period);
        }
        // Selected marks the code button as usable, so it is selected only while no countdown
        // runs.
        phoneCodeButton.setSelected(!countdown.isRunning());
    }

    @Override
    public void onTick(int second) {
        phoneCodeButton.setText(String.valueOf(second));
    }

    @Override
    public void onFinish() {
        // Clears the stored wait so that the next restore does not restart a countdown that has
        // already ended.
        SharedPreferencesUtil.saveString(WalletSMSActivity.this, "red_package_start_wait_time", "-1");
        phoneCodeButton.setSelected(!countdown.isRunning());
        phoneCodeButton.setText(getString(R.string.get_verify_code));
    }

    /**
     * Stores a running countdown as remaining seconds plus the current time, or stores -1 when
     * none runs, then cancels the timer. Ticking stops here and picks up again from storage in
     * restoreCountdown.
     */
    private void saveCountdown() {
        countdownSaved = true;
        if (countdown.isRunning()) {
            SharedPreferencesUtil.saveString(WalletSMSActivity.this, "red_package_start_wait_time", "" + countdown.getRemaining());
            SharedPreferencesUtil.saveString(WalletSMSActivity.this, "red_package_system_clock", "" + System.currentTimeMillis());
        } else {
            SharedPreferencesUtil.saveString(this, "red_package_start_wait_time", "-1");
        }
        countdown.cancel();
    }

    private void initViews() {
        TextView phoneTextView = (TextView) findViewById(R.id.wallet_sms_phone); // 手机号码
        phoneCodeButton = (Button) findViewById(R.id.btn_getPhoneCode); // 获取验证码按钮
        sureCodeEditText = (EditText) findViewById(R.id.wallet_sms_sureCode); // 验证码输入框
        nextStepButton = (Button) findViewById(R.id.wallet_pwd_sms_nextStep); // 下一步

        nextStepButton.setSelected(false); // 默认下一步按钮是不可点击状态
        sureCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框变化判断下一步按钮是否可以点击，验证码至少4位
                String codeInput = sureCodeEditText.getText().toString();
                nextEnabled = codeInput.length() >= 4;
                // selected true 可点击 false 不可点击
                nextStepButton.setSelected(nextEnabled);
            }
        });

        UserData userData = UserInfoManager.getInstance().getUserInfo();
        String mobilePhone = userData.getMobilePhone();

        // 手机号要存在
        if (!userData.isPhoneBind() || TextUtils.isEmpty(mobilePhone)) {
            // Without a bound, non-empty phone number, no click listeners are attached, so the
            // phone, code and next views do nothing.
            return;
        }

        // The masked text keeps the first three characters and everything from index 7 on, so an
        // 11-digit number shows its first three and last four digits.
        phoneTextView.setOnClickListener(clickListener);
        // 提示手机号码
        phoneTextView.setText(mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7));

        phoneCodeButton.setOnClickListener(clickListener);
        nextStepButton.setOnClickListener(clickListener);

    }

    /**
     * 验证用户输入的验证码
     */
    private void verifySureCode() {
        Map<String, String> params = new HashMap<String, String>();
        // The entered code is sent under the key num. The reply arrives in onPostExecute as
        // INVOKE_PAY_WORD_GET_FORGET_CODE.
        params.put("num", sureCode);
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAYWORD, ESNConstants.RequestInterface.INVOKE_PAY_WORD_GET_FORGET_CODE, params, this);
    }

    /**
     * 请求手机号的验证码
     */
    private void requestPhoneCode() {
        // Sent without parameters. The reply is handled in onPostExecute under
        // INVOKE_PAY_WORD_GET_FORGET_NUM.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.PAYWORD, ESNConstants.RequestInterface.INVOKE_PAY_WORD_GET_FORGET_NUM, null, this);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface ri, String response) {
        try {
            switch (ri) {
                // 请求验证码
                case INVOKE_PAY_WORD_GET_FORGET_NUM:
                    Jmodel jmodel = GsonUtils.getJmodel(response, Object.class);
                    // An error_code of "0" counts as success, and the code button is then locked
                    // for a 60-second countdown.
                    if ("0".equals(jmodel.getError_code())) {
                        countdown.start(60);
                        phoneCodeButton.setSelected(!countdown.isRunning());
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    }
                    break;

                // 校验验证码
                case INVOKE_PAY_WORD_GET_FORGET_CODE:
                    jmodel = GsonUtils.getJmodel(response, String.class);
                    if ("0".equals(jmodel.getError_code())) {
                        // On success, the returned string data is passed to WalletPwdActivity, and
                        // that screen's result comes back in onActivityResult.
                        WalletPwdActivity.launch(this, 3, (String) jmodel.getData(), 3);
                    } else {
                        HttpResultUtil.showErrorByTipLevel(this, jmodel);
                    }
                    break;
            }
        } catch (Exception e) {
            // A parse or cast failure is logged and reported to the user.
            MLog.e(TAG, getString(R.string.interface_error));
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }

    /**
     * 验证码短信界面 点击事件
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            long currTime;
            switch (v.getId()) {
                case R.id.btn_getPhoneCode: // 验证码按钮 获取验证码
                    // Clicks within 1000 ms of the last accepted one are dropped, and no request
                    // is sent while the countdown runs.
                    currTime = System.currentTimeMillis();
                    // 防止快速点击
                    if (currTime - lastClickTime > 1000) {
                        lastClickTime = currTime;
                    } else {
                        return;
                    }
                    if (!countdown.isRunning()) {
                        requestPhoneCode();
                    }
                    break;
                case R.id.wallet_pwd_sms_nextStep: // 下一步
                    // 获取用户输入的验证码
                    if (!nextEnabled) return;
                    // nextEnabled already requires four characters. The length is checked again on
                    // the text read at click time.
                    sureCode = sureCodeEditText.getText().toString();
                    if (TextUtils.isEmpty(sureCode) || sureCode.length() < 4) {
                        ToastUtil.showToast(WalletSMSActivity.this, getString(R.string.input_sureCode));
                        return;
                    }
                    verifySureCode();
                    break;
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel from the password screen also closes this screen and
        // reports RESULT_OK to its caller.
        if (resultCode != RESULT_CANCELED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Each exit hook saves only if no earlier hook has done so since the last resume.
        if (!countdownSaved) {
            saveCountdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!countdownSaved) {
            saveCountdown();
        }
        countdown.setListener(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!countdownSaved) {
            saveCountdown();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!countdownSaved) {
            saveCountdown();
        }
        super.onBackPressed();
    }

}
